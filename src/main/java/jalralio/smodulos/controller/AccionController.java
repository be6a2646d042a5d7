/*
 * Typed JpaController for the Accion entity; all persistence work comes from the base class.
 */
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Accion;

/**
 * Actions of the modules (the Accion rows). Deleting one deletes its permissions.
 */
public class AccionController extends JpaController<Accion> {

    public AccionController() {
        super(Accion.class);
    }
}
