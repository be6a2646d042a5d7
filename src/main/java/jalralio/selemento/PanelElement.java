/*
 * Base panel for module elements. A fixed toolbar sits at the top, and crearAcciones fills it from
 * the framework's action map for the concrete subclass, using only the granted action names. Each
 * added action that has an accelerator is also stored under the keystroke's text, so the main
 * window can look actions up by key. LazyElement sets mainFrame and emf right after construction,
 * so subclass constructors still see them as null.
 */
package jalralio.selemento;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.jdesktop.application.Application;

import jalralio.system.interfaces.SuperFrame;

/**
 * The panel of a module element. Its {@code @Action} methods are the element's actions: those the
 * user's role was granted become buttons of the main toolbar, and their accelerators are kept in the
 * key map the main window uses.
 */
public class PanelElement extends JPanel {

    private final JToolBar mainToolBar = new JToolBar();
    /**
     * Keyed by KeyStroke.toString(); a second action with the same accelerator replaces the first.
     */
    private final Map<String, Action> actionsKeyMap = new HashMap<>();
    /** The main window and the factory, given by the element that built the panel. */
    protected SuperFrame mainFrame;
    protected EntityManagerFactory emf;

    public PanelElement() {
        super(new BorderLayout());
        mainToolBar.setFloatable(false);
        add(mainToolBar, BorderLayout.NORTH);
    }

    void crearAcciones(List<String> acciones) {
        // Cleared first, so calling this again, for example at the next login, does not stack
        // duplicate buttons.
        mainToolBar.removeAll();
        actionsKeyMap.clear();
        // getClass() gives the subclass, so its @Action methods are the ones found, bound to this
        // instance.
        ActionMap am = Application.getInstance().getContext().getActionMap(getClass(), this);
        for (String nombre : acciones) {
            Action a = am.get(nombre);
            // Granted names with no matching @Action method are skipped.
            if (a != null) {
                mainToolBar.add(a);
                KeyStroke ks = (KeyStroke) a.getValue(Action.ACCELERATOR_KEY);
                if (ks != null) {
                    actionsKeyMap.put(ks.toString(), a);
                }
            }
        }
        // removeAll and add change the toolbar's children, so its layout must be redone for them
        // to show.
        mainToolBar.revalidate();
    }

    public Component getMainToolBar() {
        return mainToolBar;
    }

    /**
     * No left toolbar unless a module's panel has one.
     */
    public Component getLeftToolBar() {
        return null;
    }

    public Map<String, Action> getActionsKeyMap() {
        return actionsKeyMap;
    }

    /**
     * Called when the main window shows the panel, after its toolbars moved there.
     */
    public void onSelected() {
        revalidate();
        repaint();
    }

    public void recuperarFocus() {
        requestFocusInWindow();
    }
}
