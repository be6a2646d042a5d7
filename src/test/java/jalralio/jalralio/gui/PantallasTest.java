/*
 * Checks several screens of the main window after one admin login shared by all tests. It covers
 * notification rows and what clicking them does, a local page loaded into the dashboard's embedded
 * browser, and the about dialog with its link to updates. It also covers a glass pane that passes
 * mouse input to only one component and the start panel switching between dashboard and links. The
 * tests may run in any order, so each one disposes or hides the windows it opens in a finally
 * block. Events are posted to the EDT, and JavaFX state is read through enFx, with esperar polling
 * wherever the program reacts later.
 */
package jalralio.jalralio.gui;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.web.WebEngine;
import javafx.embed.swing.JFXPanel;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;

import jalralio.system.NotificationSystem;

/**
 * Notifications, the dashboard's web page, and the screens the program's other parts open:
 * DAbout, PGlassMenu and PInicioC.
 */
class PantallasTest {

    private static Framework felix;
    private static FPrincipal fPrin;
    private static PDashboard pDash;

    @BeforeAll
    static void arrancar() throws Exception {
        instalar();
        felix = iniciar();
        fPrin = principal(felix);
        // pDash is fetched before login, and the same instance is used by every test.
        pDash = privado(fPrin, "pDash");
        entrar(login(felix), "admin", "admin");
        esperar(() -> enEdt(fPrin::isShowing));
    }

    @AfterAll
    static void parar() throws Exception {
        detener(felix);
    }

    @Test
    void lasNotificacionesAparecenEnElBotonDeInfoYActuanAlPulsarlas() throws Exception {
        // The test expects opening a web address to fail with a message, which only happens when
        // no browser is available.
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE),
                "with a browser the page would open");
        // WebNotification is an inner class, so it is built on the dashboard instance.
        PDashboard.WebNotification wn = pDash.new WebNotification();
        // The three levels each get a different kind of target: a web address, the class name of a
        // screen, and text that is neither.
        wn.show("Hay una version nueva", "https://www.vendor.example/nueva", "URGENTE");
        wn.show("Revisa tus ventas", "jalralio.seventas.PVentas", "ALERTA");
        wn.show("Bienvenido", "nada", "INFO");
        JComponent info = fPrin.getInfoComponent();
        // The info button counts pending notifications, and the count reaches 3 asynchronously.
        esperar(() -> (int) privado(info, "notificaciones") == 3);
        assertSame(NotificationSystem.URGENTE_ICO, fila("Hay una version nueva").getIcon());
        assertSame(NotificationSystem.ALERTA_ICO, fila("Revisa tus ventas").getIcon());
        JLabel bienvenido = fila("Bienvenido");
        assertSame(NotificationSystem.INFO_ICO, bienvenido.getIcon());
        assertTrue(enEdt(bienvenido::isShowing));

        // A notification with no usable target shows its own message, a web target that cannot be
        // opened shows an error naming it, and a class name opens that screen as the only child of
        // pCont.
        clic(bienvenido);
        assertEquals("Bienvenido", responder(JOptionPane.OK_OPTION));
        clic(fila("Hay una version nueva"));
        assertEquals("No se pudo abrir https://www.vendor.example/nueva", responder(JOptionPane.OK_OPTION));
        clic(fila("Revisa tus ventas"));
        JComponent pCont = privado(fPrin, "pCont");
        esperar(() -> enEdt(() -> pCont.isShowing() && pCont.getComponentCount() == 1
                && pCont.getComponent(0).getClass().getName().equals("jalralio.seventas.PVentas")));
        // After all three rows have been clicked, the count is back to 0.
        assertEquals(0, (int) privado(info, "notificaciones"));
    }

    @Test
    void laPaginaCargadaSeMuestraEnElTableroDeInicio() throws Exception {
        // The page is written into the working directory, which the location check below expects
        // to end in target/test-run.
        String url = Files.write(Paths.get("tablero.html"),
                "<html><body><p id='m'>Ofertas</p></body></html>".getBytes(StandardCharsets.UTF_8)).toUri().toString();
        SwingUtilities.invokeAndWait(((JButton) fPrin.getInfoComponent())::doClick);
        pDash.loadPage(url);
        // WebEngine is a JavaFX object, so it and its document are read on the FX thread.
        WebEngine we = enFx(() -> privado(pDash, "webEngine"));
        // While the page loads, the document or element m is null, which maps to null and keeps
        // the polling going until the text Ofertas appears.
        esperar(() -> "Ofertas".equals(enFx(() -> we.getDocument() == null || we.getDocument().getElementById("m") == null ? null
                : we.getDocument().getElementById("m").getTextContent())));
        assertTrue(enFx(we::getLocation).endsWith("/target/test-run/tablero.html"));
        // The browser panel's first child is the JFXPanel, and its scene root must be the
        // dashboard's own webView.
        JFXPanel jfx = (JFXPanel) ((JPanel) privado(pDash, "pWebBrowser")).getComponent(0);
        assertSame(privado(pDash, "webView"), enFx(() -> jfx.getScene().getRoot()));
        assertTrue(enEdt(jfx::isShowing));
    }

    @Test
    void acercaDeMuestraVersionYLicenciaRevocadaYAbreLasActualizaciones() throws Exception {
        // abrir is posted with invokeLater so the test thread stays free to find the dialog with
        // ventana while abrir runs.
        DAbout about = enEdt(() -> new DAbout(fPrin, true));
        SwingUtilities.invokeLater(() -> about.abrir("UVWXY", true, fPrin.getEntityManagerFactory()));
        try {
            ventana(DAbout.class);
            JXHyperlink hVersion = privado(about, "hVersion");
            JLabel lLic = privado(about, "lLic");
            // The licence label shows the key passed to abrir after the revoked text, in red.
            assertEquals("JALRALIO 1.0.0 v261201", enEdt(hVersion::getText));
            assertEquals("Licencia Revocada: UVWXY", enEdt(lLic::getText));
            assertEquals(Color.RED, lLic.getForeground());
            // shown whole, not cut to "..."
            assertTrue(enEdt(() -> hVersion.getPreferredSize().width <= hVersion.getWidth() && lLic.getPreferredSize().width <= lLic.getWidth()));
            // The version link opens the updates dialog, whose text is the version with a leading
            // space.
            SwingUtilities.invokeLater(hVersion::doClick);
            DUpdates dUpd = ventana(DUpdates.class);
            assertEquals(" 1.0.0 v261201", enEdt(() -> ((JLabel) privado(dUpd, "lText")).getText()));
        } finally {
            // Both dialogs are hidden even when an assertion fails, so later tests do not find
            // them as open windows.
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof DUpdates || w instanceof DAbout) {
                        w.setVisible(false);
                    }
                }
            });
        }
    }

    @Test
    void laCapaDeCristalSoloDejaPasarElRatonAlComponenteVivoYSeCierra() throws Exception {
        // AtomicInteger lets the listeners, which run on the EDT, update counts that the test
        // thread reads.
        AtomicInteger dentro = new AtomicInteger();
        AtomicInteger fuera = new AtomicInteger();
        JButton bDentro = new JButton("dentro");
        JButton bFuera = new JButton("fuera");
        bDentro.addActionListener(e -> dentro.incrementAndGet());
        bFuera.addActionListener(e -> fuera.incrementAndGet());
        JFrame f = enEdt(() -> {
            JFrame v = new JFrame("capa");
            JPanel vivo = new JPanel();
            vivo.add(bDentro);
            v.add(vivo, BorderLayout.CENTER);
            v.add(bFuera, BorderLayout.NORTH);
            // The glass pane is given the live panel and the content pane, and once visible it
            // covers the whole frame.
            v.setGlassPane(new PGlassMenu(vivo, v.getContentPane()));
            v.getGlassPane().setVisible(true);
            v.setSize(400, 300);
            v.setVisible(true);
            return v;
        });
        try {
            esperar(() -> enEdt(f::isShowing));
            // Both clicks reach the frame at the buttons' positions, but only the button inside
            // the live panel reacts.
            pulsarEn(f, bDentro);
            pulsarEn(f, bFuera);
            assertEquals(1, dentro.get());
            assertEquals(0, fuera.get());
            // The glass pane's first child is its close button.
            JButton cerrar = (JButton) ((PGlassMenu) f.getGlassPane()).getComponent(0);
            assertEquals("Close", cerrar.getText());
            SwingUtilities.invokeAndWait(cerrar::doClick);
            // Once the close button hides the glass pane, the outer button receives clicks again.
            assertFalse(f.getGlassPane().isVisible());
            pulsarEn(f, bFuera);
            assertEquals(1, fuera.get());
        } finally {
            SwingUtilities.invokeAndWait(f::dispose);
        }
    }

    @Test
    void elInicioCambiaEntreElTableroYLosEnlaces() throws Exception {
        // An extra hyperlink is put into pLinks so the test can tell when the links panel is the
        // one showing.
        JXHyperlink enlace = new JXHyperlink();
        PInicioC inicio = enEdt(() -> new PInicioC(fPrin));
        PDashboard tablero = privado(inicio, "pDash");
        JFrame f = enEdt(() -> {
            inicio.pLinks.add(enlace);
            JFrame v = new JFrame("inicio");
            v.add(inicio);
            v.setSize(800, 600);
            v.setVisible(true);
            return v;
        });
        try {
            esperar(() -> enEdt(f::isShowing));
            // The start panel first shows the dashboard, showLinks swaps in the links, and
            // showHomeDashboard swaps back.
            assertTrue(enEdt(() -> tablero.isShowing() && !enlace.isShowing()));
            SwingUtilities.invokeAndWait(inicio::showLinks);
            assertTrue(enEdt(() -> !tablero.isShowing() && enlace.isShowing()));
            SwingUtilities.invokeAndWait(inicio::showHomeDashboard);
            assertTrue(enEdt(() -> tablero.isShowing() && !enlace.isShowing()));
        } finally {
            SwingUtilities.invokeAndWait(f::dispose);
        }
    }

    /**
     * The notification row showing that message.
     */
    private static JLabel fila(String msg) throws Exception {
        // Notification rows are labels inside panels placed directly on the main frame's layered
        // pane; the first label whose text contains msg is returned.
        return enEdt(() -> {
            for (Component c : fPrin.getLayeredPane().getComponents()) {
                if (c instanceof JPanel) {
                    for (Component r : ((JPanel) c).getComponents()) {
                        if (r instanceof JLabel && ((JLabel) r).getText().contains(msg)) {
                            return (JLabel) r;
                        }
                    }
                }
            }
            throw new AssertionError("no notification " + msg);
        });
    }

    private static void clic(JComponent c) {
        // The click is sent straight to the component at (5,5) with button 1, bypassing the
        // window's routing. It is posted with invokeLater because it may open a modal dialog.
        SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * Presses and releases the mouse over the component, as the window receives it.
     */
    private static void pulsarEn(JFrame f, Component c) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The component's centre is converted to frame coordinates so the event passes through
            // whatever the frame puts over it, such as a glass pane; for example, a 100x30 button
            // at (20,40) in the frame gives the point (70,55).
            Point p = SwingUtilities.convertPoint(c, c.getWidth() / 2, c.getHeight() / 2, f);
            // Only the press carries BUTTON1_DOWN_MASK, as in a real click, and all three events
            // are dispatched in one EDT task.
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                f.dispatchEvent(new MouseEvent(f, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
                        p.x, p.y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }
}
