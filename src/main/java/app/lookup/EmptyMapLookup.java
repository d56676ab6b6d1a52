/*
 * Answers every key, null included, with a new empty HashMap, so a caller may fill the result
 * without affecting later calls.
 */
package app.lookup;

import java.util.HashMap;
import java.util.Map;

public class EmptyMapLookup implements MapLookup {
    @Override
    public Map<String, String> resolve(String lookupKey) {
        return new HashMap<>();
    }
}
