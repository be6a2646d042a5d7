/*
 * Tests the updates dialog and the update download against one running program. The program is
 * installed, started and logged in once for all tests, after its first scheduled check has
 * finished. Each test writes rows to the updates table and files under ws/updates. It then opens
 * DUpdates or runs SystemClass.checkUpdates, and compares the row marks that marcas reads, the
 * files in modulos, and the records in s2. The tests share the database and the program.
 */
package jalralio.jalralio.gui;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import jalralio.jalralio.util.SystemClass;
import jalralio.sutil.MD5Checksum;

/**
 * The updates dialog behind the dashboard's version link, and the rules of its marks and of the
 * download. The stand-in service publishes the files of ws/updates/<version>/<update>/.
 */
class ActualizacionesTest {

    private static Framework felix;
    private static FPrincipal fPrin;

    @BeforeAll
    static void arrancar() throws Exception {
        // Installing comes first because the program reads the copied properties. The wait comes
        // before login so the scheduled check does not run during a test.
        instalar();
        felix = iniciar();
        fPrin = principal(felix);
        esperarPrimeraRevision();
        entrar(login(felix), "admin", "admin");
        esperar(() -> enEdt(fPrin::isShowing));
    }

    @AfterAll
    static void parar() throws Exception {
        detener(felix);
    }

    @Test
    void elDialogoDeActualizacionesDescargaLasNuevasYMuestraSusMarcas() throws Exception {
        // update 0 came with the install (stored, not in modulos/); the service now has 1 and 2
        String url0 = publicar("261201", 0, "base.jar", "base 0").toUri().toString();
        // The stored md5 is that of the published file, so this row matches what the service
        // serves.
        sql("INSERT INTO updates (version, update_number, name, md5, fecha, url) VALUES ('261201', 0, 'base.jar', ?, '2026-12-01', ?)",
                md5(Paths.get("ws/updates/261201/0/base.jar")), url0);
        publicar("261201", 1, "jalralio-core.jar", "core 1");
        publicar("261201", 2, "ventas.jar", "ventas 2");

        // The version link has no other handle, so it is reached through the dashboard's private
        // fields.
        JXHyperlink hVersion = privado(privado(fPrin, "pDash"), "hVersion");
        assertEquals("JALRALIO 1.0.0 v261201", hVersion.getText());
        // Clicked later on the event thread, so the test thread is free to look for the window the
        // click opens.
        SwingUtilities.invokeLater(hVersion::doClick);
        DUpdates d = ventana(DUpdates.class);
        assertEquals("[0 base.jar -I]", marcas(d));

        // The table and the button change on the event thread only.
        List<Boolean> enEdt = new CopyOnWriteArrayList<>();
        // Records, for every list change and every change of the button's enabled state, whether
        // it came on the event thread.
        d.addPropertyChangeListener(DUpdates.PROP_LISTAUPDATES, e -> enEdt.add(SwingUtilities.isEventDispatchThread()));
        descargar(d).addPropertyChangeListener("enabled", e -> enEdt.add(SwingUtilities.isEventDispatchThread()));
        SwingUtilities.invokeLater(() -> descargar(d).doClick());
        // The download has finished once the list has three rows and the button is enabled again.
        esperar(() -> d.getListaUpdates().size() == 3 && descargar(d).isEnabled());
        assertFalse(enEdt.contains(false), enEdt.toString());
        assertEquals("[2 ventas.jar D-, 1 jalralio-core.jar D-, 0 base.jar DI]", marcas(d));
        assertEquals("core 1", new String(Files.readAllBytes(Paths.get("modulos/jalralio-core.jar")), StandardCharsets.UTF_8));
        // The third record of s2 must be the md5 of the downloaded core jar.
        assertEquals(md5(Paths.get("modulos/jalralio-core.jar")), registroS2(3));
        assertFalse(Files.exists(Paths.get("tmp/ventas.jar")));
        SwingUtilities.invokeAndWait(() -> d.setVisible(false));
    }

    @Test
    void marcaInstaladasHastaElUpdateDelTituloYReemplazadasPorUnaPosteriorInstalada() throws Exception {
        // Update numbers 1 to 4 get the names in this order.
        String[] nombres = {"a.jar", "b.jar", "a.jar", "a.jar"};
        for (int u = 1; u <= nombres.length; u++) {
            sql("INSERT INTO updates (version, update_number, name, md5, fecha, url) VALUES ('990101', ?, ?, 'x', '2026-12-01', '')", u, nombres[u - 1]);
        }
        DUpdates d = enEdt(() -> new DUpdates(fPrin, false, fPrin.getEntityManagerFactory()));
        try {
            SwingUtilities.invokeAndWait(() -> d.abrir("JALRALIO 1.0.3 v990101"));
            // The title's 1.0.3 makes rows 1 to 3 installed and row 4 not. Row 1 is replaced
            // because row 3, a later a.jar, is installed. Row 3 is not replaced because row 4 is
            // not installed.
            assertEquals("[4 a.jar --, 3 a.jar -I, 2 b.jar -I, 1 a.jar -IR]", marcas(d));
        } finally {
            SwingUtilities.invokeAndWait(d::dispose);
        }
    }

    @Test
    void unArchivoCuyoMd5NoCoincideNoSeCopia() throws Exception {
        // The file is published under another version folder, and its content does not match the
        // md5 stored for it.
        Path malo = publicar("otra", 1, "jalralio-malo.jar", "alterado");
        String url = malo.toUri().toString();
        sql("INSERT INTO updates (version, update_number, name, md5, fecha, url) VALUES ('261201', 0, 'jalralio-malo.jar', "
                + "'00000000000000000000000000000000', '2026-12-01', ?)", url);
        try {
            // Runs the check directly on the test thread, without the dialog.
            SystemClass.checkUpdates();
            assertFalse(Files.exists(Paths.get("modulos/jalralio-malo.jar")));
            assertNotEquals(md5(malo), registroS2(3));
        } finally {
            // The row is deleted even if an assertion fails, so the other tests do not see it.
            sql("DELETE FROM updates WHERE name = 'jalralio-malo.jar'");
        }
    }

    /**
     * Waits until the first run of the program's hourly check (trial days and updates, started at
     * once on a trial start) has ended, so that it no longer touches what a test sets up.
     */
    private static void esperarPrimeraRevision() throws Exception {
        Scheduler s = StdSchedulerFactory.getDefaultScheduler();
        esperar(() -> {
            Trigger t = s.getTrigger(TriggerKey.triggerKey("TTES", "GTES"));
            // The trigger has fired at least once and no job is running.
            if (t == null || t.getPreviousFireTime() == null || !s.getCurrentlyExecutingJobs().isEmpty()) {
                return false;
            }
            // The test waits a little and checks again, so a job that is just starting is not
            // missed.
            Thread.sleep(300);
            return s.getCurrentlyExecutingJobs().isEmpty();
        });
    }

    private static JButton descargar(DUpdates d) {
        return privado(d, "bDescargar");
    }

    private static Path publicar(String version, int update, String nombre, String contenido) throws Exception {
        Path f = Paths.get("ws/updates", version, String.valueOf(update), nombre);
        Files.createDirectories(f.getParent());
        return Files.write(f, contenido.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(Path f) throws Exception {
        return MD5Checksum.getMD5Checksum(f.toString());
    }

    /**
     * Each row as "number name" and its marks: D downloaded, I installed, R replaced.
     */
    private static String marcas(DUpdates d) throws Exception {
        // For example, "2 ventas.jar D-". R is added only when a row is replaced, so other rows
        // have just two marks.
        return enEdt(() -> d.getListaUpdates().stream().map(uw -> uw.getUpdates().getUpdateNumber() + " " + uw.getUpdates().getName() + " "
                + (uw.isDownloaded() ? "D" : "-") + (uw.isInstalled() ? "I" : "-") + (uw.isReplaced() ? "R" : ""))
                .collect(Collectors.joining(", ", "[", "]")));
    }

    private static String registroS2(int n) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("s2"))) {
            Object r = null;
            // s2 holds serialized objects one after another. Reading n of them leaves r at the
            // n-th, 1-based.
            for (int i = 0; i < n; i++) {
                r = in.readObject();
            }
            return (String) r;
        }
    }
}
