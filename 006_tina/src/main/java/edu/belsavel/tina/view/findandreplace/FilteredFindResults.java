/*
 * Gathers the properties of every element in the all-elements search scope and keeps those that
 * every registered filter accepts. The result is an immutable list held in a CosiObject, and the
 * inner three-column table model reads it. Filters run in the order they were added, which is
 * type, text, scope and then exclusions, plus any added later, and the first one that rejects a
 * field ends the check for it. updateFieldsList must run on the event dispatch thread and
 * recomputes the whole list, while the constraint method only drops fields that have vanished. The
 * static registration methods change state that every instance shares.
 */
package edu.belsavel.tina.view.findandreplace;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.CoSI.collections.CosiList;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * This is the model for the Find and Replace dialog.  It keeps the list of {@code TinaField}s that
 * pass the filters, taking changes in filter settings and searched data into account, and serves
 * them as a table model.  It also provides access to the filters.
 */
public class FilteredFindResults {

    /**
     * Shared by all instances. Registrations only add to it, nothing here removes entries, and a
     * class registered twice is stored once.
     */
    private static Set<Class<? extends TinaDocumentElement>> sEmbedsToDisplay = Sets.newHashSet ();
    /**
     * Starts as an empty list, so getFilteredFields and the row count return nothing until
     * updateFieldsList first runs.
     */
    private final CosiObject<List<TinaField>> fFields = new CosiObject<List<TinaField>>(Collections.<TinaField>emptyList ());
    private final TinaController fTinaController;
    private final TypeFilter fTypesFilter;
    private final DefaultTextFilter fTextFilter;
    private final ScopeFilter fScopeFilter;
    /**
     * The order of this list is the order in which calculatePassingFields tries the filters.
     */
    private final List<TinaFieldFilter> fFilters = CosiList.arrayList ();
    private final FindResultsTableModel fTableModel = new FindResultsTableModel ();

    /**
     * Registers embedded {@code TinaDocumentElement} subclasses that are shown as the form of
     * their fields and whose names can be matched by the text filter.
     */
    @SafeVarargs
    public static void setEmbedsToDisplay(Class<? extends TinaDocumentElement> ... embeds) {
        // Classes accumulate across calls, and isDisplayableEmbedded also accepts subclasses of
        // any registered class.
        sEmbedsToDisplay.addAll (Arrays.asList (embeds));
    }

    /** Adds to the list of {@code TinaDocumentElement} fields that should never be shown in find-and-replace. */
    public static void exclude (Class<? extends TinaDocumentElement> klass, String ... fieldNames) {
        TinaFindExclusionsFilter.exclude (klass, fieldNames);
    }

    /** Adds to the list of {@code TinaDocumentElement} fields that should never be shown in find-and-replace. */
    public static void exclude (Class<? extends TinaDocumentElement> klass) {
        TinaFindExclusionsFilter.exclude (klass);
    }

    public static void excludeAllDescendants (Class<? extends TinaDocumentElement> klass) {
        TinaFindExclusionsFilter.excludeAllDescendants (klass);
    }

    /**
     * Answers if a given {@code TinaDocumentElement} is an instance of one of the classes
     * registered with {@link #setEmbedsToDisplay}.
     */
    protected static boolean isDisplayableEmbedded (TinaDocumentElement tde) {
        for (Class<? extends TinaDocumentElement> klass : sEmbedsToDisplay) {
            if (klass.isAssignableFrom (tde.getClass ())) { return true; }
        }
        return false;
    }


    /**
     * The key is what the search text is matched against, and the alias is a field name compared
     * without regard to case. A null class lets the alias match that field name in any container.
     */
    public static void alias (String key, String alias, Class<? extends TinaDocumentElement> klass) {
        checkNotNull (alias);
        checkArgument (!alias.isEmpty ());
        DefaultTextFilter.alias (key, alias, klass);
    }

    public FilteredFindResults (TinaController tc, FieldMatcher searchText) {
        fTinaController = tc;
        fTypesFilter = new TypeFilter ();
        fTextFilter = new DefaultTextFilter (searchText);
        fScopeFilter = new ScopeFilter ();
        addFilter (fTypesFilter);
        addFilter (fTextFilter);
        addFilter (fScopeFilter);
        addFilter (new TinaFindExclusionsFilter ());
        Cosi.completeInitialization (this, FilteredFindResults.class);
    }


    public ScopeFilter getScopeFilter() {
        return fScopeFilter;
    }

    public TypeFilter getTypeFilter () {
        return fTypesFilter;
    }

    public DefaultTextFilter getTextFilter () {
        return fTextFilter;
    }

    public void addFilter (TinaFieldFilter filter) {
        fFilters.add (filter);
    }

    /** Gets the filtered list of {@code TinaField}s to display in the dialog. */
    public List<TinaField> getFilteredFields () {
        return fFields.get ();
    }

    protected TableModel getTableModel () {
        return fTableModel;
    }

    /** Rebuilds the cached list of {@code TinaField}s that pass the filters. */
    protected void updateFieldsList () {
        // This check only runs when assertions are enabled.
        assert SwingUtilities.isEventDispatchThread ();
        fFields.set (calculatePassingFields ());
        // The event is fired only after the new list is stored, so table listeners read the
        // rebuilt rows.
        fTableModel.notifyChanges ();
    }

    private List<TinaField> calculatePassingFields () {
        ImmutableList.Builder<TinaField> b = ImmutableList.builder ();

        // A field is kept only when no filter rejects it. For example, a field the type filter
        // rejects is never passed to the text filter.
        for (TinaField field : getAllFields ()) {
            checkNotNull (field);
            boolean passesAllFilters = true;
            for (TinaFieldFilter filter : fFilters) {
                if (!filter.matches (field)) {
                    passesAllFilters = false;
                    break;
                }
            }
            if (passesAllFilters) {
                b.add (field);
            }
        }

        return b.build ();
    }

    private Collection<TinaField> getAllFields() {
        List<TinaField> r = new ArrayList<TinaField> ();
        // This always searches every element whatever scope is chosen, and narrowing to a scope is
        // left to the scope filter in fFilters.
        for (TinaDocumentElement container : TinaFindDialogController.SearchScope.ALL_ELEMENTS.getDocumentElements (fTinaController)) {
            for (TinaField field : container.getProperties ()) {
                checkNotNull (field);
                r.add (field);
            }
        }
        return r;
    }

    /**
     * Removes fields that no longer exist from the filtered list.
     */
    @CosiConstraint(priority = 0)
    private void flushNonexistentFields() {
        Collection<TinaField> allFields = getAllFields ();
        List<TinaField> currentFields = getFilteredFields ();
        
        // Holds the fields that are shown but no longer present. With current [a,b,c] and all
        // fields {a,c,d} the result is {b} and the list becomes [a,c] in its old order. d is not
        // added here, because new fields appear only through updateFieldsList.
        Set<TinaField> badFields = Sets.difference (Sets.newHashSet (currentFields), Sets.newHashSet (allFields));
        // Returning early avoids replacing the list and firing a table event when nothing has
        // vanished.
        if (badFields.isEmpty ()) {return;}
        
        ImmutableList.Builder<TinaField> b = ImmutableList.builder ();
        for (TinaField field : currentFields) {
            if (!badFields.contains (field)) {
                b.add (field);
            }
        }
        fFields.set (b.build ());
        fTableModel.notifyChanges ();
    }
    
    
    private class FindResultsTableModel extends AbstractTableModel {

        public FindResultsTableModel () {
            Cosi.completeInitialization (this, FindResultsTableModel.class);
        }

        @Override
        public int getColumnCount() {return 3;}

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Rejects any index at or past the size. With 3 fields, row 3 throws here, while a
            // negative index is left to the list's own check.
            if (rowIndex + 1 > getFilteredFields ().size ()) {
                throw new IndexOutOfBoundsException (rowIndex + " is out of range: " + getFilteredFields ().size ());
            }
            TinaField field = getFilteredFields ().get (rowIndex);
            switch (columnIndex) {
                // Column 0 is the form, column 1 is the field name, and column 2 hands the
                // TinaField itself to the Editor column.
                case 0: return getDisplayContainerFor (field);
                case 1: return field.getName ();
                case 2: return field;
                default: throw new IndexOutOfBoundsException ("Col = " + columnIndex + " too big");
            }
        }


        /**
         * Climbs from the field's container through embedded ancestors that are not registered for
         * display. For example, a field in an unregistered embedded element whose parent is not
         * embedded is shown under that parent. If the climb runs out of parents, the field's own
         * container is used.
         */
        TinaDocumentElement getDisplayContainerFor (TinaField field) {
            TinaDocumentElement container = field.getContainer ();
            TinaDocumentElement display = container;
            while ((display != null) && display.isEmbedded () && !isDisplayableEmbedded (display)) {
                display = display.getParent ();
            }
            return (display == null) ? container : display;
        }


        @Override
        public int getRowCount () {
            return getFilteredFields ().size ();
        }


        @Override
        public String getColumnName (int columnIndex) {
            switch (columnIndex) {
                case 0: return "Form";
                case 1: return "Field";
                case 2: return "Editor";
                default: throw new IndexOutOfBoundsException ();
            }
        };

        @Override
        public void setValueAt (Object aValue, int rowIndex, int columnIndex) {
            if (aValue == null) return;
       }

        @Override
        public boolean isCellEditable (int rowIndex, int columnIndex) {
        	// Only the Editor column, which holds the TinaField itself, can be edited.
        	return columnIndex == 2;
        } 

        private void notifyChanges () {
            fireTableDataChanged ();
        }
    }


}
