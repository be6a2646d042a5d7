/*
 * Static helper that reports the total space of the file store holding the working directory's
 * root.
 */
package jalralio.sutil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Identifies the hard disk the program runs from.
 */
public class HDD {

    /**
     * The total space, in bytes, of the file store holding the root of the working directory.
     */
    public static long getHDS() throws IOException {
        // The root of the absolute working path, such as "/" or a drive root like "C:\".
        Path raiz = Paths.get("").toAbsolutePath().getRoot();
        return Files.getFileStore(raiz).getTotalSpace();
    }
}
