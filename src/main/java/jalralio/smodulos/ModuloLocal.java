/*
 * Immutable key of three module names with value equality, so it can serve in hash maps and sets.
 * Null names are allowed and count as equal to each other.
 */
package jalralio.smodulos;

import java.util.Objects;

/**
 * A module's names (menu, submenu, element) as a key; equal when all three are.
 */
public class ModuloLocal {

    private final String nombreMenu;
    private final String nombreSubmenu;
    private final String nombreElemento;

    public ModuloLocal(String nombreMenu, String nombreSubmenu, String nombreElemento) {
        this.nombreMenu = nombreMenu;
        this.nombreSubmenu = nombreSubmenu;
        this.nombreElemento = nombreElemento;
    }

    public String getNombreMenu() {
        return nombreMenu;
    }

    public String getNombreSubmenu() {
        return nombreSubmenu;
    }

    public String getNombreElemento() {
        return nombreElemento;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ModuloLocal)) {
            return false;
        }
        ModuloLocal m = (ModuloLocal) o;
        // Objects.equals keeps null names from throwing, and the instanceof test already rejects a
        // null o.
        return Objects.equals(nombreMenu, m.nombreMenu) && Objects.equals(nombreSubmenu, m.nombreSubmenu) && Objects.equals(nombreElemento, m.nombreElemento);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same three fields as equals, so equal keys always share a
        // hash.
        return Objects.hash(nombreMenu, nombreSubmenu, nombreElemento);
    }

    @Override
    public String toString() {
        // For example, ("Ventas", "Caja", "Cobro") prints "Ventas>Caja>Cobro"; a null name prints
        // as "null".
        return nombreMenu + ">" + nombreSubmenu + ">" + nombreElemento;
    }
}
