/*
 * JpaController for Favorito that adds a count query telling whether a user already has a favorite
 * for a given element id.
 */
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Favorito;
import jalralio.smodulos.jpa.Usuario;

/**
 * The users' favorite modules.
 */
public class FavoritoController extends JpaController<Favorito> {

    public FavoritoController() {
        super(Favorito.class);
    }

    /**
     * Whether the user already has a favorite for that element.
     */
    public boolean existeFavorito(Usuario usuario, String elementid) {
        // COUNT avoids loading any rows. usuario must not be null, because its id is read to fill
        // the parameter.
        return consultar(em -> em.createQuery("SELECT COUNT(f) FROM Favorito f WHERE f.usuario.usuId = :usuId AND f.elementid = :elementid", Long.class)
                .setParameter("usuId", usuario.getUsuId())
                .setParameter("elementid", elementid)
                .getSingleResult() > 0);
    }
}
