package jalralio.sutil.com;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A {@link GlassPaneWorker} whose waiting pane has a "Cancelar" button that cancels the task.
 */
public abstract class GlassPaneWorkerCancel extends GlassPaneWorker {

    @Override
    protected GlassPaneWorker.WaitingGlassPane crearGlassPane(Color background, String message, Icon icon) {
        return new WaitingGlassPane(background, message, icon);
    }

    /**
     * The waiting pane with a "Cancelar" button under the message.
     */
    public class WaitingGlassPane extends GlassPaneWorker.WaitingGlassPane {

        public WaitingGlassPane(Color fondo, String mensaje, Icon icono) {
            super(fondo, mensaje, icono);
            setLayout(new GridBagLayout());
            JButton bCancelar = new JButton("Cancelar");
            bCancelar.setCursor(Cursor.getDefaultCursor());
            bCancelar.addActionListener(e -> {
                bCancelar.setEnabled(false);
                cancel(true);
            });
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(70, 0, 0, 0);
            add(bCancelar, gbc);
        }
    }
}
