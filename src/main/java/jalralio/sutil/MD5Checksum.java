/*
 * Streams a file through MessageDigest in 8 KB blocks and returns the digest as lower-case hex.
 * The file is never loaded whole into memory.
 */
package jalralio.sutil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's contents, as lower-case hex.
 */
public class MD5Checksum {

    public static String getMD5Checksum(String filePath) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(Paths.get(filePath))) {
            byte[] buffer = new byte[8192];
            int leido;
            // read returns -1 at end of file and blocks until at least one byte is available, so
            // the loop ends only at the end of the file.
            while ((leido = in.read(buffer)) > 0) {
                md.update(buffer, 0, leido);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest()) {
            // A 16-byte digest gives 32 characters, two per byte, each byte read as unsigned.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
