/*
 * Static holder of the logged-in user and of a single HistorialController shared across the
 * program. usuario is public and mutable, so the setter and a direct assignment have the same
 * effect.
 */
package jalralio.smodulos;

import jalralio.smodulos.controller.HistorialController;
import jalralio.smodulos.jpa.Usuario;

/**
 * The user logged in, and the history controller shared by the program.
 */
public class HistorialAuxiliar {

    /**
     * Null until something sets it.
     */
    public static Usuario usuario;
    public static final HistorialController historialController = new HistorialController();

    public static Usuario getUsuario() {
        return usuario;
    }

    public static void setUsuario(Usuario usuario) {
        HistorialAuxiliar.usuario = usuario;
    }
}
