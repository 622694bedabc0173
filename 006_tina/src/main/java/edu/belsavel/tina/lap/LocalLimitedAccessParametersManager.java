/*
 * Answers access checks from a fixed table keyed by exact element class, then by parameter name,
 * then by a list of allowed value strings; each finer check first requires the coarser ones to
 * pass.
 */
package edu.belsavel.tina.lap;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.List;
import java.util.Map;

public class LocalLimitedAccessParametersManager implements LimitedAccessParametersManager {
    /**
     * Held as given, so later changes the caller makes to this map change the answers.
     */
    private final Map<Class<? extends TinaDocumentElement>, Map<String, List<String>>> fAllowedValues;

    public LocalLimitedAccessParametersManager(Map<Class<? extends TinaDocumentElement>, Map<String, List<String>>> iAllowedValues) {
        this.fAllowedValues = iAllowedValues;
        Cosi.completeInitialization(this, LocalLimitedAccessParametersManager.class);
    }

    @Override
    public boolean isAccessAllowed(Class type, String name, String value) {
        if (this.isAccessAllowed(type)) {
            if (this.isAccessAllowed(type, name)) {
                List<String> list = fAllowedValues.get(type).get(name);
                // A list containing the empty string accepts any value; otherwise the exact string
                // must be listed. With {"mode": ["a"]} for a type, value "a" passes and "b" fails.
                return list.contains("") || list.contains(value);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    @Override
    public boolean isAccessAllowed(Class type, String name) {
        if (this.isAccessAllowed(type)) {
            return fAllowedValues.get(type).containsKey(name);
        } else {
            return false;
        }
    }

    @Override
    public boolean isAccessAllowed(Class type) {
        // Class keys match exactly, so a subclass of a listed type is denied unless it is listed
        // itself.
        return fAllowedValues.containsKey(type);
    }

}
