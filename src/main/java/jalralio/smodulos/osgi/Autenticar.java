/*
 * Service that asks a user holding the permission for a menu element's action to authorise it. It
 * answers true when authorised and checks against the given persistence unit.
 */
package jalralio.smodulos.osgi;

import javax.persistence.EntityManagerFactory;
import javax.swing.JFrame;

/**
 * Service that asks a user with the permission for an action to authorise it.
 */
public interface Autenticar {

    boolean autenticar(JFrame parent, boolean modal, String nombreMenu, String nombreSubmenu, String nombreElemento,
            String accion, boolean recordar, EntityManagerFactory emf);
}
