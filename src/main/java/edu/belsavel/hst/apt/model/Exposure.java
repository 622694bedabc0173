package edu.belsavel.hst.apt.model;

import edu.belsavel.hst.apt.controller.HstAptController;
import edu.belsavel.ocm.hst.HstExposureConstraintContext;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.ConstrainedFloat;
import edu.belsavel.tina.model.ConstrainedSelection;
import edu.belsavel.tina.model.DefaultTinaField;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.util.diagnostics.DiagnosticManager;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

/**
 * An HST exposure. Its instrument settings are checked by the constraint manager: after every
 * change the exposure's values are put into its constraint context, each selection is offered the
 * values the context still allows, and a value the context reports as illegal or unknown makes its
 * field invalid with the context's message.
 */
public class Exposure extends AbstractTinaDocumentElement
{
    public static final String NAME = "Name";
    public static final String EXPOSURE_TIME = "Exposure Time";

    /**
     * The context attribute behind each selection, in the order the fields are shown. The field
     * names are the attribute names with spaces, and the DOM tags are the attribute names.
     */
    protected static final String[] ATTRIBUTES = {
        HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE,
        HstExposureConstraintContext.CONFIG_ATTRIBUTE,
        HstExposureConstraintContext.CORONOGRAPHY_ATTRIBUTE,
        HstExposureConstraintContext.SCIENCE_MODE_ATTRIBUTE,
        HstExposureConstraintContext.MODE_ATTRIBUTE,
        HstExposureConstraintContext.APERTURE_ATTRIBUTE,
        HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE,
        HstExposureConstraintContext.CALIB_TARG_ATTRIBUTE};

    protected DefaultTinaField fName = new DefaultTinaField(this, NAME, "");
    protected ConstrainedSelection[] fSelections = new ConstrainedSelection[ATTRIBUTES.length];
    protected ConstrainedFloat fExposureTime = new ConstrainedFloat(this, EXPOSURE_TIME, 0.0f, 0.0, Float.MAX_VALUE);

    protected HstExposureConstraintContext fContext = new HstExposureConstraintContext(HstAptController.OCM);

    public Exposure()
    {
        TinaField[] lProperties = new TinaField[ATTRIBUTES.length + 2];
        lProperties[0] = fName;
        for (int i = 0; i < ATTRIBUTES.length; i++)
        {
            fSelections[i] = new ConstrainedSelection(this, ATTRIBUTES[i].replace('_', ' '));
            lProperties[i + 1] = fSelections[i];
        }
        lProperties[lProperties.length - 1] = fExposureTime;
        // Setting the properties fires a change, which runs the first check of the constraints.
        setProperties(lProperties);
        setChanged(false);
    }

    /**
     * The selection for a context attribute, e.g. HstExposureConstraintContext.CONFIG_ATTRIBUTE.
     */
    public ConstrainedSelection getSelection(String iAttribute)
    {
        for (int i = 0; i < ATTRIBUTES.length; i++)
        {
            if (ATTRIBUTES[i] == iAttribute)
            {
                return fSelections[i];
            }
        }
        return null;
    }

    public ConstrainedFloat getExposureTime()
    {
        return fExposureTime;
    }

    /**
     * Every change of a field is checked again against the constraints.
     */
    public void firePropertyChange(PropertyChangeEvent iEvent)
    {
        super.firePropertyChange(iEvent);
        updateConstraints();
    }

    /**
     * Puts the current values into the context, then gives each selection the values the context
     * allows and marks the fields that the context finds in error.
     */
    protected void updateConstraints()
    {
        HashMap lValues = new HashMap();
        for (int i = 0; i < ATTRIBUTES.length; i++)
        {
            Object lValue = fSelections[i].getValue();
            if (lValue != null && !"".equals(lValue))
            {
                lValues.put(ATTRIBUTES[i], lValue.toString());
            }
        }
        lValues.put(HstExposureConstraintContext.EXP_TIME_ATTRIBUTE, fExposureTime.toString());
        fContext.setSelf(lValues);

        for (int i = 0; i < ATTRIBUTES.length; i++)
        {
            // As in the constraint manager's test GUI: every legal instrument is offered, and for
            // the other attributes the values inferred from the rest of the exposure.
            HashSet lLegal = ATTRIBUTES[i] == HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE ?
                fContext.getLegalElementNames(ATTRIBUTES[i]) : fContext.getInferredElements(ATTRIBUTES[i]);
            fSelections[i].setLegalValues(new Vector(lLegal));
            // Given under the selection's own key, the context's message replaces the selection's
            // plain "not a valid selection".
            String lError = getError(ATTRIBUTES[i]);
            if (lError != null)
            {
                DiagnosticManager.ensureDiagnostic(fSelections[i], ConstrainedSelection.LEGALVALUES, this, DiagnosticManager.ERROR,
                                                   lError, null, true);
            }
        }
        String lError = getError(HstExposureConstraintContext.EXP_TIME_ATTRIBUTE);
        DiagnosticManager.ensureDiagnostic(fExposureTime, EXPOSURE_TIME, this, DiagnosticManager.ERROR, lError, null, lError != null);
    }

    /**
     * The context's message for an attribute in error, or null. Its messages name the attribute
     * with the value, as in "Config = X" or "Mode=X".
     */
    protected String getError(String iAttribute)
    {
        if (fContext.getErrorAttributes().contains(iAttribute))
        {
            for (Iterator lIter = fContext.getErrors().iterator(); lIter.hasNext(); )
            {
                String lMessage = (String)lIter.next();
                if (lMessage.matches("(?s).*\\b" + iAttribute + " ?=.*"))
                {
                    return lMessage;
                }
            }
        }
        return null;
    }

    public String getTypeName()
    {
        return "Exposure";
    }

    public String toString()
    {
        Object lName = fName.getValue();
        return lName == null || "".equals(lName) ? "Exposure" : lName.toString();
    }

    //--------------------------------------------------------------------------------
    // Serialization
    public void initializeFromDom(Element iElement)
    {
        super.initializeFromDom(iElement);
        fName.setValue(iElement.getChildText(NAME), false);
        for (int i = 0; i < ATTRIBUTES.length; i++)
        {
            fSelections[i].setValue(iElement.getChildText(ATTRIBUTES[i]), false);
        }
        String lTime = iElement.getChildText(HstExposureConstraintContext.EXP_TIME_ATTRIBUTE);
        if (lTime != null)
        {
            fExposureTime.setValue(lTime, false);
        }
        setChanged(false);
    }

    public Element getDomElement()
    {
        Element lElement = new Element(getTypeName());
        lElement.addContent(new Element(NAME).setText((String)fName.getValue()));
        for (int i = 0; i < ATTRIBUTES.length; i++)
        {
            if (fSelections[i].getValue() != null)
            {
                lElement.addContent(new Element(ATTRIBUTES[i]).setText(fSelections[i].getValue().toString()));
            }
        }
        lElement.addContent(new Element(HstExposureConstraintContext.EXP_TIME_ATTRIBUTE).setText(fExposureTime.toString()));
        initializeDomElement(lElement);
        return lElement;
    }
}
