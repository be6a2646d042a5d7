/*
 * Checks how a stored licence key is handled at start, and the activation check. The first test
 * writes CLAVE into empresa before the framework starts and logs in as admin. It then expects the
 * e23 message, after which the main window shows, clave_api is emptied, the key is kept in ca_cmp,
 * and the dashboard marks the licence as revoked in red. The second test calls
 * JalralioException.continuar directly with a fixed device id, and expects false for every
 * activation value tried.
 */
package jalralio.jalralio.util;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;

import jalralio.jalralio.gui.FPrincipal;
import jalralio.sacciones.JalralioException;

/**
 * A stored licence key that the vendor's service refuses, and the activation check.
 */
class LicenciaTest {

    private static final String CLAVE = "ABCDEFGHIJKLMNOPQRSTUVWXY";

    @Test
    void unaLicenciaQueElServicioRechazaQuedaRevocadaAlArrancar() throws Exception {
        instalar();
        // The key is written before iniciar so that the start already finds it stored.
        sql("UPDATE empresa SET clave_api = ? WHERE emp_id = 1", CLAVE);
        Framework felix = iniciar();
        try {
            FPrincipal fPrin = principal(felix);
            entrar(login(felix), "admin", "admin");
            assertEquals("e23", responder(JOptionPane.OK_OPTION));
            esperar(() -> enEdt(fPrin::isShowing));
            // After e23 is answered, the refused key is gone from clave_api and survives only in
            // ca_cmp.
            assertEquals("", consultar("SELECT clave_api FROM empresa WHERE emp_id = 1"));
            assertEquals(CLAVE, consultar("SELECT ca_cmp FROM empresa WHERE emp_id = 1"));
            Object pDash = privado(fPrin, "pDash");
            JCheckBox chbPass = privado(pDash, "chbPass");
            JPasswordField pfPass = privado(pDash, "pfPass");
            assertEquals("Mostrar Licencia Revocada:", enEdt(chbPass::getText));
            assertEquals(Color.RED, chbPass.getForeground());
            // The field holds only the last five characters of the 25-letter CLAVE, UVWXY.
            assertEquals("UVWXY", new String(pfPass.getPassword()));
        } finally {
            detener(felix);
        }
    }

    @Test
    void laActivacionSoloPasaSiFueEmitidaParaElDispositivoYLaClave() {
        String diu = "4f6f0c58-0c1e-3a7e-9a36-7f3c2c1f0d11";
        // A null or empty value fails, and so does the device id itself or the key itself. With an
        // empty or null key, even a non-empty value fails.
        assertFalse(JalralioException.continuar(diu, CLAVE, null));
        assertFalse(JalralioException.continuar(diu, CLAVE, ""));
        assertFalse(JalralioException.continuar(diu, CLAVE, diu));
        assertFalse(JalralioException.continuar(diu, CLAVE, CLAVE));
        assertFalse(JalralioException.continuar(diu, "", "cualquier-cosa"));
        assertFalse(JalralioException.continuar(diu, null, "cualquier-cosa"));
    }
}
