/*
 * Bundle activator that starts the point-of-sale desktop client inside OSGi. start launches the
 * Swing application framework, runs run on the event dispatch thread and waits for it, then
 * registers the windows run created as services. run sets the look and feel, builds the JPA
 * connection properties, creates FPrincipal and FLogin, and opens a SuperTracker that feeds
 * matching services into FPrincipal. Closing either window goes through cerrarJalralio, which may
 * ask for authorization and confirmation before stopping the framework. stop closes the tracker.
 */
package jalralio.jalralio.osgi;

import com.mysql.jdbc.Driver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.Painter;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.application.Application;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import jalralio.menu.Menu;
import jalralio.sacciones.ActionService;
import jalralio.selemento.ElementoEstado;
import jalralio.selemento.ElementoInfo;
import jalralio.selemento.LazyElement;
import jalralio.selemento.Propiedades;
import jalralio.selemento.SelectElement;
import jalralio.jalralio.gui.FLogin;
import jalralio.jalralio.gui.FPrincipal;
import jalralio.jalralio.gui.SwingFramework;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.osgi.Autenticar;
import jalralio.smodulos.osgi.ClosingFrame;
import jalralio.ssubmenu.Submenu;
import jalralio.sutil.MapToDictionary;

public class JalralioActivator implements BundleActivator, Runnable {
    
    private BundleContext bundleContext = null;
    private SuperTracker superTracker = null;
    
    private FPrincipal fPrin = null;
    private FLogin fLogin = null;
    
    @Override
    public void start(BundleContext context) {
        
        //Aseguramos el ciclo de vida de la aplicacion
        
        Application.launch(SwingFramework.class,null);
        
        // run reads bundleContext, so it has to be stored before run executes.
        bundleContext = context;
        // invokeAndWait throws if called on the event dispatch thread, so run is called directly
        // there. Either way fPrin and fLogin are assigned before the registrations below.
        if(SwingUtilities.isEventDispatchThread()) {
            run();
        }else {
            try {
                SwingUtilities.invokeAndWait(this);
            } catch (Exception ex) {
                Logger.getLogger(JalralioActivator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
         //Se registra el servicio del FLogin
        context.registerService(FLogin.class.getName(), fLogin, null);
        
        //Se registra el servicio del FPrincipal, sin embargo, este puede filtrarse utilizando ldap
        context.registerService(FPrincipal.class.getName(), fPrin, null);
        // The classTag property with FPrincipal's class name lets consumers pick this
        // SelectElement with a filter such as (classTag=jalralio.jalralio.gui.FPrincipal).
        HashMap<String,String>  hm = new HashMap<>();
        hm.put("classTag", FPrincipal.class.getName());
        context.registerService(SelectElement.class.getName(), fPrin, new MapToDictionary(hm));
    }

    @Override
    public void stop(BundleContext context) {
        // Closing a ServiceTracker calls removedService for every service it still tracks, and
        // SuperTracker then decides by framework state whether FPrincipal is updated.
        superTracker.close();
    }
    
    /**
     * Painter that fills its whole area with a blue rectangle with 10-pixel rounded corners.
     */
    public class TooltipPainter implements Painter{
      private final Color bgCol = Color.BLUE;

      public void paint(Graphics2D g, Object object, int width, int height) {
        g.setColor(bgCol);  
        g.fillRoundRect(0,0,width,height,10,10);
      }
    }
    @Override
    public void run() {
        try {
        
            try {
                //Configuracion del TaskPaneTheme
                UIManager.put("TaskPane.titleBackgroundGradientEnd", new Color(205,205,205));
                UIManager.put("TaskPane.titleBackgroundGradientStart",new Color(235,235,235));

                UIManager.put("TaskPane.borderColor",new Color(235,235,235));
                UIManager.put("TaskPane.borderColor",new Color(225,225,225));
                UIManager.put("TaskPane.borderColor",new Color(205,205,205));

                UIManager.put("TaskPane.background",new Color(205,205,205));
                UIManager.put("TaskPane.useGradient",Boolean.TRUE);

                // Scroll bars become 8 pixels wide.
                UIManager.put("ScrollBar.width",8);

                // Values set with UIManager.put take priority over look-and-feel defaults, so they
                // still apply after switching to Nimbus. The switch comes before the key bindings
                // below, which go into the input map of the look and feel in use.
                UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");

                //Admitir presionar meta+c, meta+v y meta+x en los TextField
                InputMap im = (InputMap)UIManager.get("TextField.focusInputMap");
                // The map comes from the UIManager defaults and is shared, so these Command-key
                // style bindings reach every text field that uses it; the action names are Swing's
                // standard editor-kit actions.
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");

                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");

                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");
            } catch (Exception ex) {
                // A failure here is only logged, and startup goes on with whatever look and feel
                // is in place.
                Logger.getLogger(JalralioActivator.class.getName()).log(Level.SEVERE, null, ex);
            }
             
             
            // Connection properties start from Propiedades.getLocalProperties, given the MySQL
            // driver class name and this bundle's class loader; the JPA entries below are added to
            // that set.
            Properties prop = Propiedades.getLocalProperties(Driver.class.getName(),this.getClass().getClassLoader());

            //Se agrega conexion para eclipselink
            prop.put("javax.persistence.provider","org.eclipse.persistence.jpa.PersistenceProvider");

            prop.put("eclipselink.jdbc.batch-writing","JDBC");//JDBC for regular JDBC batchwriting
            // With JDBC batch writing, EclipseLink groups up to 1000 statements into one batch.
            prop.put("eclipselink.jdbc.batch-writing.size","1000");
                    
            // Turning off EclipseLink's shared cache makes each EntityManager read entities from
            // the database instead of from an application-wide cache.
            prop.put("eclipselink.cache.shared.default","false");

            // The splash window is looked up as a service by class name and handed to FPrincipal
            // cast to JFrame.
            ServiceReference srSpl = bundleContext.getServiceReference("jalralio.start.FSplash");

            //Se crea el objeto principal para la aplicacion
            
            fPrin = new FPrincipal(prop,(JFrame)bundleContext.getService(srSpl),bundleContext,this);
            fPrin.addFocusListener(fPrin);
            // A null argument centres the window on the screen.
            fPrin.setLocationRelativeTo(null);
            // Closing the main window asks for confirmation through cerrarJalralio.
            fPrin.addWindowListener(new WindowAdapter(){
                @Override
                public void windowClosing(WindowEvent e){
                    cerrarJalralio(e);
                }
            });

            
            // FLogin gets the main window and builds its EntityManagerFactory from the same
            // properties.
            fLogin = new FLogin(fPrin);

            fLogin.createEntityManagerFactory(prop);
            //Se regitra una "promesa" para cuando el JFrame se cierre se ejecute el metodo cerrarJalralio()
            fLogin.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e){
                    cerrarJalralio(e);
                }
            });
            fLogin.setLocationRelativeTo(null);
            
            //Se pasa la referencia del FLogin al FPrincipal
            fPrin.setfLog(fLogin);

            
           System.out.println("BUN: " + bundleContext);
            //Esto es para filtrar y obtener los servicios (Menus en este caso)
            Filter filter =bundleContext.createFilter(
                    "(|(objectClass="+Menu.class.getName()
                    +")(objectClass="+Submenu.class.getName()
                    +")(objectClass="+LazyElement.class.getName()
                    +")(objectClass="+ElementoInfo.class.getName()
                    +")(objectClass="+Autenticar.class.getName()
                    +")(objectClass="+ClosingFrame.class.getName()
                    +")(objectClass="+ElementoEstado.class.getName()
                    +"))");
            
            // The filter ORs seven objectClass tests, so one tracker receives menus, submenus,
            // elements, element info, authenticators, closing hooks and element states. open
            // delivers services that are already registered at once; because this runs on the
            // event dispatch thread, SuperTracker handles them directly.
            superTracker = new SuperTracker(bundleContext, filter, fPrin);
            superTracker.open();
        } catch (Exception ex) {
            // Any failure is logged, and fPrin or fLogin may then stay unset.
            Logger.getLogger(JalralioActivator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    //Cuando se cierra la ventana de FPrincipal o de FLogin
    private void cerrarJalralio(WindowEvent evt){
        //La ventana que se cierra se usa como padre de los dialogos; si no es un JFrame se usa FPrincipal
        JFrame frame = evt.getWindow() instanceof JFrame ? (JFrame)evt.getWindow(): fPrin;

        try {
            //Se obtiene PVentas
            LazyElement lazEle = ActionService.findFirstTagService(LazyElement.class,"jalralio.seventas.PVentas");
            // If the PVentas element service exists, the close may need authorization and always
            // needs confirmation; if it is missing, the framework is stopped without asking.
            if(lazEle != null){

                // Authorization is checked only when a user is logged in and lacks the
                // "cerrarSistema" permission on PVentas; with no user logged in, the code goes
                // straight to the confirmation dialog.
                if(HistorialAuxiliar.getUsuario() != null && !LazyElement.tienePermiso("jalralio.seventas.PVentas", "cerrarSistema")){
                    Autenticar aut = ActionService.findFirstTagService(Autenticar.class,"jalralio.seusuario.DUsuAutenticar");

                    // If no authenticator service is found, the check is skipped and the
                    // confirmation dialog still decides.
                    if(aut != null){

                        // A failed or cancelled authorization returns early, so the framework
                        // keeps running.
                        if(aut.autenticar(frame, true, lazEle.getNombreMenu(), lazEle.getNombreSubmenu(), lazEle.getNombreElemento(), "cerrarSistema",
                                false, HistorialAuxiliar.historialController.getEntityManager().getEntityManagerFactory())==false){
                            return;
                        }
                    }
                }
                // Only a Yes answer stops the system bundle; No or closing the dialog leaves the
                // application running.
                if (JOptionPane.showConfirmDialog(frame, "Estás seguro de cerrar JALRALIO Punto de Venta?", "Mensaje", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {

                    try {
                        // Stopping the system bundle shuts down the whole OSGi framework.
                        bundleContext.getBundle(Constants.SYSTEM_BUNDLE_ID).stop();
                    } catch (BundleException ex) {

                    }
                }
            }else {
                System.err.println("Salida de jalralio con error: "+"PVentas"+" no encontrado");
                 try {
                        bundleContext.getBundle(Constants.SYSTEM_BUNDLE_ID).stop();
                    } catch (BundleException ex) {
                        Logger.getLogger(JalralioActivator.class.getName()).log(Level.SEVERE, null, ex);
                    }
            }
         } catch (InvalidSyntaxException ex) {
            // A filter syntax error from the service lookup ends in the same way as a missing
            // PVentas: the error is logged and the framework is stopped.
            System.err.println("Salida de jalralio con error: "+"PVentas"+" no encontrado");
            Logger.getLogger(JalralioActivator.class.getName()).log(Level.SEVERE, null, ex);
            try {
                bundleContext.getBundle(Constants.SYSTEM_BUNDLE_ID).stop();
            } catch (BundleException ex1) {
                Logger.getLogger(JalralioActivator.class.getName()).log(Level.SEVERE, null, ex1);
            }
         }
    }
}
