/*
 * Checks a first start, a second start in the same JVM, and a start whose trial files disagree.
 * Each test reinstalls the database, starts the framework through Entorno and logs in as admin. It
 * then reads the menus, the tables MenuBuilder fills, and the e12 file. The second test holds a
 * write lock on rol while the program starts. This shows that elements registering during the slow
 * load of MenuBuilder's lists still leave no duplicate rows.
 */
package jalralio.start;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;

import jalralio.Entorno;
import jalralio.jalralio.gui.FLogin;
import jalralio.jalralio.gui.FPrincipal;

class InicioTest {

    /**
     * Counts modulo rows whose menu, submenu and name repeat another's. For example, three rows of
     * which two are equal give 3 - 2 = 1, so 0 means no duplicates.
     */
    private static final String SIN_DUPLICADOS = "SELECT COUNT(*) - COUNT(DISTINCT menu, submenu, nombre) FROM modulo";

    @Test
    void arrancaConLaVentanaDeLoginYLosModulos() throws Exception {
        instalar();
        Framework felix = iniciar();
        FLogin fLogin = login(felix);
        assertTrue(enEdt(fLogin::isShowing));
        assertTrue(fLogin.getTitle().matches("JALRALIO 1\\.0\\.0 v261201"), fLogin.getTitle());
        // The splash is fetched as the service registered under FSplash's class name. After start
        // it is hidden, and its name keeps the last loading message.
        JFrame splash = (JFrame) felix.getBundleContext().getService(felix.getBundleContext().getServiceReference(FSplash.class.getName()));
        assertFalse(enEdt(splash::isShowing));
        assertTrue(splash.getName().startsWith("Cargando Módulos: "), splash.getName());
        assertNotNull(principal(felix));
        assertEquals(2L, consultar("SELECT COUNT(*) FROM modulo WHERE menu = 'Ventas'"));
        assertEquals(3L, consultar("SELECT COUNT(*) FROM accion"));
        // The first start creates e12.
        assertTrue(new File("e12").exists());
        entrarComoAdmin(felix);
        // Admin sees exactly one menu, Ventas.
        assertEquals(1, principal(felix).tbMenu.jToolBar.getComponentCount());
        assertEquals("Ventas", ((JToggleButton) principal(felix).tbMenu.jToolBar.getComponent(0)).getText());
        detener(felix);
    }

    @Test
    void unSegundoArranqueTambienPasa() throws Exception {
        instalar();
        detener(iniciar());
        // The same JVM keeps the first start's static state (SystemClass, JalralioWS, BSAF); its
        // exit hook, which clears the stored address, has not run, but a first start stores none.
        assertEquals("", consultar("SELECT pi FROM gemisi"));
        Framework felix;
        try (Connection c = conexion(); Statement st = c.createStatement()) {
            // MenuBuilder's lists load slowly: the module registers while they are still loading.
            st.execute("LOCK TABLES rol WRITE");
            // While this connection holds the WRITE lock, MySQL blocks other connections' reads of
            // rol, so the start stalls until UNLOCK TABLES.
            FutureTask<Framework> arranque = new FutureTask<>(Entorno::iniciar);
            new Thread(arranque).start();
            esperar(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FSplash && w.isShowing()
                    && String.valueOf(w.getName()).startsWith("Cargando Submenús")));
            Thread.sleep(1000); // time enough for the elements, if they did not wait for the lists
            st.execute("UNLOCK TABLES");
            // iniciar returns only after the unlock. get rethrows any failure of it wrapped in an
            // ExecutionException.
            felix = arranque.get();
        }
        entrarComoAdmin(felix);
        assertEquals(1, principal(felix).tbMenu.jToolBar.getComponentCount());
        assertEquals(2L, consultar("SELECT COUNT(*) FROM modulo"));
        // The elements that registered during the stall still give exactly two modules, none
        // repeated, and three actions.
        assertEquals(0L, consultar(SIN_DUPLICADOS));
        assertEquals(3L, consultar("SELECT COUNT(*) FROM accion"));
        assertEquals(1L, consultar("SELECT COUNT(*) FROM gemisi"));
        detener(felix);
    }

    @Test
    void sinE12YConS2MarcadoElLoginMuestraE21() throws Exception {
        instalar();
        // s2 as the first start leaves it (marked BX), but e12 is gone.
        String[] s2 = new String[4];
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("s2"))) {
            // Only the first three objects are read and cast to String. The fourth is written back
            // as BX whatever it held.
            for (int i = 0; i < 3; i++) {
                s2[i] = (String) in.readObject();
            }
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("s2"))) {
            for (String s : new String[]{s2[0], s2[1], s2[2], "BX"}) {
                out.writeObject(s);
            }
        }
        Framework felix = iniciar();
        entrar(login(felix), "admin", "admin");
        // The login then shows e21. After OK the main window opens with no menus, e12 is still
        // absent, and gemisi is emptied.
        assertEquals("e21", responder(JOptionPane.OK_OPTION));
        FPrincipal fPrin = principal(felix);
        esperar(fPrin::isShowing);
        assertEquals(0, fPrin.tbMenu.jToolBar.getComponentCount());
        assertFalse(new File("e12").exists());
        assertEquals(0L, consultar("SELECT COUNT(*) FROM gemisi"));
        detener(felix);
    }

    /**
     * Logs in as admin and waits for the main window; by then the login window must be hidden.
     */
    private static void entrarComoAdmin(Framework felix) throws Exception {
        entrar(login(felix), "admin", "admin");
        esperar(() -> principal(felix).isShowing());
        assertFalse(enEdt(login(felix)::isShowing));
    }
}
