/*
 * Decodes image bytes through ImageIO and hands the result to a JPanelB. Null bytes, unreadable
 * data and read errors all give it a null image.
 */
package jalralio.sutil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import jalralio.sutil.com.JPanelB;

/**
 * Image helpers.
 */
public class Imagen {

    /**
     * Decodes the image bytes (any format ImageIO reads) and shows the image in the panel, which
     * scales it to fit. Bytes that are not an image leave the panel empty.
     */
    public static void loadByteImageToPanel(byte[] image, JPanelB panel) {
        BufferedImage img = null;
        if (image != null) {
            try {
                // ImageIO.read returns null when no reader knows the format, so such bytes also
                // reach the panel as null.
                img = ImageIO.read(new ByteArrayInputStream(image));
            } catch (IOException ex) {
                // A read error is only logged; the panel still gets null below.
                Logger.getLogger(Imagen.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        panel.setImagen(img);
    }
}
