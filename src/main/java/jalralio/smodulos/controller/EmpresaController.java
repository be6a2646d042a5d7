/*
 * JpaController bound to the Empresa entity, with no added methods.
 */
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Empresa;

/**
 * The business data (row 1).
 */
public class EmpresaController extends JpaController<Empresa> {

    public EmpresaController() {
        super(Empresa.class);
    }
}
