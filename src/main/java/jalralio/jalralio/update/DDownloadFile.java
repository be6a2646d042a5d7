/*
 * Shows a small dialog while a SwingWorker copies a URL into updater.jar in the working directory.
 * descargarArchivo builds the dialog on the event thread, starts it through iniciar and blocks on
 * the worker's result. The worker streams bytes into a .part file and reports a percentage through
 * the progress property and a KB text through publish. Its done() disposes the dialog and ends any
 * secondary loop. The dialog and worker share espera and terminado, both touched only on the event
 * thread. The cancel button, the close box and any failure all end as an empty answer.
 */
package jalralio.jalralio.update;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Downloads the updater to {@code updater.jar} in the working directory, showing its progress. The
 * copy goes to {@code updater.jar.part} first, so a failed or cancelled download leaves no partial
 * updater behind.
 */
public class DDownloadFile extends JDialog {

    /**
     * A relative name, so the file lands in whatever the current working directory is when the
     * copy starts.
     */
    public static final String ARCHIVO = "updater.jar";

    private final JLabel lEstado = new JLabel("Conectando...");
    private final JProgressBar pbDescarga = new JProgressBar(0, 100);
    private final JButton bCancelar = new JButton("Cancelar");
    private final Descarga descarga;
    /**
     * The secondary loop that keeps the event thread pumping while iniciar waits. It is null when
     * the caller was not on the event thread.
     */
    private SecondaryLoop espera;
    /**
     * Set by done(). It lets iniciar skip entering the loop when the download has already ended.
     */
    private boolean terminado;

    private DDownloadFile(Frame parent, String url, boolean modal) {
        super(parent, "Descargando actualización", modal);
        descarga = new Descarga(url);
        pbDescarga.setStringPainted(true);
        pbDescarga.setIndeterminate(true);
        JPanel pCont = new JPanel(new BorderLayout(0, 8));
        pCont.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        pCont.add(lEstado, BorderLayout.NORTH);
        pCont.add(pbDescarga, BorderLayout.CENTER);
        JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        pBotones.add(bCancelar);
        pCont.add(pBotones, BorderLayout.SOUTH);
        setContentPane(pCont);
        // cancel(true) also interrupts the worker thread, and the copy loop checks isCancelled
        // between reads as well.
        bCancelar.addActionListener(evt -> descarga.cancel(true));
        // Closing is turned into a cancel, so the dialog only disappears through done() once the
        // worker has ended.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                descarga.cancel(true);
            }
        });
        // The bar stays indeterminate until the first percentage arrives. That never happens when
        // the server sends no content length.
        descarga.addPropertyChangeListener(evt -> {
            if ("progress".equals(evt.getPropertyName())) {
                pbDescarga.setIndeterminate(false);
                pbDescarga.setValue((Integer) evt.getNewValue());
            }
        });
        setSize(420, 140);
        setResizable(false);
        setLocationRelativeTo(parent);
    }

    /**
     * Downloads url to updater.jar in the working directory and answers the file's path, or "" when
     * the download failed or was cancelled. Called on the event thread, it keeps events flowing
     * until the download ends; modal blocks input to the other windows meanwhile.
     */
    public static String descargarArchivo(Frame parent, String url, boolean modal) {
        try {
            // On the event thread get() cannot block right away, or done() and the dialog could
            // never run. iniciar(true) first keeps events flowing until done() has run, so get()
            // then returns at once.
            if (SwingUtilities.isEventDispatchThread()) {
                DDownloadFile d = new DDownloadFile(parent, url, modal);
                d.iniciar(true);
                return d.descarga.get();
            }
            // Off the event thread, invokeAndWait builds the dialog synchronously, so d[0] is set
            // before invokeLater uses it. This thread then blocks in get() while the event thread
            // shows the dialog.
            DDownloadFile[] d = new DDownloadFile[1];
            SwingUtilities.invokeAndWait(() -> d[0] = new DDownloadFile(parent, url, modal));
            SwingUtilities.invokeLater(() -> d[0].iniciar(false));
            return d[0].descarga.get();
        } catch (CancellationException ex) {
            Logger.getLogger(DDownloadFile.class.getName()).log(Level.INFO, "Descarga cancelada: {0}", url);
            return "";
        } catch (Exception ex) {
            Logger.getLogger(DDownloadFile.class.getName()).log(Level.SEVERE, "No se pudo descargar " + url, ex);
            return "";
        }
    }

    private void iniciar(boolean esperar) {
        // Only a caller already on the event thread needs the secondary loop; from another thread
        // the caller's own get() does the waiting.
        espera = esperar ? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
        // The worker starts before the dialog is shown, because a modal setVisible does not return
        // until the dialog is disposed.
        descarga.execute();
        setVisible(true);
        // a modal dialog has returned from setVisible once done() closed it
        if (espera != null && !terminado) {
            // A non-modal setVisible returns at once, so this loop holds the caller until done()
            // calls exit. terminado skips enter when done() has already run and its exit call came
            // earlier.
            espera.enter();
        }
    }

    private class Descarga extends SwingWorker<String, String> {

        private final String url;

        Descarga(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground() throws Exception {
            // Both paths are resolved against the working directory at the moment the copy starts.
            Path destino = Paths.get(ARCHIVO).toAbsolutePath();
            Path parcial = Paths.get(ARCHIVO + ".part").toAbsolutePath();
            try {
                URLConnection con = new URL(url).openConnection();
                // Timeouts are in milliseconds: 15 s to connect, and 30 s without data before a
                // read fails.
                con.setConnectTimeout(15000);
                con.setReadTimeout(30000);
                // This is -1 when the server sends no length. Then no percentage is reported, only
                // the running KB count.
                long total = con.getContentLengthLong();
                try (InputStream in = con.getInputStream(); OutputStream out = Files.newOutputStream(parcial)) {
                    byte[] buffer = new byte[8192];
                    long copiado = 0;
                    int leido;
                    // read returns -1 at the end of the stream, and the loop also stops on a 0
                    // read.
                    while ((leido = in.read(buffer)) > 0) {
                        // Checked on every block, so a cancel stops the copy within one buffer.
                        // Throwing sends control through the finally, which removes the partial
                        // file.
                        if (isCancelled()) {
                            throw new InterruptedException("Descarga cancelada");
                        }
                        out.write(buffer, 0, leido);
                        copiado += leido;
                        if (total > 0) {
                            // For example, 3 000 000 of 12 000 000 bytes gives 25. The min caps
                            // the value at 100 when the server under-reports the length, and the
                            // long product cannot overflow an int first.
                            setProgress((int) Math.min(100, copiado * 100 / total));
                        }
                        // For example, 2 560 000 of 10 240 000 bytes reads "2500 KB de 10000 KB";
                        // integer division truncates both numbers.
                        publish(copiado / 1024 + " KB" + (total > 0 ? " de " + total / 1024 + " KB" : ""));
                    }
                }
                // A cancel that lands after the last read must still not replace updater.jar.
                if (isCancelled()) {
                    throw new InterruptedException("Descarga cancelada");
                }
                // Only a complete copy replaces an existing updater.jar.
                Files.move(parcial, destino, StandardCopyOption.REPLACE_EXISTING);
                return destino.toString();
            } finally {
                // After a successful move the part file is already gone, so this only removes what
                // a failure or cancel left behind.
                Files.deleteIfExists(parcial);
            }
        }

        @Override
        protected void process(List<String> avance) {
            // publish may batch several texts into one call, and only the newest one matters for
            // the label.
            lEstado.setText(ARCHIVO + ": " + avance.get(avance.size() - 1));
        }

        @Override
        protected void done() {
            // Set before exit because done() can run inside a modal setVisible's own event loop,
            // before iniciar reaches its check.
            terminado = true;
            dispose();
            if (espera != null) {
                espera.exit();
            }
        }
    }
}
