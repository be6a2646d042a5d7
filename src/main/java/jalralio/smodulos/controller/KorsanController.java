/*
 * Data access for the legacy installation rows, using only the inherited operations.
 */
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Korsan;

/**
 * The legacy installation records.
 */
public class KorsanController extends JpaController<Korsan> {

    public KorsanController() {
        super(Korsan.class);
    }
}
