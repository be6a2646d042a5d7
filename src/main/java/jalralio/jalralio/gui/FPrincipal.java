/*
 * Main application window that lays out the menu bar, the submenu pane, the content area and the
 * status bar, and swaps module panels in and out as the user picks menus and elements. A
 * MenuBuilder built from the startup properties owns the entity manager factory, the menus and the
 * lazily loaded elements. This frame tracks the keys of the selected menu and element, and it
 * moves each module's toolbars between the module's own panel and the frame's top and left bars.
 * Plugins add or remove menus, elements and status widgets at run time. Keyboard navigation starts
 * working only after login registers the window-wide keystrokes.
 */
package jalralio.jalralio.gui;

import com.sun.javafx.PlatformUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.persistence.EntityManagerFactory;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import mx.jalralio.cliente.WSRespuesta;

import org.apache.commons.io.IOUtils;
import org.jasypt.util.text.BasicTextEncryptor;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.border.DropShadowBorder;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;

import jalralio.menu.Menu;
import jalralio.sacciones.ActionService;
import jalralio.sacciones.JalralioException;
import jalralio.selemento.ElementoEstado;
import jalralio.selemento.LazyElement;
import jalralio.selemento.PanelElement;
import jalralio.selemento.SelectElement;
import jalralio.jalralio.update.DDownloadFile;
import jalralio.jalralio.util.MenuBuilder;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.controller.EmpresaController;
import jalralio.smodulos.controller.GemisiController;
import jalralio.smodulos.controller.VentaConfController;
import jalralio.smodulos.jpa.Caja;
import jalralio.smodulos.jpa.Empresa;
import jalralio.smodulos.jpa.Gemisi;
import jalralio.smodulos.jpa.Usuario;
import jalralio.smodulos.osgi.ClosingFrame;
import jalralio.smodulos.util.IPanelPaginado;
import jalralio.ssicarws.JalralioExceptionWS;
import jalralio.ssicarws.JalralioWS;
import jalralio.ssubmenu.Submenu;
import jalralio.sutil.com.GlassPaneWorker;
import jalralio.sutil.com.GlassPaneWorkerCancel;
import jalralio.sutil.com.JNotificationButton;
import jalralio.sutil.com.MyScrollBarUI;
import jalralio.sutil.com.MyToggleButton;
import jalralio.sutil.com.PLinkN;
import jalralio.sutil.layout.ModifiedFlowLayout;
import jalralio.system.NotificationSystem;
import jalralio.system.interfaces.SuperFrame;

/**
 * The frame is its own ActionListener for every keystroke that login registers on the root pane,
 * so the action command it receives is the keystroke's name, such as "left", "U" or a MenuBuilder
 * key. It is also a FocusListener; focusGained uses this to give focus back to the open module.
 */
public class FPrincipal extends JFrame implements ActionListener, FocusListener, SelectElement, SuperFrame {
    
    /**
     * Menu buttons share this listener. Each button's action command must be a key of
     * mBuild.getMenus(), because seleccionarMenu looks the name up there.
     */
    public ActionListener alMenu = new MenuActionListener();
    /**
     * Element hyperlinks share this listener. Their action command must be a key of
     * mBuild.getLazyElements(), which seleccionarElemento and the later steps use to find the
     * LazyElement.
     */
    public ActionListener alElemento = new ElementoActionListener();
    /**
     * Set once in the constructor. It forwards every typed character to the dashboard search, so
     * callers that obtain it through getKeyTypedListener feed pDash directly.
     */
    private PLinkN.KeyTypedListener keyTypedListener;
    /**
     * selMenu and selElemento hold lookup keys, not objects, and null or "" means nothing is
     * selected. updElemento keeps the selected element's key from removerMenu until the next
     * agregarMenu, so that element can be reopened after a re-login.
     */
    private String selMenu, selElemento, updElemento;
    private MenuBuilder mBuild;
    private PDashboard pDash;
    private Usuario usuario;
    public static final String PROP_USUARIO = "usuario";
    private Caja caja;
    public static final String PROP_CAJA = "caja";
    /**
     * Shown in lElemento whenever login resets the frame, in place of a menu's own icon.
     */
    private ImageIcon imgJalralio = new ImageIcon(getClass().getResource("/jalralio/jalralio/logoJalralio77x24.png"));
    private FLogin fLog = null;
    private EmpresaController empresaController = new EmpresaController();
    private VentaConfController ventaConfController = new VentaConfController();
    private GemisiController gemisiController = new GemisiController();
    private JFileChooser fc;
    /**
     * Static, so the splash frame passed to the constructor can be reached without a reference to
     * this frame; it is only stored here.
     */
    public static JFrame fSplash;
    /**
     * OSGi context used by salir to stop the whole framework; activator is only stored.
     */
    private final BundleContext context;
    private final BundleActivator activator;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
    private String release;
    
    private DropShadowBorder dsBorder;

    /**
     * Set by agregarMenu when a status-bar component named "xhNickName" is added, so other code
     * can reach that entry.
     */
    public ElementoEstado eeAct;
    /**
     * The seven cloud icons below are the states that the iconoSincronizacion* methods switch onto
     * lNubeSync; each method sets exactly one of them.
     */
    private ImageIcon imgNubAct = new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/cloudActivo32.png"));
    private ImageIcon imgNubIna = new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/cloudInactivo32.png"));
    private ImageIcon imgNubTra = new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/sincronizar32.gif"));
    private ImageIcon imgNubVer = new ImageIcon(getClass().getResource("/jalralio/jalralio/cloudVersion32.png"));
    private ImageIcon imgNubSta = new ImageIcon(getClass().getResource("/jalralio/jalralio/cloudStatus32.png"));
    private ImageIcon imgNubSin = new ImageIcon(getClass().getResource("/jalralio/jalralio/cloudSinConexion32.png"));
    private ImageIcon imgNubSus = new ImageIcon(getClass().getResource("/jalralio/jalralio/cloudSuspendido32.png"));
    private ImageIcon imgConectado = new ImageIcon(getClass().getResource("/jalralio/jalralio/conectado20.png"));
    private ImageIcon imgDesconectado = new ImageIcon(getClass().getResource("/jalralio/jalralio/desconectado20.png"));
    private ImageIcon imgDbConectado = new ImageIcon(getClass().getResource("/jalralio/jalralio/dbconectado20.png"));
    private ImageIcon imgDbDesconectado = new ImageIcon(getClass().getResource("/jalralio/jalralio/dbdesconectado20.png"));
    /**
     * Null until a type-3 ElementoEstado arrives in agregarMenu. Until then every
     * iconoSincronizacion* call does nothing.
     */
    private JLabel lNubeSync;
    
    /**
     * Looked up lazily in focusGained and cached after the first successful lookup, so the service
     * search runs only until it finds a service.
     */
    private ClosingFrame closingFrame;
    /**
     * Set by removerMenu and cleared by the next agregarMenu that receives a LazyElement, which
     * then runs the re-login path.
     */
    private boolean elementoRemovido = false;
    
    /**
     * Created once, just before the first JavaFX module opens. Constructing a JFXPanel starts the
     * JavaFX runtime, which Platform.runLater in seleccionarElemento needs.
     */
    private JFXPanel pfx;
    
    private ImageIcon jalralioIconPath = new ImageIcon(getClass().getResource("/jalralio/jalralio/iconoJalralio16.png"));
    
    /** Creates new form FPrincipal */
    public FPrincipal(Properties prop, JFrame fSpl, BundleContext context, BundleActivator activator) {
        
        // Registers content handlers for HTML, XML, plain text, multipart and RFC 822 message
        // types in the default JavaBeans Activation CommandMap. Mail content of these MIME types
        // then resolves to the JavaMail handlers wherever the default map is used.
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
        
        // initComponents must run before anything below, because the following lines use the
        // components and the bindingGroup that it creates.
        initComponents();
        
        this.context = context;
        this.activator = activator;
        
        fSplash = fSpl;
        
        // Every key a link tile reports is appended to the dashboard's search text; pDash is
        // assigned a few lines later, but the lambda reads it only when a key is typed.
        keyTypedListener = (keyChar) -> {
            pDash.addToSearch(keyChar);
        };
        
        // MenuBuilder must exist before the notification system, the dashboard and the
        // controllers, since each of them gets its entity manager factory or its element lookup
        // from it.
        mBuild = new MenuBuilder(this, prop);
        NotificationSystem.init(mBuild.getEntityManagerFactory(), this, this);
        // The dashboard receives a name-to-LazyElement lookup backed by mBuild, so it can resolve
        // favourites and links by element name without holding the builder.
        pDash = new PDashboard(FPrincipal.this, (String nombreElemento) -> {
            return mBuild.searchLazyElement(nombreElemento);
        });
        pCont.add(pDash);
        setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);
        
        // Binds hTim's text to the timbres property of the shared web-service object, formatted as
        // "Tim (n)"; for example 37 remaining shows "Tim (37)". A null or unreadable source shows
        // "-". initComponents has already bound the group, so this binding is bound on its own
        // before it is added.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, JalralioWS.jalralioWS,
                ELProperty.create("Tim (${timbres})"),
                hTim,
                BeanProperty.create("text")
        );
        
        binding.setSourceNullValue("-");
        binding.setSourceUnreadableValue("-");
        binding.bind();
        bindingGroup.addBinding(binding);
        
        // The three controllers share the builder's factory. They must have it before
        // actualizarStatusBar below, which calls empresaController.find.
        empresaController.setEntityManagerFactory(mBuild.getEntityManagerFactory());
        ventaConfController.setEntityManagerFactory(mBuild.getEntityManagerFactory());
        gemisiController.setEntityManagerFactory(mBuild.getEntityManagerFactory());
        // Runs synchronously during construction, so a slow web-service call delays the frame from
        // appearing.
        actualizarStatusBar();
        
        // Right-to-left orientation makes JScrollPane put the vertical scrollbar on the left edge
        // of the submenu list.
        jScrollPane1.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        gpTopBar.setVisible(false);
        gpLeftBar.setVisible(false);
        // initComponents placed pSubmenus at LINE_END of the content pane. It is moved into the
        // collapsible gpSubmenus at LINE_START, and a component can have only one parent, so the
        // removal comes first. The pane starts hidden.
        getContentPane().remove(pSubmenus);
        gpSubmenus.add(pSubmenus);
        jScrollPane1.getVerticalScrollBar().setUI(new MyScrollBarUI(new Color(180, 180, 180), Color.WHITE));
        gpSubmenus.setVisible(false);
        // The info button borrows the cloud label's hand cursor so both right-hand buttons behave
        // alike.
        nbInfo.setCursor(lNube.getCursor());
    }
    
    public PLinkN.KeyTypedListener getKeyTypedListener() {
        return keyTypedListener;
    }
    
    public EntityManagerFactory getEntityManagerFactory() {
        return mBuild.getEntityManagerFactory();
    }
    
    public void setCollapsed(boolean col) {
        gpSubmenus.setCollapsed(col);
    }
    
    /**
     * Stopping the system bundle shuts down the whole OSGi framework and every module with it. A
     * failure is only logged, and the window stays open.
     */
    public void salir() {
        try {
            context.getBundle(Constants.SYSTEM_BUNDLE_ID).stop();
        } catch (BundleException ex) {
            Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Also called from the setName override, so the release and the component name stay equal
     * whenever setName is used.
     */
    public void setRelease(String release) {
        this.release = release;
    }
    
    public String getRelease() {
        return release;
    }

    /**
     * Runs the status refresh in the background behind a translucent grey overlay (alpha 180 of
     * 255). The overlay blocks input until the web-service calls return.
     */
    private void actualizarServicios() {
        GlassPaneWorker worker = new GlassPaneWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                actualizarStatusBar();
                return null;
            }
            
        };
        worker.execute(new Color(235, 235, 235, 180), FPrincipal.this, "Actualizando datos desde www.vendor.example...", null);
    }

    /**
     * Uses Empresa id 1 only when its API key, user and password are all non-empty. The stored
     * password is decrypted with the user name as the encryption password, and the license value
     * comes from JalralioException.check on the API key. Timbres and credits are then refreshed on
     * the shared web-service object, and hTim follows through the binding. Any exception,
     * including a null field, is only logged.
     */
    private void actualizarStatusBar() {
        try {
            Empresa e = empresaController.find(1);
            
            if (e != null && !e.getClaveApi().equals("") && !e.getUsuario().equals("") && !e.getPassword().equals("")) {
                
                BasicTextEncryptor bte = new BasicTextEncryptor();
                bte.setPassword(e.getUsuario());
                String pass = bte.decrypt(e.getPassword());
                
                String lic = JalralioException.check(e.getClaveApi());
                JalralioWS.jalralioWS.actualizarTimbres(e.getUsuario(), pass, lic);
                JalralioWS.jalralioWS.actualizarCreditos(lic);
            }
        } catch (Exception ex) {
            Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public void setfLog(FLogin fLog) {
        this.fLog = fLog;
    }
    
    public Caja getCaja() {
        return caja;
    }
    
    /**
     * Fires PROP_CAJA with the old and new values so bound listeners can react; firing is skipped
     * when both are equal or both null.
     */
    public void setCaja(Caja caja) {
        Caja oldCaja = this.caja;
        this.caja = caja;
        firePropertyChange(PROP_CAJA, oldCaja, caja);
    }
    
    public Usuario getUsuario() {
        return usuario;
    }
    
    /**
     * Fires PROP_USUARIO. The lHUser binding on ${usuario.usuario} listens for it, which is how
     * the user name in the header updates after login.
     */
    public void setUsuario(Usuario usuario) {
        Usuario oldUsuario = this.usuario;
        this.usuario = usuario;
        firePropertyChange(PROP_USUARIO, oldUsuario, usuario);
    }
    
    /**
     * Resets the frame to its home state, builds the menus the user's role allows, loads that
     * user's favourites and registers the keyboard shortcuts. It always returns true; agregarMenu
     * still checks the result before reopening an element.
     */
    public boolean login(Usuario u) {
        // The user goes into HistorialAuxiliar first and is read back from it, so this frame's
        // usuario is whatever HistorialAuxiliar holds after the call.
        HistorialAuxiliar.setUsuario(u);
        setUsuario(HistorialAuxiliar.getUsuario());
        // Clears every trace of the previous session before the role's menus are rebuilt: menu
        // buttons, the selected keys, the header label, the content panel, the button group and
        // the submenu task panes.
        tbMenu.removeAll();
        selMenu = null;
        selElemento = null;
        lElemento.setText("");
        lElemento.setIcon(imgJalralio);
        pCont.removeAll();
        pCont.add(pDash);
        pCont.updateUI();
        bgGrupo.clearSelection();
        tpcContenedor.removeAll();
        tpcContenedor.updateUI();
        
        try {
            // A validation failure is only logged. Login continues with whatever menus the builder
            // produced up to that point.
            mBuild.validar(u.getRol());
        } catch (Exception ex) {
            Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        lPath.setIcon(jalralioIconPath);
        lPath.setText("JALRALIO");
        
        pDash.loadFavorites(u);
        pDash.showHomeDashboard();
        
        validate();
        
        // Each entry maps a command name (the key's toString) to a KeyStroke, registered
        // WHEN_IN_FOCUSED_WINDOW with this frame as listener. registerKeyboardAction stores
        // bindings by keystroke, so running login again overwrites earlier bindings rather than
        // duplicating them.
        JRootPane rp = getRootPane();
        Iterator it = mBuild.getKeyStrokes().entrySet().iterator();
        
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            rp.registerKeyboardAction(FPrincipal.this, e.getKey().toString(), (KeyStroke) e.getValue(), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        
        //ALT + SHIFT + flechas: navegación entre menús
        KeyStroke ksLeft = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK);
        // The command strings "left", "right", "up" and "down" are the exact values
        // actionPerformed compares against, so renaming one side breaks the shortcut.
        rp.registerKeyboardAction(FPrincipal.this, "left", ksLeft, JComponent.WHEN_IN_FOCUSED_WINDOW);
        KeyStroke ksRight = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK);
        rp.registerKeyboardAction(FPrincipal.this, "right", ksRight, JComponent.WHEN_IN_FOCUSED_WINDOW);
        KeyStroke ksUp = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK);
        rp.registerKeyboardAction(FPrincipal.this, "up", ksUp, JComponent.WHEN_IN_FOCUSED_WINDOW);
        KeyStroke ksDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK);
        rp.registerKeyboardAction(FPrincipal.this, "down", ksDown, JComponent.WHEN_IN_FOCUSED_WINDOW);

        //IZQ, DER, ARR, ABJ
        rp.registerKeyboardAction(FPrincipal.this, "U", KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Plain arrow keys are sent as "U", "D", "L" and "R". With no element open they move focus
        // between dashboard tiles; with an element open they go to that element's action map under
        // the same names.
        rp.registerKeyboardAction(FPrincipal.this, "D", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rp.registerKeyboardAction(FPrincipal.this, "L", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rp.registerKeyboardAction(FPrincipal.this, "R", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // "PGUP" and "PGDN" reach only panels that implement IPanelPaginado; other panels ignore
        // them.
        rp.registerKeyboardAction(FPrincipal.this, "PGUP", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rp.registerKeyboardAction(FPrincipal.this, "PGDN", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        return true;
    }
    
    private void ayudaGeneral() {
    }
    
    /**
     * The first test is a separate if, so "F1" also falls through the else-if chain to the final
     * branch. There it is looked up in the open element's action map like any other module
     * shortcut.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String ac = e.getActionCommand();
        if (ac.equals("F1")) {
            ayudaGeneral();
        }
        // Walks the menu toolbar in display order and clicks the button after the selected one,
        // going through the normal click path. Every toolbar child is cast to JToggleButton, so
        // the toolbar must hold nothing else. When the last menu is selected, nothing happens.
        if (ac.equals("right")) {
            if (selMenu != null) {
                boolean next = false;
                for (Component cmp : tbMenu.jToolBar.getComponents()) {
                    JToggleButton tb = (JToggleButton) cmp;
                    if (next) {
                        tb.requestFocus();
                        tb.doClick();
                        return;
                    }
                    if (tb.getActionCommand().equals(selMenu)) {
                        next = true;
                    }
                }
            } else {
                // With no menu selected, both "right" and "left" start at the first menu button.
                if (tbMenu.jToolBar.getComponentCount() > 0) {
                    JToggleButton tb = (JToggleButton) tbMenu.jToolBar.getComponent(0);
                    tb.requestFocus();
                    tb.doClick();
                }
            }
        } else if (ac.equals("left")) {
            // tbPrev trails one button behind. When the first menu is the selected one, tbPrev is
            // still null at the match, and nothing is clicked.
            if (selMenu != null) {
                JToggleButton tbPrev = null;
                for (Component cmp : tbMenu.jToolBar.getComponents()) {
                    JToggleButton tb = (JToggleButton) cmp;
                    if (tb.getActionCommand().equals(selMenu) && (tbPrev != null)) {
                        tbPrev.requestFocus();
                        tbPrev.doClick();
                        return;
                    }
                    tbPrev = (JToggleButton) cmp;
                }
            } else {
                if (tbMenu.jToolBar.getComponentCount() > 0) {
                    JToggleButton tb = (JToggleButton) tbMenu.jToolBar.getComponent(0);
                    tb.requestFocus();
                    tb.doClick();
                }
            }
        } else if (ac.equals("up") || ac.equals("down")) {
            if (selMenu != null) {
                Menu m = mBuild.getMenus().get(selMenu);
                JToggleButton tb = (JToggleButton) m.getComponent();
                tb.requestFocus();
                tb.doClick();
            }
        } else {
            if (selElemento != null) {
                LazyElement lazyElement = mBuild.getLazyElements().get(selElemento);
                // Page keys are handed to the panel's paginator with the original event, so the
                // paginator sees "PGUP" or "PGDN" as its command.
                if (ac.equals("PGUP") || ac.equals("PGDN")) {
                    if (lazyElement.getPanelElement() instanceof IPanelPaginado) {
                        ((IPanelPaginado) (lazyElement.getPanelElement())).getPaginado().actionPerformed(e);
                    }
                } else {
                    // The action is looked up before the overlay check but runs only when no
                    // GlassPaneWorker or GlassPaneWorkerCancel overlay is showing. A shortcut
                    // pressed while a module loads or a task runs is therefore dropped.
                    Action a = (Action) lazyElement.getPanelElement().getActionsKeyMap().get(ac);
                    if (getGlassPane() instanceof GlassPaneWorker.WaitingGlassPane) {
                        return;
                    }
                    if (getGlassPane() instanceof GlassPaneWorkerCancel.WaitingGlassPane) {
                        return;
                    }
                    if (a != null) {
                        a.actionPerformed(e);
                    }
                }
            } else {
                // Tile navigation runs only while the dashboard is the content and a
                // JNotificationButton has focus. The button's parent is taken as the current tile.
                if (pCont.getComponent(0) instanceof PDashboard) {
                    if (getFocusOwner() != null && getFocusOwner() instanceof JNotificationButton) {
                        Component cmp = getFocusOwner().getParent();
                        int w = cmp.getWidth();
                        int h = cmp.getHeight();
                        int x = cmp.getX();
                        int y = cmp.getY();
                        
                        // Both gaps come from the tile panel's ModifiedFlowLayout; a different
                        // layout there would fail this cast.
                        int hGap = ((ModifiedFlowLayout) pDash.getPLinks().getLayout()).getHgap();
                        int vGap = ((ModifiedFlowLayout) pDash.getPLinks().getLayout()).getVgap();
                        
                        Component cmpNue = null;
                        
                        // Probes one tile-height plus the gap above the current tile's origin. For
                        // example, with y=120, h=100 and vGap=10 the probe is y=10, the row above.
                        // When the probe hits nothing or a non-tile, the previous tile in z-order
                        // is used; at index 0 the out-of-range exception is swallowed and focus
                        // stays put.
                        if (ac.equals("U")) {
                            cmpNue = pDash.getPLinks().getComponentAt(x, y - h - vGap);
                            if (cmpNue == null || (!(cmpNue instanceof PLinkN))) {
                                int z = pDash.getPLinks().getComponentZOrder(cmp);
                                try {
                                    cmpNue = pDash.getPLinks().getComponent(z - 1);
                                } catch (Exception ex) {
                                
                                }
                            }
                        } else if (ac.equals("D")) {
                            // Same as "U", probing one row below. Past the last tile the index
                            // lookup fails silently and nothing moves.
                            cmpNue = pDash.getPLinks().getComponentAt(x, y + h + vGap);
                            if (cmpNue == null || (!(cmpNue instanceof PLinkN))) {
                                int z = pDash.getPLinks().getComponentZOrder(cmp);
                                try {
                                    cmpNue = pDash.getPLinks().getComponent(z + 1);
                                } catch (Exception ex) {
                                
                                }
                            }
                        } else if (ac.equals("L")) {
                            // Probes one tile width plus hGap to the left. At a row's start the
                            // probe misses, and the fallback takes the previous tile in z-order,
                            // which wraps focus to the end of the row above.
                            cmpNue = pDash.getPLinks().getComponentAt(x - w - hGap, y);
                            if (cmpNue == null || (!(cmpNue instanceof PLinkN))) {
                                int z = pDash.getPLinks().getComponentZOrder(cmp);
                                try {
                                    cmpNue = pDash.getPLinks().getComponent(z - 1);
                                } catch (Exception ex) {
                                
                                }
                            }
                        } else if (ac.equals("R")) {
                            // Mirror of "L". At a row's end the fallback takes the next tile in
                            // z-order, the first tile of the following row.
                            cmpNue = pDash.getPLinks().getComponentAt(x + w + hGap, y);
                            if (cmpNue == null || (!(cmpNue instanceof PLinkN))) {
                                int z = pDash.getPLinks().getComponentZOrder(cmp);
                                try {
                                    cmpNue = pDash.getPLinks().getComponent(z + 1);
                                } catch (Exception ex) {
                                
                                }
                            }
                        }
                        
                        // Focus moves at once; scrolling is queued so it uses the tile's bounds
                        // after the focus change has been processed.
                        if (cmpNue != null && cmpNue instanceof PLinkN) {
                            cmpNue.requestFocus();
                            Component cmpComp = cmpNue;
                            SwingUtilities.invokeLater(() -> {
                                pDash.getPLinks().scrollRectToVisible(cmpComp.getBounds());
                            });
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void focusGained(FocusEvent e) {
        if (selElemento != null) {
            LazyElement le = mBuild.getLazyElements().get(selElemento);
            le.getPanelElement().recuperarFocus();
            if (closingFrame == null) {
                try {
                    closingFrame = ActionService.findFirstTagService(ClosingFrame.class, "jalralio.seusuario.mail.FEnviarMail");
                } catch (InvalidSyntaxException ex) {
                    Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            
            if (closingFrame != null && closingFrame.isClosing()) {
                closingFrame.setClosing(false);
            }
        }
    }
    
    @Override
    public void focusLost(FocusEvent e) {
    }
    
    /**
     * Entry point for plugins contributing UI. The runtime type picks the target: a LazyElement,
     * Menu or Submenu is built by MenuBuilder, and an ElementoEstado is placed directly into a
     * header or status container.
     */
    public void agregarMenu(Object menu) {
        if (menu instanceof LazyElement) {
            mBuild.construirLazyElement((LazyElement) menu);
            // Re-adding an element after a removal rebuilds the session: open-module state is torn
            // down, login runs again for the same user, and the element that was open at removal
            // time is reopened. updElemento is then cleared to "" whether or not that happened.
            if (elementoRemovido) {
                System.out.println("Menu agregado después de removerse");
                elementoRemovido = false;
                if (usuario != null) {
                    System.out.println("Login");
                    removeBeforeRelogin();
                    boolean login = login(usuario);
                    System.out.println("UPD ELEMENTO: " + updElemento);
                    if (login && updElemento != null && !updElemento.equals("")) {
                        LazyElement le = mBuild.getLazyElements().get(updElemento);
                        try {
                            // Pauses half a second before clicking through to the reopened
                            // element; the interrupt is only logged.
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        selectElement(le);
                    }
                }
                updElemento = "";
            }
        } else if (menu instanceof Menu) {
            mBuild.construirMenu((Menu) menu);
        } else if (menu instanceof Submenu) {
            mBuild.construirSubmenu((Submenu) menu);
        } else if (menu instanceof ElementoEstado) {
            ElementoEstado ee = (ElementoEstado) menu;
            // Type 1 goes to the user/cash header, type 2 to the status bar, and type 3 becomes
            // the cloud sync icon. Other types are ignored. A position of -1 means append.
            switch (ee.getTipo()) {
                case 1:
                    //Panel de caja y usuario
                    pCajUser.add(ee.getComponent(), ee.getPosicion() == -1 ? pCajUser.getComponentCount() : ee.getPosicion());
                    break;
                case 2:
                    //Barra de estado
                    pStatus.add(ee.getComponent(), ee.getPosicion() == -1 ? pStatus.getComponentCount() : ee.getPosicion());
                    JSeparator sep = new JSeparator(JSeparator.VERTICAL);
                    sep.setPreferredSize(new Dimension(2, 22));
                    pStatus.add(sep, ee.getPosicion() == -1 ? pStatus.getComponentCount() : ee.getPosicion() + 1);
                    if (ee.getComponent().getName() != null) {
                        if (ee.getComponent().getName().equals("xhNickName")) {
                            eeAct = ee;
                        }
                    }
                    break;
                case 3:
                    //Icono de sincronización con la nube
                    lNubeSync = (JLabel) ee.getComponent();
                    lpNube.add(lNubeSync, JLayeredPane.DEFAULT_LAYER, 0);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Only removals of LazyElements are acted on. The open element's key is saved for agregarMenu
     * to reopen, but selElemento itself is left as it is until that re-login clears it.
     */
    public void removerMenu(Object menu) {
        if (menu instanceof LazyElement) {
            mBuild.removeLazyElement((LazyElement) menu);
            System.out.println("Menu Removido");
            elementoRemovido = true;
            System.out.println("Sel Elemento: " + selElemento);
            if (selElemento != null && !selElemento.equals("")) {
                updElemento = selElemento;
            }
        }
    }
    
    /**
     * Opens an element by clicking its menu button and then its hyperlink, so the usual listeners
     * do the switching. Permission is checked first. Any exception on the way, such as an unknown
     * menu name, shows "Módulo Inaccesible".
     */
    public void selectElement(LazyElement lazEle) {
        System.out.println("Select Element");
        if (lazEle.tieneAccesoPermitido()) {
            try {
                Menu m = mBuild.getMenus().get(lazEle.getNombreMenu());
                ((MyToggleButton) m.getComponent()).doClick();
                lazEle.getHyperlink().doClick();
            } catch (Exception ex) {
                Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, "Módulo Inaccesible", "Mensaje", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(this, "No tienes permiso para acceder al módulo de " + lazEle.getNombreMenu() + ">" + lazEle.getNombreElemento(), "Mensaje", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Scrolls the submenu list to the top and shows the chosen menu's dashboard. If an element was
     * open, its toolbars are added back to its own panel first; a Swing component has only one
     * parent, so this also takes them out of gpTopBar and gpLeftBar.
     */
    public void seleccionarMenu(String nombre) {
        jScrollPane1.getVerticalScrollBar().setValue(0);
        selMenu = nombre;
        if (selElemento != null && !selElemento.equals("")) {
            LazyElement leAnt = mBuild.getLazyElements().get(selElemento);
            JXHyperlink hlAnt = leAnt.getHyperlink();
            hlAnt.setBorderPainted(false);
            hlAnt.setOpaque(false);

            PanelElement pe = leAnt.getPanelElement();
            pe.add(pe.getMainToolBar(), BorderLayout.NORTH);
            if (pe.getLeftToolBar() != null) {
                pe.add(pe.getLeftToolBar(), BorderLayout.EAST);
            }

            gpLeftBar.setVisible(false);
            gpTopBar.setVisible(false);
            pDash.getPLinks().removeAll();
            selElemento = null;
            pPrin.updateUI();
        }
        // Cleared again in case the branch above was skipped because selElemento was "".
        selElemento = null;
        Menu m = mBuild.getMenus().get(selMenu);
        lElemento.setText(m.getNombreMenu());
        lElemento.setIcon(m.getIcono24());
        gpTopBar.setVisible(false);
        gpLeftBar.setVisible(false);
        pCont.removeAll();
        pCont.add(pDash);
        // The module dashboard replaces whatever was in pCont, and the search and link tiles are
        // reset so the previous menu's tiles don't linger.
        pDash.showModuleDashboard();
        pDash.getPLinks().removeAll();
        tpcContenedor.removeAll();
        
        pDash.setBusqueda("");
        
        lPath.setIcon(jalralioIconPath);
        lPath.setText("JALRALIO");
        pBorder.updateUI();
    }
    
    /**
     * Choosing the element that is already open does nothing. JavaFX modules are refused on
     * Windows before Vista. They also need the JavaFX runtime, which the JFXPanel starts, and they
     * run the load on the JavaFX thread through runLater.
     */
    public void seleccionarElemento(String nombre) {
        if (!nombre.equals(selElemento)) {
            LazyElement leSel = mBuild.getLazyElements().get(nombre);
            if (leSel.isFxModule()) {
                
                if (PlatformUtil.isWindows()) {
                    if (!PlatformUtil.isWinVistaOrLater()) {
                        JOptionPane.showMessageDialog(this, "El módulo seleccionado no es compatible con la versión de su sistema operativo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
                
                if (pfx == null) {
                    pfx = new JFXPanel();
                }
                
                // Without this, closing the last JavaFX window would shut the JavaFX runtime down,
                // and later FX modules could not open.
                Platform.setImplicitExit(false);
                Platform.runLater(() -> {
                    seleccionarElementoGlass(nombre, leSel);
                });
            } else {
                seleccionarElementoGlass(nombre, leSel);
            }
        }
    }
    
    /**
     * Wraps the module switch in a GlassPaneWorker, so the overlay naming the element stays up and
     * blocks shortcuts in actionPerformed until seleccionarElementoTask finishes.
     */
    public void seleccionarElementoGlass(String nombre, LazyElement leSel) {
        GlassPaneWorker worker = new GlassPaneWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                seleccionarElementoTask(nombre, leSel);
                return null;
            }
            
        };
        worker.execute(new Color(235, 235, 235, 180), FPrincipal.this, "Cargando Módulo de " + leSel.getNombreElemento(), null);
    }
    
    /**
     * Runs inside the worker's doInBackground. It returns the previous module's toolbars, marks
     * the new element as selected and highlighted, obtains its panel through loginPanelElement and
     * shows it in pCont. Its toolbars then move into the frame's bars, and onSelected and
     * recuperarFocus run last, once the panel is in place.
     */
    public void seleccionarElementoTask(String nombre, LazyElement leSel) {
        
        if (selElemento != null && !selElemento.equals("")) {
            LazyElement lazEle = mBuild.getLazyElements().get(selElemento);
            JXHyperlink hlAnt = lazEle.getHyperlink();
            hlAnt.setBorderPainted(false);
            hlAnt.setOpaque(false);
            
            PanelElement pe = lazEle.getPanelElement();
            pe.add(pe.getMainToolBar(), BorderLayout.NORTH);
            if (pe.getLeftToolBar() != null) {
                pe.add(pe.getLeftToolBar(), BorderLayout.EAST);
            }
        }
        
        // Set before the new panel loads, so a failure in loginPanelElement leaves this name
        // selected with the previous panel still showing.
        selElemento = nombre;
        
        lPath.setText(leSel.getNombreElemento());
        lPath.setIcon(leSel.getIcono16());
        
        leSel.getHyperlink().setBorderPainted(true);
        leSel.getHyperlink().setOpaque(true);
        
        PanelElement pe = leSel.loginPanelElement();
        
        pCont.removeAll();
        
        pCont.add(pe);
        
        // Adding the main toolbar here removes it from the module's panel. The next switch, menu
        // change or re-login puts it back at the panel's NORTH.
        gpTopBar.removeAll();
        gpTopBar.add(pe.getMainToolBar());
        gpTopBar.setVisible(true);
        
        gpLeftBar.removeAll();
        // The left bar is shown only for modules that provide a left toolbar; when one is shown it
        // sits at the panel's EAST while the module is not open.
        if (pe.getLeftToolBar() == null) {
            gpLeftBar.setVisible(false);
        } else {
            gpLeftBar.add(pe.getLeftToolBar());
            gpLeftBar.setVisible(true);
        }
        
        pBorder.updateUI();
        
        pe.onSelected();
        pe.recuperarFocus();
    }
    
    /**
     * Tears down the open module before a re-login or user change. It restores the toolbars and
     * logs out every lazy element, but only when an element is open; the tiles and content panel
     * are cleared in every case.
     */
    private void removeBeforeRelogin() {
        if (selElemento != null && !selElemento.equals("")) {
            LazyElement lazEle = mBuild.getLazyElements().get(selElemento);
            JXHyperlink hlAnt = lazEle.getHyperlink();
            hlAnt.setBorderPainted(false);
            hlAnt.setOpaque(false);

            PanelElement pe = lazEle.getPanelElement();
            pe.add(pe.getMainToolBar(), BorderLayout.NORTH);
            if (pe.getLeftToolBar() != null) {
                pe.add(pe.getLeftToolBar(), BorderLayout.EAST);
            }
            
            mBuild.getLazyElements().values().forEach((le) -> {
                le.logout();
            });
            
            gpLeftBar.setVisible(false);
            gpTopBar.setVisible(false);
            selElemento = null;
        }
        pDash.getPLinks().removeAll();
        pCont.removeAll();
        pPrin.updateUI();
    }
    
    private class MenuActionListener implements ActionListener {
        
        @Override
        public void actionPerformed(ActionEvent e) {
            seleccionarMenu(e.getActionCommand());
        }
    }
    
    private class ElementoActionListener implements ActionListener {
        
        @Override
        public void actionPerformed(ActionEvent e) {
            System.out.println("ACTION PERFORMED");
            System.out.println(e.getActionCommand());
            System.out.println(e.getModifiers());
            System.out.println(e.getWhen());
            System.out.println(e.getID());
            System.out.println(e.getSource());
            seleccionarElemento(e.getActionCommand());
        }
    }
    
    /**
     * Refused when tbMenu has no children. Otherwise the open module is torn down and the frame is
     * hidden in favour of the login window, which must have been supplied through setfLog
     * beforehand.
     */
    public void cambiarUsuario() {
        if (tbMenu.getComponentCount() == 0) {
            JOptionPane.showMessageDialog(this, "El cambio de usuario no puede efectuarse", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        removeBeforeRelogin();
        setVisible(false);
        fLog.limpiarCampos();
        fLog.setVisible(true);
        fLog.toFront();
    }
    
    /**
     * Allowed only when Empresa id 1 has an API key and a user and the web service reports active.
     * An empty path from the download means no updater was obtained; otherwise launchUpdater takes
     * over and ends this process.
     */
    public void actualizarJalralio() {
        
        Empresa e = empresaController.find(1);
        
        if (e != null && !e.getClaveApi().equals("") && !e.getUsuario().equals("") && JalralioWS.jalralioWS.isActive()) {
            String file = DDownloadFile.descargarArchivo(this, "https://portal.example/updates/updater.jar", true);
            if (!file.isEmpty()) {
                try {
                    launchUpdater(file);
                } catch (IOException ex) {
                    Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, "No puedes actualizar el sistema hasta que esté activado", "Mensaje", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * After confirmation, writes a report file and zips it with the log files, the last log image
     * and the data file into logger/PMC.zip at best compression, skipping any that do not exist.
     * The zip goes to the web service along with the company name, the fiscal name and the
     * decrypted CodDis, or "" when there is none. Any exception is shown with its own message.
     */
    public void enviarPMC() {
        if (JOptionPane.showConfirmDialog(this, "Deseas enviarnos un reporte de estado de tu JALRALIO?", "Mensaje", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
            ZipOutputStream zipPMC = null;
            Empresa empresa = empresaController.find(1);
            try {
                
                String reporte = generarArchivoReporte();
                
                File[] archivosLog = new File[5];
                archivosLog[0] = new File("logger" + File.separator + "logger.log.0");
                archivosLog[1] = new File("logger" + File.separator + "logger.log.1");
                archivosLog[2] = new File("logger" + File.separator + "logger.png");
                archivosLog[3] = new File("JALRALIO.binx");
                archivosLog[4] = new File(reporte);
                
                // Opening the stream replaces any earlier PMC.zip.
                zipPMC = new ZipOutputStream(new FileOutputStream("logger" + File.separator + "PMC.zip"));
                zipPMC.setLevel(Deflater.BEST_COMPRESSION);
                zipPMC.setMethod(ZipOutputStream.DEFLATED);
                
                for (File f : archivosLog) {
                    if (f.exists()) {
                        ZipEntry entrada = new ZipEntry(f.getName());
                        
                        try {
                            zipPMC.putNextEntry(entrada);
                            
                            FileInputStream fis = new FileInputStream(f);
                            
                            // Copies each file in 1 KB chunks. read returns -1 at the end, which
                            // stops the loop.
                            byte[] buffer = new byte[1024];
                            int leido = 0;
                            
                            while ((leido = fis.read(buffer)) > 0) {
                                zipPMC.write(buffer, 0, leido);
                            }
                            
                            fis.close();
                            
                            zipPMC.closeEntry();
                        } catch (IOException ex) {
                            Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                
                // The zip is closed before it is read back so all compressed data is on disk. The
                // second close in finally is a no-op on an already closed ZipOutputStream.
                zipPMC.close();
                
                File f = new File("logger" + File.separator + "PMC.zip");
                if (f.exists()) {
                    
                    BasicTextEncryptor bte = new BasicTextEncryptor();
                    // Codes stored in CodDis are decrypted with this fixed password, unlike the
                    // account password, which is keyed by the user name.
                    bte.setPassword("CODIS");
                    
                    try (FileInputStream fis = new FileInputStream(f)) {
                        boolean env = JalralioWS.jalralioWS.enviarPMC(empresa.getNombre(), empresa.getNombreFiscal(), empresa.getCodDis() != null && !empresa.getCodDis().equals("") ? bte.decrypt(empresa.getCodDis()) : "", IOUtils.toByteArray(fis));
                        // The success message appears only when the service returns true. A false
                        // result ends silently.
                        if (env) {
                            JOptionPane.showMessageDialog(this, "El archivo PMC ha sido enviado correctamente", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Mensaje", JOptionPane.ERROR_MESSAGE);
                Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    if (zipPMC != null) {
                        zipPMC.close();
                    }
                } catch (IOException ex) {
                
                }
            }
        }
    }
    
    /**
     * Writes logger/reporte: the first line is Empresa id 1's API key, then one line per Gemisi,
     * each converted to text by GemisiController and passed through JalralioException.create. On
     * any failure it returns "errorReporte", and enviarPMC zips that only if a file of that name
     * exists.
     */
    private String generarArchivoReporte() {
        try {
            String fName = "logger" + File.separator + "reporte";
            try (FileWriter fw = new FileWriter(fName); PrintWriter out = new PrintWriter(fw)) {
                
                Empresa e = empresaController.find(1);
                out.println(e.getClaveApi());
                
                List<Gemisi> gemisis = gemisiController.findAll();
                gemisis
                        .stream()
                        .map(GemisiController::convertToString)
                        .forEach((l) -> {
                            out.println(JalralioException.create(l));
                        });
            }
            return fName;
        } catch (Exception ex) {
            Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }
        return "errorReporte";
    }
    
    /**
     * Writes a small script that starts updater.jar with this JVM's own java binary and then
     * deletes itself, starts that script, and ends the JVM at once without waiting for it. On an
     * OS name containing none of "windows", "linux" or "mac" it does nothing and returns normally.
     */
    public void launchUpdater(String file) throws IOException {
        String os = System.getProperty("os.name").toLowerCase().trim();
        String javaHome = System.getProperty("java.home");
        
        StringBuilder command = new StringBuilder();
        
        // The java path is quoted because java.home can contain spaces. Only the Windows command
        // passes the UPDSICAR.mode system property.
        if (os.contains("windows")) {
            // it's Windows
            command.append("\"");
            command.append(javaHome);
            command.append(File.separator);
            command.append("bin");
            command.append(File.separator);
            command.append("java.exe");
            command.append("\"");
            command.append(" -DUPDSICAR.mode=privileged");
            command.append(" -jar");
            command.append(" updater.jar \n");
            // %0 is the batch file's own path, so the launcher deletes itself after the updater's
            // java process returns.
            command.append("del %0\n");
            
            File launcher = new File("launcher.bat");
            
            FileWriter fw = new FileWriter(launcher);
            try {
                System.out.println(command.toString());
                fw.append(command.toString());
            } catch (IOException ex) {
                Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
            }
            fw.close();
            // false for ownerOnly grants execute, read and write to all users, not just the owner.
            launcher.setExecutable(true, false);
            launcher.setReadable(true, false);
            launcher.setWritable(true, false);
            
            Runtime.getRuntime().exec(launcher.getAbsolutePath());
            System.exit(0);
            
        } else if (os.contains("linux") || os.contains("mac")) {
            // it's Linux or Mac
            command.append("#!/bin/bash \n");
            command.append(javaHome);
            command.append(File.separator);
            command.append("bin");
            command.append(File.separator);
            command.append("java");
            command.append(" -jar");
            command.append(" updater.jar \n");
            // "$0" is the script's own path, and "--" keeps rm from reading a path that starts
            // with "-" as an option.
            command.append("rm -- \"$0\" \n");
            
            File launcher = new File("launcher.sh");
            
            FileWriter fw = null;
            
            try {
                System.out.println(command.toString());
                fw = new FileWriter(launcher);
                fw.append(command.toString());
                fw.close();
            } catch (IOException ex) {
                Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            launcher.setExecutable(true, false);
            launcher.setReadable(true, false);
            launcher.setWritable(true, false);
            
            Runtime.getRuntime().exec(launcher.getAbsolutePath());
            System.exit(0);
        }
        
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        setRelease(name);
    }
    
    /**
     * Returns to the home dashboard from the info button: it clears the menu selection, resets the
     * path label and hides both module toolbars. selElemento is not changed here.
     */
    private void infoJalralio() {
        bgGrupo.clearSelection();
        lPath.setIcon(jalralioIconPath);
        lPath.setText("JALRALIO");
        gpTopBar.setVisible(false);
        gpLeftBar.setVisible(false);
        pCont.removeAll();
        pCont.add(pDash);
        pDash.showHomeDashboard();
        pDash.getPLinks().removeAll();
        tpcContenedor.removeAll();
        pBorder.updateUI();
    }
    
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        if (pDash != null) {
            pDash.cargarTitulo();
        }
    }
    
    /**
     * Requests a support ticket for the current user and returns a portal URL made of the ticket
     * ID and an HMAC-SHA512 of the license and user name. Missing account data raises "SERVICIO NO
     * DISPONIBLE", which yields a chat URL instead. Other service errors and remote failures
     * return null.
     */
    public String generarUrlSoporte() {
        Empresa e = null;
        try {
            e = empresaController.find(1);
            
            if (e == null || e.getClaveApi().equals("") || e.getUsuario().equals("") || e.getPassword().equals("")) {
                throw new JalralioExceptionWS("SERVICIO NO DISPONIBLE");
            }
            
            BasicTextEncryptor bte = new BasicTextEncryptor();
            bte.setPassword(e.getUsuario());
            String pass = bte.decrypt(e.getPassword());
            
            String lic = JalralioException.check(e.getClaveApi());
            
            // The device identifier sent with the ticket comes from the Gemisi whose id the web
            // service reports, passed through JalralioException.check.
            Gemisi gem = gemisiController.find(JalralioWS.jalralioWS.getUpcId());
            WSRespuesta rSol = JalralioWS.jalralioWS.solicitarSoporte(JalralioException.check(gem.getDiu()), lic, e.getNombre(), HistorialAuxiliar.getUsuario().getNombre(), e.getTelefono(), "Comentario");
            
            String h = JalralioWS.hmacSha512(lic, HistorialAuxiliar.getUsuario().getNombre());
            
            String url = "http://portal.example/soporte/solicitud/" + rSol.getID() + "/" + h + ".html";
            
            return url;
        } catch (JalralioExceptionWS ex) {
            if (e != null && ex.getMensajeError().equalsIgnoreCase("SERVICIO NO DISPONIBLE")) {
                // The chat code defaults to "-----". It comes from the API key, or from CaCmp when
                // there is no key.
                String c = "-----";
                if (e.getClaveApi() != null && !e.getClaveApi().equals("")) {
                    c = JalralioException.check(e.getClaveApi());
                } else {
                    if (e.getCaCmp() != null) {
                        c = JalralioException.check(e.getCaCmp());
                    }
                }
                
                // A 25-character code is cut to its last five characters, substring(20) covering
                // indexes 20 to 24; any other length is kept as it is.
                c = c.length() == 25 ? c.substring(20) : c;
                
                //URL del chat
                try {
                    
                    // deptid is "1" when no code was found and "2" otherwise, and the question
                    // text becomes "code|" followed by the matching request text. Every value is
                    // URL-encoded as UTF-8.
                    String url = "http://chat.example/phplive_.php?deptid=" + URLEncoder.encode(c.equals("-----") ? "1" : "2", "UTF-8") + "&theme=default&vname=" + URLEncoder.encode(e.getNombre(), "UTF-8") + "&vemail=" + URLEncoder.encode(e.getMail(), "UTF-8") + "&vquestion=" + URLEncoder.encode(c + "|", "UTF-8") + URLEncoder.encode(c.equals("-----") ? "NECESITO SOPORTE AUN NO HE COMPRADO" : "NECESITO SOPORTE", "UTF-8") + "&vtel=" + URLEncoder.encode(e.getTelefono(), "UTF-8");
                    return url;
                } catch (Exception exc) {
                    Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, exc);
                    JOptionPane.showMessageDialog(this, "No se pudo abrir el chat, puedes hacerlo entrando a www.vendor.example", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                }
            }
            
        } catch (RemoteException ex) {
            Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Same ticket flow as generarUrlSoporte, but after a confirmation it opens the result in the
     * desktop browser and shows a message for each kind of failure instead of returning null.
     */
    public void iniciarSoporte() {
        if (JOptionPane.showConfirmDialog(this, "Deseas solicitar Servicio de Soporte Técnico?", "Mensaje", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
            Empresa e = empresaController.find(1);
            try {                
                if (e == null || e.getClaveApi().equals("") || e.getUsuario().equals("") || e.getPassword().equals("")) {
                    throw new JalralioExceptionWS("SERVICIO NO DISPONIBLE");
                }
                
                BasicTextEncryptor bte = new BasicTextEncryptor();
                bte.setPassword(e.getUsuario());
                String pass = bte.decrypt(e.getPassword());
                
                String lic = JalralioException.check(e.getClaveApi());
                
                Gemisi gem = gemisiController.find(JalralioWS.jalralioWS.getUpcId());
                WSRespuesta rSol = JalralioWS.jalralioWS.solicitarSoporte(JalralioException.check(gem.getDiu()), lic, e.getNombre(), HistorialAuxiliar.getUsuario().getNombre(), e.getTelefono(), "Comentario");
                
                String h = JalralioWS.hmacSha512(lic, HistorialAuxiliar.getUsuario().getNombre());
                
                String url = "http://portal.example/soporte/solicitud/" + rSol.getID() + "/" + h + ".html";
                
                URI uri = new URI(url);
                java.awt.Desktop.getDesktop().browse(uri);
            } catch (RemoteException ex) {
                Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, "Verifica tu conexión a Internet", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            } catch (JalralioExceptionWS ex) {
                Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                // Only "SERVICIO NO DISPONIBLE" falls back to the chat page. Any other service
                // error message is shown to the user as it is.
                if (e != null && ex.getMensajeError().equalsIgnoreCase("SERVICIO NO DISPONIBLE")) {
                    String c = "-----";
                    if (e.getClaveApi() != null && !e.getClaveApi().equals("")) {
                        c = JalralioException.check(e.getClaveApi());
                    } else {
                        if (e.getCaCmp() != null) {
                            c = JalralioException.check(e.getCaCmp());
                        }
                    }
                    
                    // Same five-character cut as in generarUrlSoporte, so both paths send the same
                    // code.
                    c = c.length() == 25 ? c.substring(20) : c;
                    
                    //Abrir chat
                    try {
                        
                        String url = "http://chat.example/phplive_.php?deptid=" + URLEncoder.encode(c.equals("-----") ? "1" : "2", "UTF-8") + "&theme=default&vname=" + URLEncoder.encode(e.getNombre(), "UTF-8") + "&vemail=" + URLEncoder.encode(e.getMail(), "UTF-8") + "&vquestion=" + URLEncoder.encode(c + "|", "UTF-8") + URLEncoder.encode(c.equals("-----") ? "NECESITO SOPORTE AUN NO HE COMPRADO" : "NECESITO SOPORTE", "UTF-8") + "&vtel=" + URLEncoder.encode(e.getTelefono(), "UTF-8");
                        URI uri = new URI(url);
                        java.awt.Desktop.getDesktop().browse(uri);
                    } catch (Exception exc) {
                        Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, exc);
                        JOptionPane.showMessageDialog(this, "No se pudo abrir el chat, puedes hacerlo entrando a www.vendor.example", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, ex.getMensajeError(), "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (URISyntaxException ex) {
                Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, "No se pudo iniciar el soporte personalizado, comunícate vía telefónica", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException ex) {
                Logger.getLogger(FPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, "No se pudo iniciar el soporte personalizado, comunícate vía telefónica", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    
    /**
     * Each of these icon methods swaps one image onto the sync label and refreshes both the label
     * and its layered pane; none of them does anything before a type-3 status element has arrived.
     */
    public void iconoSincronizacionTrabajando() {
        if (lNubeSync != null) {
            lNubeSync.setIcon(imgNubTra);
            lpNube.updateUI();
            lNubeSync.updateUI();
        }
    }
    
    public void iconoSincronizacionActivo() {
        if (lNubeSync != null) {
            lNubeSync.setIcon(imgNubAct);
            lpNube.updateUI();
            lNubeSync.updateUI();
        }
    }
    
    public void iconoSincronizacionSuspendido() {
        if (lNubeSync != null) {
            lNubeSync.setIcon(imgNubSus);
            lpNube.updateUI();
            lNubeSync.updateUI();
        }
    }
    
    public void iconoSincronizacionInactivo() {
        if (lNubeSync != null) {
            lNubeSync.setIcon(imgNubIna);
            lpNube.updateUI();
            lNubeSync.updateUI();
        }
    }
    
    public void iconoSincronizacionVersion() {
        if (lNubeSync != null) {
            lNubeSync.setIcon(imgNubVer);
            lpNube.updateUI();
            lNubeSync.updateUI();
        }
    }
    
    public void iconoSincronizacionStatus() {
        if (lNubeSync != null) {
            lNubeSync.setIcon(imgNubSta);
            lpNube.updateUI();
            lNubeSync.updateUI();
        }
    }

    /**
     * Returns null until agregarMenu has received the type-3 status element.
     */
    public JLabel getLNubeSync() {
        return lNubeSync;
    }
    
    public void iconoSincronizacionSinConexion() {
        if (lNubeSync != null) {
            lNubeSync.setIcon(imgNubSin);
            lpNube.updateUI();
            lNubeSync.updateUI();
        }
    }
    
    /**
     * Plugins can reach the status bar directly through this, bypassing the separator that
     * agregarMenu adds.
     */
    public JComponent getStatusBar() {
        return pStatus;
    }
    
    public JComponent getInfoComponent() {
        return nbInfo;
    }
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        bgGrupo = new javax.swing.ButtonGroup();
        pmAyuda = new javax.swing.JPopupMenu();
        miAyuda = new javax.swing.JMenuItem();
        pmFav = new javax.swing.JPopupMenu();
        miAddFav = new javax.swing.JMenuItem();
        gpSubmenus = new jalralio.sutil.com.CollapsiblePaneLabel();
        gpMenu = new jalralio.sutil.com.GradientPanel();
        gpCajUser = new jalralio.sutil.com.GradientPanel();
        pCajUser = new javax.swing.JPanel();
        lHUser = new org.jdesktop.swingx.JXHyperlink();
        pPath = new jalralio.sutil.com.GradientPanel();
        lPath = new javax.swing.JLabel();
        tbMenu = new jalralio.sutil.com.ToolbarScroll();
        pInfo = new jalralio.sutil.com.GradientPanel();
        lpNube = new javax.swing.JLayeredPane();
        lNube = new javax.swing.JLabel();
        nbInfo = new jalralio.sutil.com.JNotificationButton();
        pSubmenus = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tpcContenedor = new org.jdesktop.swingx.JXTaskPaneContainer();
        gradientPanel1 = new jalralio.sutil.com.GradientPanel();
        lElemento = new javax.swing.JLabel();
        pPrin = new javax.swing.JPanel();
        pBorder = new javax.swing.JPanel();
        gpTopBar = new jalralio.sutil.com.GradientPanel();
        gpLeftBar = new jalralio.sutil.com.GradientPanel();
        pCont = new javax.swing.JPanel();
        gpStatus = new jalralio.sutil.com.GradientPanel();
        gCLabel1 = new jalralio.sutil.com.GCLabel();
        pStatus = new javax.swing.JPanel();
        lAct = new javax.swing.JLabel();
        jSeparator7 = new javax.swing.JSeparator();
        hTim = new org.jdesktop.swingx.JXHyperlink();
        jSeparator5 = new javax.swing.JSeparator();

        miAyuda.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        miAyuda.setText("Ayuda");
        pmAyuda.add(miAyuda);

        miAddFav.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        miAddFav.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/okay16.png"))); // NOI18N
        miAddFav.setText("Agregar a Favoritos");
        miAddFav.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miAddFavActionPerformed(evt);
            }
        });
        pmFav.add(miAddFav);

        // The window's close button has no effect of its own; shutting down goes through salir.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("JALRALIO");
        setIconImage(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/iconoJalralio48.png")).getImage());

        gpSubmenus.setBackground(new java.awt.Color(200, 200, 200));
        gpSubmenus.setDirection(jalralio.sutil.com.CollapsiblePaneLabel.Direction.LEFT);
        gpSubmenus.setPreferredSize(new java.awt.Dimension(190, 0));
        getContentPane().add(gpSubmenus, java.awt.BorderLayout.LINE_START);

        gpMenu.setBackground(new java.awt.Color(42, 110, 185));
        gpMenu.setBorder(null);
        gpMenu.setForeground(new java.awt.Color(42, 110, 185));
        gpMenu.setDirection(1);
        gpMenu.setPreferredSize(new java.awt.Dimension(621, 64));

        gpCajUser.setBackground(new java.awt.Color(100, 100, 100));
        gpCajUser.setForeground(new java.awt.Color(100, 100, 100));
        gpCajUser.setDirection(1);
        gpCajUser.setFont(new java.awt.Font("Lucida Sans", 1, 10)); // NOI18N
        gpCajUser.setPreferredSize(new java.awt.Dimension(190, 100));
        gpCajUser.setLayout(new java.awt.GridLayout(0, 1));

        pCajUser.setOpaque(false);
        pCajUser.setLayout(new java.awt.GridLayout(1, 0));

        lHUser.setForeground(new java.awt.Color(255, 255, 255));
        lHUser.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/user16.png"))); // NOI18N
        lHUser.setToolTipText("Cambiar de Usuario");
        lHUser.setClickedColor(new java.awt.Color(255, 255, 255));
        lHUser.setFocusable(false);
        lHUser.setFont(new java.awt.Font("Lucida Sans", 1, 11));
        lHUser.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lHUser.setPreferredSize(new java.awt.Dimension(170, 20));
        lHUser.setUnclickedColor(new java.awt.Color(255, 255, 255));
        // Shows the logged-in user's name, or "-" before login. It is bound when
        // bindingGroup.bind() runs at the end of this method.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${usuario.usuario}"), lHUser, org.jdesktop.beansbinding.BeanProperty.create("text"));
        binding.setSourceNullValue("-");
        binding.setSourceUnreadableValue("-");
        bindingGroup.addBinding(binding);

        lHUser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lHUserActionPerformed(evt);
            }
        });
        pCajUser.add(lHUser);

        gpCajUser.add(pCajUser);

        pPath.setBackground(new java.awt.Color(42, 110, 185));
        pPath.setForeground(new java.awt.Color(42, 110, 185));
        pPath.setToolTipText("");
        pPath.setDirection(1);
        pPath.setFont(new java.awt.Font("Lucida Sans", 1, 10)); // NOI18N
        pPath.setPreferredSize(new java.awt.Dimension(190, 100));
        pPath.setLayout(new java.awt.GridLayout(0, 1));

        lPath.setFont(new java.awt.Font("Lucida Sans", 1, 10)); // NOI18N
        lPath.setForeground(new java.awt.Color(255, 255, 255));
        lPath.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lPath.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/iconoJalralio16.png"))); // NOI18N
        lPath.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        lPath.setPreferredSize(new java.awt.Dimension(64, 64));
        pPath.add(lPath);

        gpCajUser.add(pPath);

        gpMenu.add(gpCajUser, java.awt.BorderLayout.LINE_START);

        tbMenu.setForeground(new java.awt.Color(42, 110, 185));
        gpMenu.add(tbMenu, java.awt.BorderLayout.CENTER);

        pInfo.setBackground(new java.awt.Color(100, 100, 100));
        pInfo.setForeground(new java.awt.Color(100, 100, 100));
        pInfo.setDirection(1);
        pInfo.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        lpNube.setPreferredSize(new java.awt.Dimension(88, 64));

        lNube.setFont(new java.awt.Font("Lucida Sans", 1, 10));
        lNube.setForeground(new java.awt.Color(255, 255, 255));
        lNube.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lNube.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/cloud32.png")));
        lNube.setText("Nube JALRALIO");
        lNube.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lNube.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lNube.setPreferredSize(new java.awt.Dimension(88, 64));
        lNube.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lpNube.add(lNube);
        // JLayeredPane has no layout manager, so the cloud label gets explicit bounds filling the
        // 88×64 pane. The sync icon later covers it at index 0.
        lNube.setBounds(0, 0, 88, 64);

        pInfo.add(lpNube);

        nbInfo.setForeground(new java.awt.Color(255, 255, 255));
        nbInfo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/iconoJalralio32.png"))); // NOI18N
        nbInfo.setText("Info JALRALIO");
        nbInfo.setBorderPainted(false);
        nbInfo.setContentAreaFilled(false);
        nbInfo.setFocusPainted(false);
        nbInfo.setFont(new java.awt.Font("Lucida Sans", 1, 10));
        nbInfo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // Negative margins let the 32-pixel icon and its caption fit the 88×64 button like the
        // cloud label next to it.
        nbInfo.setMargin(new java.awt.Insets(-6, -13, -6, -14));
        nbInfo.setPreferredSize(new java.awt.Dimension(88, 64));
        nbInfo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        nbInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nbInfoActionPerformed(evt);
            }
        });
        pInfo.add(nbInfo);

        gpMenu.add(pInfo, java.awt.BorderLayout.LINE_END);

        getContentPane().add(gpMenu, java.awt.BorderLayout.PAGE_START);

        pSubmenus.setBackground(new java.awt.Color(205, 205, 205));
        pSubmenus.setPreferredSize(new java.awt.Dimension(185, 464));
        pSubmenus.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setBorder(null);
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setOpaque(true);

        tpcContenedor.setBackground(new java.awt.Color(205, 205, 205));
        org.jdesktop.swingx.VerticalLayout verticalLayout1 = new org.jdesktop.swingx.VerticalLayout();
        // Vertical gap of 14 between the task panes that MenuBuilder adds for submenus.
        verticalLayout1.setGap(14);
        tpcContenedor.setLayout(verticalLayout1);
        jScrollPane1.setViewportView(tpcContenedor);

        pSubmenus.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        gradientPanel1.setBackground(new java.awt.Color(225, 225, 225));
        gradientPanel1.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(205, 205, 205)));
        gradientPanel1.setForeground(new java.awt.Color(245, 245, 245));
        gradientPanel1.setDirection(1);
        gradientPanel1.setPreferredSize(new java.awt.Dimension(170, 54));

        lElemento.setBackground(new java.awt.Color(255, 255, 255));
        lElemento.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        lElemento.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lElemento.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/logoJalralio77x24.png"))); // NOI18N
        lElemento.setPreferredSize(new java.awt.Dimension(44, 50));

        javax.swing.GroupLayout gradientPanel1Layout = new javax.swing.GroupLayout(gradientPanel1);
        gradientPanel1.setLayout(gradientPanel1Layout);
        gradientPanel1Layout.setHorizontalGroup(
            gradientPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lElemento, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 185, Short.MAX_VALUE)
        );
        gradientPanel1Layout.setVerticalGroup(
            gradientPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(gradientPanel1Layout.createSequentialGroup()
                .addComponent(lElemento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 3, Short.MAX_VALUE))
        );

        pSubmenus.add(gradientPanel1, java.awt.BorderLayout.PAGE_START);

        getContentPane().add(pSubmenus, java.awt.BorderLayout.LINE_END);

        pPrin.setLayout(new java.awt.BorderLayout());

        pBorder.setPreferredSize(new java.awt.Dimension(621, 300));
        pBorder.setLayout(new java.awt.BorderLayout());

        gpTopBar.setBackground(new java.awt.Color(225, 225, 225));
        gpTopBar.setForeground(new java.awt.Color(255, 255, 255));
        gpTopBar.setDirection(1);
        gpTopBar.setPreferredSize(new java.awt.Dimension(621, 54));
        // The top bar, the left bar and pCont each use a 1×1 grid, so the single toolbar or panel
        // placed in them fills the whole area.
        gpTopBar.setLayout(new java.awt.GridLayout(1, 1));
        pBorder.add(gpTopBar, java.awt.BorderLayout.PAGE_START);

        gpLeftBar.setBackground(new java.awt.Color(255, 255, 255));
        gpLeftBar.setForeground(new java.awt.Color(225, 225, 225));
        gpLeftBar.setDirection(1);
        gpLeftBar.setPreferredSize(new java.awt.Dimension(100, 50));
        gpLeftBar.setLayout(new java.awt.GridLayout(1, 1));
        pBorder.add(gpLeftBar, java.awt.BorderLayout.LINE_START);

        pCont.setBackground(new java.awt.Color(255, 255, 255));
        pCont.setLayout(new java.awt.GridLayout(1, 1));
        pBorder.add(pCont, java.awt.BorderLayout.CENTER);

        pPrin.add(pBorder, java.awt.BorderLayout.CENTER);

        getContentPane().add(pPrin, java.awt.BorderLayout.CENTER);

        gpStatus.setBackground(new java.awt.Color(235, 235, 235));
        gpStatus.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(205, 205, 205)));
        gpStatus.setForeground(new java.awt.Color(205, 205, 205));
        gpStatus.setDirection(1);
        gpStatus.setPreferredSize(new java.awt.Dimension(300, 24));

        gCLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gCLabel1.setPreferredSize(new java.awt.Dimension(160, 22));

        pStatus.setMaximumSize(new java.awt.Dimension(32767, 22));
        pStatus.setMinimumSize(new java.awt.Dimension(10, 22));
        pStatus.setOpaque(false);
        pStatus.setPreferredSize(new java.awt.Dimension(100, 22));
        // Status entries inserted by agregarMenu flow left to right after the refresh label and
        // the timbres link.
        pStatus.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 1));

        lAct.setBackground(new java.awt.Color(235, 235, 235));
        lAct.setFont(new java.awt.Font("Lucida Sans", 1, 10));
        lAct.setForeground(new java.awt.Color(0, 0, 102));
        lAct.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lAct.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/update20.png"))); // NOI18N
        lAct.setToolTipText("<html><center><b>Actualizar Datos desde www.vendor.example</b>\n</center></html>");
        // A right click on the refresh label opens the help popup; a left click runs the refresh.
        lAct.setComponentPopupMenu(pmAyuda);
        lAct.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lAct.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        lAct.setMaximumSize(new java.awt.Dimension(120, 17));
        lAct.setMinimumSize(new java.awt.Dimension(120, 17));
        lAct.setPreferredSize(new java.awt.Dimension(22, 22));
        lAct.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lActMouseClicked(evt);
            }
        });
        pStatus.add(lAct);

        jSeparator7.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jSeparator7.setPreferredSize(new java.awt.Dimension(2, 22));
        pStatus.add(jSeparator7);

        hTim.setForeground(new java.awt.Color(0, 0, 102));
        hTim.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/timbre20.png"))); // NOI18N
        hTim.setText("Tim (0)");
        hTim.setToolTipText("<html><center><b>Click para Actualizar Timbres CFDI Restantes</b></center></html>");
        hTim.setClickedColor(new java.awt.Color(0, 0, 102));
        hTim.setFocusable(false);
        hTim.setFont(new java.awt.Font("Lucida Sans", 1, 10));
        hTim.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        hTim.setPreferredSize(new java.awt.Dimension(98, 22));
        hTim.setUnclickedColor(new java.awt.Color(0, 0, 102));
        hTim.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hTimActionPerformed(evt);
            }
        });
        pStatus.add(hTim);

        jSeparator5.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jSeparator5.setPreferredSize(new java.awt.Dimension(2, 22));
        pStatus.add(jSeparator5);

        javax.swing.GroupLayout gpStatusLayout = new javax.swing.GroupLayout(gpStatus);
        gpStatus.setLayout(gpStatusLayout);
        gpStatusLayout.setHorizontalGroup(
            gpStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, gpStatusLayout.createSequentialGroup()
                .addComponent(pStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 733, Short.MAX_VALUE)
                .addGap(97, 97, 97)
                .addComponent(gCLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        gpStatusLayout.setVerticalGroup(
            gpStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pStatus, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(gCLabel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
        );

        getContentPane().add(gpStatus, java.awt.BorderLayout.SOUTH);

        // Binds lHUser to the user. The timbres binding is created later in the constructor and
        // bound there.
        bindingGroup.bind();

        // Sizes the window to its preferred layout; the constructor maximizes it afterwards.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clicking the user name in the header starts a user change.
     */
    private void lHUserActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lHUserActionPerformed
        cambiarUsuario();
    }//GEN-LAST:event_lHUserActionPerformed

    /**
     * Both the refresh label and the timbres link run the same background refresh of timbres and
     * credits.
     */
    private void lActMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lActMouseClicked
        actualizarServicios();
    }//GEN-LAST:event_lActMouseClicked

    private void hTimActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_hTimActionPerformed
        actualizarServicios();
    }//GEN-LAST:event_hTimActionPerformed

    /**
     * The info button returns to the home dashboard.
     */
    private void nbInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nbInfoActionPerformed
        infoJalralio();
    }//GEN-LAST:event_nbInfoActionPerformed

    /**
     * The favourites popup can be opened on a tile or on a component inside it, so the invoker or
     * its parent is taken as the tile. Its action command names the element added to favourites;
     * any other invoker is ignored.
     */
    private void miAddFavActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miAddFavActionPerformed
        System.out.println("SHOW: " + evt.getSource());
        System.out.println("ACT COMM: " + evt.getActionCommand());
        System.out.println("INVOKER: " + pmFav.getInvoker());
        
        Component pLink = pmFav.getInvoker() instanceof PLinkN ? pmFav.getInvoker() : pmFav.getInvoker().getParent();
        
        if (pLink instanceof PLinkN) {
            LazyElement leFav = mBuild.getLazyElements().get(((PLinkN) pLink).getActionCommand());
            pDash.addToFavorites(leFav);
        }
    }//GEN-LAST:event_miAddFavActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.ButtonGroup bgGrupo;
    private jalralio.sutil.com.GCLabel gCLabel1;
    private jalralio.sutil.com.GradientPanel gpCajUser;
    private jalralio.sutil.com.GradientPanel gpLeftBar;
    private jalralio.sutil.com.GradientPanel gpMenu;
    private jalralio.sutil.com.GradientPanel gpStatus;
    private jalralio.sutil.com.CollapsiblePaneLabel gpSubmenus;
    private jalralio.sutil.com.GradientPanel gpTopBar;
    private jalralio.sutil.com.GradientPanel gradientPanel1;
    private org.jdesktop.swingx.JXHyperlink hTim;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JSeparator jSeparator7;
    private javax.swing.JLabel lAct;
    private javax.swing.JLabel lElemento;
    private org.jdesktop.swingx.JXHyperlink lHUser;
    private javax.swing.JLabel lNube;
    private javax.swing.JLabel lPath;
    private javax.swing.JLayeredPane lpNube;
    private javax.swing.JMenuItem miAddFav;
    private javax.swing.JMenuItem miAyuda;
    private jalralio.sutil.com.JNotificationButton nbInfo;
    private javax.swing.JPanel pBorder;
    private javax.swing.JPanel pCajUser;
    private javax.swing.JPanel pCont;
    private jalralio.sutil.com.GradientPanel pInfo;
    private jalralio.sutil.com.GradientPanel pPath;
    private javax.swing.JPanel pPrin;
    private javax.swing.JPanel pStatus;
    public javax.swing.JPanel pSubmenus;
    private javax.swing.JPopupMenu pmAyuda;
    public javax.swing.JPopupMenu pmFav;
    public jalralio.sutil.com.ToolbarScroll tbMenu;
    private org.jdesktop.swingx.JXTaskPaneContainer tpcContenedor;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
