/*
 * Drives the login window through its setters and private controls to check the password messages,
 * the hint and logo refresh, and fingerprint login. Setup adds a second role and a user with a
 * stored fingerprint and writes the reader setting. It then starts the framework and fetches the
 * login and main windows once for all tests. The tests run in their declared order and share that
 * state: test 1 leaves the login window showing, test 2 relies on it and changes the admin
 * password, and test 3 logs in from the login window that test 2 returns to.
 */
package jalralio.jalralio.gui;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.launch.Framework;

import com.digitalpersona.onetouch.DPFPSample;
import com.digitalpersona.onetouch.capture.DPFPCapture;

/**
 * The login window: password and fingerprint login, the hint and the logo, and changing user.
 * A cashier role without permissions and its user, with a stored fingerprint, are added before the
 * start; the fingerprint reader is switched on in peripherals.properties.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginTest {

    static Framework felix;
    static FLogin fl;
    static FPrincipal fp;

    @BeforeAll
    static void iniciarPrograma() throws Exception {
        instalar();
        // Role 2 is given no menus, so the cashier's main window later has an empty menu toolbar
        // (test 3).
        sql("INSERT INTO rol (rol_id, nombre) VALUES (2, 'Cajero')");
        sql("INSERT INTO usuario (usuario, password, nombre, rol_id, huella) VALUES ('cajero', MD5('cajero'), 'Cajero', 2, X'0A0B0C0D')");
        // This is written before iniciar so the reader setting is in place when the program
        // starts; without it, the samples delivered in test 3 would have nothing to log in.
        Files.write(Paths.get("peripherals.properties"), "leerHuella=true\n".getBytes());
        felix = iniciar();
        fl = login(felix);
        fp = principal(felix);
    }

    @AfterAll
    static void cerrar() throws Exception {
        detener(felix);
    }

    /**
     * Fills both fields and then posts the Entrar click with invokeLater, because a failed attempt
     * raises a modal message that would block the caller. The test thread then answers that dialog
     * with OK and returns its text, so this only suits attempts that end in a message.
     */
    static String mensajeAlEntrar(String usuario, String clave) throws Exception {
        enEdt(() -> {
            fl.setUser(usuario);
            fl.setPass(clave);
            return null;
        });
        SwingUtilities.invokeLater(() -> {
            try {
                ((AbstractButton) privado(fl, "bEntrar")).doClick();
            } catch (Exception e) {
                // A Runnable cannot throw the checked reflection failure, so it is wrapped.
                throw new IllegalStateException(e);
            }
        });
        return responder(JOptionPane.OK_OPTION);
    }

    /**
     * Posted with invokeLater because the click either brings the login window back, which callers
     * poll for, or opens a modal refusal, which callers answer.
     */
    static void cambiarUsuario() throws Exception {
        SwingUtilities.invokeLater(() -> {
            try {
                ((AbstractButton) privado(fp, "lHUser")).doClick();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    @Order(1)
    void conContrasenaEntraSoloElUsuarioConSuClaveYCambiarUsuarioVuelveAlLogin() throws Exception {
        // Each failing case gives its own message: empty fields, an unknown user, and a known user
        // whose password differs only in letter case.
        assertEquals("Debes autenticarte para acceder", mensajeAlEntrar("", ""));
        assertEquals("Los datos de autenticación son incorrectos", mensajeAlEntrar("nadie", "admin"));
        assertEquals("El password es incorrecto verifica mayúsculas y minúsculas", mensajeAlEntrar("admin", "Admin"));
        // A failed attempt leaves the main window hidden.
        assertFalse(enEdt(fp::isShowing));
        entrar(felix, "admin", "admin");
        assertTrue(enEdt(fp::isShowing));
        assertFalse(enEdt(fl::isShowing));
        assertEquals("admin", ((AbstractButton) privado(fp, "lHUser")).getText());
        assertEquals("Ventas", ((AbstractButton) fp.tbMenu.jToolBar.getComponent(0)).getText());
        // Changing user hides the main window, shows the login window again and clears both
        // fields; the window comes back asynchronously, hence esperar.
        cambiarUsuario();
        esperar(() -> enEdt(fl::isShowing));
        assertFalse(enEdt(fp::isShowing));
        assertEquals("", enEdt(((JTextField) privado(fl, "tfUser"))::getText));
        assertEquals("", enEdt(((JTextField) privado(fl, "pfPass"))::getText));
    }

    @Test
    @Order(2)
    void elAvisoSaleMientrasAdminTieneSuClaveInicialYElLogoEsElDeLaEmpresa() throws Exception {
        // While admin still has the initial password the hint is visible, and the logo component
        // holds a default image 128 pixels wide.
        JComponent lHint = (JComponent) privado(fl, "lHint");
        JComponent pbLogo = privado(fl, "pbLogo");
        assertTrue(enEdt(lHint::isVisible));
        assertEquals(128, ((BufferedImage) privado(pbLogo, "imagen")).getWidth());
        // The new password and a 40x20 red PNG stored as the company logo only show once the login
        // window is reopened by the next change of user.
        sql("UPDATE usuario SET password = MD5('nueva') WHERE usu_id = 1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        BufferedImage logo = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = logo.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, 20);
        g.dispose();
        ImageIO.write(logo, "png", png);
        sql("UPDATE empresa SET logo = ? WHERE emp_id = 1", png.toByteArray());
        entrar(felix, "admin", "nueva");
        cambiarUsuario();
        // Polled until the login window is back with the hint hidden and lLogo visible, because
        // the click from cambiarUsuario runs later on the EDT.
        esperar(() -> enEdt(() -> fl.isShowing() && !lHint.isVisible() && ((JComponent) privado(fl, "lLogo")).isVisible()));
        assertEquals(40, ((BufferedImage) privado(pbLogo, "imagen")).getWidth());
        // The frame drawn over the logo lets the company logo show through.
        Color pintado = enEdt(() -> {
            // The whole parent is painted rather than the logo alone, so anything drawn over the
            // logo is included; the sample point is the centre of the logo's bounds in the
            // parent's coordinates.
            JComponent capa = (JComponent) pbLogo.getParent();
            BufferedImage img = new BufferedImage(capa.getWidth(), capa.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D gc = img.createGraphics();
            capa.paint(gc);
            gc.dispose();
            Rectangle r = pbLogo.getBounds();
            return new Color(img.getRGB(r.x + r.width / 2, r.y + r.height / 2));
        });
        assertEquals(Color.RED, pintado);
    }

    @Test
    @Order(3)
    void conHuellaEntraElUsuarioQueCoincideYSinMenusNoPuedeCambiar() throws Exception {
        // This sample differs from the next one only in its last byte and matches no stored
        // fingerprint, so login is refused with a message and the main window stays hidden.
        DPFPCapture.deliver(new DPFPSample(new byte[]{10, 11, 12, 14}));
        assertEquals("La huella digital no se reconoce para acceder al sistema.", responder(JOptionPane.OK_OPTION));
        assertFalse(enEdt(fp::isShowing));
        // This sample logs the cashier in, as the user label shows. No dialog appears, so the main
        // window is polled for.
        DPFPCapture.deliver(new DPFPSample(new byte[]{10, 11, 12, 13}));
        esperar(() -> enEdt(fp::isShowing));
        assertEquals("cajero", ((AbstractButton) privado(fp, "lHUser")).getText());
        // With a role that has no menus, tbMenu itself has no components.
        assertEquals(0, fp.tbMenu.getComponentCount());
        cambiarUsuario();
        // Changing user is refused in this session, and the main window stays shown.
        assertEquals("El cambio de usuario no puede efectuarse", responder(JOptionPane.OK_OPTION));
        assertTrue(enEdt(fp::isShowing));
    }
}
