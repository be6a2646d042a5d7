/*
 * Immutable holder wrapping one JComponent that a module hands over for display; it adds no
 * behaviour of its own.
 */
package jalralio.selemento;

import javax.swing.JComponent;

/**
 * A component a module offers to the dashboard, found by its classTag (the component's class name).
 */
public class ElementoInfo {

    private final JComponent component;

    public ElementoInfo(JComponent component) {
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }
}
