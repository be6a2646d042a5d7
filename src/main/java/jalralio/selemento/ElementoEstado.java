/*
 * Immutable description of where a module's status component goes in the main window. setMensaje
 * writes a text into the component only when it is a JLabel or an AbstractButton. Any other
 * component type ignores setMensaje without error, so a module that wants text updates must supply
 * one of those two.
 */
package jalralio.selemento;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A status component a module places in the main window: tipo 1 in the user panel, 2 in the status
 * bar, 3 as the cloud-sync icon (a JLabel); posicion -1 appends it.
 */
public class ElementoEstado {

    private final int tipo;
    private final int posicion;
    private final JComponent component;

    public ElementoEstado(int tipo, int posicion, JComponent component) {
        this.tipo = tipo;
        this.posicion = posicion;
        this.component = component;
    }

    public int getTipo() {
        return tipo;
    }

    public int getPosicion() {
        return posicion;
    }

    public JComponent getComponent() {
        return component;
    }

    /**
     * Shows the message as the component's text.
     */
    public void setMensaje(String mensaje) {
        // AbstractButton covers plain buttons, toggle buttons and menu items alike.
        if (component instanceof JLabel) {
            ((JLabel) component).setText(mensaje);
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).setText(mensaje);
        }
    }
}
