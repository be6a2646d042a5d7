/*
 * Runs the application's login window. A user signs in either by typing a name and password, which
 * are checked against the stored MD5 hex of the password, or by a fingerprint sample matched
 * through UsuarioController. A BindingGroup ties the user and pass bean properties to the text
 * fields, so autenticar reads the typed values from those properties. createEntityManagerFactory
 * must run before the frame is shown, because the shown handler queries both controllers. Showing
 * the frame rereads peripherals.properties and starts fingerprint capture when it is enabled, and
 * hiding the frame stops it. A successful login passes the Usuario to FPrincipal.login, hides this
 * frame and shows FPrincipal.
 */
package jalralio.jalralio.gui;

import com.digitalpersona.onetouch.DPFPGlobal;
import com.digitalpersona.onetouch.capture.DPFPCapture;
import com.digitalpersona.onetouch.capture.event.DPFPDataEvent;
import com.digitalpersona.onetouch.capture.event.DPFPDataListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.jpa.PersistenceProvider;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

import jalralio.smodulos.controller.EmpresaController;
import jalralio.smodulos.controller.UsuarioController;
import jalralio.smodulos.jpa.Empresa;
import jalralio.smodulos.jpa.Usuario;
import jalralio.ssicarws.JalralioWS;
import jalralio.sutil.Focus;
import jalralio.sutil.Imagen;
import jalralio.sutil.com.JPanelB;

public class FLogin extends JFrame {

    /**
     * Main window that receives the authenticated user and mirrors this frame's title and name.
     */
    private FPrincipal fPrin;
    private EntityManagerFactory emf;
    /**
     * Both controllers can be used only after createEntityManagerFactory has given them the
     * factory.
     */
    private UsuarioController usuarioController = new UsuarioController();
    private EmpresaController empresaController = new EmpresaController();
    private String user = "";
    public static final String PROP_USER = "user";
    private String pass = "";
    public static final String PROP_PASS = "pass";
    private Usuario usuario;
    /**
     * Fingerprint reader handle, created once per frame; iniciarCaptura starts it on each show and
     * detenerCaptura stops it on each hide.
     */
    private final DPFPCapture capture = DPFPGlobal.getCaptureFactory().createCapture();
    /**
     * Set from the leerHuella key of peripherals.properties each time the frame is shown; while it
     * is false, capture is never started or stopped.
     */
    private boolean leerHuella = false;
    /**
     * When true, the shown handler waits 900 ms before revealing the fields and then clears the
     * flag.
     */
    private boolean first = false;
    private JButton bEntrar;
    private JButton bSalir;
    private JLayeredPane jLayeredPane1;
    private JLabel lBackground;
    private JLabel lHint;
    private JLabel lLogo;
    private JPanelB pbLogo;
    private JPasswordField pfPass;
    private JTextField tfUser;
    /**
     * Holds the two read-write bindings between the user/pass properties and the text fields; they
     * are bound at the end of initComponents.
     */
    private BindingGroup bindingGroup;

    /**
     * The input fields and logos stay hidden until formComponentShown reveals them. fPrin is
     * assigned after initComponents, so the setTitle call made while building the form sees a null
     * fPrin.
     */
    public FLogin(FPrincipal fPrin) {
        initComponents();
        tfUser.setVisible(false);
        pfPass.setVisible(false);
        lLogo.setVisible(false);
        pbLogo.setVisible(false);
        this.fPrin = fPrin;

        //Cargamos el monitor de lazy indirection
        try {
            // A missing class is only logged, and construction continues.
            Class.forName("org.eclipse.persistence.indirection.IndirectList");
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(FLogin.class.getName()).log(Level.SEVERE, null, ex);
        }

        //Agregamos el listener para el lector de huellas.
        capture.addDataListener(

                new DPFPDataListener() {

            @Override
            public void dataAcquired(final DPFPDataEvent evt) {

                // Moves the lookup and the dialogs onto the Swing event thread, because they touch
                // components.
                SwingUtilities.invokeLater(

                        new Runnable() {
                    @Override
                    public void run() {
                        // A failed beep is ignored so that it never blocks the fingerprint lookup.
                        try {

                            Toolkit.getDefaultToolkit().beep();

                        } catch (Exception ex) {
                        }

                        // A null result means the sample matched no user.
                        Usuario usu = usuarioController.buscarUsuario(evt.getSample(), 1);

                        if (usu == null) {

                            JOptionPane.showMessageDialog(FLogin.this, "La huella digital no se reconoce para acceder al sistema.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);

                        } else {

                            // Same success sequence as autenticar: record the user, log in to
                            // FPrincipal, then hide this frame before showing FPrincipal. Hiding
                            // fires componentHidden, which stops capture.
                            setUsuario(usu);
                            fPrin.login(usu);
                            setVisible(false);
                            fPrin.setVisible(true);

                        }

                    }

                });

            }

        });

    }

    /**
     * Forwards the title to the main window so both frames share it. The null check covers the
     * call from initComponents, which runs before fPrin is assigned.
     */
    @Override
    public void setTitle(String title) {

        super.setTitle(title);

        if (fPrin != null) {
            fPrin.setTitle(title);
        }

    }

    /**
     * Forwards the component name to the main window in the same way as setTitle.
     */
    @Override
    public void setName(String name) {

        super.setName(name);

        if (fPrin != null) {
            fPrin.setName(name);
        }

    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public String getPass() {
        return pass;
    }

    /**
     * Fires PROP_PASS so the read-write binding pushes the new value into pfPass. Setting an equal
     * non-null value fires nothing, because firePropertyChange skips equal values.
     */
    public void setPass(String pass) {
        String oldPass = this.pass;
        this.pass = pass;
        firePropertyChange(PROP_PASS, oldPass, pass);
    }

    public String getUser() {
        return user;
    }

    /**
     * Fires PROP_USER so the binding updates tfUser; limpiarCampos relies on this to blank the
     * visible field.
     */
    public void setUser(String user) {
        String oldUser = this.user;
        this.user = user;
        firePropertyChange(PROP_USER, oldUser, user);
    }

    /**
     * Builds the JalralioPU factory from the given properties, calling the EclipseLink provider
     * directly, and hands it to both controllers. Calling it again replaces the factory they use.
     */
    public void createEntityManagerFactory(Properties prop) {

        // Creating an IndirectList forces its class to be loaded before the factory is built.
        new IndirectList();
        emf = new PersistenceProvider().createEntityManagerFactory("JalralioPU", prop);
        usuarioController.setEntityManagerFactory(emf);
        empresaController.setEntityManagerFactory(emf);

    }

    /**
     * Blanks both fields through their bound properties and puts focus back on the user field.
     */
    public void limpiarCampos() {

        setUser("");
        setPass("");
        tfUser.requestFocus();

    }

    /**
     * Checks typed credentials in three steps: nothing entered, unknown user, wrong password. Each
     * failing step stops with a dialog and refocuses a field. It throws NoSuchAlgorithmException
     * only if MD5 is unavailable; the callers log it and show its message.
     */
    private void autenticar() throws NoSuchAlgorithmException {

        // Only when both are empty does it stop here; an empty user with a password, or the
        // reverse, goes on to the lookup.
        if (user.equals("") && pass.equals("")) {

            JOptionPane.showMessageDialog(this, "Debes autenticarte para acceder", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            tfUser.requestFocus();
            return;

        }

        // user holds the tfUser text as of its last Enter or focus loss, while pass follows every
        // keystroke in pfPass.
        setUsuario(usuarioController.buscarUsuario(user));

        if (usuario == null) {

            JOptionPane.showMessageDialog(this, "Los datos de autenticación son incorrectos", "Mensaje", JOptionPane.ERROR_MESSAGE);
            tfUser.requestFocus();
            return;

        }

        MessageDigest md = MessageDigest.getInstance("MD5");
        //Codificamos el password
        md.reset();
        // getBytes uses the platform default charset, so for non-ASCII passwords the digest
        // depends on that setting.
        md.update(pass.getBytes());

        //Codificamos el password.
        byte[] enc = md.digest();
        StringBuilder hex = new StringBuilder();
        int x = 0;

        // Each digest byte becomes two lowercase hex digits. The 0xff mask removes the sign, so
        // byte -1 gives 255 and "ff", and byte 10 gives "a", which is padded to "0a". MD5's 16
        // bytes give 32 characters.
        for (int i = 0; i < enc.length; i++) {
            x = 0xff & enc[i];
            String h = Integer.toHexString(x);
            h = h.length() == 2 ? h : "0" + h;
            hex.append(h);
        }

        // The comparison is case-sensitive, so the stored hash matches only if it is lowercase
        // hex.
        if (!usuario.getPassword().equals(hex.toString())) {

            JOptionPane.showMessageDialog(this, "El password es incorrecto verifica mayúsculas y minúsculas", "Mensaje", JOptionPane.ERROR_MESSAGE);
            pfPass.requestFocus();
            return;

        }

        // Hiding this frame fires componentHidden, which stops fingerprint capture before the main
        // window appears.
        fPrin.login(usuario);
        setVisible(false);
        fPrin.setVisible(true);

    }

    /**
     * Starts the reader only when it is enabled and not already running. Any failure from the
     * capture library is logged, and password login still works.
     */
    private void iniciarCaptura() {

        if (leerHuella) {

            try {

                if (!capture.isStarted()) {
                    capture.startCapture();
                }

            } catch (Exception ex) {
                Logger.getLogger(FLogin.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Mirror of iniciarCaptura: stops the reader only when it is enabled and running, and logs any
     * failure.
     */
    private void detenerCaptura() {

        if (leerHuella) {

            try {

                if (capture.isStarted()) {
                    capture.stopCapture();
                }

            } catch (Exception ex) {
                Logger.getLogger(FLogin.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always
     * regenerated by the Form Editor.
     */
	private void initComponents() {

        bindingGroup = new BindingGroup();

        jLayeredPane1 = new JLayeredPane();
        lLogo = new JLabel();
        pbLogo = new JPanelB();
        bSalir = new JButton();
        lHint = new JLabel();
        tfUser = new JTextField();
        pfPass = new JPasswordField();
        bEntrar = new JButton();
        lBackground = new JLabel();

        // A system close request does nothing by itself. bSalir sends WINDOW_CLOSING, which
        // reaches only registered WindowListeners, because the frame does not dispose itself.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("JALRALIO");
        setIconImage(new ImageIcon(getClass().getResource("/jalralio/jalralio/iconoJalralio48.png")).getImage());
        setUndecorated(true);
        setResizable(false);
        // componentShown and componentHidden drive the data loading, the reveal of the fields and
        // the start and stop of capture.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }

            @Override
            public void componentHidden(ComponentEvent evt) {
                formComponentHidden(evt);
            }
        });

        jLayeredPane1.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(153, 153, 153)));
        jLayeredPane1.setName("jLayeredPane1"); // NOI18N

        lLogo.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/fotoCliente.png"))); // NOI18N
        lLogo.setName("lLogo"); // NOI18N
        jLayeredPane1.add(lLogo);
        // pbLogo's 120x120 box at (241, 97) lies inside lLogo's 135x135 box at (234, 90), offset 7
        // pixels right and down.
        lLogo.setBounds(234, 90, 135, 135);

        pbLogo.setBackground(new Color(255, 255, 255));
        pbLogo.setMinimumSize(new Dimension(120, 120));
        pbLogo.setName("pbLogo"); // NOI18N

        GroupLayout pbLogoLayout = new GroupLayout(pbLogo);
        pbLogo.setLayout(pbLogoLayout);
        pbLogoLayout.setHorizontalGroup(
            pbLogoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 120, Short.MAX_VALUE)
            );
        pbLogoLayout.setVerticalGroup(
            pbLogoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 120, Short.MAX_VALUE)
            );

        jLayeredPane1.add(pbLogo);
        pbLogo.setBounds(241, 97, 120, 120);

        bSalir.setBackground(new Color(255, 255, 255));
        bSalir.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        bSalir.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/cerrar.png"))); // NOI18N
        bSalir.setBorder(null);
        bSalir.setBorderPainted(false);
        bSalir.setContentAreaFilled(false);
        bSalir.setFocusPainted(false);
        bSalir.setName("bSalir"); // NOI18N
        bSalir.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/cerrar.png"))); // NOI18N
        bSalir.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/cerrarOVER.png"))); // NOI18N
        bSalir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bSalirActionPerformed(evt);
            }
        });
        jLayeredPane1.add(bSalir);
        bSalir.setBounds(555, 15, 30, 30);

        lHint.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/avisoLogin.png"))); // NOI18N
        lHint.setName("lHint"); // NOI18N
        jLayeredPane1.add(lHint);
        // lHint covers the top 600x105 strip. Its visibility is set on every show, and the first
        // press of bSalir hides it.
        lHint.setBounds(0, 0, 600, 105);

        tfUser.setBackground(new Color(225, 225, 225));
        tfUser.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        tfUser.setForeground(new Color(102, 102, 102));
        tfUser.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tfUser.setName("tfUser"); // NOI18N
        // The user property is updated only on Enter or focus loss, not on each keystroke, whereas
        // pfPass below binds plain text.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${user}"), tfUser, BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST"));
        bindingGroup.addBinding(binding);

        tfUser.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                tfUserFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                tfUserFocusLost(evt);
            }
        });
        jLayeredPane1.add(tfUser);
        tfUser.setBounds(180, 280, 240, 32);

        pfPass.setBackground(new Color(225, 225, 225));
        pfPass.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        pfPass.setForeground(new Color(102, 102, 102));
        pfPass.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        pfPass.setEchoChar('●');
        pfPass.setName("pfPass"); // NOI18N
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${pass}"), pfPass, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        pfPass.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                pfPassFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                pfPassFocusLost(evt);
            }
        });
        pfPass.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                pfPassActionPerformed(evt);
            }
        });
        jLayeredPane1.add(pfPass);
        pfPass.setBounds(180, 344, 240, 32);

        bEntrar.setBackground(new Color(255, 255, 255));
        bEntrar.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        bEntrar.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/entrar.png"))); // NOI18N
        bEntrar.setBorder(null);
        bEntrar.setBorderPainted(false);
        bEntrar.setContentAreaFilled(false);
        bEntrar.setFocusPainted(false);
        bEntrar.setName("bEntrar"); // NOI18N
        bEntrar.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/entrar.png"))); // NOI18N
        bEntrar.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/entrarOVER.png"))); // NOI18N
        bEntrar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bEntrarActionPerformed(evt);
            }
        });
        jLayeredPane1.add(bEntrar);
        bEntrar.setBounds(390, 390, 40, 40);

        lBackground.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/login2016.gif"))); // NOI18N
        lBackground.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        lBackground.setName("lBackground"); // NOI18N
        lBackground.setPreferredSize(new Dimension(480, 205));
        jLayeredPane1.add(lBackground);
        // Added last, so within the layered pane's default layer it sits bottom-most and the full
        // 600x600 image is drawn behind the other components.
        lBackground.setBounds(0, 0, 600, 600);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
            );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
            );

        // Binding happens only after both bindings are added, so the fields start with the empty
        // user and pass values.
        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Pressing Enter in the password field submits the same way as bEntrar. Any exception,
     * including MD5 being unavailable, is logged and shown as its message.
     */
    private void pfPassActionPerformed(ActionEvent evt) {//GEN-FIRST:event_pfPassActionPerformed

        try {
            autenticar();
        } catch (Exception ex) {
            Logger.getLogger(FLogin.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Mensaje", JOptionPane.ERROR_MESSAGE);
        }

    }//GEN-LAST:event_pfPassActionPerformed

    private void bEntrarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bEntrarActionPerformed

        try {
            autenticar();
        } catch (Exception ex) {
            Logger.getLogger(FLogin.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Mensaje", JOptionPane.ERROR_MESSAGE);
        }

    }//GEN-LAST:event_bEntrarActionPerformed

    private void tfUserFocusGained(FocusEvent evt) {//GEN-FIRST:event_tfUserFocusGained

        Focus.gainFocus(evt);

    }//GEN-LAST:event_tfUserFocusGained

    private void tfUserFocusLost(FocusEvent evt) {//GEN-FIRST:event_tfUserFocusLost

        Focus.looseFocus(evt);

    }//GEN-LAST:event_tfUserFocusLost

    private void pfPassFocusGained(FocusEvent evt) {//GEN-FIRST:event_pfPassFocusGained

        Focus.gainFocus(evt);

    }//GEN-LAST:event_pfPassFocusGained

    private void pfPassFocusLost(FocusEvent evt) {//GEN-FIRST:event_pfPassFocusLost

        Focus.looseFocus(evt);

    }//GEN-LAST:event_pfPassFocusLost

    /**
     * Two-stage close: if the hint banner is shown, a press only hides it; a press while it is
     * hidden sends WINDOW_CLOSING.
     */
    private void bSalirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bSalirActionPerformed

        if (lHint.isVisible()) {

            lHint.setVisible(false);

        } else {

            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));

        }

    }//GEN-LAST:event_bSalirActionPerformed

    /**
     * Runs on every show. It refreshes the hint and the logo from entity 1 of company and user,
     * rereads peripherals.properties and starts capture, then reveals the inputs from a background
     * thread.
     */
    private void formComponentShown(ComponentEvent evt) {//GEN-FIRST:event_formComponentShown

        //Recuperamos el logo de la empresa, cambiamos el aviso del login y recuperamos la configuración de los perifericos.
        try {

            // Only NoSuchAlgorithmException is caught around these lookups and the hashing.
            Empresa e = empresaController.find(1);
            Usuario u = usuarioController.find(1);
            MessageDigest md = MessageDigest.getInstance("MD5");
            //Codificamos el password
            md.reset();
            // Same hex encoding as in autenticar, applied here to the literal "admin".
            md.update("admin".getBytes());

            //Codificamos el password.
            byte[] enc = md.digest();
            StringBuilder hex = new StringBuilder();
            int x = 0;

            for (int i = 0; i < enc.length; i++) {
                x = 0xff & enc[i];
                String h = Integer.toHexString(x);
                h = h.length() == 2 ? h : "0" + h;
                hex.append(h);
            }

            // The hint is shown only when JalralioWS reports inactive and user 1's stored password
            // equals the hex MD5 of "admin". Otherwise it is hidden, so a later show can hide it
            // again.
            if (!JalralioWS.jalralioWS.isActive() && u.getPassword().equals(hex.toString())) {
                lHint.setVisible(true);
            } else {
                lHint.setVisible(false);
            }

            // Falls back to the bundled 128-pixel icon when the company has no logo. If that
            // resource cannot be read, the failure is logged and the panel is left as it was.
            if (e.getLogo() != null) {
                Imagen.loadByteImageToPanel(e.getLogo(), pbLogo);
            } else {

                try {
                    Imagen.loadByteImageToPanel(IOUtils.toByteArray(getClass().getResourceAsStream("/jalralio/jalralio/iconoJalralio128.png")), pbLogo);
                } catch (IOException ex) {
                    Logger.getLogger(FLogin.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(FLogin.class.getName()).log(Level.SEVERE, null, ex);
        }

        Properties prop = new Properties();
        // Relative path, resolved against the process's working directory.
        File f = new File("peripherals.properties");

        // If the file is absent, leerHuella keeps its value from the previous show, which starts
        // as false. A missing key gives null, which parseBoolean turns into false.
        if (f.exists()) {

            try (FileInputStream in = new FileInputStream(f)) {

                prop.load(in);
                leerHuella = Boolean.parseBoolean(prop.getProperty("leerHuella"));

            } catch (FileNotFoundException ex) {
                Logger.getLogger(FLogin.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(FLogin.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        // Called after leerHuella is refreshed, so the current setting decides whether the reader
        // runs.
        iniciarCaptura();

        (new Thread(() -> {

            // The optional 900 ms pause runs off the event thread, so the window stays responsive;
            // the component changes are then posted back through invokeLater.
            if (first) {

                try {

                    Thread.sleep(900);
                    first = false;

                } catch (InterruptedException ex) {
                    Logger.getLogger(FLogin.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

            SwingUtilities.invokeLater(() -> {
                tfUser.setVisible(true);
                pfPass.setVisible(true);
                lLogo.setVisible(true);
                // Hiding and then showing pbLogo produces a real visibility change even if it was
                // already visible, so Swing revalidates and repaints it with the logo loaded
                // above.
                pbLogo.setVisible(false);
                pbLogo.setVisible(true);
                tfUser.requestFocus();
            });
        })).start();

    }//GEN-LAST:event_formComponentShown

    /**
     * Every hide, including the one after a successful login, stops the reader so it is not left
     * capturing.
     */
    private void formComponentHidden(ComponentEvent evt) {//GEN-FIRST:event_formComponentHidden

        detenerCaptura();

    }//GEN-LAST:event_formComponentHidden

}
