/*
 * Data access for the installed-release row, using only the inherited operations.
 */
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Subversion;

/**
 * The installed release (row 1).
 */
public class SubversionController extends JpaController<Subversion> {

    public SubversionController() {
        super(Subversion.class);
    }
}
