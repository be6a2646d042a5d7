/*
 * Presses the dashboard's service buttons and the status bar's refresh controls, and checks the
 * dialogs, files and log lines they produce. All tests share one admin session. Company data is
 * changed through editarEmpresa, which also evicts the JPA cache so the program reads the new row.
 * conLicencia stores licence data for a block of steps and clears it in finally. llamadas counts
 * logged calls, so tests compare counts before and after instead of relying on absolute values.
 */
package jalralio.jalralio.gui;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;

import jalralio.jalralio.update.DDownloadFile;
import jalralio.ssicarws.JalralioWS;

/**
 * The dashboard's service buttons and the status bar's refresh, against the stand-in of the
 * vendor's services.
 */
class ServiciosTest {

    /**
     * Licence key that conLicencia writes into clave_api.
     */
    private static final String CLAVE = "ABCDEFGHIJKLMNOPQRSTUVWXY";
    private static Framework felix;
    private static FPrincipal fPrin;
    /**
     * Kept as Object, since its buttons are only reached through privado.
     */
    private static Object pDash;

    @BeforeAll
    static void arrancar() throws Exception {
        instalar();
        felix = iniciar();
        fPrin = principal(felix);
        pDash = privado(fPrin, "pDash");
        entrar(login(felix), "admin", "admin");
        esperar(() -> enEdt(fPrin::isShowing));
    }

    @AfterAll
    static void parar() throws Exception {
        detener(felix);
    }

    @Test
    void elBotonPmcEnviaLaBitacoraYElReporte() throws Exception {
        // A distributor code is stored encrypted as the start-up check reads it.
        BasicTextEncryptor bte = new BasicTextEncryptor();
        bte.setPassword("CODIS");
        sql("UPDATE empresa SET cod_dis = ? WHERE emp_id = 1", bte.encrypt("DIS01"));
        pulsar("nbPMC");
        // Yes answers the confirmation, then OK dismisses the success message.
        assertEquals("Deseas enviarnos un reporte de estado de tu JALRALIO?", responder(JOptionPane.YES_OPTION));
        assertEquals("El archivo PMC ha sido enviado correctamente", responder(JOptionPane.OK_OPTION));
        List<Path> enviados;
        // Exactly one zip is expected in ws/pmc, byte for byte the same as logger/PMC.zip.
        try (Stream<Path> s = Files.list(Paths.get("ws/pmc"))) {
            enviados = s.filter(f -> f.toString().endsWith(".zip")).toList();
        }
        assertEquals(1, enviados.size());
        assertArrayEquals(Files.readAllBytes(Paths.get("logger/PMC.zip")), Files.readAllBytes(enviados.get(0)));
        // The vendor receives the company's names and the distributor code, decrypted.
        String enviado = enviados.get(0).toString();
        // A .txt with the same name sits beside the zip, for example name.zip and name.txt, and
        // its third line holds the decrypted code.
        assertEquals("DIS01", Files.readAllLines(Paths.get(enviado.replaceAll("zip$", "txt"))).get(2));
        List<String> entradas = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(enviados.get(0)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                entradas.add(e.getName());
            }
        }
        // The zip holds the log file and the report, in that order.
        assertEquals(List.of("logger.log.0", "reporte"), entradas);
    }

    @Test
    void soporteSinLicenciaAbreElChatYConLicenciaLoPideAlServicioQueLoRechaza() throws Exception {
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE),
                "with a browser the chat page would open");
        editarEmpresa("nombre = ?, mail = ?, telefono = ?", "Mi Tienda", "tienda@example.com", "5550000");
        // The company's name, mail and phone are form-encoded into the query, so spaces become +
        // and @ becomes %40. Without a licence, the question says no purchase has been made.
        String url = fPrin.generarUrlSoporte();
        assertTrue(url.startsWith("http://chat.example/phplive_.php?deptid=1&") && url.contains("&vname=Mi+Tienda&vemail=tienda%40example.com&")
                && url.contains("&vquestion=-----%7CNECESITO+SOPORTE+AUN+NO+HE+COMPRADO&vtel=5550000"), url);
        // Without a licence the button opens the chat, and with no browser that ends in a message.
        pulsar("nbSoporte");
        assertEquals("Deseas solicitar Servicio de Soporte Técnico?", responder(JOptionPane.YES_OPTION));
        assertEquals("No se pudo abrir el chat, puedes hacerlo entrando a www.vendor.example", responder(JOptionPane.OK_OPTION));

        // With licence data the button calls the service instead, and the failed call ends in a
        // connection message.
        conLicencia(() -> {
            pulsar("nbSoporte");
            assertEquals("Deseas solicitar Servicio de Soporte Técnico?", responder(JOptionPane.YES_OPTION));
            assertEquals("Verifica tu conexión a Internet", responder(JOptionPane.OK_OPTION));
        });
    }

    @Test
    void laBarraDeEstadoPideTimbresYCreditosSoloConLicenciaYMuestraLosTimbres() throws Exception {
        JLabel lAct = privado(fPrin, "lAct");
        AbstractButton hTim = privado(fPrin, "hTim");
        // Counts are taken relative to the log's current contents, since earlier tests may already
        // have logged calls.
        int antes = llamadas("actualizarTimbres");
        // Without a licence a click on lAct adds no call; the fixed one-second wait gives any call
        // time to appear.
        clic(lAct);
        Thread.sleep(1000);
        assertEquals(antes, llamadas("actualizarTimbres"));
        conLicencia(() -> {
            clic(lAct);
            // With a licence, clicking lAct and then hTim each add one logged call.
            esperar(() -> llamadas("actualizarTimbres") == antes + 1);
            SwingUtilities.invokeLater(hTim::doClick);
            esperar(() -> llamadas("actualizarTimbres") == antes + 2);
        });
        // After the count on JalralioWS.jalralioWS is set to 37, the link text is polled until it
        // shows that count.
        JalralioWS.jalralioWS.setTimbres(37);
        esperar(() -> enEdt(hTim::getText).equals("Tim (37)"));
    }

    @Test
    void actualizarElSistemaPideActivacionYElDescargadorBajaElArchivo() throws Exception {
        // Without activation the update button only warns.
        pulsar("nbUpdSic");
        assertEquals("No puedes actualizar el sistema hasta que esté activado", responder(JOptionPane.OK_OPTION));

        Path origen = Files.write(Paths.get("updater-origen.jar"), "updater".getBytes(StandardCharsets.UTF_8));
        // descargarArchivo copies the file URL to updater.jar in the working directory and returns
        // its absolute path; for a missing source it returns an empty string and leaves no file.
        String ruta = enEdt(() -> DDownloadFile.descargarArchivo(fPrin, origen.toUri().toString(), true));
        assertEquals(Paths.get("updater.jar").toAbsolutePath().toString(), ruta);
        assertEquals("updater", new String(Files.readAllBytes(Paths.get(ruta)), StandardCharsets.UTF_8));
        // Deleted so the check below shows whether the failed download created the file.
        Files.delete(Paths.get(ruta));
        assertEquals("", enEdt(() -> DDownloadFile.descargarArchivo(fPrin, Paths.get("no-existe.jar").toUri().toString(), true)));
        assertFalse(Files.exists(Paths.get("updater.jar")));
    }

    @Test
    void sinRegistroDeEmpresaLaActualizacionYElSoporteAvisanSinFallar() throws Exception {
        // Moving the company row to id 2 leaves no row with id 1; finally moves it back so later
        // tests find it.
        editarEmpresa("emp_id = 2");
        try {
            pulsar("nbUpdSic");
            assertEquals("No puedes actualizar el sistema hasta que esté activado", responder(JOptionPane.OK_OPTION));
            pulsar("nbSoporte");
            assertEquals("Deseas solicitar Servicio de Soporte Técnico?", responder(JOptionPane.YES_OPTION));
            assertEquals("SERVICIO NO DISPONIBLE", responder(JOptionPane.OK_OPTION));
            // With no company row the support URL is null, and the button answers with a
            // not-available message instead of failing.
            assertNull(fPrin.generarUrlSoporte());
        } finally {
            sql("UPDATE empresa SET emp_id = 1 WHERE emp_id = 2");
        }
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, so assertions and helpers can run
     * inside conLicencia.
     */
    private interface Paso {
        void run() throws Exception;
    }

    /**
     * Runs the steps with a licence key, the service user and its password stored, then removes
     * them again.
     */
    private static void conLicencia(Paso pasos) throws Exception {
        BasicTextEncryptor bte = new BasicTextEncryptor();
        // The service password is encrypted with a key equal to the stored user name, and
        // clave_api gets CLAVE.
        bte.setPassword("usuario");
        editarEmpresa("clave_api = ?, usuario = 'usuario', password = ?", CLAVE, bte.encrypt("secreto"));
        try {
            pasos.run();
        } finally {
            // Reset to empty strings even when a step fails, so the other tests run without a
            // licence.
            editarEmpresa("clave_api = '', usuario = '', password = ''");
        }
    }

    /**
     * Changes the company row as the settings screens would, and drops the program's cached copy.
     */
    private static void editarEmpresa(String columnas, Object... valores) throws Exception {
        // columnas is spliced into the SQL text, and valores are bound to its ? markers in order.
        sql("UPDATE empresa SET " + columnas + " WHERE emp_id = 1", valores);
        // Without this eviction the program could keep using its cached company entity and miss
        // the change.
        fPrin.getEntityManagerFactory().getCache().evictAll();
    }

    private static void pulsar(String boton) {
        AbstractButton b = privado(pDash, boton);
        // Posted with invokeLater because the buttons open modal dialogs that the test then
        // answers with responder.
        SwingUtilities.invokeLater(b::doClick);
    }

    private static void clic(JLabel l) {
        // A synthetic click at (5,5) with button 1, sent straight to the label.
        SwingUtilities.invokeLater(() -> l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * How often the program's log shows a refused call of the stand-in's method.
     */
    private static int llamadas(String metodo) throws Exception {
        // Reads the whole current log file on every call.
        String log = new String(Files.readAllBytes(Paths.get("logger/logger.log.0")), StandardCharsets.UTF_8);
        // A split with limit -1 keeps trailing empty parts, so n occurrences always give n+1
        // parts; for example, a log with two matches of ClienteService.actualizarTimbres( splits
        // into 3 parts and gives 2.
        return log.split("ClienteService\\." + metodo + "\\(", -1).length - 1;
    }
}
