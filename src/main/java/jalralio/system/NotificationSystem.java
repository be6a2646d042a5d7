/*
 * Shows notification rows in a single shared panel over the window's layered pane. Every show
 * overload sends its message, icon and a click action to agregar. agregar moves to the event
 * thread, makes the given component the anchor, and puts a new row on top. Each change ends in
 * colocar, which recomputes the badge and the panel's place. The anchor, the panel and the values
 * set by init are static state shared by all calls. init only supplies the fallback window and the
 * element opener, and clicks read those values when they happen.
 */
package jalralio.system;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import jalralio.selemento.LazyElement;
import jalralio.selemento.SelectElement;
import jalralio.sutil.com.JNotificationButton;
import jalralio.sutil.search.SearchText;

/**
 * Notifications of the main window. Each one is a row (icon and message) of a small panel shown
 * just under the component given to {@code show}, over the window; when that component is a
 * {@link JNotificationButton} its badge counts the pending rows. Clicking a row removes it and
 * acts on it: a web address opens in the browser, a module element is opened, and a plain
 * message is shown whole in a dialog. The notifications live only in memory. May be called from
 * any thread.
 */
public final class NotificationSystem {

    /**
     * Loaded once, when the class is initialised, from the classpath folder that icono uses.
     */
    public static final ImageIcon URGENTE_ICO = icono("urgente16.png");
    public static final ImageIcon ALERTA_ICO = icono("alerta16.png");
    public static final ImageIcon INFO_ICO = icono("info16.png");

    /**
     * The width in pixels of the HTML div, so that long messages wrap instead of widening the
     * panel.
     */
    private static final int ANCHO_MENSAJE = 240;
    private static JFrame frame;
    private static SelectElement selectElement;
    /**
     * The component last given to show. The panel is placed under it, and its badge is the one
     * updated.
     */
    private static JComponent ancla;
    /**
     * The one panel every row goes into. It exists for the life of the class and is only added to
     * or removed from the layered pane.
     */
    private static final JPanel panel = new JPanel();
    /**
     * Keeps the panel under the anchor when the anchor or any of its ancestors moves or is
     * resized, such as when the window is moved.
     */
    private static final HierarchyBoundsAdapter seguirAncla = new HierarchyBoundsAdapter() {
        @Override
        public void ancestorMoved(HierarchyEvent e) {
            colocar();
        }

        @Override
        public void ancestorResized(HierarchyEvent e) {
            colocar();
        }
    };

    static {
        // A vertical box, so rows stack one under another.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));
    }

    private NotificationSystem() {
    }

    private static ImageIcon icono(String nombre) {
        return new ImageIcon(NotificationSystem.class.getResource("/jalralio/jalralio/" + nombre));
    }

    /**
     * The window the notifications are shown over and what opens module elements. The factory is
     * not used: notifications are not stored.
     */
    public static void init(EntityManagerFactory emf, JFrame frame, SelectElement selectElement) {
        // The frame is the parent of the dialogs and the fallback root pane when the anchor is not
        // yet in a window.
        NotificationSystem.frame = frame;
        NotificationSystem.selectElement = selectElement;
    }

    /**
     * A notification whose click opens the url in the browser.
     */
    public static void show(JComponent comp, String msg, String url, ImageIcon icon) {
        // The url is only used on click, so a bad url shows up only at that point.
        agregar(comp, msg, icon, () -> abrirUrl(url));
    }

    public static void show(JComponent comp, String msg, String url) {
        show(comp, msg, url, null);
    }

    /**
     * A notification whose click opens the module element.
     */
    public static void show(JComponent comp, String msg, LazyElement lazyElement, ImageIcon icon) {
        agregar(comp, msg, icon, () -> {
            // selectElement is read at click time, so notifications shown before init still work
            // once init has run. Before that, a click only removes the row.
            if (selectElement != null) {
                selectElement.selectElement(lazyElement);
            }
        });
    }

    public static void show(JComponent comp, String msg, LazyElement lazyElement) {
        show(comp, msg, lazyElement, null);
    }

    /**
     * A notification whose click shows the whole message.
     */
    public static void show(JComponent comp, String msg, ImageIcon icon) {
        agregar(comp, msg, icon, () -> JOptionPane.showMessageDialog(frame, msg, "Notificación",
                JOptionPane.INFORMATION_MESSAGE, icon));
    }

    public static void show(JComponent comp, String msg) {
        // The cast picks this overload, because a bare null would also match the String and
        // LazyElement overloads.
        show(comp, msg, (ImageIcon) null);
    }

    private static void agregar(JComponent comp, String msg, ImageIcon icon, Runnable accion) {
        // Swing components may only be touched on the event thread. Calls from other threads are
        // queued there, and they keep their order among themselves.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> agregar(comp, msg, icon, accion));
            return;
        }
        // Only one component is listened to at a time: the listener moves from the old anchor to
        // the new one.
        if (ancla != comp) {
            if (ancla != null) {
                ancla.removeHierarchyBoundsListener(seguirAncla);
            }
            ancla = comp;
            ancla.addHierarchyBoundsListener(seguirAncla);
        }
        // The message is escaped so that markup in it shows as text. A null message becomes an
        // empty row.
        JLabel fila = new JLabel("<html><div style='width:" + ANCHO_MENSAJE + "px'>"
                + SearchText.escapeHtml(msg == null ? "" : msg) + "</div></html>", icon, JLabel.LEADING);
        fila.setFont(new Font("Lucida Sans", Font.PLAIN, 11));
        fila.setIconTextGap(8);
        fila.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(225, 225, 225)),
                BorderFactory.createEmptyBorder(6, 8, 6, 8)));
        fila.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        fila.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        // Limiting the maximum height to the preferred one keeps BoxLayout from stretching rows.
        // The unlimited width lets each row fill the panel.
        fila.setMaximumSize(new Dimension(Integer.MAX_VALUE, fila.getPreferredSize().height));
        fila.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The row is removed and the panel placed again before the action runs. That way
                // the badge and panel are already updated when a modal dialog from the action
                // blocks.
                panel.remove(fila);
                colocar();
                accion.run();
            }
        });
        // Index 0 puts the newest notification on top.
        panel.add(fila, 0);
        colocar();
    }

    /**
     * Updates the badge and puts the panel under the anchor, right-aligned with it and inside the
     * window; takes it away when it is empty.
     */
    private static void colocar() {
        // The badge is updated before any early return, so it stays right even when there is no
        // root pane to show the panel on.
        int pendientes = panel.getComponentCount();
        if (ancla instanceof JNotificationButton) {
            ((JNotificationButton) ancla).setNotificaciones(pendientes);
        }
        // If the anchor is not inside a root pane, the frame's root pane is used. If there is
        // neither, nothing is shown.
        JRootPane rp = ancla == null ? null : SwingUtilities.getRootPane(ancla);
        if (rp == null && frame != null) {
            rp = frame.getRootPane();
        }
        if (rp == null) {
            return;
        }
        JLayeredPane lp = rp.getLayeredPane();
        // With no rows left, the panel is taken out of whatever holds it.
        if (pendientes == 0) {
            if (panel.getParent() != null) {
                panel.getParent().remove(panel);
                lp.repaint();
            }
            return;
        }
        if (panel.getParent() != lp) {
            // The popup layer is above the window's content, so the panel covers it without
            // changing its layout.
            lp.add(panel, JLayeredPane.POPUP_LAYER);
        }
        Dimension d = panel.getPreferredSize();
        // This is the anchor's bottom-right corner in layered-pane coordinates. An anchor with no
        // parent uses the pane's top-right corner.
        Point p = ancla.getParent() == null ? new Point(lp.getWidth(), 0)
                : SwingUtilities.convertPoint(ancla, ancla.getWidth(), ancla.getHeight(), lp);
        // The panel's right edge lines up with that corner, limited to the pane. For example,
        // corner (900, 40), panel 300x120 and pane 1000x700 give x = 900-300 = 600 and y = min(40,
        // 580) = 40.
        int x = Math.max(0, Math.min(p.x, lp.getWidth()) - d.width);
        int y = Math.max(0, Math.min(p.y, lp.getHeight() - d.height));
        panel.setBounds(x, y, d.width, d.height);
        // The layered pane places the panel only through these bounds, so the rows are laid out
        // again here.
        panel.revalidate();
        lp.repaint();
    }

    private static void abrirUrl(String url) {
        try {
            // A malformed url, a browser that fails, or a desktop with no browse support is logged
            // and reported in an error dialog.
            Desktop.getDesktop().browse(new URI(url));
        } catch (IOException | URISyntaxException | UnsupportedOperationException ex) {
            Logger.getLogger(NotificationSystem.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(frame, "No se pudo abrir " + url, "Mensaje", JOptionPane.ERROR_MESSAGE);
        }
    }
}
