/*
 * Holds the EntityManagerFactory it is given and nothing else; it does not extend JpaController
 * and has no operations.
 */
package jalralio.smodulos.controller;

import javax.persistence.EntityManagerFactory;

/**
 * Sales settings controller of the main window; here it only holds the factory it is given.
 */
public class VentaConfController {

    private EntityManagerFactory emf;

    public VentaConfController() {
    }

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }
}
