/*
 * A document model for the tests that holds one field of each kind they exercise, with fixed
 * defaults the tests compare against. It can also start the controller with this model registered.
 * Its DOM is a bare element with no children, so no field is written into it.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.controller.DefaultTinaController;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import jsky.science.Coordinates;
import jsky.science.Time;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A document for the tests, with one field of each type that 005_belsavel adds.
 */
public class FieldsDocument extends AbstractTinaDocument {

    public final DefaultTinaField fName = new DefaultTinaField(this, "Name", "Target 1");
    /**
     * Defaults to 100.0 within the inclusive range 0.0 to 1000.0, which the rule tests cross with
     * 1000.5.
     */
    public final ConstrainedDouble fExposure = new ConstrainedDouble(this, "Exposure", 100.0, 0.0, 1000.0);
    public final ConstrainedMultiSelection fFilters = new ConstrainedMultiSelection(this, "Filters");
    /**
     * Two categories: Filter with Red and Blue, and Grism with G1.
     */
    public final CategorizedSelection fElement = new CategorizedSelection(this, "Element", "None Selected",
            new Object[][] {{"Filter", "Red", "Blue"}, {"Grism", "G1"}}, false);
    /**
     * 187.5 degrees of right ascension is 12.5 hours, which the coordinates editor shows as
     * 12:30:00.000, and -30.25 degrees shows as -30:15:00.00.
     */
    public final TinaCoordinatesField fPosition = new TinaCoordinatesField(this, "Position",
            new Coordinates(187.5, -30.25, "J2000"));
    public final TinaCoordOffsetField fOffset = new TinaCoordOffsetField(this, "Offset");
    public final TinaDateField fDate = new TinaDateField(this, "Date", new Date(0));
    public final TinaTimeField fDuration = new TinaTimeField(this, "Duration", new Time(90.0));

    public FieldsDocument() {
        // The tests treat F1 to F3 as the only valid members.
        fFilters.setLegalValues(new Object[] {"F1", "F2", "F3"});
        // This order fixes the spreadsheet columns after the element column: Name is column 1,
        // Exposure is 2, and so on through Duration at 8.
        setProperties(new TinaField[] {fName, fExposure, fFilters, fElement, fPosition, fOffset, fDate, fDuration});
    }

    /**
     * Starts the program with this class as its document model, as a plug-in would give it.
     */
    public static DefaultTinaController startProgram() {
        return new DefaultTinaController() {
            // Replaces the controller's plug-in loading with a direct registration of this class,
            // so newDocument creates a FieldsDocument and no plug-in jar is needed.
            protected void loadPlugIns() {
                addDocumentModel(FieldsDocument.class);
            }
        };
    }

    /**
     * The controller shows the editing modes of a new document.
     */
    public Vector getEditingModes() {
        return new Vector(Arrays.asList(new String[] {"Edit"}));
    }

    public Document getDom() {
        return new Document(getDomElement());
    }

    public Element getDomElement() {
        return new Element("FieldsDocument");
    }

    public String getTypeName() {
        return "Fields";
    }

    public String toString() {
        return "Fields " + getObjectId();
    }
}
