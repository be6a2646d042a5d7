/*
 * Checks, in one running program shared by both ordered tests, that job J2 shows the remaining
 * trial days and that job JTES recounts them from the gemisi row. arrancar starts the framework
 * once and takes Quartz's default scheduler. It then waits until the first run of the hourly job
 * has ended, so that run cannot write gemisi while a test does. Test 1 must come first, because
 * test 2 ends by stopping the framework.
 */
package jalralio.jalralio.util;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The trial reminder and the hourly count of the trial days, run by Quartz in the started program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecordatorioTest {

    private static Framework felix;
    private static Scheduler quartz;

    @BeforeAll
    static void arrancar() throws Exception {
        instalar();
        felix = iniciar();
        // getDefaultScheduler gives the scheduler already created under the default name in this
        // JVM, so triggerJob below fires the program's own jobs.
        quartz = StdSchedulerFactory.getDefaultScheduler();
        // The hourly job also runs once at start: let that run end first.
        esperar(() -> quartz.getTrigger(new TriggerKey("TTES", "GTES")).getPreviousFireTime() != null
                && quartz.getCurrentlyExecutingJobs().isEmpty());
    }

    @AfterAll
    static void parar() throws Exception {
        detener(felix);
    }

    @Test
    @Order(1)
    void elRecordatorioMuestraLosDiasQueCuentaElTrabajoHorario() throws Exception {
        AbstractButton xhNickName = (AbstractButton) principal(felix).eeAct.getComponent();
        assertEquals("xhNickName", xhNickName.getName());
        quartz.triggerJob(new JobKey("J2", "G2"));
        // After install rem is 15 and the label reads e815 e10. Further down, rem 12 gives e812
        // e10.
        esperar(() -> "e815 e10".equals(xhNickName.getText()));

        // Last counted three days ago with 15 left: the job takes off the 3 elapsed days, 15 - 3 =
        // 12, and sets tarih_l to today.
        sql("UPDATE gemisi SET rem = '15', tarih_l = ?", hace(3));
        quartz.triggerJob(new JobKey("JTES", "GTES"));
        esperar(() -> "12".equals(consultar("SELECT rem FROM gemisi")));
        assertEquals(hace(0), consultar("SELECT tarih_l FROM gemisi"));
        quartz.triggerJob(new JobKey("J2", "G2"));
        // J2 shows the new count only once it is triggered again.
        esperar(() -> "e812 e10".equals(xhNickName.getText()));
    }

    @Test
    @Order(2)
    void alAcabarseLosDiasElTrabajoHorarioCierraConE7() throws Exception {
        // One day left and last counted yesterday: 1 - 1 = 0. The job stores 0 and shows e7, and
        // answering it stops the framework, which ends RESOLVED.
        sql("UPDATE gemisi SET rem = '1', tarih_l = ?", hace(1));
        quartz.triggerJob(new JobKey("JTES", "GTES"));
        assertEquals("e7", responder(JOptionPane.OK_OPTION));
        felix.waitForStop(20000);
        assertEquals(Bundle.RESOLVED, felix.getState());
        assertEquals("0", consultar("SELECT rem FROM gemisi"));
    }

    /**
     * The date dias days before today as yyMMdd, the form tarih_l is stored and compared in.
     */
    private static String hace(int dias) {
        return LocalDate.now().minusDays(dias).format(DateTimeFormatter.ofPattern("yyMMdd"));
    }
}
