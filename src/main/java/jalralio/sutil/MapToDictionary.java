/*
 * Dictionary backed by a private LinkedHashMap copied once from the given map. Later changes to
 * the source map are not seen. Keys and elements enumerate in the source map's iteration order,
 * with later puts appended at the end.
 */
package jalralio.sutil;

import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map seen as a {@link Dictionary}, the type OSGi takes for service properties. It holds its
 * own copy of the map's entries.
 */
public class MapToDictionary extends Dictionary<String, Object> {

    private final Map<String, Object> mapa;

    public MapToDictionary(Map<String, ?> map) {
        // Copying here decouples the dictionary from the caller's map, and LinkedHashMap keeps
        // that map's order.
        mapa = new LinkedHashMap<>(map);
    }

    @Override
    public int size() {
        return mapa.size();
    }

    @Override
    public boolean isEmpty() {
        return mapa.isEmpty();
    }

    @Override
    public Enumeration<String> keys() {
        // The enumeration reads the live key set, so changing the dictionary while enumerating may
        // fail.
        return Collections.enumeration(mapa.keySet());
    }

    @Override
    public Enumeration<Object> elements() {
        return Collections.enumeration(mapa.values());
    }

    @Override
    public Object get(Object key) {
        return mapa.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        // Refuses null keys and values, as Dictionary's contract requires.
        if (key == null || value == null) {
            throw new NullPointerException();
        }
        return mapa.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return mapa.remove(key);
    }
}
