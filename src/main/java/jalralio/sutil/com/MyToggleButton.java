package jalralio.sutil.com;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A flat toggle button for the menu bar: a translucent white highlight marks it when selected,
 * and a fainter one while the mouse is over it.
 */
public class MyToggleButton extends JToggleButton {

    public MyToggleButton(String text, Icon icon) {
        super(text, icon);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setRolloverEnabled(true);
    }

    @Override
    protected void paintComponent(Graphics g) {
        boolean sel = isSelected();
        if (sel || getModel().isRollover()) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, sel ? 0.3f : 0.15f));
            g2.setColor(Color.WHITE);
            g2.fillRoundRect(2, 2, getWidth() - 4, getHeight() - 4, 10, 10);
            g2.dispose();
        }
        super.paintComponent(g);
    }
}
