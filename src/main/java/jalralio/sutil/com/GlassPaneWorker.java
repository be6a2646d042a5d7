package jalralio.sutil.com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * A background task that covers its window while it runs: {@link #execute(Color,
 * RootPaneContainer, String, Icon)} puts a {@link WaitingGlassPane} with the message over the
 * window, which takes the mouse and keyboard, and the window gets its previous glass pane back
 * when the task ends. Exceptions thrown by {@code doInBackground} are logged.
 */
public abstract class GlassPaneWorker extends SwingWorker<Object, Void> {

    private RootPaneContainer owner;
    private WaitingGlassPane glassPane;
    private Component focoAnterior;

    /**
     * Covers the owner with a glass pane painted in the (translucent) background colour, showing
     * the message and, when not null, the icon; then starts the task. Called off the event thread,
     * it does this on the event thread.
     */
    public void execute(Color background, RootPaneContainer owner, String message, Icon icon) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> execute(background, owner, message, icon));
            return;
        }
        this.owner = owner;
        Component actual = owner.getGlassPane();
        glassPane = crearGlassPane(background, message, icon);
        if (actual instanceof WaitingGlassPane) {
            // Another task still covers the window: keep the pane that was there before it.
            glassPane.anterior = ((WaitingGlassPane) actual).anterior;
            glassPane.anteriorVisible = ((WaitingGlassPane) actual).anteriorVisible;
        } else {
            glassPane.anterior = actual;
            glassPane.anteriorVisible = actual != null && actual.isVisible();
        }
        focoAnterior = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        owner.setGlassPane(glassPane);
        glassPane.setVisible(true);
        glassPane.requestFocusInWindow();
        execute();
    }

    /**
     * The pane shown while the task runs.
     */
    protected WaitingGlassPane crearGlassPane(Color background, String message, Icon icon) {
        return new WaitingGlassPane(background, message, icon);
    }

    @Override
    protected void done() {
        try {
            get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (CancellationException ex) {
            Logger.getLogger(GlassPaneWorker.class.getName()).log(Level.INFO, "Tarea cancelada");
        } catch (ExecutionException ex) {
            Logger.getLogger(GlassPaneWorker.class.getName()).log(Level.SEVERE, null, ex.getCause());
        } finally {
            restaurar();
        }
    }

    private void restaurar() {
        if (owner == null || owner.getGlassPane() != glassPane) {
            return;
        }
        boolean teniaFoco = glassPane.isFocusOwner();
        if (glassPane.anterior != null) {
            owner.setGlassPane(glassPane.anterior);
            glassPane.anterior.setVisible(glassPane.anteriorVisible);
        } else {
            glassPane.setVisible(false);
        }
        // Only when nothing took the focus from the pane while the task ran.
        if (teniaFoco && focoAnterior != null && focoAnterior.isShowing()) {
            focoAnterior.requestFocusInWindow();
        }
    }

    /**
     * The glass pane shown while a task runs: the background colour over the whole window, the
     * message and the optional icon in the middle, a wait cursor. It takes every mouse event and,
     * holding the focus, every key.
     */
    public static class WaitingGlassPane extends JComponent {

        private final Color fondo;
        private final String mensaje;
        private final Icon icono;
        Component anterior;
        boolean anteriorVisible;

        public WaitingGlassPane(Color fondo, String mensaje, Icon icono) {
            this.fondo = fondo;
            this.mensaje = mensaje == null ? "" : mensaje;
            this.icono = icono;
            setOpaque(false);
            setFont(new Font("Lucida Sans", Font.BOLD, 14));
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            MouseAdapter nada = new MouseAdapter() {
            };
            addMouseListener(nada);
            addMouseMotionListener(nada);
            addMouseWheelListener(nada);
            setFocusable(true);
            setFocusTraversalKeysEnabled(false);
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    e.consume();
                }

                @Override
                public void keyReleased(KeyEvent e) {
                    e.consume();
                }

                @Override
                public void keyTyped(KeyEvent e) {
                    e.consume();
                }
            });
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            if (fondo != null) {
                g2.setColor(fondo);
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            g2.setFont(getFont());
            FontMetrics fm = g2.getFontMetrics();
            int anchoIcono = icono == null ? 0 : icono.getIconWidth() + 10;
            int ancho = anchoIcono + fm.stringWidth(mensaje);
            int x = (getWidth() - ancho) / 2;
            int yCentro = getHeight() / 2;
            if (icono != null) {
                icono.paintIcon(this, g2, x, yCentro - icono.getIconHeight() / 2);
            }
            g2.setColor(new Color(60, 60, 60));
            g2.drawString(mensaje, x + anchoIcono, yCentro - fm.getHeight() / 2 + fm.getAscent());
            g2.dispose();
        }
    }
}
