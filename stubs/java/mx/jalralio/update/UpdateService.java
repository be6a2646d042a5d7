/*
 * Stand-in for the vendor's update web service, which the product reaches through Axis-generated
 * client classes of mx.jalralio.update (neither the service nor those classes are available). It
 * runs in process:
 * - the licence calls always refuse: updateUUID and registrarEjecucion throw a RemoteException,
 *   systemCheck answers -1 (revoked), updateToken an inactive token and registerToken false;
 * - lastUpdate and listUpdates read the folder named by the system property jalralio.ws.updates
 *   (default ws/updates under the working directory), laid out <version>/<update number>/<file>.
 */
package mx.jalralio.update;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jalralio.sutil.MD5Checksum;

public class UpdateService {

    public static final String UPDATES = "jalralio.ws.updates";
    public static final String UPDATES_DEFAULT = "ws/updates";
    private static final String RECHAZO = "Licencia no válida";

    public WSRespuesta updateUUID(String licencia, String diuAnterior, String diuNuevo) throws RemoteException {
        throw new RemoteException(RECHAZO);
    }

    public void registrarEjecucion(String codDis, BigInteger idDis) throws RemoteException {
        throw new RemoteException(RECHAZO);
    }

    public BigInteger systemCheck(String diu, String licencia, boolean activo) throws RemoteException {
        return BigInteger.valueOf(-1);
    }

    public WSToken updateToken(String licencia, String uuid, String token) throws RemoteException {
        return new WSToken(false, false, "ERROR", "");
    }

    public boolean registerToken(String token, String uuid, String licencia) throws RemoteException {
        return false;
    }

    /**
     * The highest update number of the version that holds a file, 0 when there is none.
     */
    public int lastUpdate(String version) throws RemoteException {
        return modulos(version, null).stream().mapToInt(m -> m.getUpdate().intValue()).max().orElse(0);
    }

    /**
     * The files of the version's updates numbered above desdeUpdate, by update number and name.
     */
    public WSRModulos listUpdates(String licencia, String version, BigInteger desdeUpdate) throws RemoteException {
        return new WSRModulos(modulos(version, desdeUpdate).toArray(new WSModulo[0]));
    }

    private static List<WSModulo> modulos(String version, BigInteger desde) throws RemoteException {
        List<WSModulo> lista = new ArrayList<>();
        Path base = Paths.get(System.getProperty(UPDATES, UPDATES_DEFAULT)).toAbsolutePath().normalize();
        Path dir = version == null ? base : base.resolve(version).normalize();
        // only a plain folder name directly under the base is a version
        if (!base.equals(dir.getParent()) || !Files.isDirectory(dir)) {
            return lista;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        try (Stream<Path> updates = Files.list(dir)) {
            for (Path pUpd : updates.filter(Files::isDirectory).collect(Collectors.toList())) {
                String nombre = pUpd.getFileName().toString();
                if (!nombre.matches("\\d+")) {
                    continue;
                }
                BigInteger numero = new BigInteger(nombre);
                if (desde != null && numero.compareTo(desde) <= 0) {
                    continue;
                }
                try (Stream<Path> archivos = Files.list(pUpd)) {
                    for (Path f : archivos.filter(Files::isRegularFile).collect(Collectors.toList())) {
                        if (f.getFileName().toString().startsWith(".")) {
                            continue;
                        }
                        lista.add(new WSModulo(version, numero, f.getFileName().toString(), MD5Checksum.getMD5Checksum(f.toString()),
                                f.toUri().toString(), sdf.format(new Date(Files.getLastModifiedTime(f).toMillis()))));
                    }
                }
            }
        } catch (IOException | NoSuchAlgorithmException ex) {
            throw new RemoteException("No se pudieron leer las actualizaciones de " + dir, ex);
        }
        lista.sort(Comparator.comparing(WSModulo::getUpdate).thenComparing(WSModulo::getName));
        return lista;
    }
}
