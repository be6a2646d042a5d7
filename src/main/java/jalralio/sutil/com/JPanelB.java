package jalralio.sutil.com;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A panel that shows an image scaled to fit its area, keeping the aspect ratio, centered.
 */
public class JPanelB extends JPanel {

    private Image imagen;

    public void setImagen(Image imagen) {
        this.imagen = imagen;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (imagen == null) {
            return;
        }
        int iw = imagen.getWidth(this);
        int ih = imagen.getHeight(this);
        Insets in = getInsets();
        int aw = getWidth() - in.left - in.right;
        int ah = getHeight() - in.top - in.bottom;
        if (iw <= 0 || ih <= 0 || aw <= 0 || ah <= 0) {
            return;
        }
        double escala = Math.min((double) aw / iw, (double) ah / ih);
        int w = (int) Math.round(iw * escala);
        int h = (int) Math.round(ih * escala);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(imagen, in.left + (aw - w) / 2, in.top + (ah - h) / 2, w, h, this);
        g2.dispose();
    }
}
