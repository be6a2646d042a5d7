package jalralio.sutil.com;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;

/**
 * The menu bar: the menu buttons in {@link #jToolBar}, inside a scroll pane that scrolls
 * sideways when they don't fit. {@link #add(Component)} and {@link #removeAll()} act on the
 * toolbar. The scroll pane is this panel's only child while the toolbar has buttons, and it has no
 * child when it has none, so {@code getComponentCount()} is 0 exactly when there are no menus.
 */
public class ToolbarScroll extends JPanel {

    public JToolBar jToolBar = new JToolBar();
    private final JScrollPane spToolBar = new JScrollPane(jToolBar,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    public ToolbarScroll() {
        super(new BorderLayout());
        setOpaque(false);
        jToolBar.setFloatable(false);
        // The buttons keep their preferred size (a BoxLayout would cap them at their maximum size).
        jToolBar.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        jToolBar.setOpaque(false);
        jToolBar.setBorder(BorderFactory.createEmptyBorder());
        spToolBar.setOpaque(false);
        spToolBar.getViewport().setOpaque(false);
        spToolBar.setBorder(BorderFactory.createEmptyBorder());
        spToolBar.getHorizontalScrollBar().setUI(new MyScrollBarUI());
        spToolBar.getHorizontalScrollBar().setOpaque(false);
    }

    /**
     * Puts the button into the toolbar.
     */
    @Override
    public Component add(Component comp) {
        jToolBar.add(comp);
        if (spToolBar.getParent() != this) {
            super.add(spToolBar, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
        return comp;
    }

    /**
     * Takes every button out of the toolbar.
     */
    @Override
    public void removeAll() {
        jToolBar.removeAll();
        super.removeAll();
        revalidate();
        repaint();
    }
}
