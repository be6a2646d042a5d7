/*
 * Undecorated, centred frame holding one label that shows progress text. Callers set that text
 * through setName from any thread.
 */
package jalralio.start;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The splash shown while the program starts. Its name is the text it shows: MenuBuilder reports the
 * loading progress through setName.
 */
public class FSplash extends JFrame {

    private final JLabel lTexto = new JLabel("JALRALIO", SwingConstants.CENTER);

    public FSplash() {
        // Undecorated must be set before the frame is first displayed; here it comes before pack.
        setUndecorated(true);
        lTexto.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        lTexto.setForeground(new Color(42, 110, 185));
        lTexto.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        // The label's preferred size decides the frame size once pack runs.
        lTexto.setPreferredSize(new Dimension(420, 90));
        getContentPane().add(lTexto, BorderLayout.CENTER);
        pack();
        // A null reference component centres the frame on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Shown at once when called on the event thread, which the loading keeps busy until the login
     * window appears; from another thread, on the event thread later.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        if (SwingUtilities.isEventDispatchThread()) {
            lTexto.setText(name);
            // An ordinary repaint would wait for the busy event thread, so the label is painted at
            // once instead.
            lTexto.paintImmediately(0, 0, lTexto.getWidth(), lTexto.getHeight());
        } else {
            SwingUtilities.invokeLater(() -> lTexto.setText(name));
        }
    }
}
