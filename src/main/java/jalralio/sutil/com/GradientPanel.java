package jalralio.sutil.com;

import java.awt.BorderLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A panel painted with a gradient from its background colour to its foreground colour: top to
 * bottom when the direction is 1, left to right otherwise. Its default layout is BorderLayout.
 */
public class GradientPanel extends JPanel {

    private int direction;

    public GradientPanel() {
        super(new BorderLayout());
    }

    public void setDirection(int direction) {
        this.direction = direction;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!isOpaque()) {
            super.paintComponent(g);
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        int w = getWidth();
        int h = getHeight();
        g2.setPaint(direction == 1
                ? new GradientPaint(0, 0, getBackground(), 0, h, getForeground())
                : new GradientPaint(0, 0, getBackground(), w, 0, getForeground()));
        g2.fillRect(0, 0, w, h);
        g2.dispose();
    }
}
