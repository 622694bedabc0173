/*
 * Maps each kind of table field to a factory that builds its cell editor, and looks up an editor
 * for a given field. The constructor fills the mapping through the inherited setCellEditorFactory,
 * one call per field class, with the CoSI field classes registered after the plain ones.
 * getCellEditor asks TINA_HELPERS for a helper for the field and, if none is found, for the
 * field's direct superclass. One shared instance is created eagerly and returned by getInstance,
 * though the public constructor still lets callers build their own.
 */
package edu.belsavel.tina.form.table;

import edu.belsavel.tina.form.FormCellEditorsInfo;
import edu.belsavel.tina.model.BigString;
import edu.belsavel.tina.model.ConstrainedDouble;
import edu.belsavel.tina.model.ConstrainedDoubleSelection;
import edu.belsavel.tina.model.ConstrainedInt;
import edu.belsavel.tina.model.ConstrainedSelection;
import edu.belsavel.tina.model.ConstrainedString;
import edu.belsavel.tina.model.ConstrainedTreeSelection;
import edu.belsavel.tina.model.CosiCoordinatesField;
import edu.belsavel.tina.model.DefaultTinaField;
import edu.belsavel.tina.model.TinaBooleanField;
import edu.belsavel.tina.model.TinaColor;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.TinaLabelField;
import edu.belsavel.tina.model.fields.CosiAngleField;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedMultiSelection;
import edu.belsavel.tina.model.fields.CosiConstrainedMultiSelectionDialogEditor;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.CosiFileField;
import edu.belsavel.tina.model.fields.TinaCosiDate;
import edu.belsavel.tina.model.fields.TinaCosiDerivedField;
import edu.belsavel.tina.model.fields.TinaCosiDuration;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.tina.table.BigStringDialogEditor;
import edu.belsavel.tina.table.ConstrainedDoubleEditor;
import edu.belsavel.tina.table.ConstrainedIntegerEditor;
import edu.belsavel.tina.table.CosiAngleEditor;
import edu.belsavel.tina.table.CosiBooleanEditor;
import edu.belsavel.tina.table.CosiConstrainedDoubleEditor;
import edu.belsavel.tina.table.CosiConstrainedSelectionEditor;
import edu.belsavel.tina.table.CosiFileDialogEditor;
import edu.belsavel.tina.table.CosiFileEditor;
import edu.belsavel.tina.table.DefaultTinaCosiFieldEditor;
import edu.belsavel.tina.table.DefaultTinaFieldEditor;
import edu.belsavel.tina.table.TinaBooleanEditor;
import edu.belsavel.tina.table.TinaColorEditor;
import edu.belsavel.tina.table.TinaConstrainedSelectionEditor;
import edu.belsavel.tina.table.TinaConstrainedTreeSelectionEditor;
import edu.belsavel.tina.table.TinaCoordinatesDialogEditor;
import edu.belsavel.tina.table.TinaCosiDateEditor;
import edu.belsavel.tina.table.TinaLabelFieldEditor;
import edu.belsavel.tina.table.TinaTableCellEditor;

public class TinaTableCellEditorProvider
        extends FormCellEditorsInfo<Object> {

    /**
     * Built when the class is loaded, so every getInstance call returns this same provider with
     * all factories already registered.
     */
    private static final TinaTableCellEditorProvider INSTANCE = new TinaTableCellEditorProvider();

    public static TinaTableCellEditorProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Each lambda factory builds a new editor on every call, and most of them ignore the field
     * they are given.
     */
    public TinaTableCellEditorProvider() {
        setCellEditorFactory(BigString.class, (BigString bs) -> new BigStringDialogEditor());
        setCellEditorFactory(ConstrainedDouble.class, (ConstrainedDouble cd) -> new ConstrainedDoubleEditor());
        // Double-valued selections reuse the plain constrained double editor rather than a
        // selection editor.
        setCellEditorFactory(ConstrainedDoubleSelection.class, (ConstrainedDoubleSelection cds) -> new ConstrainedDoubleEditor());
        setCellEditorFactory(ConstrainedInt.class, (ConstrainedInt ci) -> new ConstrainedIntegerEditor());
        setCellEditorFactory(ConstrainedSelection.class, (ConstrainedSelection cs) -> new TinaConstrainedSelectionEditor());
        // Constrained strings share the selection editor with constrained selections.
        setCellEditorFactory(ConstrainedString.class, (ConstrainedString cs) -> new TinaConstrainedSelectionEditor());
        setCellEditorFactory(ConstrainedTreeSelection.class, (ConstrainedTreeSelection cts) -> new TinaConstrainedTreeSelectionEditor());
        setCellEditorFactory(CosiCoordinatesField.class, (CosiCoordinatesField ccf) -> new TinaCoordinatesDialogEditor());
        setCellEditorFactory(DefaultTinaField.class, (DefaultTinaField dtf) -> new DefaultTinaFieldEditor());


        //CoSI type table fields
        setCellEditorFactory(CosiAngleField.class, (CosiAngleField caf) -> new CosiAngleEditor());
        setCellEditorFactory(CosiBooleanField.class, (CosiBooleanField cbf) -> new CosiBooleanEditor());
        // The editor is built with this field's own format, so fields of this class with different
        // formats get differently formatted editors.
        setCellEditorFactory(CosiConstrainedDouble.class, (CosiConstrainedDouble ccd) -> new CosiConstrainedDoubleEditor(ccd.getFormat()));
        // Integer, duration, string and derived CoSI fields all use the generic CoSI field editor.
        setCellEditorFactory(CosiConstrainedInt.class, (CosiConstrainedInt cci) -> new DefaultTinaCosiFieldEditor<>());
        setCellEditorFactory(CosiConstrainedMultiSelection.class, (CosiConstrainedMultiSelection ccms) -> new CosiConstrainedMultiSelectionDialogEditor<>());
        // A shared factory constant rather than a lambda, and the nested auto-selection class is
        // registered separately with the same constant so both kinds get the same editor.
        setCellEditorFactory(CosiConstrainedSelection.class, CosiConstrainedSelectionEditor.FACTORY_SOMETIMES_HAS_NONE_SELECTED);
        setCellEditorFactory(CosiConstrainedSelection.CosiAutoConstrainedSelectionField.class,
                CosiConstrainedSelectionEditor.FACTORY_SOMETIMES_HAS_NONE_SELECTED);
        setCellEditorFactory(CosiFileField.class, (CosiFileField cff) -> new CosiFileEditor());
        setCellEditorFactory(TinaCosiDate.class, (TinaCosiDate tcd) -> new TinaCosiDateEditor());
        setCellEditorFactory(TinaCosiDuration.class, (TinaCosiDuration tcd) -> new DefaultTinaCosiFieldEditor<>());
        setCellEditorFactory(TinaCosiStringField.class, (TinaCosiStringField tcsf) -> new DefaultTinaCosiFieldEditor<>());
        setCellEditorFactory(TinaBooleanField.class, (TinaBooleanField tbf) -> new TinaBooleanEditor());
        setCellEditorFactory(TinaColor.class, (TinaColor tc) -> new TinaColorEditor());
        // The label editor is handed the field itself, unlike most editors here.
        setCellEditorFactory(TinaLabelField.class, (TinaLabelField tlf) -> new TinaLabelFieldEditor(tlf));
        setCellEditorFactory(CosiFileField.class, (CosiFileField cff) -> new CosiFileDialogEditor());
        setCellEditorFactory(TinaCosiDerivedField.class, (TinaCosiDerivedField tcdf) -> new DefaultTinaCosiFieldEditor<>());
    }

    @Override
    public TinaTableCellEditor getCellEditor(TinaField<?> field) {
        TinaTableCellEditor helper = TINA_HELPERS.getHelper(field);
        Class<?> superclass = field.getClass().getSuperclass();
        // The fallback runs only when the direct lookup found nothing, so an exact match always
        // wins over the superclass.
        if (helper == null && superclass != null) {
            helper = TINA_HELPERS.getHelperForClass(superclass);
        }

        return helper;
    }

}
