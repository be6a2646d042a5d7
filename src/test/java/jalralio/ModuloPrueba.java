/*
 * Registers menu, submenu, element and status services on the given BundleContext from its
 * constructor, in the same way a module bundle does, so the main program picks them up. Element
 * panels are registered as LazyElement services carrying their class name as a property. All icons
 * are blank images of the needed sizes.
 */
package jalralio;

import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.application.Action;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import jalralio.menu.Menu;
import jalralio.selemento.ElementoEstado;
import jalralio.selemento.LazyElement;
import jalralio.selemento.PanelElement;
import jalralio.ssubmenu.Submenu;

/**
 * A second module for the tests, registered as a module bundle registers its services: menu
 * "Compras" (order 2) with "Pedidos > Orden de Compra", a submenu "Ventas > Apertura" of order 0
 * with "Caja Abierta" (element order 9), and a user-panel label (tipo 1, first) and a cloud icon
 * (tipo 3).
 */
public class ModuloPrueba {

    public static class POrden extends PanelElement {
        @Action
        public void pedir() {
        }
    }

    public static class PApertura extends PanelElement {
        @Action
        public void abrir() {
        }
    }

    /**
     * Public, so tests can change or inspect the labels after they are registered.
     */
    public final JLabel lCaja = new JLabel("Caja 1");
    public final JLabel lNube = new JLabel();
    /**
     * Holds the order element's registration so that it can be withdrawn later. registrarOrden
     * registers it again and replaces the value.
     */
    public ServiceRegistration<?> rOrden;

    public ModuloPrueba(BundleContext c) {
        c.registerService(Menu.class.getName(), new Menu("Compras", 2, icono(24), icono(32)), null);
        c.registerService(Submenu.class.getName(), new Submenu("Compras", "Pedidos", 1, icono(16)), null);
        c.registerService(Submenu.class.getName(), new Submenu("Ventas", "Apertura", 0, icono(16)), null);
        registrarOrden(c);
        elemento(c, "Ventas", "Apertura", "Caja Abierta", 9, PApertura.class);
        c.registerService(ElementoEstado.class.getName(), new ElementoEstado(1, 0, lCaja), null);
        c.registerService(ElementoEstado.class.getName(), new ElementoEstado(3, -1, lNube), null);
    }

    public void registrarOrden(BundleContext c) {
        rOrden = elemento(c, "Compras", "Pedidos", "Orden de Compra", 1, POrden.class);
    }

    private static ServiceRegistration<?> elemento(BundleContext c, String menu, String sub, String nombre, int orden, Class<? extends PanelElement> panel) {
        Hashtable<String, Object> p = new Hashtable<>();
        // Each element service carries its panel's class name under classTag.
        p.put("classTag", panel.getName());
        return c.registerService(LazyElement.class.getName(), new LazyElement(menu, sub, nombre, orden, panel, false, icono(16), icono(24), icono(32), icono(40)), p);
    }

    private static ImageIcon icono(int lado) {
        // A transparent image with nothing drawn, of the given side in pixels.
        return new ImageIcon(new BufferedImage(lado, lado, BufferedImage.TYPE_INT_ARGB));
    }
}
