package jalralio.sutil.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * A FlowLayout whose preferred and minimum sizes wrap the rows to the width available: the
 * viewport's width when the container is the view of a scroll pane, otherwise the container's own
 * width. So a panel in a vertical scroll pane grows downward instead of in one long row.
 */
public class ModifiedFlowLayout extends FlowLayout {

    public ModifiedFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return calcularTamano(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return calcularTamano(target, false);
    }

    /**
     * After laying out, a view whose cached preferred height no longer matches the rows for the
     * current width (the viewport was resized) is revalidated, so the scroll pane picks the new
     * height up.
     */
    @Override
    public void layoutContainer(Container target) {
        super.layoutContainer(target);
        if (target.getParent() instanceof JViewport
                && !(target instanceof JComponent && ((JComponent) target).isPreferredSizeSet())
                && target.getPreferredSize().height != calcularTamano(target, true).height) {
            JComponent viewport = (JComponent) target.getParent();
            SwingUtilities.invokeLater(() -> {
                target.invalidate();
                viewport.revalidate();
            });
        }
    }

    private Dimension calcularTamano(Container target, boolean preferido) {
        synchronized (target.getTreeLock()) {
            int ancho = target.getParent() instanceof JViewport ? target.getParent().getWidth() : target.getWidth();
            if (ancho <= 0) {
                ancho = Integer.MAX_VALUE;
            }
            Insets insets = target.getInsets();
            int hgap = getHgap();
            int vgap = getVgap();
            // Same rule as FlowLayout.layoutContainer, so the rows counted are the rows laid out.
            long anchoMax = (long) ancho - (insets.left + insets.right + hgap * 2);
            int x = 0;
            int altoFila = 0;
            int anchoMayor = 0;
            int alto = 0;
            boolean primeraFila = true;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferido ? c.getPreferredSize() : c.getMinimumSize();
                if (x == 0 || x + d.width <= anchoMax) {
                    x += (x > 0 ? hgap : 0) + d.width;
                    altoFila = Math.max(altoFila, d.height);
                } else {
                    alto += altoFila + (primeraFila ? 0 : vgap);
                    primeraFila = false;
                    x = d.width;
                    altoFila = d.height;
                }
                anchoMayor = Math.max(anchoMayor, x);
            }
            alto += altoFila + (primeraFila ? 0 : vgap);
            return new Dimension(anchoMayor + insets.left + insets.right + hgap * 2,
                    alto + insets.top + insets.bottom + vgap * 2);
        }
    }
}
