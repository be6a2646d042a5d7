/*
 * Stand-in for the program's modules (sales and the rest are other bundles of the product, not
 * here): one small module that registers a menu, a submenu, two elements and a status component.
 */
package jalralio.seventas;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jdesktop.swingx.JXHyperlink;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import jalralio.menu.Menu;
import jalralio.selemento.ElementoEstado;
import jalralio.selemento.LazyElement;
import jalralio.ssubmenu.Submenu;

public class VentasActivator implements BundleActivator {

    private final List<ServiceRegistration<?>> registros = new ArrayList<>();

    @Override
    public void start(BundleContext context) {
        registros.add(context.registerService(Menu.class.getName(), new Menu("Ventas", 1, icono(24), icono(32)), null));
        registros.add(context.registerService(Submenu.class.getName(), new Submenu("Ventas", "Caja", 1, icono(16)), null));
        registrar(context, new LazyElement("Ventas", "Caja", "Punto de Venta", 1, PVentas.class, false, icono(16), icono(24), icono(32), icono(40)));
        registrar(context, new LazyElement("Ventas", "Caja", "Corte de Caja", 2, PCorteCaja.class, false, icono(16), icono(24), icono(32), icono(40)));
        JXHyperlink xhNickName = new JXHyperlink();
        xhNickName.setName("xhNickName");
        registros.add(context.registerService(ElementoEstado.class.getName(), new ElementoEstado(2, -1, xhNickName), null));
    }

    @Override
    public void stop(BundleContext context) {
        // Run as a system-bundle activator, the module takes back its services itself, as the
        // framework does when a module bundle stops.
        registros.forEach(ServiceRegistration::unregister);
        registros.clear();
    }

    private void registrar(BundleContext context, LazyElement le) {
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("classTag", le.getPanelType());
        registros.add(context.registerService(LazyElement.class.getName(), le, props));
    }

    private static Icon icono(int lado) {
        return new ImageIcon(new BufferedImage(lado, lado, BufferedImage.TYPE_INT_ARGB));
    }
}
