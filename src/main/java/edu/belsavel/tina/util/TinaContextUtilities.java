package edu.belsavel.tina.util;

import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Utility for turning the current context's document elements into a filtered list of elements.
 */
public class TinaContextUtilities {

    /**
     * This method accepts a set of TinaContext paramters and creates a list of TinaDocumentElements
     * that match any set of the parameters
     * 
     * @param fTinaContext TinaContext
     *            context handed over to you
     * @param fClassActions Class[]
     *            Set of classes an element has to be an instance of (any one of them)
     * @param fIncludeChildren boolean
     *            Whether to or not to include selelctions children
     * @return List of TinaDocumentElements
     *         All the elements that match any of the fClassActions parameters
     */
    public static List createInferredContext(TinaContext fTinaContext, Class[] fClassActions,
            boolean fIncludeChildren) {
        List lInferredElements = new ArrayList();
        List fCurrentContext = new ArrayList();
        // An empty fClassActions array matches nothing, so the result is then an empty list.
        int lNumClasses = fClassActions.length;
        // iterate through document elements, adding children if set, and check types
        ListIterator lIter = fTinaContext.getCurrentDocumentElements().listIterator();
        // With children, each current element is followed by all its descendants, so a parent
        // always precedes its children in the result.
        if (fIncludeChildren) {
            while (lIter.hasNext()) {
                TinaDocumentElement lElement = (TinaDocumentElement)lIter.next();
                fCurrentContext.add(lElement);
                fCurrentContext.addAll(lElement.getAllChildren(false));
            }
        } else {
            // The context's own list is used directly here; it is only read below, never modified.
            fCurrentContext = fTinaContext.getCurrentDocumentElements();
        }
        lIter = fCurrentContext.listIterator();
        while (lIter.hasNext()) {
            TinaDocumentElement lElement = (TinaDocumentElement)lIter.next();
            // if this element is already one, skip it
            if (!lInferredElements.contains(lElement)) {
                // compare to each given type
                for (int i = 0; i < lNumClasses; i++) {
                    if (fClassActions[i].isInstance(lElement)) {
                        lInferredElements.add(lElement);
                        // One matching class is enough, so later classes are not tested.
                        break;
                    }
                }
            }
        }
        return lInferredElements;
    }

}
