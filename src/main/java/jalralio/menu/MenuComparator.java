/*
 * Compares menu names by the orden of the Menu each maps to. Ties break by the names' natural
 * string order, so distinct names never compare equal.
 */
package jalralio.menu;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders menu names by their menus' order, then by name.
 */
public class MenuComparator implements Comparator<String> {

    private final Map<String, Menu> menus;

    public MenuComparator(Map<String, Menu> menus) {
        this.menus = menus;
    }

    @Override
    public int compare(String m1, String m2) {
        // Both names must be keys of menus. An unknown name makes get return null, and this line
        // then throws.
        int c = Integer.compare(menus.get(m1).getOrden(), menus.get(m2).getOrden());
        return c != 0 ? c : m1.compareTo(m2);
    }
}
