package edu.belsavel.tina.view.findandreplace;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.view.findandreplace.helpers.ReplaceSupportUtils;

/**
 * A filter that shows fields by text.  Fields that {@code ReplaceSupportUtils} reports as
 * unfindable are always filtered out.  Otherwise fields are shown if any of these are true:
 *
 * <ul>
 * <li>their value matches the {@code FieldMatcher}.
 * <li>their name matches the {@code FieldMatcher}.
 * <li>a registered alias for them matches the {@code FieldMatcher}.
 * <li>their container is a displayable embedded element whose name matches the {@code FieldMatcher}.
 * </ul>
 */
public class DefaultTextFilter implements TinaFieldFilter {
  
    /**
     * Static registry shared by every filter. The key is the search text; one key may map to
     * several field identifiers, and duplicates are kept.
     */
    private static final Multimap<String, TinaFieldIdentifier> sAliases = ArrayListMultimap.create ();

    private final FieldMatcher fFieldMatcher;

    protected static void alias (String key, String alias, Class<? extends TinaDocumentElement> c) {
        checkNotNull (alias);
        // Aliases must be non-empty because they become field names in TinaFieldIdentifier.
        checkArgument (!alias.isEmpty ());
        sAliases.put (key, new TinaFieldIdentifier (alias, c));
    }

    public DefaultTextFilter (FieldMatcher textToMatch) {
        fFieldMatcher = textToMatch;
    }

    public boolean matches (TinaField field ) {
        checkNotNull (field);
        // Unfindable fields are rejected first, and the other tests are skipped for them; after
        // that, the first test that matches wins.
        return (!ReplaceSupportUtils.isFieldUnfindable (field))
                && (valueMatches (field)
                    || fieldNameMatches (field)
                    || matchesByAlias (field)
                    || matchesByEmbeddedTdeName (field));
    }

    private boolean fieldNameMatches (TinaField field) {
        return fFieldMatcher.matches (field.getName ());
    }

    private boolean valueMatches (TinaField field) {
        checkNotNull (field);
        return ReplaceSupportUtils.getReplaceSupport (field).isFindSuccessful (fFieldMatcher);
    }

    private boolean matchesByAlias (final TinaField field) {
        // Every registered key is tried against the matcher. Under a matching key, any identifier
        // that fits the field counts.
        for (String alias : sAliases.keySet ()) {
            if (fFieldMatcher.matches (alias)) {
                for (TinaFieldIdentifier ii : sAliases.get (alias)) {
                    if (ii.matches (field)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    
    private boolean matchesByEmbeddedTdeName(TinaField field) {
        if (FilteredFindResults.isDisplayableEmbedded (field.getContainer ())) {
            // The container's toString serves as the name that is matched.
            return fFieldMatcher.matches (field.getContainer ().toString ());
        } else {
            return false;
        }
    }

    
    
    private static class TinaFieldIdentifier {
        public final String fieldName;
        public final Class<? extends TinaDocumentElement> tdeClass;


        public TinaFieldIdentifier(String name, Class<? extends TinaDocumentElement> klass) {
            checkNotNull (name);
            checkArgument (!name.isEmpty ());
            fieldName = name;
            tdeClass = klass;
        }


        /**
         * Field names are compared case-insensitively. A null class accepts any container;
         * otherwise subclasses of it are accepted.
         */
        public boolean matches (TinaField field) {
            return fieldName.equalsIgnoreCase (field.getName ())
                    && (tdeClass == null
                    || tdeClass.isAssignableFrom (field.getContainer ().getClass ()));
        }
    };
}
