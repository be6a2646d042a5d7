/*
 * Starts the program. It sets the GTK version and the log, shows the splash on the event thread,
 * and lists the system bundle activators in order: a splash publisher, the actions activator, the
 * main activator, then modules loaded by class name. It starts Felix with those activators and
 * fetches the login and main window services. It titles the login window with the release and
 * shows it, disposing of the splash in the same event-thread task. main then blocks until the
 * framework stops and exits the JVM.
 */
package jalralio.start;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import jalralio.jalralio.gui.FLogin;
import jalralio.jalralio.gui.FPrincipal;
import jalralio.jalralio.osgi.JalralioActivator;
import jalralio.sacciones.AccionActivator;
import jalralio.smodulos.controller.SubversionController;
import jalralio.smodulos.jpa.Subversion;

/**
 * Starts the program: Felix runs the splash, the actions bundle, the main activator and then the
 * activators of the modules named on the command line. Once the login window is up the splash
 * closes; the program ends when the framework stops.
 */
public class Jalralio {

    public static void main(String[] args) throws Exception {
        Framework felix = iniciar(args);
        // A timeout of 0 waits with no limit; System.exit then ends the event thread and any other
        // threads still alive.
        felix.waitForStop(0);
        System.exit(0);
    }

    public static Framework iniciar(String... modulos) throws Exception {
        // The dashboard's browser (JavaFX) needs GTK 3; the look and feel set at start would load GTK 2.
        System.setProperty("jdk.gtk.version", "3");
        registrarBitacora();
        // SystemClass copies the downloaded updates into modulos/, which it does not create.
        new File("modulos").mkdirs();
        // One-element array so that the lambdas can set and read the splash, which a local
        // variable would not allow.
        FSplash[] splash = new FSplash[1];
        // The splash is built and shown on the event thread, and the caller waits until it is
        // visible.
        SwingUtilities.invokeAndWait(() -> {
            splash[0] = new FSplash();
            splash[0].setVisible(true);
        });
        List<BundleActivator> activadores = new ArrayList<>();
        activadores.add(new BundleActivator() {
            @Override
            public void start(BundleContext context) {
                // Published as a service so that activators started later can report progress
                // through setName.
                context.registerService(FSplash.class.getName(), splash[0], null);
            }

            @Override
            public void stop(BundleContext context) {
                // Runs when the framework stops; disposal is posted to the event thread, not done
                // on the stopping thread.
                SwingUtilities.invokeLater(splash[0]::dispose);
            }
        });
        activadores.add(new AccionActivator());
        activadores.add(new JalralioActivator());
        for (String modulo : modulos) {
            // Each argument must name a class with a public no-argument constructor that
            // implements BundleActivator; otherwise start-up ends with an exception.
            activadores.add((BundleActivator) Class.forName(modulo).getDeclaredConstructor().newInstance());
        }

        Map<String, Object> config = new HashMap<>();
        // A new temporary folder per run, cleaned on first init, so no bundle cache carries over
        // between starts.
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("jalralio-felix").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // Felix runs these activators, in list order, when the system bundle starts, before
        // start() returns.
        config.put("felix.systembundle.activators", activadores);
        Framework felix = new Felix(config);
        felix.start();

        BundleContext context = felix.getBundleContext();
        // Assumes the activators have already registered both windows by the time start() returns.
        FLogin fLogin = (FLogin) context.getService(context.getServiceReference(FLogin.class.getName()));
        FPrincipal fPrin = (FPrincipal) context.getService(context.getServiceReference(FPrincipal.class.getName()));
        // Computed off the event thread, since it queries the database.
        String release = release(fPrin);
        SwingUtilities.invokeAndWait(() -> {
            fLogin.setTitle(release);
            fLogin.setVisible(true);
            splash[0].dispose();
        });
        return felix;
    }

    /**
     * "JALRALIO major.minor.update vyyMMdd", from the program's version row.
     */
    static String release(FPrincipal fPrin) {
        SubversionController subversionController = new SubversionController();
        subversionController.setEntityManagerFactory(fPrin.getEntityManagerFactory());
        Subversion s = subversionController.find(1);
        // For a row with version "1.2.3" this gives "JALRALIO 1.2.3 v" followed by the date's
        // two-digit year, month and day.
        return "JALRALIO " + s.getVersion() + " v" + new SimpleDateFormat("yyMMdd").format(s.getFecha());
    }

    /**
     * The program's log goes to logger/logger.log.0 and .1 in the working folder.
     */
    private static void registrarBitacora() throws IOException {
        // FileHandler does not create missing folders, so the folder must exist first.
        new File("logger").mkdirs();
        // Rotates after about 1,000,000 bytes between two generations. Append mode keeps earlier
        // runs' lines.
        FileHandler fh = new FileHandler("logger/logger.log.%g", 1_000_000, 2, true);
        fh.setFormatter(new SimpleFormatter());
        // On the root logger, so every logger that passes records to its parents writes here.
        Logger.getLogger("").addHandler(fh);
    }
}
