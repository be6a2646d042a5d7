/*
 * Label showing used and total JVM heap in megabytes. A Swing timer refreshes it every two
 * seconds, only while the label is displayable. A click asks for garbage collection and refreshes
 * at once.
 */
package jalralio.sutil.com;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Shows the memory the JVM uses out of what it has taken, refreshed every two seconds while the
 * label is on screen. A click runs the garbage collector.
 */
public class GCLabel extends JLabel {

    /**
     * A Swing timer fires on the event thread, so actualizar may set the text directly.
     */
    private final Timer timer = new Timer(2000, e -> actualizar());

    public GCLabel() {
        setToolTipText("Click para liberar memoria");
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                System.gc();
                actualizar();
            }
        });
        // Shows a value immediately, before the first timer tick.
        actualizar();
    }

    private void actualizar() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory();
        long usada = total - rt.freeMemory();
        // Shifting right by 20 divides by 1,048,576: 268,435,456 bytes gives 256 MB.
        setText(String.format("Memoria: %d / %d MB", usada >> 20, total >> 20));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Runs only while the label is in a displayable hierarchy; removeNotify stops it again.
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
