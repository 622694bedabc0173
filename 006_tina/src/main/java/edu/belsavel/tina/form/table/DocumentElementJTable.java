/*
 * A JTable over a DocumentElementRowModel that takes each cell's renderer and editor from the
 * column object for that row's element. setModel and setColumnModel accept only the matching model
 * types and push the column model into the row model, so table, row model and column model stay
 * linked. A double click on a selected row asks the performer set through setFormActionPerformer
 * to change context to that element. A focus adapter follows the current editor component and
 * stops editing once focus leaves it for good. The row model listens only while the table is
 * displayable.
 */
package edu.belsavel.tina.form.table;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.swing.CosiJTable;
import edu.belsavel.tina.form.actions.ChangeContextAction;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.form.actions.TinaActionRequester;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Class defined to wrap up the standard things that need to be done to a JTable
 * that is specific to a TinaDocumentElement (a DocumentElementRowModel) to
 * handle certain standard stuff.
 * */

@SuppressWarnings("serial")
public class DocumentElementJTable extends CosiJTable implements TinaActionRequester {

    /**
     * Set only through setFormActionPerformer; the double-click handler calls it without a null
     * check, so it must be set before an eligible row is double-clicked.
     */
    private TinaActionPerformer fPerformer;
    private final FieldEditorFocusAdapter fFocusAdapter = new FieldEditorFocusAdapter();

    public <T extends TinaDocumentElement> DocumentElementJTable(DocumentElementRowModel<T> model) {
        // The row model's own column model is handed to JTable, so the table and the model start
        // out sharing one column model.
        super(model, model.getColumnModel());

        // Lets a keystroke that starts editing also move focus into the editor component.
        setSurrendersFocusOnKeystroke(true);

        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

                if (e.getClickCount() == 2) {
                    if (getSelectedRow() != -1) {
                        // getCurrentRow maps the selected view row to the model, so a sorted table
                        // still acts on the clicked element.
                        TinaDocumentElement doc = getCurrentRow();

                        // Embedded or inactive elements are skipped, so a double click on them
                        // does nothing.
                        if (!doc.isEmbedded() && doc.isActive()) {
                            fPerformer.performAction(new ChangeContextAction(doc));
                        }
                    }
                }
            }
        });

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setGridColor(Color.lightGray);
        setShowGrid(true);
        setFocusable(false);
        Cosi.completeInitialization(this, DocumentElementJTable.class);
    }

    @Override
    public void tableChanged(TableModelEvent event) {
        // This code makes sure the sorter knows when the model has added a new row.
        if (getRowSorter() != null) {
            // The sorter's mapping is reset on every model event, not only on insertions, before
            // JTable handles the event itself.
            getRowSorter().modelStructureChanged();
        }
        super.tableChanged(event);
    }

    @Override
    public void setFormActionPerformer(TinaActionPerformer performer) {
        fPerformer = performer;
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        final boolean result = super.editCellAt(row, column, e);
        // The focus adapter is moved to whatever editor is now active. When no edit began, both
        // arguments are null, so the adapter drops the old component and focusLost returns at
        // once.
        fFocusAdapter.changeCellEditor(getEditorComponent(), getCellEditor());

        getCellEditor();
        return result;
    }

    public TinaActionPerformer getActionPerformer() {
        return fPerformer;
    }

    @Override
    public DocumentElementRowModel getModel() {
        return (DocumentElementRowModel) super.getModel();
    }

    @Override
    public void setModel(TableModel model) {
        if (model instanceof DocumentElementRowModel) {
            super.setModel(model);
            setColumnModel(((DocumentElementRowModel) model).getColumnModel());
        } else {
            throw new IllegalArgumentException(model + " of class " + model.getClass()
                    + " is not a legal model for a DocumentElementSummaryJTable");
        }
    }

    @Override
    public void setColumnModel(TableColumnModel columnModel) {
        if (columnModel instanceof DocumentElementColumnModel) {
            super.setColumnModel(columnModel);
            // JTable's constructor sets the column model before the data model, so the model can
            // still be null here.
            if (getModel() != null) {
                getModel().setColumnModel(getColumnModel());
            }
        } else {
            throw new IllegalArgumentException(columnModel + " of class " + columnModel.getClass()
                    + " is not a legal column model for a DocumentElementSummaryJTable");
        }
    }

    @Override
    public DocumentElementColumnModel getColumnModel() {
        return (DocumentElementColumnModel) super.getColumnModel();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // The row index is converted from view to model so a sorted table renders the element
        // actually shown on that line. The column index is passed unchanged.
        return getModel().getColumn(column).getRenderer(getModel().getRow(convertRowIndexToModel(row)));
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // Same lookup as the renderer: the editor comes from the column for the element at the
        // converted model row.
        return getModel().getColumn(column).getEditorForRow(getModel().getRow(convertRowIndexToModel(row)));
    }

    public TinaDocumentElement getCurrentRow() {
        // The selected row is a view index; -1, for no selection, is passed on as it is.
        int row = getSelectedRow();
        return getModel().getRow(row == -1 ? row : convertRowIndexToModel(row));
    }

    /**
     * findRow gives a model index, which is converted to a view index before selecting. An element
     * not found clears the selection.
     */
    public void selectElement(TinaDocumentElement element) {
        int row = getModel().findRow(element);
        if (row == -1) {
            getSelectionModel().clearSelection();
        } else {
            row = convertRowIndexToView(row);
            getSelectionModel().setSelectionInterval(row, row);
        }
    }

    /**
     * In this table's single-selection mode, adding an interval replaces the current selection. An
     * element not found clears the whole selection, not just its own row.
     */
    public void addElementToSelection(TinaDocumentElement element) {
        int row = getModel().findRow(element);
        if (row == -1) {
            getSelectionModel().clearSelection();
        } else {
            row = convertRowIndexToView(row);
            getSelectionModel().addSelectionInterval(row, row);
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (getModel() != null) {
            // The model stops listening while the table is out of a displayable hierarchy;
            // addNotify turns listening back on.
            getModel().setListeningEnabled(false);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (getModel() != null) {
            getModel().setListeningEnabled(true);
        }
    }

    @Override
    public String toString() {
        return "JTable for: " + getModel();
    }

    /**
     * Listens for focus on the current cell editor component and its children,
     * and stops cell editing once focus permanently moves to a component
     * outside the current editor component.
     */
    private static class FieldEditorFocusAdapter extends FocusAdapter {

        /**
         * The component and the editor are replaced together in changeCellEditor; focusLost does
         * nothing while the editor is null.
         */
        private Component fCurrentComponent = null;
        private TableCellEditor fCurrentEditor = null;

        public void changeCellEditor(Component component, TableCellEditor cellEditor) {
            // The old component tree is unhooked before the new one is hooked, so no earlier
            // editor keeps this listener.
            changeListeningToComponent(fCurrentComponent, ListeningAction.STOP_LISTENING);
            fCurrentComponent = component;
            fCurrentEditor = cellEditor;
            changeListeningToComponent(fCurrentComponent, ListeningAction.START_LISTENING);
        }

        @Override
        public void focusLost(FocusEvent e) {
            if (fCurrentEditor == null) {
                return;
            }
            // The early returns skip a missing editor or event, a temporary loss such as a popup
            // or window switch, and focus moving within the editor's own component tree.
            if (e == null) {
                return;
            }
            if (e.isTemporary()) {
                return;
            }
            if (isPartOfCurrentComponent(e.getOppositeComponent())) {
                return;
            }

            // If the editor refuses its current value, stopCellEditing returns false and editing
            // goes on; the result is not checked here.
            fCurrentEditor.stopCellEditing();
        }

        /**
         * Adds or removes this listener on the component and, recursively, on every descendant
         * present at that moment.
         */
        private void changeListeningToComponent(Component component, ListeningAction action) {
            if (component == null) {
                return;
            }

            // Act on this component.
            action.actOn(component, this);

            // Act on any children of this component.
            if (component instanceof Container) {
                Component[] children = ((Container) component).getComponents();
                for (Component child : children) {
                    changeListeningToComponent(child, action);
                }
            }
        }

        /**
         * Walks up the parent chain until it reaches the current editor component (true) or runs
         * out of parents (false).
         */
        private boolean isPartOfCurrentComponent(Component component) {
            if (component == null) {
                return false;
            }
            if (component == fCurrentComponent) {
                return true;
            } else {
                Component parent = component.getParent();
                return isPartOfCurrentComponent(parent);
            }
        }

        private enum ListeningAction { START_LISTENING { @Override
        void actOn(Component component, FocusListener listener) {
                component.addFocusListener(listener);
            }
        },
        STOP_LISTENING { @Override
            void actOn(Component component, FocusListener listener) {
                component.removeFocusListener(listener);
            }
        };
            abstract void actOn(Component component, FocusListener listener);
    }
    }
}
