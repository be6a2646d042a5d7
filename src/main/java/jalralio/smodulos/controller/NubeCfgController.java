/*
 * Data access for the cloud sync settings, using only the inherited operations.
 */
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.NubeCfg;

/**
 * The cloud sync settings (row 1).
 */
public class NubeCfgController extends JpaController<NubeCfg> {

    public NubeCfgController() {
        super(NubeCfg.class);
    }
}
