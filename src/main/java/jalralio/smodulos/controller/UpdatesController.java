/*
 * Reads the stored updates of a program version and checks whether each update's file is present
 * locally. listUpdatesWrapper wraps the query results. checkIfDownloaded is then called per
 * wrapper and compares the local file with the stored checksum.
 */
package jalralio.smodulos.controller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jalralio.smodulos.UpdatesWrapper;
import jalralio.smodulos.jpa.Updates;
import jalralio.sutil.MD5Checksum;

/**
 * The published updates of each program version.
 */
public class UpdatesController extends JpaController<Updates> {

    public UpdatesController() {
        super(Updates.class);
    }

    /**
     * The version's updates, by update number.
     */
    public List<Updates> listUpdates(String version) {
        // updId as the second sort key gives a fixed order when two updates share a number.
        return consultar(em -> new ArrayList<>(em.createQuery("SELECT u FROM Updates u WHERE u.version = :version ORDER BY u.updateNumber, u.updId", Updates.class)
                .setParameter("version", version)
                .getResultList()));
    }

    /**
     * The version's updates, by update number, each in a wrapper with no flag set.
     */
    public List<UpdatesWrapper> listUpdatesWrapper(String version) {
        return listUpdates(version).stream().map(UpdatesWrapper::new).collect(Collectors.toList());
    }

    /**
     * Sets the downloaded flag: the file modulos/&lt;name&gt; exists and has the stored MD5.
     */
    public static void checkIfDownloaded(UpdatesWrapper uw) {
        // The path is relative to the process's working directory.
        File f = new File("modulos", uw.getUpdates().getName());
        boolean descargado;
        try {
            // isFile is checked first, so no checksum is computed for a missing file. The
            // comparison ignores case, so upper- and lower-case hex digits both match. Any failure
            // while reading or hashing counts as not downloaded.
            descargado = f.isFile() && MD5Checksum.getMD5Checksum(f.getPath()).equalsIgnoreCase(uw.getUpdates().getMd5());
        } catch (Exception ex) {
            descargado = false;
        }
        uw.setDownloaded(descargado);
    }

    /**
     * The highest stored update number of the version, 0 when it has none.
     */
    public int getLastUpdate(String version) {
        Integer max = consultar(em -> em.createQuery("SELECT MAX(u.updateNumber) FROM Updates u WHERE u.version = :version", Integer.class)
                .setParameter("version", version)
                .getSingleResult());
        // MAX over no rows is null, which is mapped to 0. For example, a version with updates 1, 2
        // and 5 gives 5.
        return max == null ? 0 : max;
    }

    /**
     * Whether that update of the version is stored.
     */
    public boolean existe(String version, int update) {
        return consultar(em -> em.createQuery("SELECT COUNT(u) FROM Updates u WHERE u.version = :version AND u.updateNumber = :update", Long.class)
                .setParameter("version", version)
                .setParameter("update", update)
                .getSingleResult() > 0);
    }
}
