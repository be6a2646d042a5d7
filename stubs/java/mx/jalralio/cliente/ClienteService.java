/*
 * Stand-in for the vendor's client web service, which the product reaches through Axis-generated
 * client classes of mx.jalralio.cliente (neither the service nor those classes are available). It
 * runs in process:
 * - support and stamps need a licence and refuse it like every licence call: solicitarSoporte,
 *   actualizarTimbres and actualizarCreditos throw a RemoteException;
 * - enviarPMC stores the zip it receives in the folder named by the system property jalralio.ws.pmc
 *   (default ws/pmc under the working directory), with a text file of the same base name beside it
 *   that holds the sender's name, fiscal name and distributor code as received, one a line, and
 *   answers true.
 */
package mx.jalralio.cliente;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ClienteService {

    public static final String PMC = "jalralio.ws.pmc";
    public static final String PMC_DEFAULT = "ws/pmc";
    private static final String RECHAZO = "Licencia no válida";

    public WSRespuesta solicitarSoporte(String diu, String licencia, String nombreEmpresa, String nombreUsuario, String telefono, String comentario) throws RemoteException {
        throw new RemoteException(RECHAZO);
    }

    public int actualizarTimbres(String usuario, String password, String licencia) throws RemoteException {
        throw new RemoteException(RECHAZO);
    }

    public int actualizarCreditos(String licencia) throws RemoteException {
        throw new RemoteException(RECHAZO);
    }

    /**
     * Stores the zip as PMC-yyMMddHHmmss-<unique>.zip and the sender as PMC-yyMMddHHmmss-<unique>.txt;
     * false when nothing was sent.
     */
    public boolean enviarPMC(String nombre, String nombreFiscal, String codDis, byte[] archivo) throws RemoteException {
        if (archivo == null || archivo.length == 0) {
            return false;
        }
        try {
            Path dir = Files.createDirectories(Paths.get(System.getProperty(PMC, PMC_DEFAULT)));
            Path f = Files.createTempFile(dir, "PMC-" + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + "-", ".zip");
            Files.write(f, archivo);
            String base = f.getFileName().toString();
            Files.write(dir.resolve(base.substring(0, base.length() - 4) + ".txt"),
                    Arrays.asList(nombre, nombreFiscal, codDis), StandardCharsets.UTF_8);
            return true;
        } catch (IOException ex) {
            throw new RemoteException("No se pudo guardar el PMC", ex);
        }
    }
}
