/*
 * Static helper that forces a persistence unit to deploy early, by opening and closing one
 * EntityManager, so the first query pays no start-up cost.
 */
package jalralio.smodulos.util;

import javax.persistence.EntityManagerFactory;

/**
 * Persistence unit helpers.
 */
public class Propiedades {

    /**
     * Deploys the unit now (EclipseLink does it on the first EntityManager) instead of on the
     * first query.
     */
    public static void initEntityManagerFactory(EntityManagerFactory emf) {
        emf.createEntityManager().close();
    }
}
