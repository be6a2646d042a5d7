/*
 * Data access for history entries; it adds a query for the newest timestamp to the inherited
 * operations.
 */
package jalralio.smodulos.controller;

import java.util.Date;

import jalralio.smodulos.jpa.Historial;

/**
 * The install and usage history.
 */
public class HistorialController extends JpaController<Historial> {

    public HistorialController() {
        super(Historial.class);
    }

    /**
     * The date of the latest history entry, or null when there is none.
     */
    public Date getLastDate() {
        // MAX over an empty table returns one null row, so getSingleResult gives null rather than
        // throwing.
        return consultar(em -> em.createQuery("SELECT MAX(h.fecha) FROM Historial h", Date.class).getSingleResult());
    }
}
