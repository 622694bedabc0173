/*
 * Builds the form for an element with one field of each basic kind and edits each field through
 * its component. Text fields are edited by typing, pressing Enter and losing focus, the choice by
 * selection, the flag by a click and the notes by losing focus. It then checks the stored values,
 * that edits reach an undo manager, that rejected text is restored, and that an illegal value
 * marks the row's icon.
 */
package edu.belsavel.tina.tools;

import static org.junit.Assert.*;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.controller.DefaultTinaContext;
import edu.belsavel.tina.controller.DefaultTinaController;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.BigString;
import edu.belsavel.tina.model.ConstrainedFloat;
import edu.belsavel.tina.model.ConstrainedInt;
import edu.belsavel.tina.model.ConstrainedSelection;
import edu.belsavel.tina.model.DefaultTinaField;
import edu.belsavel.tina.model.TinaBooleanField;
import edu.belsavel.tina.model.TinaField;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import org.junit.Test;

public class FormEditorBaseFieldsTest {

    /**
     * These ranges and legal values drive the rejections below: Int allows 0 to 10, Float allows
     * 0.0 to 10.0, and Choice allows only X or Y.
     */
    public static class Element extends AbstractTinaDocumentElement {
        DefaultTinaField fText = new DefaultTinaField(this, "Text", "a");
        ConstrainedInt fInt = new ConstrainedInt(this, "Int", 1, 0, 10);
        ConstrainedFloat fFloat = new ConstrainedFloat(this, "Float", 1.0f, 0.0, 10.0);
        ConstrainedSelection fChoice = new ConstrainedSelection(this, "Choice", null, Arrays.asList("X", "Y"));
        TinaBooleanField fFlag = new TinaBooleanField(this, "Flag");
        BigString fNotes = new BigString(this, "Notes");

        public Element() {
            setProperties(new TinaField[] { fText, fInt, fFloat, fChoice, fFlag, fNotes });
        }

        public org.jdom.Element getDomElement() {
            return new org.jdom.Element("Element");
        }
    }

    /**
     * Types into a form field, presses Enter and leaves the field.
     */
    protected static void commit(Component iField, String iText) {
        ((JTextField) iField).setText(iText);
        ((JTextField) iField).postActionEvent();
        // The focus listeners are called directly because the form is never placed in a window
        // here, so it never gains or loses real focus.
        for (FocusListener lListener : iField.getFocusListeners()) {
            lListener.focusLost(new FocusEvent(iField, FocusEvent.FOCUS_LOST));
        }
    }

    @Test
    public void eachKindOfFieldIsEditedAndAnInvalidOneMarked() {
        // sUndoSupport is a static field, so it is set before the form is built and replaces
        // whatever an earlier test left there.
        DefaultTinaController.sUndoSupport = new UndoableEditSupport();
        UndoManager lEdits = new UndoManager();
        DefaultTinaController.sUndoSupport.addUndoableEditListener(lEdits);
        Element lElement = new Element();
        DefaultTinaContext lContext = new DefaultTinaContext();
        lContext.setLeadDocumentElement(lElement);
        FormEditor lForm = new FormEditor();
        lForm.setContext(lContext);
        // Each row holds three components, so field k has its editor at 3k+1 and its icon at 3k+2.
        // That gives Text at 1, Int at 4, Float at 7, Choice at 10 with its icon at 11, Flag at 13
        // and Notes at 16.
        FormEditor.FormView lView = (FormEditor.FormView) lForm.getNewToolView(0);
        // Each row is a label, the field's editor and its validity icon.
        Component[] lRow = lView.fPanel.getComponents();

        commit(lRow[1], "b");
        commit(lRow[4], "7");
        commit(lRow[7], "2.5");
        // Enter and leaving the field commit the same value, which is one edit.
        lEdits.undo();
        // Float was the last edit, so one undo returns it to its default 1.0f. The redo then puts
        // 2.5 back before the rejection checks.
        assertEquals(1.0f, lElement.fFloat.getValue());
        lEdits.redo();
        // A rejected entry leaves the value, and the field shows it again.
        commit(lRow[4], "-1");
        commit(lRow[7], "not-a-number");
        assertEquals("7", ((JTextField) lRow[4]).getText());
        assertEquals("2.5", ((JTextField) lRow[7]).getText());
        ((JComboBox) lRow[10]).setSelectedItem("Y");
        ((JCheckBox) lRow[13]).doClick();
        // The notes editor is a text area inside a scroll pane, and here it is committed by losing
        // focus alone, with no Enter step.
        JTextArea lNotes = (JTextArea) ((JScrollPane) lRow[16]).getViewport().getView();
        lNotes.setText("long text");
        for (FocusListener lListener : lNotes.getFocusListeners()) {
            lListener.focusLost(new FocusEvent(lNotes, FocusEvent.FOCUS_LOST));
        }

        assertEquals("b", lElement.fText.getValue());
        assertEquals(7, lElement.fInt.getValue());
        assertEquals(2.5f, lElement.fFloat.getValue());
        assertEquals("Y", lElement.fChoice.getValue());
        assertEquals(Boolean.TRUE, lElement.fFlag.getValue());
        assertEquals("long text", lElement.fNotes.getValue());

        // The one-argument setValue stores Z even though Z is neither X nor Y, and the icon label
        // at 11 follows the change.
        lElement.fChoice.setValue("Z");
        assertSame(TinaConstants.INVALIDICON, ((JLabel) lRow[11]).getIcon());
        assertEquals("Z is not a valid selection", ((JLabel) lRow[11]).getToolTipText());
    }
}
