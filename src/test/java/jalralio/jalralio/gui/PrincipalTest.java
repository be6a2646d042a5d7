/*
 * Exercises the main window after an admin login. Menu buttons in tbMenu select a module, and that
 * module's links in the dashboard's pLinks open element panels, which the window loads into its
 * content area. Setup starts the framework once with ModuloPrueba so the module's rows get stored,
 * stops it, then starts again and registers the module once more; the tests therefore see a module
 * installed before, and they all share that session. Helpers find menu and link buttons by text,
 * send key presses to the focus owner, and read an element's first label.
 */
package jalralio.jalralio.gui;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;

import jalralio.ModuloPrueba;
import jalralio.selemento.PanelElement;

/**
 * The main window after an admin login: menus, module links, elements, keys, search, favorites,
 * status components and a module element registered again.
 */
class PrincipalTest {

    static Framework felix;
    static FPrincipal fp;
    static ModuloPrueba mod;

    @BeforeAll
    static void iniciarSesion() throws Exception {
        instalar();
        // An earlier run stored the test module's rows, as a module installed before has them.
        felix = iniciar();
        new ModuloPrueba(felix.getBundleContext());
        detener(felix);
        felix = iniciar();
        // This instance is kept because its status labels and its registration are what the tests
        // inspect.
        mod = new ModuloPrueba(felix.getBundleContext());
        fp = principal(felix);
        entrar(felix, "admin", "admin");
    }

    @AfterAll
    static void cerrar() throws Exception {
        detener(felix);
    }

    /**
     * Linear search over the toolbar buttons by exact text, called from the test thread; it fails
     * with the name when no button has it.
     */
    static AbstractButton menu(String nombre) {
        for (Component c : fp.tbMenu.jToolBar.getComponents()) {
            if (((AbstractButton) c).getText().equals(nombre)) {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError(nombre);
    }

    static JPanel pLinks() throws Exception {
        return ((PDashboard) privado(fp, "pDash")).getPLinks();
    }

    /**
     * Link texts in panel order, read on the EDT so the list matches what is laid out.
     */
    static List<String> links() throws Exception {
        return enEdt(() -> {
            List<String> l = new ArrayList<>();
            for (Component c : pLinks().getComponents()) {
                l.add(boton(c).getText());
            }
            return l;
        });
    }

    /**
     * Each link entry is a container whose second child is its button.
     */
    static AbstractButton boton(Component pLink) {
        return (AbstractButton) ((Container) pLink).getComponent(1);
    }

    static AbstractButton link(String nombre) throws Exception {
        return enEdt(() -> {
            for (Component c : pLinks().getComponents()) {
                if (boton(c).getText().equals(nombre)) {
                    return boton(c);
                }
            }
            throw new AssertionError(nombre);
        });
    }

    static void clic(AbstractButton b) throws Exception {
        enEdt(() -> {
            b.doClick();
            return null;
        });
    }

    /** Clicks the link and waits until its element's panel fills the main window. */
    static PanelElement abrir(String nombre) throws Exception {
        clic(link(nombre));
        return cargado();
    }

    /**
     * Used after any action that opens an element, without naming its class.
     */
    static PanelElement cargado() throws Exception {
        return abierto(fp, null);
    }

    static void tecla(int codigo, int modificadores) throws Exception {
        enEdt(() -> {
            // Keys go to the focus owner when it lies in the main window, otherwise to its root
            // pane, so the event always starts inside the main window; only KEY_PRESSED is sent.
            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            Component fuente = c != null && SwingUtilities.getWindowAncestor(c) == fp ? c : fp.getRootPane();
            fuente.dispatchEvent(new KeyEvent(fuente, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modificadores, codigo, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    static String texto(PanelElement pe) throws Exception {
        return enEdt(() -> {
            for (Component c : pe.getComponents()) {
                if (c instanceof JLabel) {
                    return ((JLabel) c).getText();
                }
            }
            return null;
        });
    }

    @Test
    void elMenuMuestraSusModulosYCadaEnlaceCargaSuElemento() throws Exception {
        clic(menu("Ventas"));
        // Ventas has three links, in this order.
        assertEquals(List.of("Caja Abierta", "Punto de Venta", "Corte de Caja"), links());
        JPanel gpTopBar = (JPanel) privado(fp, "gpTopBar");
        PanelElement ventas = abrir("Punto de Venta");
        assertEquals("jalralio.seventas.PVentas", ventas.getClass().getName());
        assertTrue(enEdt(gpTopBar::isVisible));
        // Opening an element makes gpTopBar visible with that element's main toolbar as its first
        // component.
        assertSame(ventas.getMainToolBar(), gpTopBar.getComponent(0));
        clic(menu("Ventas"));
        PanelElement corte = abrir("Corte de Caja");
        // A second element's toolbar replaces the first in gpTopBar, and the first toolbar is back
        // inside its own panel.
        assertSame(corte.getMainToolBar(), gpTopBar.getComponent(0));
        assertSame(ventas, ventas.getMainToolBar().getParent());
    }

    @Test
    void lasTeclasMuevenEntreMenusYEnlacesYLlamanAcciones() throws Exception {
        clic(menu("Ventas"));
        // Alt+Shift+Right selects the next menu, Compras, whose only link is Orden de Compra, and
        // Alt+Shift+Left moves back to Ventas.
        tecla(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertTrue(menu("Compras").isSelected());
        assertEquals(List.of("Orden de Compra"), links());
        tecla(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertTrue(menu("Ventas").isSelected());
        AbstractButton primero = link("Caja Abierta");
        AbstractButton segundo = link("Punto de Venta");
        // Focus changes are asynchronous, so each one is polled.
        enEdt(() -> primero.requestFocusInWindow());
        esperar(() -> enEdt(primero::isFocusOwner));
        // Plain Right and Left move focus between neighbouring links.
        tecla(KeyEvent.VK_RIGHT, 0);
        esperar(() -> enEdt(segundo::isFocusOwner));
        tecla(KeyEvent.VK_LEFT, 0);
        esperar(() -> enEdt(primero::isFocusOwner));
        PanelElement ventas = abrir("Punto de Venta");
        // F5 runs an action of the open element, which its label then reports as Ventas: 1.
        tecla(KeyEvent.VK_F5, 0);
        assertEquals("Ventas: 1", texto(ventas));
        // Alt+Shift+Up puts the dashboard back as the content area, still listing the three Ventas
        // links.
        tecla(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertSame(privado(fp, "pDash"), ((JPanel) privado(fp, "pCont")).getComponent(0));
        assertEquals(3, links().size());
        PanelElement corte = abrir("Corte de Caja");
        // Two Page Down presses and one Page Up move the element one page forward in net, and it
        // reports Página 2.
        tecla(KeyEvent.VK_PAGE_DOWN, 0);
        tecla(KeyEvent.VK_PAGE_DOWN, 0);
        tecla(KeyEvent.VK_PAGE_UP, 0);
        assertEquals("Página 2", texto(corte));
    }

    @Test
    void laBusquedaFiltraLosModulosDelMenuYRecibeLoTecleadoEnUnEnlace() throws Exception {
        clic(menu("Ventas"));
        // tfBuscar sits inside the dashboard's pMod panel.
        JTextField tfBuscar = (JTextField) privado(privado(privado(fp, "pDash"), "pMod"), "tfBuscar");
        enEdt(() -> {
            // Matching ignores case: CAJA keeps Caja Abierta and Corte de Caja.
            tfBuscar.setText("CAJA");
            return null;
        });
        assertEquals(List.of("Caja Abierta", "Corte de Caja"), links());
        enEdt(() -> {
            tfBuscar.setText("");
            return null;
        });
        AbstractButton b = link("Corte de Caja");
        enEdt(() -> {
            // A character typed on a link is added to the search field and filters at once, so p
            // leaves only Punto de Venta.
            b.dispatchEvent(new KeyEvent(b, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'p'));
            return null;
        });
        assertEquals("p", enEdt(tfBuscar::getText));
        assertEquals(List.of("Punto de Venta"), links());
    }

    @Test
    void losFavoritosSeGuardanAbrenSeQuitanYVuelvenAlEntrar() throws Exception {
        clic(menu("Ventas"));
        JPanel pFavoritos = (JPanel) privado(privado(fp, "pDash"), "pFavoritos");
        AbstractButton enlace = link("Punto de Venta");
        // Adds the link through the first item of the favorites popup and must run on the EDT. The
        // second time it is posted with invokeLater, because the duplicate raises a modal message.
        Runnable agregar = () -> {
            fp.pmFav.show(enlace, 0, 0);
            ((JMenuItem) fp.pmFav.getComponent(0)).doClick();
            fp.pmFav.setVisible(false);
        };
        SwingUtilities.invokeAndWait(agregar);
        // One row is stored, keyed by the element's class name.
        assertEquals(1L, consultar("SELECT COUNT(*) FROM favorito WHERE elementid = 'jalralio.seventas.PVentas'"));
        JButton fav = enEdt(() -> (JButton) pFavoritos.getComponent(0));
        SwingUtilities.invokeLater(agregar);
        assertEquals("El módulo ya está en favoritos", responder(JOptionPane.OK_OPTION));
        assertEquals(1, enEdt(pFavoritos::getComponentCount));
        // A favorite button opens its element, and the first item of its own popup deletes the row
        // and removes the button.
        clic(fav);
        assertEquals("jalralio.seventas.PVentas", cargado().getClass().getName());
        clic((JMenuItem) fav.getComponentPopupMenu().getComponent(0));
        assertEquals(0L, consultar("SELECT COUNT(*) FROM favorito"));
        assertEquals(0, enEdt(pFavoritos::getComponentCount));
        clic(menu("Ventas"));
        SwingUtilities.invokeAndWait(agregar);
        // After logging out and in again, the favorite is rebuilt from the stored row with
        // Menu>Link as its tooltip.
        clic((AbstractButton) privado(fp, "lHUser"));
        entrar(felix, "admin", "admin");
        assertEquals("Ventas>Punto de Venta", enEdt(() -> ((JButton) pFavoritos.getComponent(0)).getToolTipText()));
    }

    @Test
    void losComponentesDeEstadoLleganASuLugar() throws Exception {
        JPanel pCajUser = (JPanel) privado(fp, "pCajUser");
        JPanel pStatus = (JPanel) fp.getStatusBar();
        // The module's lCaja is placed first in pCajUser.
        assertSame(mod.lCaja, pCajUser.getComponent(0));
        int i = 0;
        // Scans for the component named xhNickName, which must be followed by a separator; if no
        // component has that name, getComponent throws once i runs past the end.
        while (!"xhNickName".equals(pStatus.getComponent(i).getName())) {
            i++;
        }
        assertTrue(pStatus.getComponent(i + 1) instanceof JSeparator);
        // The module's lNube becomes the main window's sync label and sits inside lpNube.
        assertSame(mod.lNube, fp.getLNubeSync());
        assertSame(privado(fp, "lpNube"), mod.lNube.getParent());
        // Each icon method swaps the label's icon, and the icon's description ends with the file
        // name it was loaded from.
        fp.iconoSincronizacionActivo();
        assertTrue(((ImageIcon) mod.lNube.getIcon()).getDescription().endsWith("cloudActivo32.png"));
        fp.iconoSincronizacionSinConexion();
        assertTrue(((ImageIcon) mod.lNube.getIcon()).getDescription().endsWith("cloudSinConexion32.png"));
    }

    @Test
    void unElementoRegistradoDeNuevoVuelveASeleccionarse() throws Exception {
        clic(menu("Compras"));
        PanelElement antes = abrir("Orden de Compra");
        // Registering the open element again replaces the shown panel with a new instance of the
        // same class and keeps Compras selected.
        mod.rOrden.unregister();
        mod.registrarOrden(felix.getBundleContext());
        PanelElement despues = cargado();
        assertNotSame(antes, despues);
        assertEquals(ModuloPrueba.POrden.class, despues.getClass());
        assertTrue(menu("Compras").isSelected());
        // Registering again does not add a second modulo row.
        assertEquals(1L, consultar("SELECT COUNT(*) FROM modulo WHERE nombre = 'Orden de Compra'"));
        // The new panel's toolbar holds exactly one component.
        assertEquals(1, ((Container) despues.getMainToolBar()).getComponentCount());
    }
}
