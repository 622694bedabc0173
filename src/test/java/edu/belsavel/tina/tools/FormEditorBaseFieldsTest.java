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
import javax.swing.undo.UndoableEditSupport;

import org.junit.Test;

public class FormEditorBaseFieldsTest {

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

    @Test
    public void eachKindOfFieldIsEditedAndAnInvalidOneMarked() {
        DefaultTinaController.sUndoSupport = new UndoableEditSupport();
        Element lElement = new Element();
        DefaultTinaContext lContext = new DefaultTinaContext();
        lContext.setLeadDocumentElement(lElement);
        FormEditor lForm = new FormEditor();
        lForm.setContext(lContext);
        FormEditor.FormView lView = (FormEditor.FormView) lForm.getNewToolView(0);
        // Each row is a label, the field's editor and its validity icon.
        Component[] lRow = lView.fPanel.getComponents();

        ((JTextField) lRow[1]).setText("b");
        ((JTextField) lRow[1]).postActionEvent();
        ((JTextField) lRow[4]).setText("7");
        ((JTextField) lRow[4]).postActionEvent();
        ((JTextField) lRow[7]).setText("2.5");
        ((JTextField) lRow[7]).postActionEvent();
        ((JComboBox) lRow[10]).setSelectedItem("Y");
        ((JCheckBox) lRow[13]).doClick();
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

        lElement.fChoice.setValue("Z");
        assertSame(TinaConstants.INVALIDICON, ((JLabel) lRow[11]).getIcon());
        assertEquals("Z is not a valid selection", ((JLabel) lRow[11]).getToolTipText());
    }
}
