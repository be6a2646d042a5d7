/*
 * Checks that MenuBuilder keeps the modulo, accion and permiso tables in step with the elements
 * the Ventas module registers, and that each role's menus follow its permiso rows. Every test
 * reinstalls the database and starts the program. It reads the rows back through filas and drives
 * the Swing menus on the event thread through menus and buscar. The first test edits the tables by
 * hand between two starts. The second logs in as two roles in turn. The third stops and restarts
 * the Ventas activator inside one running framework.
 */
package jalralio.jalralio.util;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

import jalralio.ModuloPrueba;
import jalralio.jalralio.gui.FPrincipal;
import jalralio.selemento.LazyElement;
import jalralio.selemento.PanelElement;
import jalralio.seventas.PVentas;
import jalralio.seventas.VentasActivator;
import jalralio.start.Jalralio;

/**
 * The module, action and permission rows the menus keep in step with the loaded elements, and what
 * each role sees of them.
 */
class MenuBuilderTest {

    /**
     * Flattens every row of consulta into one string. Columns are joined by a space and each row
     * ends with "; ", so two rows of two columns give "a b; c d; ". A SQL null comes out as the
     * text null, and an empty result gives an empty string.
     */
    static String filas(String consulta) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (java.sql.Connection c = conexion(); java.sql.ResultSet rs = c.createStatement().executeQuery(consulta)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? " " : "; ");
                }
            }
        }
        return sb.toString();
    }

    @Test
    void elPrimerInicioCreaLasFilasYLosSiguientesLasMantienenAlDia() throws Exception {
        instalar();
        sql("INSERT INTO rol (rol_id, nombre) VALUES (2, 'Cajero')");
        Framework felix = iniciar();
        assertEquals("Caja Corte de Caja; Caja Punto de Venta; ", filas("SELECT submenu, nombre FROM modulo WHERE menu = 'Ventas' ORDER BY nombre"));
        // Each row reads module, action, description, orden and tipo. For example, cobrar belongs
        // to Punto de Venta with orden 1 and tipo 1.
        assertEquals("Punto de Venta cerrarSistema Cerrar el sistema 2 0; Punto de Venta cobrar Cobrar la venta 1 1; Corte de Caja imprimirCorte Imprimir el corte de caja 1 0; ",
                filas("SELECT m.nombre, a.nombre, a.descripcion, a.orden, a.tipo FROM accion a JOIN modulo m ON m.mod_id = a.mod_id ORDER BY a.nombre"));
        // Rows read rol_id, permiso and count. Role 1 has permiso 1 on all three actions, and the
        // Cajero role 2 has permiso 0 on all three.
        assertEquals("1 1 3; 2 0 3; ", filas("SELECT rol_id, permiso, COUNT(*) FROM permiso GROUP BY rol_id, permiso"));
        detener(felix);

        // Hand edits made while stopped: a changed orden, an action and a module that no element
        // declares, and a new role.
        sql("UPDATE accion SET orden = 5 WHERE nombre = 'cobrar'");
        sql("INSERT INTO accion (nombre, descripcion, orden, tipo, mod_id) SELECT 'anular', 'Anular la venta', 3, 0, mod_id FROM modulo WHERE nombre = 'Punto de Venta'");
        sql("INSERT INTO modulo (nombre, menu, submenu) VALUES ('Devoluciones', 'Ventas', 'Caja')");
        sql("INSERT INTO rol (rol_id, nombre) VALUES (3, 'Gerente')");
        felix = iniciar();
        // After the restart cobrar is back to orden 1 and anular is gone, so the accion rows
        // follow what the elements declare.
        assertEquals("cerrarSistema 2; cobrar 1; imprimirCorte 1; ", filas("SELECT nombre, orden FROM accion ORDER BY nombre"));
        // The role added while stopped gets a permiso 0 row for each of the three actions.
        assertEquals("1 1 3; 2 0 3; 3 0 3; ", filas("SELECT rol_id, permiso, COUNT(*) FROM permiso GROUP BY rol_id, permiso"));
        // Devoluciones survives the start itself and is only removed once admin logs in. That
        // leaves just the two modules the elements declare.
        assertEquals(1L, consultar("SELECT COUNT(*) FROM modulo WHERE nombre = 'Devoluciones'"));
        entrar(felix, "admin", "admin");
        assertEquals(0L, consultar("SELECT COUNT(*) FROM modulo WHERE nombre = 'Devoluciones'"));
        assertEquals(2L, consultar("SELECT COUNT(*) FROM modulo"));
        detener(felix);
    }

    @Test
    void cadaRolVeSoloLosMenusSubmenusYElementosQueTienePermitidos() throws Exception {
        instalar();
        sql("INSERT INTO rol (rol_id, nombre) VALUES (2, 'Cajero'), (3, 'Encargado')");
        sql("INSERT INTO usuario (usuario, password, nombre, rol_id) VALUES ('cajero', MD5('c'), 'Cajero', 2), ('encargado', MD5('e'), 'Encargado', 3)");
        Framework felix = iniciar();
        new ModuloPrueba(felix.getBundleContext());
        // abrir is not one of the three Ventas actions, so its row comes from the ModuloPrueba
        // created just before. That order is needed for this update to find it.
        sql("UPDATE permiso p JOIN accion a ON a.acc_id = p.acc_id SET p.permiso = 1 WHERE (p.rol_id = 2 AND a.nombre = 'cobrar') OR (p.rol_id = 3 AND a.nombre = 'abrir')");
        FPrincipal fp = principal(felix);
        MenuBuilder mb = (MenuBuilder) privado(fp, "mBuild");
        Map<String, LazyElement> elementos = mb.getLazyElements();

        entrar(felix, "cajero", "c");
        // The cajero, allowed only cobrar, sees only Ventas>Caja. PCorteCaja is denied, so its
        // hyperlink is in no container.
        assertEquals(List.of("Ventas"), menus(fp));
        assertEquals("[Ventas>Caja]", mb.getMenus().get("Ventas").getSubmenus().keySet().toString());
        LazyElement ventas = elementos.get("jalralio.seventas.PVentas");
        LazyElement corte = elementos.get("jalralio.seventas.PCorteCaja");
        assertTrue(ventas.tieneAccesoPermitido());
        assertFalse(corte.tieneAccesoPermitido());
        assertNotNull(ventas.getHyperlink().getParent());
        assertNull(corte.getHyperlink().getParent());
        // As cajero the PVentas toolbar holds one component. The third test, logged in as admin,
        // finds two.
        assertEquals(1, ((java.awt.Container) ventas.loginPanelElement().getMainToolBar()).getComponentCount());
        assertEquals(List.of("Punto de Venta"), buscar(mb, "Ventas"));

        // lHUser is clicked to leave the cajero's session before the encargado logs in within the
        // same framework.
        enEdt(() -> {
            ((AbstractButton) privado(fp, "lHUser")).doClick();
            return null;
        });
        entrar(felix, "encargado", "e");
        assertEquals(List.of("Ventas"), menus(fp));
        // With only abrir allowed, the encargado sees Ventas>Apertura instead of Caja. The same
        // LazyElement objects are kept across logins, so ventas now reports no access.
        assertEquals("[Ventas>Apertura]", mb.getMenus().get("Ventas").getSubmenus().keySet().toString());
        assertFalse(ventas.tieneAccesoPermitido());
        assertEquals(List.of("Caja Abierta"), buscar(mb, "Ventas"));
        detener(felix);
    }

    @Test
    void unModuloDetenidoEIniciadoDeNuevoVuelveEntero() throws Exception {
        instalar();
        sql("INSERT INTO rol (rol_id, nombre) VALUES (2, 'Cajero')");
        // The host starts the module itself, so that it can stop it and start its new version.
        Framework felix = Jalralio.iniciar();
        BundleContext c = felix.getBundleContext();
        BundleActivator ventas = new VentasActivator();
        ventas.start(c);
        FPrincipal fp = principal(felix);
        MenuBuilder mb = (MenuBuilder) privado(fp, "mBuild");
        entrar(felix, "admin", "admin");
        buscar(mb, "Ventas");
        enEdt(() -> {
            mb.getLazyElements().get("jalralio.seventas.PVentas").getHyperlink().doClick();
            return null;
        });
        // Each pass stops the activator and starts a new VentasActivator on the same context. It
        // then passes the previous panel to abierto to get the panel open afterwards.
        PanelElement pe = abierto(fp, null);
        for (int i = 0; i < 2; i++) {
            ventas.stop(c);
            ventas = new VentasActivator();
            ventas.start(c);
            pe = abierto(fp, pe);
        }
        // After two restarts the open panel is still a PVentas. Its main toolbar is the first
        // component of gpTopBar and holds two components.
        assertEquals(PVentas.class, pe.getClass());
        assertSame(pe.getMainToolBar(), ((JPanel) privado(fp, "gpTopBar")).getComponent(0));
        assertEquals(2, ((java.awt.Container) pe.getMainToolBar()).getComponentCount());
        // The restarts duplicated nothing: one row per module, and each action has one accion row
        // and two permiso rows, one per role.
        assertEquals("Corte de Caja 1; Punto de Venta 1; ", filas("SELECT nombre, COUNT(*) FROM modulo GROUP BY nombre ORDER BY nombre"));
        assertEquals("cerrarSistema 1 2; cobrar 1 2; imprimirCorte 1 2; ",
                filas("SELECT a.nombre, COUNT(DISTINCT a.acc_id), COUNT(*) FROM accion a JOIN permiso p ON p.acc_id = a.acc_id GROUP BY a.nombre ORDER BY a.nombre"));
        enEdt(() -> {
            ((AbstractButton) privado(fp, "lHUser")).doClick();
            return null;
        });
        entrar(felix, "admin", "admin");
        // After leaving and logging in again, both modules are listed, Punto de Venta first.
        assertEquals(List.of("Punto de Venta", "Corte de Caja"), buscar(mb, "Ventas"));
        detener(felix);
    }

    /**
     * Reads each button text in tbMenu's toolbar on the event thread. Every component there must
     * be an AbstractButton, or the cast throws.
     */
    static List<String> menus(FPrincipal fp) throws Exception {
        return enEdt(() -> Stream.of(fp.tbMenu.jToolBar.getComponents()).map(c -> ((AbstractButton) c).getText()).collect(Collectors.toList()));
    }

    /** Selects the menu and searches its modules with an empty text. */
    static List<String> buscar(MenuBuilder mb, String menu) throws Exception {
        // The click and the search run in one event-thread task, so no other event runs between
        // selecting the menu and searching it.
        return enEdt(() -> {
            ((AbstractButton) mb.getMenus().get(menu).getComponent()).doClick();
            return mb.searchLazyElement("").stream().map(LazyElement::getNombreElemento).collect(Collectors.toList());
        });
    }
}
