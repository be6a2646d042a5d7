/*
 * Stand-in for the web-service bean mx.jalralio.update.WSRModulos, generated from the vendor's
 * update service (not available): the answer listing update files. Called members only.
 */
package mx.jalralio.update;

public class WSRModulos {

    private final WSModulo[] listaModulos;

    public WSRModulos(WSModulo[] listaModulos) {
        this.listaModulos = listaModulos;
    }

    public WSModulo[] getListaModulos() {
        return listaModulos;
    }
}
