/*
 * Holds one toolbar menu's fixed name, order and icons as a module declares it. It also holds two
 * parts the main window fills in later: the toggle component and the submenus the role may see.
 * The submenu map starts as an empty TreeMap, so its keys iterate in string order until
 * setSubmenus replaces it.
 */
package jalralio.menu;

import java.awt.Component;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;

import jalralio.ssubmenu.Submenu;

/**
 * A menu of the main toolbar as a module registers it. The main window gives it its toggle button
 * and the submenus the user's role may see, keyed "menu&gt;submenu".
 */
public class Menu {

    private final String nombreMenu;
    /**
     * The sort key MenuComparator uses; ties fall back to the menu name.
     */
    private final int orden;
    private final Icon icono24;
    private final Icon icono32;
    private Component component;
    private Map<String, Submenu> submenus = new TreeMap<>();

    public Menu(String nombreMenu, int orden, Icon icono24, Icon icono32) {
        this.nombreMenu = nombreMenu;
        this.orden = orden;
        this.icono24 = icono24;
        this.icono32 = icono32;
    }

    public String getNombreMenu() {
        return nombreMenu;
    }

    public int getOrden() {
        return orden;
    }

    public Icon getIcono24() {
        return icono24;
    }

    public Icon getIcono32() {
        return icono32;
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public Map<String, Submenu> getSubmenus() {
        return submenus;
    }

    public void setSubmenus(Map<String, Submenu> submenus) {
        this.submenus = submenus;
    }
}
