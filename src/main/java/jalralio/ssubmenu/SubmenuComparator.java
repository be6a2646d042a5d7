/*
 * Comparator for "menu>submenu" keys that looks each key up in the shared submenu map. Every key
 * compared must be present there.
 */
package jalralio.ssubmenu;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders "menu&gt;submenu" keys by their submenus' order, then by key.
 */
public class SubmenuComparator implements Comparator<String> {

    private final Map<String, Submenu> submenus;

    public SubmenuComparator(Map<String, Submenu> submenus) {
        this.submenus = submenus;
    }

    @Override
    public int compare(String s1, String s2) {
        // A key missing from the map makes get return null and the call throw
        // NullPointerException.
        int c = Integer.compare(submenus.get(s1).getOrden(), submenus.get(s2).getOrden());
        // Equal orders fall back to string order. Orders 2 and 1 put the order-1 key first, and
        // two order-1 keys sort alphabetically.
        return c != 0 ? c : s1.compareTo(s2);
    }
}
