/*
 * Stand-in for the sales module's panel: counts the sales charged and can close the program.
 */
package jalralio.seventas;

import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Action;

import jalralio.selemento.PanelElement;

public class PVentas extends PanelElement {

    private final JLabel lVentas = new JLabel("Ventas: 0");
    private int ventas;

    public PVentas() {
        add(lVentas);
    }

    @Action
    public void cobrar() {
        lVentas.setText("Ventas: " + (++ventas));
    }

    @Action
    public void cerrarSistema() {
        java.awt.Window w = SwingUtilities.getWindowAncestor(this);
        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    }
}
