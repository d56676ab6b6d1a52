/*
 * Declares a single lookup from a string key to a map of string keys and values.
 */
package app.lookup;

import java.util.Map;

public interface MapLookup {
    Map<String, String> resolve(String lookupKey);
}
