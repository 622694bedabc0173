package edu.belsavel.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A table whose values are each stored under a set of keys and found by any part of that set.
 * get(key) returns every value whose key set holds key; get(aSet) returns every value whose key
 * set holds all of aSet's members, so an empty set returns every value. Values come back in the
 * order they were first put, in a new Vector that is empty when nothing matches.
 */
public class MultikeyedHashtable {

    private LinkedHashMap fEntries; //key set => value
    private HashMap fIndex = new HashMap(); //single key => the key sets holding it

    public MultikeyedHashtable(int iCapacity) {
        fEntries = new LinkedHashMap(iCapacity);
    }

    /**
     * Stores iValue under a copy of iKeys. A value already stored under an equal set is replaced
     * and returned.
     */
    public Object put(Set iKeys, Object iValue) {
        HashSet lKeys = new HashSet(iKeys);
        Object lOld = fEntries.put(lKeys, iValue);
        if (lOld == null) {
            for (Iterator lIter = lKeys.iterator(); lIter.hasNext();) {
                Object lKey = lIter.next();
                List lSets = (List)fIndex.get(lKey);
                if (lSets == null) {
                    lSets = new ArrayList();
                    fIndex.put(lKey, lSets);
                }
                lSets.add(lKeys);
            }
        }
        return lOld;
    }

    public Vector get(Object iKey) {
        Set lWanted = (iKey instanceof Set) ? (Set)iKey : Collections.singleton(iKey);
        // Only the key sets indexed under one of the wanted keys can match; the shortest such
        // list is scanned.
        List lCandidates = null;
        for (Iterator lIter = lWanted.iterator(); lIter.hasNext();) {
            List lSets = (List)fIndex.get(lIter.next());
            if (lSets == null) {
                return new Vector();
            }
            if ((lCandidates == null) || (lSets.size() < lCandidates.size())) {
                lCandidates = lSets;
            }
        }
        if (lCandidates == null) {
            lCandidates = new ArrayList(fEntries.keySet());
        }
        Vector lValues = new Vector();
        for (Iterator lIter = lCandidates.iterator(); lIter.hasNext();) {
            Set lKeys = (Set)lIter.next();
            if (lKeys.containsAll(lWanted)) {
                lValues.add(fEntries.get(lKeys));
            }
        }
        return lValues;
    }
}
