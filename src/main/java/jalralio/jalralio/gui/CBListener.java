/*
 * Forwards glass-pane mouse events to the live component's subtree. Every listener method funnels
 * into redispatch. It maps the pointer from glass-pane coordinates into the content pane and finds
 * the deepest component there. Only when that component is the live component or one of its
 * descendants does it receive a copy of the event. The listener belongs on the same glass pane it
 * converts from, since every point is read in that pane's coordinates.
 */
package jalralio.jalralio.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Passes the mouse events of a glass pane through to the component under the pointer, when that
 * component is the live component or inside it; everything else stays blocked by the glass pane.
 */
public class CBListener extends MouseInputAdapter {

    private final Component liveComponent;
    private final Component glassPane;
    private final Container contentPane;

    public CBListener(Component liveComponent, Component glassPane, Container contentPane) {
        this.liveComponent = liveComponent;
        this.glassPane = glassPane;
        this.contentPane = contentPane;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        redispatch(e);
    }

    /**
     * Events off the live component are dropped here, so the glass pane still blocks the rest of
     * the window.
     */
    private void redispatch(MouseEvent e) {
        Point enContenido = SwingUtilities.convertPoint(glassPane, e.getPoint(), contentPane);
        Component destino = SwingUtilities.getDeepestComponentAt(contentPane, enContenido.x, enContenido.y);
        if (destino == null || !SwingUtilities.isDescendingFrom(destino, liveComponent)) {
            return;
        }
        // The point is converted again, straight into the target's own coordinates, because the
        // copy must carry coordinates relative to its new source. For example, a press at (100,
        // 50) on the glass pane, over a button whose top-left is at (80, 40) in glass-pane
        // coordinates, arrives at (20, 10).
        Point enDestino = SwingUtilities.convertPoint(glassPane, e.getPoint(), destino);
        // A new event is built rather than re-sending e, because e's source is the glass pane. The
        // time, extended modifiers, click count, popup flag and button are carried over unchanged.
        destino.dispatchEvent(new MouseEvent(destino, e.getID(), e.getWhen(), e.getModifiersEx(),
                enDestino.x, enDestino.y, e.getClickCount(), e.isPopupTrigger(), e.getButton()));
    }
}
