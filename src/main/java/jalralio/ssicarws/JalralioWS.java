/*
 * Wraps the generated update and client service stubs behind one shared instance, and holds this
 * installation's session state in volatile fields. Several calls check their inputs locally first:
 * a missing licence or an unknown version raises JalralioExceptionWS before any remote call.
 * Answers from the service update state as they arrive: actualizarTimbres sets the stamp count and
 * notifies bound listeners, systemCheck and updateToken adjust active. startTrigger puts periodic
 * work on Quartz's default scheduler, whose threads share this state.
 */
package jalralio.ssicarws;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

import mx.jalralio.cliente.ClienteService;
import mx.jalralio.update.UpdateService;
import mx.jalralio.update.WSRModulos;
import mx.jalralio.update.WSRespuesta;
import mx.jalralio.update.WSToken;

/**
 * Client of the vendor's web services (update and client services) and the bean that keeps what
 * this installation knows of them: its user, its device record (upcId), its version, whether the
 * service holds it active, whether the start failed, and the stamps left ({@code timbres}, bound).
 */
public class JalralioWS {

    /**
     * The instance the program shares; other classes such as StampWS reach the state through it.
     */
    public static JalralioWS jalralioWS = new JalralioWS();
    public static String uuid;
    /**
     * Message of the exception raised when a call needs a licence and none is given.
     */
    private static final String NO_DISPONIBLE = "SERVICIO NO DISPONIBLE";

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final UpdateService updateService = new UpdateService();
    private final ClienteService clienteService = new ClienteService();
    /**
     * Volatile so that values written on one thread, such as the event thread or a Quartz worker,
     * are seen by the others without locking.
     */
    private volatile String usuario;
    private volatile Integer upcId;
    private volatile String version;
    private volatile boolean active;
    private volatile boolean exceptionInit;
    /**
     * Starts at 0 so that getTimbres never returns null before the first answer.
     */
    private volatile Integer timbres = 0;

    /**
     * HMAC-SHA512 of data under key (both UTF-8), as lower-case hex.
     */
    public static String hmacSha512(String key, String data) {
        try {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA512");
            // HMAC pads the key with zeros, so one zero byte stands for the empty key SecretKeySpec refuses
            mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA512"));
            // A SHA-512 MAC is 64 bytes, so the result is always 128 hex characters.
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // Two digits per byte, unsigned: the byte -1 becomes "ff" and 10 becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Schedules the job with its trigger on Quartz's default scheduler, replacing a job of the same
     * key, and starts the scheduler if it is not running.
     */
    public void startTrigger(JobDetail jobDetail, Trigger trigger) throws SchedulerException {
        Scheduler sched = StdSchedulerFactory.getDefaultScheduler();
        // replace=true means a job already scheduled under this job key is overwritten instead of
        // failing.
        sched.scheduleJob(jobDetail, Collections.singleton(trigger), true);
        // A newly created scheduler starts in standby and runs no triggers until start() is
        // called.
        if (sched.isInStandbyMode()) {
            sched.start();
        }
    }

    public void actualizarTimbres(String usuario, String password, String licencia) throws RemoteException, JalralioExceptionWS {
        // The service's count becomes the bound timbres property, so listeners see the new value.
        setTimbres(clienteService.actualizarTimbres(usuario, password, requerida(licencia)));
    }

    public void actualizarCreditos(String licencia) throws RemoteException, JalralioExceptionWS {
        clienteService.actualizarCreditos(requerida(licencia));
    }

    public boolean enviarPMC(String nombre, String nombreFiscal, String codDis, byte[] zip) throws RemoteException {
        return clienteService.enviarPMC(nombre, nombreFiscal, codDis, zip);
    }

    public mx.jalralio.cliente.WSRespuesta solicitarSoporte(String diu, String licencia, String nombreEmpresa, String nombreUsuario, String telefono, String comentario) throws RemoteException, JalralioExceptionWS {
        return clienteService.solicitarSoporte(diu, requerida(licencia), nombreEmpresa, nombreUsuario, telefono, comentario);
    }

    public WSRespuesta updateUUID(String licencia, String diuAnterior, String diuNuevo) throws RemoteException, JalralioExceptionWS {
        return updateService.updateUUID(requerida(licencia), diuAnterior, diuNuevo);
    }

    public void registrarEjecucion(String codDis, BigInteger idDis) throws RemoteException {
        updateService.registrarEjecucion(codDis, idDis);
    }

    /**
     * The service's state of the licence on this device; -1 means revoked, which also clears active.
     */
    public BigInteger systemCheck(String diu, String licencia, boolean activo) throws RemoteException {
        // Any negative answer clears active. Non-negative answers leave it as it was, so this call
        // never sets it true.
        BigInteger sc = updateService.systemCheck(diu, licencia, activo);
        if (sc.signum() < 0) {
            active = false;
        }
        return sc;
    }

    /**
     * Sends the device's current token and answers the service's; active follows the answer.
     */
    public WSToken updateToken(String licencia, String uuid, String token) throws RemoteException {
        WSToken tok = updateService.updateToken(licencia, uuid, token);
        // Active only when both the licence and this device are active. For example, an active
        // licence on an inactive device gives false.
        active = tok.isIsActive() && tok.isIsDeviceActive();
        return tok;
    }

    public boolean registerToken(String token, String uuid, String licencia) throws RemoteException {
        return updateService.registerToken(token, uuid, licencia);
    }

    /**
     * The last update the service holds for this client's version.
     */
    public int lastUpdate() throws RemoteException, JalralioExceptionWS {
        // Throws VERSION DESCONOCIDA before calling the service if setVersion has not given a
        // version.
        return updateService.lastUpdate(versionActual());
    }

    /**
     * The service's files for this client's version whose update number is above desdeUpdate.
     */
    public WSRModulos listUpdates(String licencia, BigInteger desdeUpdate) throws RemoteException, JalralioExceptionWS {
        return updateService.listUpdates(licencia, versionActual(), desdeUpdate);
    }

    private static String requerida(String licencia) throws JalralioExceptionWS {
        // Both null and empty count as missing, and the call ends here without reaching the
        // service.
        if (licencia == null || licencia.isEmpty()) {
            throw new JalralioExceptionWS(NO_DISPONIBLE);
        }
        return licencia;
    }

    private String versionActual() throws JalralioExceptionWS {
        // Reads the volatile field once, so the check and the returned value see the same version.
        String v = version;
        if (v == null || v.isEmpty()) {
            throw new JalralioExceptionWS("VERSION DESCONOCIDA");
        }
        return v;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public Integer getTimbres() {
        return timbres;
    }

    public void setTimbres(Integer timbres) {
        Integer old = this.timbres;
        this.timbres = timbres;
        // PropertyChangeSupport sends no event when the old and new values are equal and non-null,
        // so setting 0 over 0 notifies nobody.
        propertyChangeSupport.firePropertyChange("timbres", old, timbres);
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public Integer getUpcId() {
        return upcId;
    }

    public void setUpcId(Integer upcId) {
        this.upcId = upcId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isExceptionInit() {
        return exceptionInit;
    }

    public void setExceptionInit(boolean exceptionInit) {
        this.exceptionInit = exceptionInit;
    }
}
