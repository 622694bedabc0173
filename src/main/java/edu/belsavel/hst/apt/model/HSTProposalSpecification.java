/*
 * Binds the proposal and exposure tag names to their classes when the class loads, so
 * JdomBindingFactory can rebuild both from their DOM elements. A new proposal gets a default name,
 * the first editing mode and one creation action that adds an empty Exposure. Saving appends each
 * child's own element, in order, under the root. Loading reads the name, drops the current
 * children and recreates one element per "Exposure" child.
 */
package edu.belsavel.hst.apt.model;

import edu.belsavel.tina.controller.JdomBindingFactory;
import edu.belsavel.tina.model.AbstractTinaDocument;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.DefaultTinaField;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentElementCollection;
import edu.belsavel.tina.model.TinaField;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The HST document model: a proposal with a name, holding exposures. It is saved as the XML of its
 * DOM and rebuilt from it through the JdomBindingFactory.
 */
public class HSTProposalSpecification extends AbstractTinaDocument implements TinaDocumentElementCollection
{
    public static final String NAME = "Name";

    /**
     * Runs once, when the class loads; the "Exposure" tag matches both the name
     * Exposure.getDomElement gives its element and the child name initializeFromDom looks up.
     */
    static
    {
        JdomBindingFactory.addJdomBinding("HSTProposalSpecification", HSTProposalSpecification.class);
        JdomBindingFactory.addJdomBinding("Exposure", Exposure.class);
        Vector lModes = new Vector();
        lModes.add("Phase II");
        fEditingModes = lModes;
    }

    protected DefaultTinaField fName = new DefaultTinaField(this, NAME, "New Proposal");

    public HSTProposalSpecification()
    {
        setProperties(new TinaField[] { fName });
        // Index 0 is "Phase II", the only mode the static block lists.
        setEditingMode(fEditingModes.get(0));
        fCreationActions = new Action[] {
            new CreationAction("Exposure") {
                {
                    putValue(SHORT_DESCRIPTION, "Add a new exposure to the proposal");
                }

                public void actionPerformed(ActionEvent iEvent)
                {
                    addElement(new Exposure());
                }
            }
        };
        // As for an Exposure, a proposal that nothing has edited yet is unchanged.
        setChanged(false);
    }

    public String getTypeName()
    {
        return "Proposal";
    }

    public String toString()
    {
        // String.valueOf turns a null name into the text "null" rather than throwing.
        return String.valueOf(fName.getValue());
    }

    //--------------------------------------------------------------------------------
    // Serialization
    public void initializeFromDom(Element iElement)
    {
        super.initializeFromDom(iElement);
        fName.setValue(iElement.getChildText(NAME), false);
        // Rebuilt from the DOM alone, so exposures held before are dropped first.
        for (Iterator lIter = getChildren().iterator(); lIter.hasNext(); )
        {
            removeElement((TinaDocumentElement)lIter.next(), false);
        }
        for (Iterator lIter = iElement.getChildren("Exposure").iterator(); lIter.hasNext(); )
        {
            try
            {
                // An exposure whose class cannot be found is printed and skipped, so the rest of
                // the proposal still loads.
                addElement((TinaDocumentElement)JdomBindingFactory.createObject((Element)lIter.next()), false);
            }
            catch (ClassNotFoundException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public Element getDomElement()
    {
        Element lElement = new Element("HSTProposalSpecification");
        // As in toString, a null name is written as the text "null".
        lElement.addContent(new Element(NAME).setText(String.valueOf(fName.getValue())));
        for (Iterator lIter = getChildren().iterator(); lIter.hasNext(); )
        {
            lElement.addContent(((TinaDocumentElement)lIter.next()).getDomElement());
        }
        initializeDomElement(lElement);
        return lElement;
    }

    public Document getDom()
    {
        // Each call builds a new Document around a freshly built root element.
        return new Document(getDomElement());
    }
}
