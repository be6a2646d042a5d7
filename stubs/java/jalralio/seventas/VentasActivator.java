/*
 * Stand-in for the program's modules (sales and the rest are other bundles of the product, not
 * here): one small module that registers a menu, a submenu, two elements and a status component.
 */
package jalralio.seventas;

import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jdesktop.swingx.JXHyperlink;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import jalralio.menu.Menu;
import jalralio.selemento.ElementoEstado;
import jalralio.selemento.LazyElement;
import jalralio.ssubmenu.Submenu;

public class VentasActivator implements BundleActivator {

    @Override
    public void start(BundleContext context) {
        context.registerService(Menu.class.getName(), new Menu("Ventas", 1, icono(24), icono(32)), null);
        context.registerService(Submenu.class.getName(), new Submenu("Ventas", "Caja", 1, icono(16)), null);
        registrar(context, new LazyElement("Ventas", "Caja", "Punto de Venta", 1, PVentas.class, false, icono(16), icono(24), icono(32), icono(40)));
        registrar(context, new LazyElement("Ventas", "Caja", "Corte de Caja", 2, PCorteCaja.class, false, icono(16), icono(24), icono(32), icono(40)));
        JXHyperlink xhNickName = new JXHyperlink();
        xhNickName.setName("xhNickName");
        context.registerService(ElementoEstado.class.getName(), new ElementoEstado(2, -1, xhNickName), null);
    }

    @Override
    public void stop(BundleContext context) {
        // The framework unregisters the services.
    }

    private static void registrar(BundleContext context, LazyElement le) {
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("classTag", le.getPanelType());
        context.registerService(LazyElement.class.getName(), le, props);
    }

    private static Icon icono(int lado) {
        return new ImageIcon(new BufferedImage(lado, lado, BufferedImage.TYPE_INT_ARGB));
    }
}
