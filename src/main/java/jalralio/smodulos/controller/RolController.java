/*
 * Data access for user roles, using only the inherited operations.
 */
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Rol;

/**
 * The user roles.
 */
public class RolController extends JpaController<Rol> {

    public RolController() {
        super(Rol.class);
    }
}
