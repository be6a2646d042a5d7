/*
 * Validates this installation's activation records at startup, then keeps checking them on a
 * schedule and pulls module updates. observer binds every controller to one EntityManagerFactory,
 * reconciles the marker files named by AccionActivator with the Gemisi, Korsan and Empresa rows,
 * and then starts either the hourly production job or the trial countdown job. Quartz runs both
 * jobs through execute, which picks a check by job key name and then syncs update records from the
 * web service and downloads changed module files verified by MD5. The static fields are shared
 * between observer and every job firing, so observer must run first.
 */
package jalralio.jalralio.util;

import static jalralio.sacciones.JalralioException.check;
import static jalralio.sacciones.JalralioException.continuar;
import static jalralio.sacciones.JalralioException.create;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.JOptionPane;

import mx.jalralio.update.WSModulo;
import mx.jalralio.update.WSRModulos;
import mx.jalralio.update.WSRespuesta;
import mx.jalralio.update.WSToken;

import org.apache.axis.AxisFault;
import org.apache.commons.io.FileDeleteStrategy;
import org.jasypt.util.text.BasicTextEncryptor;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import jalralio.sacciones.AccionActivator;
import jalralio.sacciones.JalralioException;
import jalralio.jalralio.gui.FPrincipal;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.controller.ApiJalralioController;
import jalralio.smodulos.controller.EmpresaController;
import jalralio.smodulos.controller.GemisiController;
import jalralio.smodulos.controller.KorsanController;
import jalralio.smodulos.controller.NubeCfgController;
import jalralio.smodulos.controller.SubversionController;
import jalralio.smodulos.controller.UpdatesController;
import jalralio.smodulos.jpa.ApiJalralio;
import jalralio.smodulos.jpa.Empresa;
import jalralio.smodulos.jpa.Gemisi;
import jalralio.smodulos.jpa.Korsan;
import jalralio.smodulos.jpa.NubeCfg;
import jalralio.smodulos.jpa.Updates;
import jalralio.ssicarws.JalralioExceptionWS;
import jalralio.ssicarws.JalralioWS;
import jalralio.sstamp.StampWS;
import jalralio.sutil.MD5Checksum;

/**
 * Quartz creates a new instance through the no-argument constructor for each firing, so everything
 * a firing needs is kept in static fields.
 */
public class SystemClass implements Job {

    /**
     * These controllers get their EntityManagerFactory only inside observer, so no helper or job
     * here may run before observer has been called.
     */
    private static final GemisiController gemisiController = new GemisiController();
    private static final KorsanController korsanController = new KorsanController();
    private static final EmpresaController empresaController = new EmpresaController();
    private static final NubeCfgController nubeCfgController = new NubeCfgController();
    private static final SubversionController subversionController = new SubversionController();
    private static final ApiJalralioController apiJalralioController = new ApiJalralioController();
    private static final UpdatesController updatesController = new UpdatesController();
    /**
     * Set only by systemTask; the failure paths in productionCheck shut it down.
     */
    private static Scheduler sched;
    private static FPrincipal fPrin;
    /**
     * Last token the server accepted. Empty means it has not been loaded yet, and productionCheck
     * then seeds it from the record's Tk, or "00000" when Tk is null.
     */
    private static String token = "";
    private static boolean first = true;
    private static Scheduler testSched;
    /**
     * Seconds between firings of both simple-schedule jobs: 3600 is one hour.
     */
    private static final int INTERVAL = 3600;

    /**
     * Runs the startup checks and throws a JalralioException carrying an AccionActivator message
     * when any check fails. On success it leaves JalralioWS holding the record id, uuid, user and
     * version, and it leaves exactly one of the two jobs scheduled.
     */
    public static void observer(FPrincipal fPrin, EntityManagerFactory emf) throws JalralioException, IOException, ClassNotFoundException, Exception {
        SystemClass.fPrin = fPrin;
        gemisiController.setEntityManagerFactory(emf);
        korsanController.setEntityManagerFactory(emf);
        empresaController.setEntityManagerFactory(emf);
        nubeCfgController.setEntityManagerFactory(emf);
        subversionController.setEntityManagerFactory(emf);
        apiJalralioController.setEntityManagerFactory(emf);
        updatesController.setEntityManagerFactory(emf);

        StampWS.init();

        // Whether the e12 file exists must agree with the flag stored in the s2 file; each of the
        // two mismatches has its own error.
        boolean must = mustBe("BX");
        System.out.println("Must BX: " + must);
        File fBinX = new File(check(AccionActivator.e12));

        if (must && !fBinX.exists()) {
            throw new JalralioException(AccionActivator.e21);
        }

        if (fBinX.exists() && !must) {
            throw new JalralioException(AccionActivator.e22);
        }
        // Company row 1 is the only Empresa row this class ever reads or edits.
        Empresa e = empresaController.find(1);
        SuperBin sb = null;
        Gemisi gem = null;
        // Three cases. With neither file present, a SuperBin is built over the e12 path and its id
        // selects the Gemisi row. With only the e11 file present, its record must match a Korsan
        // row first. With the e12 file present, the connection checks below apply.
        if (!fBinX.exists()) {            
            File fBin = new File(check(AccionActivator.e11));
            if (!fBin.exists()) {
                sb = new SuperBin(fBinX, emf);
                gem = gemisiController.find(sb.getId());
            } else {
                Bin bHuella = binData(fBin);
                Korsan kor = korsanController.find(bHuella.getId());
                if (kor == null) {
                    throw new JalralioException(AccionActivator.e17);
                }
                // The Korsan row must match the e11 record on id, UUID and last date, and each
                // mismatch raises a different error.
                if (!bHuella.getUUID().equals(check(kor.getDiu()))) {
                    throw new JalralioException(AccionActivator.e18);
                }
                if (!bHuella.getFecUlt().equals(check(kor.getTarihU()))) {
                    throw new JalralioException(AccionActivator.e19);
                }
                sb = new SuperBin(fBinX, emf);
                gem = gemisiController.find(sb.getId());
                // An active Korsan row that passes continuar is migrated. The server is told the
                // UUID changed; if that call fails, the new file, the mark and the new Gemisi row
                // are undone, and startup stops asking for a connection.
                if (kor.getAktif() != null && continuar(kor.getDiu(), e.getClaveApi(), kor.getAktif())) {
                    WSRespuesta r = null;
                    try {
                        r = JalralioWS.jalralioWS.updateUUID(check(e.getClaveApi()), check(kor.getDiu()), check(gem.getDiu()));
                    } catch (RemoteException | JalralioExceptionWS e1) {
                        FileDeleteStrategy.FORCE.delete(fBinX);
                        sb.mark("X");
                        gemisiController.removeDetached(gem);
                        throw new Exception("Debes tener una conexión a Internet para efectuar los cambios en la actualización");
                    }
                    // The reply is pipe-separated: the first field becomes aktif and the second is
                    // parsed as epyt. For example "abc|2" stores "abc" and 2. A reply with fewer
                    // than two fields throws.
                    String men = r.getMsj();
                    String[] val = men.split("\\|");
                    gem.setAktif(create(val[0]));
                    gem.setEpyt(Integer.parseInt(val[1]));
                    gemisiController.editar(gem);
                    // After migration the old file and Korsan row are removed. Config rows whose
                    // UpcIdCp still names the old Korsan id are pointed at the new Gemisi id, and
                    // UpcIdCp is reset to -1.
                    FileDeleteStrategy.FORCE.delete(fBin);
                    korsanController.removeDetached(kor);
                    NubeCfg nc = nubeCfgController.find(1);
                    if (nc.getUpcIdCp() == kor.getKorId()) {
                        nc.setUpcId(gem.getGemId());
                        nc.setUpcIdCp(-1);
                        nubeCfgController.editar(nc);
                    }
                    ApiJalralio as = apiJalralioController.find(1);
                    if (as.getUpcIdCp() == kor.getKorId()) {
                        as.setUpcId(gem.getGemId());
                        as.setUpcIdCp(-1);
                        apiJalralioController.editar(as);
                    }
                }
            }
        } else {
            sb = new SuperBin(fBinX, emf);
            gem = gemisiController.find(sb.getId());
            if (gem == null) {
                throw new JalralioException(AccionActivator.e17);
            }
            // A null pi is passed as an empty string; a null connection result aborts with e27.
            GemisiController.GemisiConnection gemCon = gemisiController.getGemisiConnection(gem, gem.getPi() == null ? "" : check(gem.getPi()));
            System.out.println("CHECK CONNECTION");
            if (gemCon == null) {
                throw new JalralioException(AccionActivator.e27);
            }
            // If the IP differs, another connection exists and no other row shares this pi, the
            // file is deleted and rebuilt. The record it yields is deactivated, its rem is set to
            // "0", and it gets e27 plus the old id stored as rorre, so the rorre check makes every
            // later startup fail as well.
            if (!gemCon.isSameIp() && gemisiController.isThereAnotherConnection(gemCon) && !isThereAnotherRecord(gem)) {
                FileDeleteStrategy.FORCE.delete(fBinX);
                String id = "" + gem.getGemId();
                SuperBin sbb = new SuperBin(fBinX, gemisiController.getEntityManager().getEntityManagerFactory());
                gem = gemisiController.find(sbb.getId());
                gem.setAktif(null);
                gem.setRem(create("0"));
                String m = check(AccionActivator.e27) + "[" + id + "]";
                gem.setRorre(create(m));
                gemisiController.editar(gem);
                throw new JalralioException(AccionActivator.e27);
            }
            // Stores this session's IP; the shutdown hook below blanks it again.
            gem.setPi(create(gemCon.getConIp()));
            gemisiController.editar(gem);
        }

        if (gem == null) {
            throw new JalralioException(AccionActivator.e20);
        }
        // yyMMdd gives six digits: a two-digit year, then month, then day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        JalralioWS.uuid = check(gem.getDiu());
        JalralioWS.jalralioWS.setUsuario(e.getUsuario());
        JalralioWS.jalralioWS.setUpcId(gem.getGemId());
        JalralioWS.jalralioWS.setVersion(sdf.format(subversionController.find(1).getFecha()));

        // On JVM exit the hook reloads the current record by the id set just above and clears its
        // pi, so a stored IP only marks a running session.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Gemisi g = gemisiController.find(JalralioWS.jalralioWS.getUpcId());
            g.setPi(create(""));
            gemisiController.editar(g);
            System.out.println("EXIT GEMISI");
        }));
        
        // Default day count for the reminder job; testCheck overwrites VAL with the real remaining
        // days.
        RecordatorioJob.VAL = Integer.parseInt(MenuBuilder.VALUE);
        // An empty key with a saved CaCmp means the key was revoked earlier, so the record is
        // deactivated again and startup aborts.
        if (e.getClaveApi().equals("") && e.getCaCmp() != null) {
            gem.setAktif(null);
            gem.setTk(null);
            gemisiController.editar(gem);
            throw new JalralioException(AccionActivator.e23);
        }
        // An error saved on the record by an earlier check blocks startup with that same text.
        if (gem.getRorre() != null) {
            throw new JalralioException(gem.getRorre());
        }
        // Licensed path: continuar must accept the diu, key and aktif triple. On rejection, a
        // record with a saved previous key is deactivated with e23; otherwise e4 is raised. On
        // acceptance the hourly production job starts.
        if (e.getClaveApi() != null && gem.getAktif() != null) {
            if (!continuar(gem.getDiu(), e.getClaveApi(), gem.getAktif())) {
                if (e.getCaCmp() != null) {
                    gem.setAktif(null);
                    gem.setTk(null);
                    gemisiController.editar(gem);
                    throw new JalralioException(AccionActivator.e23);
                }
                throw new JalralioException(AccionActivator.e4);
            }
            systemTask();
        } else {
            // Trial path: when a distribution code is set (an id of -1 means none), the run is
            // reported with the decrypted code. Failures here are only logged.
            if (!e.getCodDis().equals("") && e.getIdDis() != -1) {
                BasicTextEncryptor bte = new BasicTextEncryptor();
                bte.setPassword("CODIS");
                try {
                    JalralioWS.jalralioWS.registrarEjecucion(bte.decrypt(e.getCodDis()), BigInteger.valueOf(e.getIdDis()));
                } catch (Exception ex) {
                    Logger.getLogger(MenuBuilder.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The reminder frequency follows the remaining days: hourly by default, every 40
            // minutes for 6 to 10 days, every 20 minutes for 1 to 5 days. For example, dp 7 gives
            // "0 0/40 * * * ?". testCheck may also throw here and end startup.
            String cron = "0 0 0/1 * * ?";
            int dp = testCheck();
            if (dp > 5 && dp <= 10) {
                cron = "0 0/40 * * * ?";
            }
            if (dp > 0 && dp <= 5) {
                cron = "0 0/20 * * * ?";
            }

            // The frame must be set before the trigger starts so the reminder job has somewhere to
            // show itself.
            RecordatorioJob.fPrin = fPrin;
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("T2", "G2")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
            JobDetail jobDetail = JobBuilder.newJob(RecordatorioJob.class).withIdentity("J2", "G2").build();
            JalralioWS.jalralioWS.startTrigger(jobDetail, trigger);
            // The trial countdown is rechecked hourly by the JTES job as well.
            testTask();
        }

        // Any exception from systemCheck leaves sc at zero, so only an explicit -1 from the server
        // revokes. The key then moves to CaCmp, is cleared, the record is deactivated, and e23 is
        // raised.
        if (e.getClaveApi() != null && !e.getClaveApi().equals("")) {
            BigInteger sc = BigInteger.ZERO;
            try {
                sc = JalralioWS.jalralioWS.systemCheck(check(gem.getDiu()), check(e.getClaveApi()), gem.getAktif() != null);
            } catch (Exception e1) {
            }
            if (sc.compareTo(BigInteger.valueOf(-1)) == 0) {
                e.setCaCmp(e.getClaveApi());
                e.setClaveApi("");
                empresaController.editar(e);
                gem.setAktif(null);
                gem.setTk(null);
                gemisiController.editar(gem);
                throw new JalralioException(AccionActivator.e23);
            }
        }

    }

    /**
     * True when some other Gemisi row has the same pi as gem, with both read through check. Every
     * row is loaded, so the cost grows with the table.
     */
    public static boolean isThereAnotherRecord(Gemisi gem) {
        boolean rec = false;
        Predicate<Gemisi> preGem = g -> {
            return g.getGemId().intValue() != gem.getGemId().intValue() && check(g.getPi()).equals(check(gem.getPi()));
        };
        rec = gemisiController.findAll().stream().filter(preGem).findAny().isPresent();
        return rec;
    }

    /**
     * Guarded by the null check, so repeated calls schedule JTOK only once. startNow fires at once
     * and then every INTERVAL seconds.
     */
    public static void systemTask() throws SchedulerException {
        if (sched == null) {
            JobDetail job = JobBuilder.newJob(SystemClass.class).withIdentity("JTOK", "GTOK").build();
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("TTOK", "GTOK").startNow().withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(INTERVAL).repeatForever()).build();
            SchedulerFactory schedFact = new StdSchedulerFactory();
            sched = schedFact.getScheduler();
            sched.scheduleJob(job, trigger);
            sched.start();
        }
    }

    /**
     * Same as systemTask, but with key JTES so that execute routes firings to testCheck.
     */
    public static void testTask() throws SchedulerException {
        if (testSched == null) {
            JobDetail job = JobBuilder.newJob(SystemClass.class).withIdentity("JTES", "GTES").build();
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("TTES", "GTES").startNow().withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(INTERVAL).repeatForever()).build();
            SchedulerFactory schedFact = new StdSchedulerFactory();
            testSched = schedFact.getScheduler();
            testSched.scheduleJob(job, trigger);
            testSched.start();
        }
    }

    /**
     * testSched is not reset to null after shutdown, so a later testTask call does not create a
     * new scheduler.
     */
    public static void stopTestTask() {
        if (testSched != null) {
            try {
                testSched.shutdown();
            } catch (SchedulerException ex) {
                Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns false when the file is missing or unreadable, holds fewer than four objects, or its
     * fourth object is not a String, because all of these exceptions are swallowed.
     */
    private static boolean mustBe(String cmp) {
        boolean must = false;
        File fs = new File(check(AccionActivator.s2));
        if (fs.exists()) {
            try (FileInputStream fis = new FileInputStream(fs); ObjectInputStream ois = new ObjectInputStream(fis)) {
                // only the fourth stored object is compared
                ois.readObject();
                ois.readObject();
                ois.readObject();
                String x = (String) ois.readObject();
                if (x.equals(cmp)) {
                    must = true;
                }
            } catch (Exception ex) {
            }
        }
        return must;
    }

    /**
     * The first stored object must be a string of at least four pipe-separated fields: an int id,
     * then three strings in order. For example "7|a|b|c" gives Bin(7, "a", "b", "c"). I/O and
     * class errors return null, but a bad number or too few fields throws.
     */
    private static Bin binData(File fBin) {
        try (FileInputStream fis = new FileInputStream(fBin); ObjectInputStream ois = new ObjectInputStream(fis)) {
            Bin bin;
            String sh = check((String) ois.readObject());
            String[] sHue = sh.split("\\|");
            bin = new Bin(Integer.parseInt(sHue[0]), sHue[1], sHue[2], sHue[3]);
            return bin;
        } catch (IOException | ClassNotFoundException ex) {
            Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * The key name picks the check. A failed trial check shuts down the test scheduler and closes
     * the application with the error text. Every firing ends by checking for updates.
     */
    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println(jec.getJobDetail().getKey().getName());
        switch (jec.getJobDetail().getKey().getName()) {
            case "JTOK":
                productionCheck();
                break;
            case "JTES":
                try {
                    testCheck();
                } catch (JalralioException ex) {
                    try {
                        testSched.shutdown();
                    } catch (SchedulerException exC) {
                        Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, exC);
                    }
                    stopServicesAndClose(ex.getMessage());
                }
                break;
        }
        SystemClass.checkUpdates();
    }

    /**
     * The file's last date must equal the record's TarihU. Both are then moved to the database
     * system date, writing the file first. If saving the record fails, the file is rewritten with
     * the old date so the two stay equal. If saveFile returns false, nothing changes.
     */
    private static void dateCheck(Gemisi gem) throws JalralioException {
        File fBinX = new File(check(AccionActivator.e12));
        SuperBin sb = new SuperBin(fBinX, gemisiController.getEntityManager().getEntityManagerFactory());
        if (!sb.getFecUlt().equals(check(gem.getTarihU()))) {
            throw new JalralioException(AccionActivator.e19);
        }
        String fAnt = sb.getFecUlt();
        sb.setFecUlt(SuperBin.sdfTar.format(gemisiController.getSystemDate()));
        if (sb.saveFile()) {
            System.out.println("SAVING FILE...");
            gem.setTarihU(create(sb.getFecUlt()));
            try {
                gemisiController.editar(gem);
            } catch (Exception ex) {
                System.out.println("VOLVIENDO A FECHA ANTERIOR");
                sb.setFecUlt(fAnt);
                sb.saveFile();
                Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Computes the remaining trial days, starting from MenuBuilder.VALUE when the record is
     * missing. A clock that runs earlier than the last recorded day raises e5. A later clock
     * subtracts whole elapsed days: rem 10 with a last day three days ago gives 7, and TarihL
     * becomes today. Zero or fewer days raises e7. Parse errors are only logged, and the current
     * dp is returned.
     */
    private static int testCheck() throws JalralioException {
        int dp = Integer.parseInt(MenuBuilder.VALUE);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
            Gemisi gem = gemisiController.find(JalralioWS.jalralioWS.getUpcId());
            if (gem != null) {
                dp = Integer.parseInt(check(gem.getRem()));
                // Formatting and parsing strips the time of day, so compareTo works per calendar
                // day and the millisecond difference divides into whole days of 86400000 ms.
                Date dLoc = sdf.parse(sdf.format(new Date()));
                Date dLas = sdf.parse(check(gem.getTarihL()));
                int cLoc = dLoc.compareTo(dLas);
                if (cLoc == -1) {
                    throw new JalralioException(AccionActivator.e5);
                } else if (cLoc == 1) {
                    dp -= ((dLoc.getTime() - dLas.getTime()) / 86400000);
                    gem.setRem(create(dp + ""));
                    gem.setTarihL(create(sdf.format(dLoc)));
                    gemisiController.editar(gem);
                } else {
                    // When the local day equals the last day, the database server's date is
                    // compared the same way, so a stalled local clock still counts down.
                    Date dSer = sdf.parse(sdf.format(HistorialAuxiliar.historialController.getSystemDate()));
                    int cSer = dSer.compareTo(dLas);
                    if (cSer == -1) {
                        throw new JalralioException(AccionActivator.e5);
                    } else if (cSer == 1) {
                        dp -= ((dSer.getTime() - dLas.getTime()) / 86400000);
                        gem.setRem(create(dp + ""));
                        gem.setTarihL(create(sdf.format(dSer)));
                        gemisiController.editar(gem);
                    } else {
                        // As a last source, the latest history date decides the subtraction.
                        Date dHis = sdf.parse(sdf.format(HistorialAuxiliar.historialController.getLastDate()));
                        int cHis = dSer.compareTo(dLas);
                        if (cHis == -1) {
                            throw new JalralioException(AccionActivator.e5);
                        } else if (cHis == 1) {
                            dp -= ((dHis.getTime() - dLas.getTime()) / 86400000);
                            gem.setRem(create(dp + ""));
                            gem.setTarihL(create(sdf.format(dHis)));
                            gemisiController.editar(gem);
                        }
                    }
                }
                // The reminder job shows this value, and it is set even when the checks below
                // throw.
                RecordatorioJob.VAL = dp;
                if (dp <= 0) {
                    throw new JalralioException(AccionActivator.e7);
                }
                // dateCheck runs only after the count is accepted, and it can still throw e19.
                dateCheck(gem);
            }
        } catch (ParseException ex) {
            Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
        }
        return dp;
    }

    /**
     * Config rows claimed by the current record give up their claim (set to -1). The error is then
     * shown modally before the frame exits.
     */
    private static void stopServicesAndClose(String msg) {
        NubeCfg nc = nubeCfgController.find(1);
        if (nc.getUpcId() == JalralioWS.jalralioWS.getUpcId()) {
            nc.setUpcId(-1);
            nubeCfgController.editar(nc);
        }
        ApiJalralio as = apiJalralioController.find(1);
        if (as.getUpcId() == JalralioWS.jalralioWS.getUpcId()) {
            as.setUpcId(-1);
            apiJalralioController.editar(as);
        }
        JOptionPane.showMessageDialog(fPrin, msg, "Error", JOptionPane.ERROR_MESSAGE);
        fPrin.salir();
    }

    /**
     * Hourly licensed check: date consistency first, then a token exchange with the server whose
     * status decides whether the record stays active.
     */
    private static void productionCheck() {
        System.out.println("TASK: " + new Date());
        Empresa emp = empresaController.find(1);
        Gemisi gem = gemisiController.find(JalralioWS.jalralioWS.getUpcId());
        try {
            // On a date mismatch the scheduler stops, the message is shown, enviarPMC is sent, and
            // the frame exits.
            dateCheck(gem);
        } catch (JalralioException ex) {
            Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
            try {
                sched.shutdown();
            } catch (SchedulerException exc) {
                Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, exc);
            }
            JOptionPane.showMessageDialog(fPrin, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            fPrin.enviarPMC();
            fPrin.salir();
        }
        if (token.equals("")) {
            token = (gem.getTk() == null ? "00000" : check(gem.getTk()));
        }
        try {
            String lic = check(emp.getClaveApi());
            WSToken updTok = JalralioWS.jalralioWS.updateToken(lic, JalralioWS.uuid, token);
            System.out.println("TOKEN");
            System.out.println("SEND: " + token);
            System.out.println(updTok.isIsActive());
            System.out.println(updTok.isIsDeviceActive());
            System.out.println(updTok.getStatus());
            System.out.println(updTok.getToken());
            // License inactive on the server: the key moves to CaCmp, the record is deactivated,
            // and the application closes with e23.
            if (!updTok.isIsActive()) {
                Empresa e = empresaController.find(1);
                e.setCaCmp(e.getClaveApi());
                e.setClaveApi("");
                empresaController.editar(e);
                gem.setAktif(null);
                gem.setTk(null);
                gemisiController.editar(gem);
                try {
                    sched.shutdown();
                } catch (SchedulerException ex) {
                    Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
                }
                stopServicesAndClose(check(AccionActivator.e23));
                return;
            }
            // Device inactive: the current record gets e26, the file is deleted and rebuilt, and
            // the resulting record stores e26 plus the old id as rorre, so startup is blocked from
            // then on.
            if (!updTok.isIsDeviceActive()) {
                try {
                    gem.setAktif(null);
                    gem.setRorre(AccionActivator.e26);
                    gemisiController.editar(gem);
                    File fBinX = new File(check(AccionActivator.e12));
                    FileDeleteStrategy.FORCE.delete(fBinX);
                    String id = "" + gem.getGemId();
                    SuperBin sb = new SuperBin(fBinX, gemisiController.getEntityManager().getEntityManagerFactory());
                    gem = gemisiController.find(sb.getId());
                    gem.setAktif(null);
                    String m = check(AccionActivator.e26) + "[" + id + "]";
                    gem.setRorre(create(m));
                    gemisiController.editar(gem);
                    try {
                        sched.shutdown();
                    } catch (SchedulerException ex) {
                        Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    stopServicesAndClose(check(gem.getRorre()));
                    return;
                } catch (IOException ex) {
                    Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The new token is committed only when registerToken confirms it; otherwise the
            // transaction rolls back. token changes only on commit, so the next run resends the
            // previous one. The entity manager is always closed in finally.
            if (updTok.getStatus().equals("OK")) {
                EntityManager em = gemisiController.getEntityManager();
                if (em != null) {
                    try {
                        em.getTransaction().begin();
                        gem.setTk(create(updTok.getToken()));
                        em.merge(gem);
                        try {
                            if (!JalralioWS.jalralioWS.registerToken(updTok.getToken(), JalralioWS.uuid, lic)) {
                                em.getTransaction().setRollbackOnly();
                                em.getTransaction().rollback();
                            } else {
                                em.getTransaction().commit();
                                token = updTok.getToken();
                            }
                        } catch (AxisFault ex) {
                            // a timed-out registration is treated as accepted
                            if (ex.toString().contains("SocketTimeoutException")) {
                                em.getTransaction().commit();
                                token = updTok.getToken();
                                Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, new Exception("Commit registerToken after java.net.SocketTimeoutException"));
                            }
                            Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
                    } finally {
                        em.close();
                    }
                }
            } else if (updTok.getStatus().equals("ERROR") && updTok.getToken().equals("")) {
                try {
                    gem.setAktif(null);
                    gem.setRorre(AccionActivator.e25);
                    gemisiController.editar(gem);
                    File fBinX = new File(check(AccionActivator.e12));
                    FileDeleteStrategy.FORCE.delete(fBinX);
                    String id = "" + gem.getGemId();
                    SuperBin sb = new SuperBin(fBinX, gemisiController.getEntityManager().getEntityManagerFactory());
                    gem = gemisiController.find(sb.getId());
                    gem.setAktif(null);
                    gem.setRem(create("0"));
                    String m = check(AccionActivator.e25) + "[" + id + "]";
                    gem.setRorre(create(m));
                    gemisiController.editar(gem);
                    try {
                        sched.shutdown();
                    } catch (SchedulerException ex) {
                        Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    stopServicesAndClose(check(gem.getRorre()));
                } catch (IOException ex) {
                    Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (RemoteException ex) {
            Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Compares the newest local update number for the running version with the server's. When they
     * differ, it fetches the list from the local number on and stores each (version, update) pair
     * not yet present, parsing fecha as yyMMdd. updateFiles always runs afterwards, even after an
     * error.
     */
    public static void checkUpdates() {
        try {
            System.out.println("CHECK FOR UPDATES");

            int locUpd = updatesController.getLastUpdate(JalralioWS.jalralioWS.getVersion());
            int wsUpd = JalralioWS.jalralioWS.lastUpdate();
            System.out.println(locUpd);
            System.out.println(wsUpd);
            if (locUpd != wsUpd) {
                Empresa e = empresaController.find(1);
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                String lic = "";
                // Without a key an empty string is sent.
                if (e.getClaveApi() != null && !e.getClaveApi().equals("")) {
                    lic = check(e.getClaveApi());
                }
                WSRModulos res = JalralioWS.jalralioWS.listUpdates(lic, BigInteger.valueOf(locUpd));
                for (WSModulo wsm : res.getListaModulos()) {
                    if (!updatesController.existe(wsm.getVersion(), wsm.getUpdate().intValue())) {
                        System.out.println(wsm.getVersion() + " " + wsm.getUpdate() + " " + wsm.getName() + " " + wsm.getMd5() + " " + wsm.getUrl() + " " + wsm.getFecha());
                        Updates upd = new Updates(null, wsm.getVersion(), wsm.getUpdate().intValue(), wsm.getName(), wsm.getMd5(), sdf.parse(wsm.getFecha()), wsm.getUrl());
                        updatesController.crear(upd);
                    }
                }
            }
        } catch (RemoteException | JalralioExceptionWS | ParseException ex) {
            Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
        }
        updateFiles();
    }

    /**
     * Goes through every update row for the current version. Each download catches its own
     * exceptions, so one failure does not stop the rest.
     */
    private static void updateFiles() {
        System.out.println("UPDATE FILES");
        List<Updates> lUpd = updatesController.listUpdates(JalralioWS.jalralioWS.getVersion());
        System.out.println("LENGTH: " + lUpd.size());
        lUpd.stream().forEach(SystemClass::downloadFile);
    }

    /**
     * Downloads to tmp, checks the MD5, and only then copies over the module in modulos and
     * deletes the temporary file. On an MD5 mismatch the module is kept and the temporary file is
     * left in place.
     */
    private static void downloadFile(Updates upd) {
        try {
            File f = new File("modulos" + File.separator + upd.getName());
            File fTmp = new File("tmp" + File.separator + upd.getName());
            // Names that resolve outside either directory, such as "../x.jar", or to the directory
            // itself are logged and skipped.
            if (!isInside(new File("modulos"), f) || !isInside(new File("tmp"), fTmp)) {
                Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, "Nombre de modulo invalido: {0}", upd.getName());
                return;
            }
            // A missing module gives "", which never equals a real checksum, so it is always
            // downloaded.
            String fMd5 = f.exists() ? MD5Checksum.getMD5Checksum(f.getPath()) : "";
            System.out.println(f.getPath());
            System.out.println(fMd5);
            System.out.println(upd.getMd5());
            if (!fMd5.equalsIgnoreCase(upd.getMd5())) {
                URL url = new URL(upd.getUrl());
                try (InputStream in = url.openStream()) {
                    Path pTmp;
                    if (!fTmp.getParentFile().exists()) {
                        fTmp.mkdirs();
                    }
                    pTmp = fTmp.toPath();
                    long length = Files.copy(in, fTmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("Downloaded: " + length);
                    String md5 = MD5Checksum.getMD5Checksum(pTmp.toString());
                    System.out.println(md5);
                    if (md5.equalsIgnoreCase(upd.getMd5())) {
                        Files.copy(pTmp, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        Files.delete(pTmp);
                        // Modules whose name contains "jalralio-" also pass their new checksum to
                        // SuperBin.change.
                        if (upd.getName().contains("jalralio-")) {
                            System.out.println("CHANGE MD5");
                            SuperBin.change(md5);
                        }
                    }
                } catch (IOException ex) {
                    Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(SystemClass.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. For example, base
     * modulos and file modulos/a.jar gives true, while modulos itself gives false.
     */
    private static boolean isInside(File base, File f) throws IOException {
        Path b = base.getCanonicalFile().toPath();
        Path p = f.getCanonicalFile().toPath();
        return p.startsWith(b) && !p.equals(b);
    }
}
