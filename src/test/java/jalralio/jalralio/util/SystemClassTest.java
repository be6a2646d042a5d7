/*
 * Runs SystemClass.observer directly, outside a running framework, on the e12 and s2 files and the
 * gemisi row that an install leaves. primerArranque reinstalls before each test and builds the
 * EclipseLink factory only once per JVM. It also makes one check that must pass, and shuts
 * Quartz's default scheduler down so the hourly job cannot change gemisi under the test. Each
 * failing case is expected as a JalralioException whose message is the error code.
 */
package jalralio.jalralio.util;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;

import org.eclipse.persistence.jpa.PersistenceProvider;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.impl.StdSchedulerFactory;

import com.mysql.jdbc.Driver;

import jalralio.sacciones.JalralioException;
import jalralio.selemento.Propiedades;
import jalralio.smodulos.HistorialAuxiliar;

/**
 * The trial check that MenuBuilder runs at every start, on the files and the row it keeps.
 */
class SystemClassTest {

    private static EntityManagerFactory emf;

    @BeforeEach
    void primerArranque() throws Exception {
        instalar();
        // emf is static and kept across tests; only the database is reinstalled each time.
        if (emf == null) {
            // The connection as JalralioActivator and MenuBuilder.next set it up.
            Properties prop = Propiedades.getLocalProperties(Driver.class.getName(), getClass().getClassLoader());
            prop.put("javax.persistence.provider", "org.eclipse.persistence.jpa.PersistenceProvider");
            // With the shared cache off, every read sees rows the test changed with plain SQL.
            prop.put("eclipselink.cache.shared.default", "false");
            emf = new PersistenceProvider().createEntityManagerFactory("JalralioPU", prop);
            HistorialAuxiliar.historialController.setEntityManagerFactory(emf);
        }
        SystemClass.observer(null, emf);
        // The hourly job runs once when it is first scheduled: let it end and run no more.
        StdSchedulerFactory.getDefaultScheduler().shutdown(true);
    }

    @Test
    void exigeE12LaMarcaBxYSuRegistro() throws Exception {
        assertTrue(new File("e12").exists());
        // s2() reads the four objects of s2 in order. After install only the last, BX, is set, and
        // rem starts at 15.
        assertEquals(List.of("", "", "", "BX"), s2());
        assertEquals("15", consultar("SELECT rem FROM gemisi"));

        // Marking e12 with X rewrites the last s2 entry, and the check then fails with e22.
        new SuperBin(new File("e12"), emf).mark("X");
        assertEquals(List.of("", "", "", "X"), s2());
        assertEquals("e22", assertThrows(JalralioException.class, () -> SystemClass.observer(null, emf)).getMessage());

        new SuperBin(new File("e12"), emf).mark("BX");
        // change writes its argument into the third entry. With the mark back to BX the check
        // passes.
        SuperBin.change("md5");
        assertEquals(List.of("", "", "md5", "BX"), s2());
        SystemClass.observer(null, emf);

        String tarihU = (String) consultar("SELECT tarih_u FROM gemisi");
        // Overwriting tarih_u makes the check fail with e19, and restoring the saved value makes
        // it pass again.
        sql("UPDATE gemisi SET tarih_u = '000000000000000'");
        assertEquals("e19", assertThrows(JalralioException.class, () -> SystemClass.observer(null, emf)).getMessage());
        sql("UPDATE gemisi SET tarih_u = ?", tarihU);
        SystemClass.observer(null, emf);

        sql("DELETE FROM gemisi");
        // With no gemisi row at all the check fails with e17.
        assertEquals("e17", assertThrows(JalralioException.class, () -> SystemClass.observer(null, emf)).getMessage());
    }

    @Test
    void cuentaLosDiasRestantesPorFecha() throws Exception {
        sql("UPDATE gemisi SET tarih_l = ?", hace(3));
        // Three days since the last count: 15 - 3 = 12 remain, tarih_l becomes today, and
        // RecordatorioJob.VAL takes the same 12.
        SystemClass.observer(null, emf);
        assertEquals("12", consultar("SELECT rem FROM gemisi"));
        assertEquals(hace(0), consultar("SELECT tarih_l FROM gemisi"));
        assertEquals(12, RecordatorioJob.VAL);

        // The date went back: the clock was turned back.
        sql("UPDATE gemisi SET tarih_l = ?", hace(-1));
        assertEquals("e5", assertThrows(JalralioException.class, () -> SystemClass.observer(null, emf)).getMessage());

        // Two days left and two elapsed: 2 - 2 = 0. e7 is thrown after rem is stored as 0, and the
        // next check fails with e7 again.
        sql("UPDATE gemisi SET rem = '2', tarih_l = ?", hace(2));
        assertEquals("e7", assertThrows(JalralioException.class, () -> SystemClass.observer(null, emf)).getMessage());
        assertEquals("0", consultar("SELECT rem FROM gemisi"));
        assertEquals("e7", assertThrows(JalralioException.class, () -> SystemClass.observer(null, emf)).getMessage());
    }

    /**
     * Fewer than four objects in s2 makes readObject throw at the end of the file.
     */
    private static List<Object> s2() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("s2"))) {
            return Arrays.asList(in.readObject(), in.readObject(), in.readObject(), in.readObject());
        }
    }

    private static String hace(int dias) {
        return LocalDate.now().minusDays(dias).format(DateTimeFormatter.ofPattern("yyMMdd"));
    }
}
