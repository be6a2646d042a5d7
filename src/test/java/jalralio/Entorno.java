/*
 * Helpers that the GUI tests share. instalar resets the working folder and the database, and it
 * copies the properties file that every JDBC helper reads, so it must run before conexion, sql and
 * consultar. iniciar starts the OSGi framework through Jalralio.iniciar, and detener stops it and
 * closes every window. The other helpers move work onto the Swing or JavaFX thread, poll for a
 * condition, a window or a dialog, and reach components by name or through private fields. The
 * waits poll every 100 ms for up to 30 seconds, so they can be called from the test thread.
 */
package jalralio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

import jalralio.jalralio.gui.FLogin;
import jalralio.jalralio.gui.FPrincipal;
import jalralio.selemento.PanelElement;
import jalralio.start.Jalralio;
import jalralio.sutil.com.GlassPaneWorker;

/**
 * Test helpers: a fresh install in the working folder, the program started as the README starts
 * it (with the modules stand-in), and the answers to its message dialogs.
 */
public final class Entorno {

    /**
     * The activator class name that iniciar passes to Jalralio.iniciar.
     */
    public static final String MODULO = "jalralio.seventas.VentasActivator";
    /**
     * Taken from the basedir property if it is set. Otherwise it is two folders above the working
     * folder. Source files are read relative to it.
     */
    private static final Path RAIZ = Paths.get(System.getProperty("basedir", "../.."));

    private Entorno() {
    }

    /**
     * Reloads the tables and seed rows and leaves the working folder as the README's setup does.
     */
    public static void instalar() throws Exception {
        // Removes what an earlier run left in the working folder, so every test class starts from
        // the same files.
        for (String f : new String[]{"e11", "e12", "s2", "peripherals.properties"}) {
            Files.deleteIfExists(Paths.get(f));
        }
        for (String d : new String[]{"modulos", "tmp", "ws"}) {
            FileUtils.deleteDirectory(new File(d));
        }
        // REPLACE_EXISTING lets a second run overwrite the files the first run copied.
        Files.copy(RAIZ.resolve("src/main/config/jalralio.properties"), Paths.get("jalralio.properties"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(RAIZ.resolve("src/main/config/s2"), Paths.get("s2"), StandardCopyOption.REPLACE_EXISTING);
        String sql = new String(Files.readAllBytes(RAIZ.resolve("src/main/sql/jalralio.sql")), StandardCharsets.UTF_8);
        // Only what follows the first "USE jalralio;" line is run, so the statements use the
        // database named in the JDBC url.
        sql = sql.substring(sql.indexOf("\nUSE jalralio;") + "\nUSE jalralio;".length());
        try (Connection c = conexion(); Statement st = c.createStatement()) {
            // The script is split at a semicolon followed by a line end. Pieces that are only
            // comment lines or blank are skipped, because executing them would fail.
            for (String s : sql.split(";\\s*\\n")) {
                if (!s.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
                    st.execute(s);
                }
            }
        }
    }

    /**
     * Opens a new connection on every call, from the jalralio.properties that instalar copied.
     * Each caller closes it through try-with-resources.
     */
    public static Connection conexion() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("jalralio.properties")) {
            p.load(in);
        }
        return DriverManager.getConnection(p.getProperty("javax.persistence.jdbc.url"),
                p.getProperty("javax.persistence.jdbc.user"), p.getProperty("javax.persistence.jdbc.password"));
    }

    /**
     * Runs the statement with the values as its ? parameters, in order.
     */
    public static void sql(String sentencia, Object... valores) throws Exception {
        try (Connection c = conexion(); PreparedStatement st = c.prepareStatement(sentencia)) {
            for (int i = 0; i < valores.length; i++) {
                // JDBC parameters are 1-based, so values[0] fills the first ?.
                st.setObject(i + 1, valores[i]);
            }
            st.execute();
        }
    }

    /**
     * The first column of the first row, or null.
     */
    public static Object consultar(String consulta) throws Exception {
        try (Connection c = conexion(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(consulta)) {
            // An empty result gives null. Rows after the first are ignored.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    public static Framework iniciar() throws Exception {
        return Jalralio.iniciar(MODULO);
    }

    public static void detener(Framework felix) throws Exception {
        felix.stop();
        // Waits up to 20 seconds for the framework to stop.
        felix.waitForStop(20000);
        // Disposing every window on the event thread leaves nothing showing. ventana and responder
        // search all windows, so leftovers would match in the next class.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        // The dashboard builds its web view on the JavaFX thread: the test JVM must not exit while
        // WebKit is still building one, or it crashes in native code.
        enFx(() -> null);
    }

    public static <T> T servicio(Framework felix, Class<T> tipo) {
        BundleContext c = felix.getBundleContext();
        // tipo.cast checks the service's type, so a wrong class fails here rather than at the
        // caller.
        return tipo.cast(c.getService(c.getServiceReference(tipo.getName())));
    }

    public static FLogin login(Framework felix) {
        return servicio(felix, FLogin.class);
    }

    public static FPrincipal principal(Framework felix) {
        return servicio(felix, FPrincipal.class);
    }

    public static <T> T enEdt(Callable<T> c) throws Exception {
        // One-element arrays carry the result and the exception out of the lambda. The exception
        // is rethrown as itself on the caller's thread instead of being wrapped by invokeAndWait.
        Object[] r = new Object[1];
        Exception[] ex = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                ex[0] = e;
            }
        });
        if (ex[0] != null) {
            throw ex[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    public static <T> T enFx(Callable<T> c) throws Exception {
        CompletableFuture<T> r = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                r.complete(c.call());
            } catch (Exception ex) {
                r.completeExceptionally(ex);
            }
        });
        // Waits up to 10 seconds for the JavaFX thread. An exception from the callable comes back
        // wrapped in ExecutionException.
        return r.get(10, TimeUnit.SECONDS);
    }

    /**
     * Waits for a message dialog, answers it with the option and returns its message.
     */
    public static String responder(Object opcion) throws Exception {
        long fin = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < fin) {
            for (Window w : Window.getWindows()) {
                // A message dialog is recognised by a JOptionPane as the first child of its
                // content pane.
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane op = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    // Setting the value is what closes the dialog, and its show call returns this
                    // option. It is done on the event thread, as Swing requires.
                    SwingUtilities.invokeAndWait(() -> op.setValue(opcion));
                    return String.valueOf(op.getMessage());
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog appeared");
    }

    /**
     * Waits until the condition holds.
     */
    public static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 30000;
        // The condition runs on the caller's thread, so Swing state should be read inside enEdt.
        // It is always evaluated at least once, even after the deadline.
        while (!condicion.call()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(100);
        }
    }

    /**
     * Types the user and the password into the login window and presses Enter in the password
     * field, later on the event thread (a message dialog may follow: answer it with responder).
     */
    public static void entrar(FLogin fLogin, String usuario, String clave) {
        // Queued with invokeLater so that this returns at once. If the login opened a modal
        // dialog, a waiting call would block until responder answers it.
        SwingUtilities.invokeLater(() -> {
            JTextField tfUser = (JTextField) componente(fLogin, "tfUser");
            JPasswordField pfPass = (JPasswordField) componente(fLogin, "pfPass");
            tfUser.setText(usuario);
            // postActionEvent fires the field's action listeners, as if Enter had been pressed.
            tfUser.postActionEvent();
            pfPass.setText(clave);
            pfPass.postActionEvent();
        });
    }

    /**
     * The component of that name inside the container, or null.
     */
    public static Component componente(Container c, String nombre) {
        // Searches depth-first, a child before its later siblings, and returns the first component
        // whose setName matches.
        for (Component h : c.getComponents()) {
            if (nombre.equals(h.getName())) {
                return h;
            }
            Component r = h instanceof Container ? componente((Container) h, nombre) : null;
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * Logs in through the login window and waits until the login has run (no dialog expected).
     */
    public static void entrar(Framework felix, String usuario, String clave) throws Exception {
        entrar(login(felix), usuario, clave);
        // An empty invokeAndWait returns only after everything queued before it, including the
        // login, has run on the event thread. A modal dialog raised by the login would block it.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * A private field of a GUI object, for the components the UI gives no other handle to.
     */
    @SuppressWarnings("unchecked")
    public static <T> T privado(Object objeto, String campo) {
        // getDeclaredField only sees one class, so the search walks up the superclasses. The
        // nearest declaration wins. The cast to T is unchecked, so a wrong type fails where the
        // caller assigns it.
        for (Class<?> c = objeto.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(campo);
                f.setAccessible(true);
                return (T) f.get(objeto);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException(campo);
    }

    /**
     * Waits for a showing window of that type and returns it.
     */
    public static <T extends Window> T ventana(Class<T> tipo) throws Exception {
        Window[] w = new Window[1];
        esperar(() -> {
            // If several windows match, the last one listed is kept.
            for (Window v : Window.getWindows()) {
                if (tipo.isInstance(v) && v.isShowing()) {
                    w[0] = v;
                }
            }
            return w[0] != null;
        });
        return tipo.cast(w[0]);
    }

    /**
     * Waits until an element's panel other than the one given (or any, for null) fills the main
     * window, and returns it.
     */
    public static PanelElement abierto(FPrincipal fp, PanelElement anterior) throws Exception {
        JPanel pCont = (JPanel) privado(fp, "pCont");
        // The check runs on the event thread. It also waits for the waiting glass pane to go, so
        // the panel is not returned while it is still loading.
        esperar(() -> enEdt(() -> !(fp.getGlassPane() instanceof GlassPaneWorker.WaitingGlassPane)
                && pCont.getComponentCount() > 0 && pCont.getComponent(0) instanceof PanelElement && pCont.getComponent(0) != anterior));
        return enEdt(() -> (PanelElement) pCont.getComponent(0));
    }
}
