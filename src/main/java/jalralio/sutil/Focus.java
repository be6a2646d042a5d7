/*
 * Focus listener helpers that are called in pairs. On focus gain, the component's current
 * background is saved as a client property and replaced with white; on focus loss, the saved
 * colour is restored and the property cleared.
 */
package jalralio.sutil;

import java.awt.Color;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;

/**
 * Visual cue for the field that has the focus: its background turns white while focused and
 * gets its own colour back when the focus leaves.
 */
public class Focus {

    private static final Color FONDO_FOCO = Color.WHITE;
    private static final String FONDO_ANTERIOR = "Focus.fondoAnterior";

    public static void gainFocus(FocusEvent evt) {
        if (evt.getComponent() instanceof JComponent) {
            JComponent c = (JComponent) evt.getComponent();
            // The colour is saved only if none is stored yet. A second gain before a loss
            // therefore keeps the original colour instead of saving white.
            if (c.getClientProperty(FONDO_ANTERIOR) == null) {
                c.putClientProperty(FONDO_ANTERIOR, c.getBackground());
            }
            c.setBackground(FONDO_FOCO);
        }
    }

    public static void looseFocus(FocusEvent evt) {
        if (evt.getComponent() instanceof JComponent) {
            JComponent c = (JComponent) evt.getComponent();
            Object fondo = c.getClientProperty(FONDO_ANTERIOR);
            // Does nothing when no colour was saved, for example on a loss with no gain before it.
            if (fondo instanceof Color) {
                c.setBackground((Color) fondo);
                c.putClientProperty(FONDO_ANTERIOR, null);
            }
        }
    }
}
