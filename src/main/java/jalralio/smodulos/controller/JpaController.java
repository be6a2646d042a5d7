/*
 * Generic data-access base for the controllers. Each subclass passes its entity class, and the
 * caller installs a factory before the first operation. Every public operation goes through
 * consultar for reads or ejecutar for transactional writes. Subclasses add their own queries by
 * handing lambdas to these same two helpers.
 */
package jalralio.smodulos.controller;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Shared base of the controllers: each operation runs in its own EntityManager, created from the
 * factory given by setEntityManagerFactory and closed before returning, so the entities handed
 * back are detached. Failures surface as unchecked PersistenceExceptions.
 *
 * @param <T> the entity the controller manages
 */
public abstract class JpaController<T> {

    /**
     * Used by find, by removeDetached's lookup, and to build the JPQL entity name in findAll.
     */
    private final Class<T> entityClass;
    /**
     * volatile, so a factory set on one thread is seen by operations running on another.
     * getEntityManager reads it once into a local.
     */
    private volatile EntityManagerFactory emf;

    protected JpaController(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    /**
     * A new EntityManager on every call (the caller closes it), or null when no factory is set.
     */
    public EntityManager getEntityManager() {
        EntityManagerFactory f = emf;
        return f == null ? null : f.createEntityManager();
    }

    /**
     * The row with that id, or null when there is none (or id is null).
     */
    public T find(Integer id) {
        return id == null ? null : consultar(em -> em.find(entityClass, id));
    }

    public List<T> findAll() {
        // The JPQL entity name comes from the class's simple name, which is the default entity
        // name. The result is copied into a new ArrayList before the EntityManager closes.
        return consultar(em -> new ArrayList<>(em.createQuery("SELECT e FROM " + entityClass.getSimpleName() + " e", entityClass).getResultList()));
    }

    /**
     * Inserts the entity; a generated id is set on it on return.
     */
    public void crear(T entity) {
        // With IDENTITY ids, the value is assigned when the insert is flushed, at the latest by
        // the commit in ejecutar.
        ejecutar(em -> em.persist(entity));
    }

    /**
     * Inserts the entity and re-reads its row, so the instance also holds what the database fills
     * in: its relationships and lazy lists.
     */
    protected void crearYLeer(T entity) {
        ejecutar(em -> {
            em.persist(entity);
            // flush sends the INSERT first, because refresh reads the row back from the database
            // and the row must already exist.
            em.flush();
            em.refresh(entity);
        });
    }

    /**
     * Writes the entity's state to its row.
     */
    public void editar(T entity) {
        // merge copies the detached state onto a managed instance. The object passed in stays
        // detached.
        ejecutar(em -> em.merge(entity));
    }

    /**
     * Deletes the row of a detached entity, if it still exists.
     */
    public void removeDetached(T entity) {
        // The id is read through the factory, without an EntityManager. The row is then looked up
        // in the new EntityManager, because remove accepts only managed instances.
        Object id = emf.getPersistenceUnitUtil().getIdentifier(entity);
        ejecutar(em -> {
            T managed = em.find(entityClass, id);
            // A row that was already deleted is skipped instead of raising an error.
            if (managed != null) {
                em.remove(managed);
            }
        });
    }

    /**
     * The database server's current time.
     */
    public Date getSystemDate() {
        // NOW() is native SQL, so it runs only on databases that accept it. The value is copied
        // into a plain Date, whatever Date subclass the driver returns.
        return consultar(em -> new Date(((Date) em.createNativeQuery("SELECT NOW()").getSingleResult()).getTime()));
    }

    /**
     * Runs a read on a new EntityManager and closes it.
     */
    protected <R> R consultar(Function<EntityManager, R> lectura) {
        EntityManager em = getEntityManager();
        try {
            return lectura.apply(em);
        } finally {
            // Closing in finally releases the EntityManager even when the read throws. Any
            // returned entities are detached from then on.
            em.close();
        }
    }

    /**
     * Runs a change in one transaction of a new EntityManager; it is rolled back if it fails.
     */
    protected void ejecutar(Consumer<EntityManager> cambio) {
        EntityManager em = getEntityManager();
        try {
            em.getTransaction().begin();
            cambio.accept(em);
            em.getTransaction().commit();
        } finally {
            // If begin, the change or commit throws, the transaction is still active here and is
            // rolled back before close. After a successful commit it is inactive and nothing is
            // rolled back.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }
}
