/*
 * Data access for permissions. Creating one re-reads the row so its read-only action and role
 * relations are filled in. The fetch queries load each permission's action, that action's module,
 * and the role in a single query, so they can be used after the EntityManager closes.
 */
package jalralio.smodulos.controller;

import java.util.ArrayList;
import java.util.List;

import jalralio.smodulos.jpa.Permiso;
import jalralio.smodulos.jpa.Rol;

/**
 * The permissions of the roles over the actions.
 */
public class PermisoController extends JpaController<Permiso> {

    public PermisoController() {
        super(Permiso.class);
    }

    /**
     * Inserts the permission and re-reads it, so the instance passed in holds its action and role.
     */
    @Override
    public void crear(Permiso permiso) {
        crearYLeer(permiso);
    }

    /**
     * The role's permissions, with their action, its module and the role already read.
     */
    public List<Permiso> findAllFetch(Rol rol) {
        // Filters on the role id inside the embedded key, so only the id is read from the
        // argument, and rol must not be null.
        return consultar(em -> new ArrayList<>(em.createQuery("SELECT p FROM Permiso p JOIN FETCH p.accion a JOIN FETCH a.modulo JOIN FETCH p.rol WHERE p.permisoPK.rolId = :rolId", Permiso.class)
                .setParameter("rolId", rol.getRolId())
                .getResultList()));
    }

    /**
     * Every permission, with its action, its module and its role already read.
     */
    public List<Permiso> findAllFetch() {
        return consultar(em -> new ArrayList<>(em.createQuery("SELECT p FROM Permiso p JOIN FETCH p.accion a JOIN FETCH a.modulo JOIN FETCH p.rol", Permiso.class).getResultList()));
    }
}
