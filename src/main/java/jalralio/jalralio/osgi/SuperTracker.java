/*
 * Service tracker that forwards tracked services to FPrincipal: added or modified services go to
 * agregarMenu, removed ones to removerMenu. Each callback moves the work to the Swing event thread
 * and waits for it to finish. Callbacks are ignored unless the framework is starting or active.
 */
package jalralio.jalralio.osgi;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

import jalralio.jalralio.gui.FPrincipal;

public class SuperTracker extends ServiceTracker {
    private static final int ADDED = 1;
    private static final int MODIFIED = 2;
    private static final int REMOVED = 3;
    
    private BundleContext bcontext;
    
    private FPrincipal fPrin;
    //Se juega con esta clase solamente si se le pasa un Filter objectClass=X
    public SuperTracker(BundleContext context,Filter filter,FPrincipal fPrin) {
        // With a null customizer, ServiceTracker calls this class's own addingService,
        // modifiedService and removedService overrides.
        super(context, filter, null);
        this.fPrin = fPrin;
        bcontext = context;
    }
    
    @Override
    public Object addingService(ServiceReference reference) {
        // getService here is paired with the ungetService in removedService.
        Object service = bcontext.getService(reference);
        procesarMenuOnEventThread(ADDED,service);
        // The returned object is what the tracker stores and passes to modifiedService and
        // removedService later.
        return service;
    }

    @Override
    public void modifiedService(ServiceReference reference, Object service) {
        procesarMenuOnEventThread(MODIFIED,service);
    }

    @Override
    public void removedService(ServiceReference reference, Object service) {
        
       procesarMenuOnEventThread(REMOVED, service);
       // The service is released even when the state check skipped processing.
       bcontext.ungetService(reference);
    }
    
    public void procesarMenu(int accion,Object menu){
        // Unknown action codes do nothing.
        switch(accion){
            case MODIFIED:
                System.out.println("Mod: "+ menu.getClass());
                //Un servicio modificado se vuelve a agregar
            case ADDED:
                System.out.println("Add: " + menu.getClass());
                fPrin.agregarMenu(menu);
                break;
            case REMOVED:
                System.out.println("Rem: "+ menu.getClass());
                fPrin.removerMenu(menu);
                break;
        }
    }
    
    //Procesa el menu solo si Osgi se encuentra en estado 'starting' o 'active'
    public void procesarMenuOnEventThread(int accion,Object menu){
        
        // Bundle states are single-bit constants, so the AND is non-zero only for STARTING or
        // ACTIVE; during shutdown (STOPPING) the callbacks leave the GUI alone.
        if((bcontext.getBundle(Constants.SYSTEM_BUNDLE_ID).getState()&(Bundle.ACTIVE | Bundle.STARTING) )==0){
            return;
        }
        
        try {            
            if(SwingUtilities.isEventDispatchThread()){
                procesarMenu(accion,menu);
            }else{
                // The tracker's thread blocks until FPrincipal has been updated, so a service
                // counts as added only after its menu exists.
                SwingUtilities.invokeAndWait(new MenuRunnable(accion,menu));
            }
        } catch (InterruptedException ex) {
            // Errors are only logged; the service stays tracked either way.
            Logger.getLogger(SuperTracker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(SuperTracker.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Carries one action code and service into the event thread.
     */
    private class MenuRunnable implements Runnable{

        private int accion;
        private Object menu;
        
        public MenuRunnable(int accion,Object menu) {
            this.accion = accion;
            this.menu = menu;
        }

        @Override
        public void run() {
            procesarMenu(accion, menu);
        }
    }
}
