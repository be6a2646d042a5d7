package jalralio.sutil.com;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * A button with a red badge in its top right corner that counts pending notifications; no badge
 * when there are none.
 */
public class JNotificationButton extends JButton {

    private int notificaciones;

    public void setNotificaciones(int notificaciones) {
        this.notificaciones = Math.max(0, notificaciones);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (notificaciones == 0) {
            return;
        }
        String texto = notificaciones > 9 ? "9+" : String.valueOf(notificaciones);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setFont(getFont().deriveFont(Font.BOLD, 10f));
        FontMetrics fm = g2.getFontMetrics();
        int d = Math.max(16, fm.stringWidth(texto) + 6);
        int x = getWidth() - d - 2;
        int y = 2;
        g2.setColor(new Color(210, 30, 30));
        g2.fillOval(x, y, d, 16);
        g2.setColor(Color.WHITE);
        g2.drawString(texto, x + (d - fm.stringWidth(texto)) / 2, y + (16 - fm.getHeight()) / 2 + fm.getAscent());
        g2.dispose();
    }
}
