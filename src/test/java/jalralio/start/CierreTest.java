/*
 * Checks how closing a window stops the program. A close is posted as a WINDOW_CLOSING event on
 * the event thread. The first two tests share one framework and must run in order. The first
 * answers No and keeps it open. The second denies cerrarSistema, registers its own Autenticar
 * service that records each request and answers with respuesta, and finally lets the framework
 * stop. The third starts the framework from Jalralio.iniciar alone and expects it to stop without
 * asking.
 */
package jalralio.start;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

import jalralio.smodulos.osgi.Autenticar;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CierreTest {

    private static Framework felix;

    @BeforeAll
    static void arrancar() throws Exception {
        instalar();
        felix = iniciar();
    }

    @AfterAll
    static void parar() throws Exception {
        detener(felix);
    }

    @Test
    @Order(1)
    void cerrarElLoginPideConfirmacionYConNoSigueAbierto() throws Exception {
        cerrar(login(felix));
        assertEquals("Estás seguro de cerrar JALRALIO Punto de Venta?", responder(JOptionPane.NO_OPTION));
        // An empty event-thread task runs only after the close handling queued before it, so the
        // checks below see its outcome.
        enEdt(() -> null);
        assertEquals(Bundle.ACTIVE, felix.getState());
        assertTrue(enEdt(login(felix)::isShowing));
    }

    @Test
    @Order(2)
    void sinPermisoCerrarSistemaPasaPorAutenticarYSiDetiene() throws Exception {
        // Denies cerrarSistema to every role, admin included, so a close has to go through
        // Autenticar.
        sql("UPDATE permiso p JOIN accion a ON a.acc_id = p.acc_id SET p.permiso = 0 WHERE a.nombre = 'cerrarSistema'");
        entrar(login(felix), "admin", "admin");
        esperar(() -> principal(felix).isShowing());
        List<String> pedidos = new CopyOnWriteArrayList<>();
        AtomicBoolean respuesta = new AtomicBoolean(false);
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("classTag", "jalralio.seusuario.DUsuAutenticar");
        felix.getBundleContext().registerService(Autenticar.class,
                (parent, modal, menu, submenu, elemento, accion, recordar, emf) -> {
                    // Each request is recorded as menu>submenu>element:action and answered with
                    // the current value of respuesta, so no real dialog is needed.
                    pedidos.add(menu + ">" + submenu + ">" + elemento + ":" + accion);
                    return respuesta.get();
                }, props);

        // Refused: the program stays open and asks nothing.
        cerrar(principal(felix));
        esperar(() -> !pedidos.isEmpty());
        enEdt(() -> null);
        assertEquals(List.of("Ventas>Caja>Punto de Venta:cerrarSistema"), pedidos);
        // After a refusal no dialog of any kind may be showing.
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof JDialog && w.isShowing(), "a dialog was shown");
        }
        assertEquals(Bundle.ACTIVE, felix.getState());

        // Once Autenticar grants the close, the confirmation is asked and Yes stops the framework.
        // The second recorded request shows Autenticar is asked on every close.
        respuesta.set(true);
        cerrar(principal(felix));
        assertEquals("Estás seguro de cerrar JALRALIO Punto de Venta?", responder(JOptionPane.YES_OPTION));
        felix.waitForStop(20000);
        assertEquals(Bundle.RESOLVED, felix.getState());
        assertEquals(2, pedidos.size());
    }

    @Test
    @Order(3)
    void sinPVentasSeDetieneSinPreguntar() throws Exception {
        Framework sinModulos = Jalralio.iniciar();
        cerrar(login(sinModulos));
        sinModulos.waitForStop(20000);
        assertEquals(Bundle.RESOLVED, sinModulos.getState());
    }

    /**
     * Posts the close on the event thread and returns at once, so the test can answer the dialog
     * the close opens.
     */
    private static void cerrar(Window w) {
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }
}
