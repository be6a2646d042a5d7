/*
 * Value object for a submenu: its menu name, its own name, its sort order and a 16-pixel icon. The
 * name, order and icon are fixed at construction. The task pane is the only mutable part and stays
 * null until setComponent is called.
 */
package jalralio.ssubmenu;

import javax.swing.Icon;

import org.jdesktop.swingx.JXTaskPane;

/**
 * A submenu of a menu as a module registers it. The main window gives it the task pane that holds
 * its elements' links.
 */
public class Submenu {

    private final String nombreMenu;
    private final String nombreSubmenu;
    private final int orden;
    private final Icon icono16;
    /**
     * Null until the main window creates the pane and sets it.
     */
    private JXTaskPane component;

    public Submenu(String nombreMenu, String nombreSubmenu, int orden, Icon icono16) {
        this.nombreMenu = nombreMenu;
        this.nombreSubmenu = nombreSubmenu;
        this.orden = orden;
        this.icono16 = icono16;
    }

    public String getNombreMenu() {
        return nombreMenu;
    }

    public String getNombreSubmenu() {
        return nombreSubmenu;
    }

    public int getOrden() {
        return orden;
    }

    public Icon getIcono16() {
        return icono16;
    }

    public JXTaskPane getComponent() {
        return component;
    }

    public void setComponent(JXTaskPane component) {
        this.component = component;
    }
}
