/*
 * Static dialog helper that binds Escape on the root pane to close the dialog. The dispose flag
 * chooses whether the dialog is disposed or only hidden, in which case it can be shown again.
 */
package jalralio.sutil;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Helpers for dialogs.
 */
public class Dialogo {

    /**
     * Escape closes the dialog from anywhere inside it: it hides it, or disposes of it when
     * {@code dispose} is true.
     */
    public static void addEscapeListener(final JDialog dialog, final boolean dispose) {
        // WHEN_IN_FOCUSED_WINDOW fires the action whichever component inside the dialog has the
        // focus.
        dialog.getRootPane().registerKeyboardAction(e -> {
            if (dispose) {
                dialog.dispose();
            } else {
                dialog.setVisible(false);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
