/*
 * Data access for modules. Creating a module re-reads its row so the lazy action list is in place.
 * The queries find one module by its three names, load all modules with their actions, or project
 * them to ModuloLocal keys.
 */
package jalralio.smodulos.controller;

import java.util.ArrayList;
import java.util.List;

import jalralio.smodulos.ModuloLocal;
import jalralio.smodulos.jpa.Modulo;

/**
 * The modules. Deleting one deletes its actions and their permissions.
 */
public class ModuloController extends JpaController<Modulo> {

    public ModuloController() {
        super(Modulo.class);
    }

    /**
     * Inserts the module and re-reads it from the database before returning, so the instance
     * passed in holds its id and the lazy IndirectList of its actions.
     */
    @Override
    public void crear(Modulo modulo) {
        crearYLeer(modulo);
    }

    /**
     * The module with those names, or null.
     */
    public Modulo buscarModulo(String menu, String submenu, String elemento) {
        // setMaxResults(1) with findFirst returns a single module even when several rows share the
        // three names. Which one is not fixed, since there is no ORDER BY.
        return consultar(em -> em.createQuery("SELECT m FROM Modulo m WHERE m.menu = :menu AND m.submenu = :submenu AND m.nombre = :nombre", Modulo.class)
                .setParameter("menu", menu)
                .setParameter("submenu", submenu)
                .setParameter("nombre", elemento)
                .setMaxResults(1)
                .getResultStream().findFirst().orElse(null));
    }

    /**
     * Every module with its actions already read.
     */
    public List<Modulo> findAllFetch() {
        // DISTINCT drops the repeats the fetch join produces, one per action. LEFT keeps modules
        // that have no actions.
        return consultar(em -> new ArrayList<>(em.createQuery("SELECT DISTINCT m FROM Modulo m LEFT JOIN FETCH m.accionList", Modulo.class).getResultList()));
    }

    /**
     * The stored modules as name keys.
     */
    public List<ModuloLocal> listaModulosLocal() {
        // The constructor expression builds ModuloLocal objects directly from the three columns,
        // so no Modulo entities are loaded.
        return consultar(em -> new ArrayList<>(em.createQuery("SELECT NEW jalralio.smodulos.ModuloLocal(m.menu, m.submenu, m.nombre) FROM Modulo m", ModuloLocal.class).getResultList()));
    }
}
