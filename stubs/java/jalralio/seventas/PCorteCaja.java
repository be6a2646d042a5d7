/*
 * Stand-in for the cash-count module's panel: a paged list whose page moves with PgUp/PgDn.
 */
package jalralio.seventas;

import java.awt.event.ActionListener;

import javax.swing.JLabel;

import org.jdesktop.application.Action;

import jalralio.selemento.PanelElement;
import jalralio.smodulos.util.IPanelPaginado;

public class PCorteCaja extends PanelElement implements IPanelPaginado {

    private final JLabel lPagina = new JLabel("Página 1");
    private int pagina = 1;

    public PCorteCaja() {
        add(lPagina);
    }

    @Override
    public ActionListener getPaginado() {
        return e -> {
            pagina = Math.max(1, pagina + ("PGDN".equals(e.getActionCommand()) ? 1 : -1));
            lPagina.setText("Página " + pagina);
        };
    }

    @Action
    public void imprimirCorte() {
        lPagina.setText("Corte impreso, página " + pagina);
    }
}
