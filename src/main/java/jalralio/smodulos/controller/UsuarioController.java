/*
 * Finds users by login name or by a fingerprint sample. The fingerprint match compares the
 * sample's serialized bytes with each stored huella byte by byte, in memory.
 */
package jalralio.smodulos.controller;

import com.digitalpersona.onetouch.DPFPSample;

import jalralio.smodulos.jpa.Usuario;

/**
 * The users.
 */
public class UsuarioController extends JpaController<Usuario> {

    public UsuarioController() {
        super(Usuario.class);
    }

    /**
     * The user with that login name, or null.
     */
    public Usuario buscarUsuario(String usuario) {
        return consultar(em -> em.createQuery("SELECT u FROM Usuario u WHERE u.usuario = :usuario", Usuario.class)
                .setParameter("usuario", usuario)
                .setMaxResults(1)
                .getResultStream().findFirst().orElse(null));
    }

    /**
     * The first user whose stored fingerprint matches the sample: same length and fewer than
     * tolerancia differing bytes. Null when none matches.
     */
    public Usuario buscarUsuario(DPFPSample sample, int tolerancia) {
        byte[] muestra = sample.serialize();
        // Every user with a fingerprint is streamed and filtered here while the EntityManager is
        // open. The stream stops at the first match.
        return consultar(em -> em.createQuery("SELECT u FROM Usuario u WHERE u.huella IS NOT NULL", Usuario.class)
                .getResultStream()
                .filter(u -> coincide(u.getHuella(), muestra, tolerancia))
                .findFirst().orElse(null));
    }

    private static boolean coincide(byte[] huella, byte[] muestra, int tolerancia) {
        if (huella.length != muestra.length) {
            return false;
        }
        int diferentes = 0;
        // The loop stops as soon as tolerancia differences are counted. With tolerancia 3, two
        // differing bytes match and three do not. A tolerancia of 0 or less never matches.
        for (int i = 0; i < huella.length && diferentes < tolerancia; i++) {
            if (huella[i] != muestra[i]) {
                diferentes++;
            }
        }
        return diferentes < tolerancia;
    }
}
