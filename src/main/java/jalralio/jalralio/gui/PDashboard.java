/*
 * Builds the dashboard panel, which swaps a home view and a module view in and out of the center
 * of pGlobal and keeps a row of favorite shortcuts above both. The home view combines an embedded
 * JavaFX browser, a header with the version link and the license field, and shortcut buttons that
 * open external pages or call back into FPrincipal. The module view is a PModules panel that
 * receives search text. Favorites are read and written through FavoritoController, and the company
 * record with id 1, read through EmpresaController, supplies the license text and the course-page
 * parameters. Both controllers share FPrincipal's entity manager factory, which the constructor
 * sets before its final call to showHomeDashboard.
 */
package jalralio.jalralio.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXHyperlink;
import org.osgi.framework.InvalidSyntaxException;

import jalralio.sacciones.ActionService;
import jalralio.sacciones.JalralioException;
import jalralio.selemento.ElementoInfo;
import jalralio.selemento.LazyElement;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.controller.EmpresaController;
import jalralio.smodulos.controller.FavoritoController;
import jalralio.smodulos.jpa.Empresa;
import jalralio.smodulos.jpa.Favorito;
import jalralio.smodulos.jpa.Usuario;
import jalralio.sutil.com.JNotificationButton;
import jalralio.sutil.com.MyScrollBarUI;
import jalralio.system.NotificationSystem;

public final class PDashboard extends JPanel {
    
    /**
     * Module view that showModuleDashboard puts into pGlobal's center. It is created once in the
     * constructor, and the same instance is reused on every switch between views.
     */
    private PModules pMod;
    /**
     * Owning frame. It serves as the dialog parent and supplies the entity manager factory, the
     * window title and the info component. It is also the target of the support, update and send
     * shortcut actions.
     */
    private FPrincipal fPrin;
    /**
     * Updates dialog. It is created on the first click of the version link and reused on every
     * later click.
     */
    private DUpdates dUpd;    
    /**
     * Both controllers start without an entity manager factory. The constructor gives each one the
     * frame's factory, so neither is ready to query until that step has run.
     */
    private FavoritoController favoritoController = new FavoritoController();
    private EmpresaController empresaController = new EmpresaController();
    
    /**
     * The order of steps matters. Components must exist before the browser panel is filled. pMod
     * and the controllers' factory must be set before showHomeDashboard runs, because that call
     * removes pMod from pGlobal and reads the company record. busEle is passed unchanged to
     * PModules.
     */
    public PDashboard(FPrincipal fPrin, Function<String, List<LazyElement>> busEle) {                        
        initComponents();
        // The home page's browser: a WebView in pWebBrowser, built on the JavaFX thread.
        JFXPanel jfxPanel = new JFXPanel();
        // Creating a JFXPanel also starts the JavaFX runtime, which must be running before
        // Platform.runLater is called below.
        pWebBrowser.add(jfxPanel);
        // Keeps the JavaFX runtime alive when no JavaFX window is open, so the embedded browser
        // keeps working after its panel has been hidden or swapped out.
        Platform.setImplicitExit(false);
        // webView and webEngine are assigned later on the JavaFX thread, not before the
        // constructor returns. loadPage relies on JavaFX running posted tasks in the order they
        // are posted, so this task finishes before any queued load.
        Platform.runLater(() -> {
            webView = new WebView();
            webEngine = webView.getEngine();
            jfxPanel.setScene(new Scene(webView));
        });
        
        //Offers
        jSeparator4.setVisible(false);
        // The store button and its leading separator are hidden here, and nothing else in this
        // class makes them visible again.
        nbTienda.setVisible(false);
        
        pMod = new PModules(fPrin, busEle);        
        this.fPrin = fPrin;                                           
        // Both controllers use the frame's factory, so their reads and writes go through the same
        // persistence setup as the rest of the application.
        favoritoController.setEntityManagerFactory(fPrin.getEntityManagerFactory());
        empresaController.setEntityManagerFactory(fPrin.getEntityManagerFactory());
                
        // A transparent, borderless viewport lets the panel's background show behind the home
        // content, and both scroll bars get the custom look.
        spScroll.getViewport().setOpaque(false);
        spScroll.setViewportBorder(null);   
        spScroll.getVerticalScrollBar().setUI(new MyScrollBarUI());
        spScroll.getHorizontalScrollBar().setUI(new MyScrollBarUI());
        // The ancestor input map is used so that arrow keys are cleared even while a child inside
        // the scroll pane has focus.
        disableArrowKeys(spScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
        
        // Starts on the home view and fills the license field, replacing the placeholder text that
        // initComponents set.
        showHomeDashboard();
    }   
    
    /**
     * Rebuilds the favorites row from the user's stored list. The panel is cleared first, so
     * repeated calls don't duplicate buttons. Favorites whose element can't be found, or whose
     * lookup throws, yield an empty Optional and are skipped. An empty list leaves the row empty.
     */
    public void loadFavorites(Usuario u) {        
        pFavoritos.removeAll();
        u.getFavoritoList().stream().map(this::createFavoriteButton).filter(Optional::isPresent).forEach(opt -> pFavoritos.add(opt.get()));        
        // updateUI makes the row lay out and repaint with the removed and added buttons.
        pFavoritos.updateUI();
    }
    
    /**
     * Adds the element's panel type as a favorite of the current user unless that pair already
     * exists, in which case only an information dialog appears. The record is saved before its
     * button is built, so an element that can't be resolved is stored without a button.
     */
    public void addToFavorites(LazyElement le) {
        if (favoritoController.existeFavorito(HistorialAuxiliar.usuario, le.getPanelType())) {
            JOptionPane.showMessageDialog(fPrin, "El módulo ya está en favoritos", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
        } else {
            Favorito fav = new Favorito(null, le.getPanelType());
            fav.setUsuario(HistorialAuxiliar.usuario);
            favoritoController.crear(fav);
            createFavoriteButton(fav).ifPresent(b -> pFavoritos.add(b));
            pFavoritos.updateUI();
        }                 
    }        
    
    /**
     * Deletes the stored favorite, then removes its button. The button and record arrive as a pair
     * from the popup menu built in addPopupMenu.
     */
    private void removeFromFavorites(JButton b, Favorito fav) {
        favoritoController.removeDetached(fav);
        pFavoritos.remove(b);
        pFavoritos.updateUI();
    }
    
    /**
     * Resolves the favorite's element id to a LazyElement and builds a flat, borderless icon
     * button (font style 1 is Font.BOLD) that selects that element in the frame. Returns empty
     * when the lookup gives null or throws; a thrown exception is logged.
     */
    private Optional<JButton> createFavoriteButton(Favorito fav) {
        try {
            LazyElement le = LazyElement.find(fav.getElementid());
            if (le != null) {
                JButton b = new JButton();   
                b.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
                b.setIcon(le.getIcono32());
                b.setBorder(null);
                b.setBorderPainted(false);
                b.setContentAreaFilled(false);
                b.setFocusPainted(false);
                b.setPreferredSize(new Dimension(45, 40));  
                b.setPressedIcon(le.getIcono32());
                // The rollover icon is the larger one: 32 when idle or pressed, 40 while the
                // pointer is over the button.
                b.setRolloverIcon(le.getIcono40());
                b.addActionListener(evt -> fPrin.selectElement(le));                                             
                // The tooltip joins the menu name and element name with '>'. For example, menu
                // "Ventas" and element "Facturas" give "Ventas>Facturas".
                b.setToolTipText(le.getNombreMenu().concat(">").concat(le.getNombreElemento()));
                b.setActionCommand(le.getLazyElementId());
                // Not focusable, so clicking a favorite doesn't take keyboard focus away from the
                // current component.
                b.setFocusable(false);                                                
                addPopupMenu(b, fav);
                return Optional.of(b);
            }
        } catch (Exception ex) {
            Logger.getLogger(PDashboard.class.getName()).log(Level.SEVERE, null, ex);
        }                
        return Optional.empty();
    }
    
    /**
     * Attaches a right-click menu with a single item that removes this favorite. The lambda
     * captures both the button and the record, so removal affects exactly this pair.
     */
    private void addPopupMenu(JButton b, Favorito f) {                                    
        JMenuItem miRemFav = new JMenuItem();            
        miRemFav.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        miRemFav.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/cancel16.png")));            
        miRemFav.setText("Remover de Favoritos");  
        miRemFav.addActionListener(evt -> removeFromFavorites(b, f));
                
        JPopupMenu pmFav = new JPopupMenu();
        pmFav.add(miRemFav);
        
        b.setComponentPopupMenu(pmFav);                
    }
    
    /**
     * Puts the home view into pGlobal's center and refreshes the license display from the company
     * record with id 1. Container.remove ignores a component that isn't a child, so calling this
     * while the home view is already showing just re-adds pHome in the center slot.
     */
    public void showHomeDashboard() {
        pSocialNet.setVisible(true);        
        pGlobal.remove(pMod);
        pGlobal.add(pHome, BorderLayout.CENTER);        
        pGlobal.updateUI();        
        Empresa e = empresaController.find(1);
        // Default text, used when neither key field is set.
        String c = "-----";
        boolean rev = false;
        // The API key takes priority. Only when it is null or empty is caCmp used, and that branch
        // marks the license as revoked.
        if (e.getClaveApi() != null && !e.getClaveApi().equals("")) {
            c = JalralioException.check(e.getClaveApi());
        } else if (e.getCaCmp() != null) {
            c = JalralioException.check(e.getCaCmp());
            rev = true;
        }  
        // A 25-character result keeps only its last five characters (indexes 20 to 24), matching
        // the field's five columns. Any other length, such as the default "-----", is shown
        // unchanged.
        c = c.length() == 25 ? c.substring(20) : c;
        // A revoked license gives the red label "Mostrar Licencia Revocada:". Otherwise the label
        // is "Mostrar Licencia:" in gray 102,102,102.
        chbPass.setText("Mostrar Licencia"+(rev ? " Revocada" : "")+":");
        chbPass.setForeground(rev ? Color.RED : new Color(102,102,102));       
        pfPass.setText(c);
    }    
    
    /**
     * Mirror of showHomeDashboard. It hides the social row as well, then moves focus to the module
     * search so the user can type at once.
     */
    public void showModuleDashboard() {
        pSocialNet.setVisible(false);
        pGlobal.remove(pHome);
        pGlobal.add(pMod, BorderLayout.CENTER);        
        pGlobal.updateUI();
        pMod.requestFocusInSearch();
    } 
    
    /**
     * Text is forwarded only while the module view is on screen. Otherwise it is dropped and only
     * echoed to standard output.
     */
    public void addToSearch(String text) {
        if (pMod.isShowing()) {
            System.out.println("ADDING TEXT: "+text);
            pMod.addToSearch(text);
        } else {
            System.out.println("NOT ADDING TEXT: "+text);
        }
    }
    
    /**
     * Unlike addToSearch, this applies whichever view is showing.
     */
    public void setBusqueda(String search) {
        pMod.setBusqueda(search);
    }
    
    public JPanel getPLinks() {
        return pMod.getPLinks();
    }
    
    /**
     * Turns a message, a target and an icon tag into a call to one of the NotificationSystem.show
     * overloads, choosing by whether the target is a web address, a known element, or neither.
     */
    public class WebNotification {
        public void show(String msg, String url, String img) {
            System.out.println("Notificación");
            System.out.println("MSG: "+msg);
            System.out.println("URL: "+url);
            System.out.println("IMG: "+img);
            
            ImageIcon icon = null;
            // Tags other than the three listed leave icon null, and the overloads without an icon
            // are used.
            switch(img) {
                
                case "URGENTE":
                    
                    icon = NotificationSystem.URGENTE_ICO;
                    
                break;
                
                case "ALERTA":
                    
                    icon = NotificationSystem.ALERTA_ICO;
                    
                break;
                
                case "INFO":
                    
                    icon = NotificationSystem.INFO_ICO;
                    
                break;                                   
                
            }
            
            // Targets that start with "http" are shown as links. Anything else is treated as an
            // element id.
            if (url.startsWith("http")) {
                
                if (icon != null) {
                    
                    NotificationSystem.show(fPrin.getInfoComponent(), msg, url, icon);
                    
                } else {
                    
                    NotificationSystem.show(fPrin.getInfoComponent(), msg, url);
                    
                }                                
                
            } else {
                
                LazyElement lazEle = null;
                try {
                    
                    // A lookup that throws is logged and then handled like an unknown id.
                    lazEle = LazyElement.find(url);
                    
                } catch (InvalidSyntaxException ex) {
                    
                    Logger.getLogger(PDashboard.class.getName()).log(Level.SEVERE, null, ex);
                    
                }                
                
                // A resolved element gives a notification tied to that element. An unknown id
                // falls back to a message-only notification.
                if (lazEle != null) {
                    
                    if (icon != null) {
                        
                        NotificationSystem.show(fPrin.getInfoComponent(), msg, lazEle, icon);
                        
                    } else {
                        
                        NotificationSystem.show(fPrin.getInfoComponent(), msg, lazEle);
                        
                    }
                    
                } else {
                    
                    if (icon != null) {
                        
                        NotificationSystem.show(fPrin.getInfoComponent(), msg, icon);
                        
                    } else {
                        
                        NotificationSystem.show(fPrin.getInfoComponent(), msg);
                        
                    }
                    
                }
            }            
        }
    }
    
    /**
     * Binds each arrow key to the action name "none", which has no entry in the action map. The
     * keys then no longer trigger the scroll pane's own scroll actions.
     */
    private void disableArrowKeys(InputMap im) {
        
        String[] keystrokeNames = {"UP", "DOWN", "LEFT", "RIGHT"};
        
        for ( int i = 0; i < keystrokeNames.length; i++ ) {
            
           im.put(KeyStroke.getKeyStroke( keystrokeNames[i] ), "none");
           
        }
        
    }       
    
    /**
     * Runs the load on the JavaFX thread, which WebEngine requires. The call returns at once,
     * before the page has loaded.
     */
    public void loadPage(String url) {
        
        Platform.runLater(() -> webEngine.load(url));
        
    } 
    
    private void showUpdates() {
        if (dUpd == null) dUpd = new DUpdates(fPrin, true, fPrin.getEntityManagerFactory());
        // Passes the version link's text. That is the trimmed window title once cargarTitulo has
        // run, and the default "Versión" before then.
        dUpd.abrir(hVersion.getText());
    }
    
    /**
     * Shows the window title up to, but not including, the first '@'. For example, "Name X@Y"
     * becomes "Name X". A title with no '@' is shown unchanged.
     */
    public void cargarTitulo() {
        String tit = fPrin.getTitle();
        int i = tit.indexOf("@");
        if (i != -1) tit = tit.substring(0, i);
        hVersion.setText(tit);
    }
    
    /**
     * Builds the fixed component tree. pGlobal sits in the center, with the favorites row at its
     * top, the social row at its bottom and pHome in its middle. pHome holds the scrolling header
     * (title, version and license row, shortcut buttons) at its top and the browser panel below.
     * Four empty panels around pGlobal act as fixed margins.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        pGlobal = new JPanel();
        jPanel7 = new JPanel();
        jLabel2 = new JLabel();
        pFavoritos = new JPanel();
        pSocialNet = new JPanel();
        jPanel4 = new JPanel();
        bFace = new JButton();
        jSeparator1 = new JSeparator();
        bTwit = new JButton();
        jSeparator2 = new JSeparator();
        bInst = new JButton();
        jSeparator3 = new JSeparator();
        bYout = new JButton();
        jLabel1 = new JLabel();
        pHome = new JPanel();
        pWebBrowser = new JPanel();
        spScroll = new JScrollPane();
        jPanel8 = new JPanel();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        jPanel1 = new JPanel();
        chbPass = new JCheckBox();
        pfPass = new JPasswordField();
        hVersion = new JXHyperlink();
        jSeparator15 = new JSeparator();
        jPanel3 = new JPanel();
        nbSoporte = new JNotificationButton();
        jSeparator4 = new JSeparator();
        nbTienda = new JNotificationButton();
        jSeparator5 = new JSeparator();
        nbUniv = new JNotificationButton();
        jSeparator6 = new JSeparator();
        nbMail = new JNotificationButton();
        jSeparator16 = new JSeparator();
        nbUpdSic = new JNotificationButton();
        jSeparator8 = new JSeparator();
        nbPMC = new JNotificationButton();
        jSeparator10 = new JSeparator();
        pNorth = new JPanel();
        pSouth = new JPanel();
        pAfter = new JPanel();
        pBefore = new JPanel();

        setBackground(new Color(255, 255, 255));
        setOpaque(false);
        setLayout(new BorderLayout());

        pGlobal.setOpaque(false);
        pGlobal.setLayout(new BorderLayout());

        jPanel7.setOpaque(false);
        jPanel7.setPreferredSize(new Dimension(657, 84));

        jLabel2.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        jLabel2.setForeground(new Color(102, 102, 102));
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Favoritos");

        pFavoritos.setOpaque(false);
        // The centered FlowLayout with 20-pixel gaps wraps favorite buttons onto further lines
        // when the row runs out of width.
        pFavoritos.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 891, Short.MAX_VALUE)
                    .addComponent(pFavoritos, GroupLayout.DEFAULT_SIZE, 891, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(pFavoritos, GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The favorites row sits at the top of pGlobal, so it stays visible in both the home and
        // module views.
        pGlobal.add(jPanel7, BorderLayout.NORTH);

        pSocialNet.setOpaque(false);
        pSocialNet.setPreferredSize(new Dimension(937, 70));

        jPanel4.setOpaque(false);
        jPanel4.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

        bFace.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        bFace.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnFacebook.png")));
        bFace.setBorder(null);
        bFace.setBorderPainted(false);
        bFace.setContentAreaFilled(false);
        bFace.setFocusPainted(false);
        bFace.setFocusable(false);
        bFace.setPreferredSize(new Dimension(45, 32));
        bFace.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnFacebook.png")));
        bFace.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnFacebookOver.png")));
        bFace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bFaceActionPerformed(evt);
            }
        });
        jPanel4.add(bFace);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        jSeparator1.setPreferredSize(new Dimension(2, 30));
        jPanel4.add(jSeparator1);

        bTwit.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        bTwit.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnTwitter.png")));
        bTwit.setBorder(null);
        bTwit.setBorderPainted(false);
        bTwit.setContentAreaFilled(false);
        bTwit.setFocusPainted(false);
        bTwit.setFocusable(false);
        bTwit.setPreferredSize(new Dimension(45, 32));
        bTwit.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnTwitter.png")));
        bTwit.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnTwitterOver.png")));
        bTwit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bTwitActionPerformed(evt);
            }
        });
        jPanel4.add(bTwit);

        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        jSeparator2.setPreferredSize(new Dimension(2, 30));
        jPanel4.add(jSeparator2);

        bInst.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        bInst.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnInstagram.png")));
        bInst.setBorder(null);
        bInst.setBorderPainted(false);
        bInst.setContentAreaFilled(false);
        bInst.setFocusPainted(false);
        bInst.setFocusable(false);
        bInst.setPreferredSize(new Dimension(45, 32));
        bInst.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnInstagram.png")));
        bInst.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnInstagramOver.png")));
        bInst.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bInstActionPerformed(evt);
            }
        });
        jPanel4.add(bInst);

        jSeparator3.setOrientation(SwingConstants.VERTICAL);
        jSeparator3.setPreferredSize(new Dimension(2, 30));
        jPanel4.add(jSeparator3);

        bYout.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        bYout.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnYoutube.png")));
        bYout.setBorder(null);
        bYout.setBorderPainted(false);
        bYout.setContentAreaFilled(false);
        bYout.setFocusPainted(false);
        bYout.setFocusable(false);
        bYout.setPreferredSize(new Dimension(45, 32));
        bYout.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnYoutube.png")));
        bYout.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnYoutubeOver.png")));
        bYout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bYoutActionPerformed(evt);
            }
        });
        jPanel4.add(bYout);

        jLabel1.setFont(new Font("Lucida Sans", 0, 12)); // NOI18N
        jLabel1.setForeground(new Color(102, 102, 102));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Síguenos en nuestras redes sociales");

        GroupLayout pSocialNetLayout = new GroupLayout(pSocialNet);
        pSocialNet.setLayout(pSocialNetLayout);
        pSocialNetLayout.setHorizontalGroup(
            pSocialNetLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pSocialNetLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pSocialNetLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, 891, Short.MAX_VALUE))
                .addContainerGap())
        );
        pSocialNetLayout.setVerticalGroup(
            pSocialNetLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, pSocialNetLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // The social row sits at the bottom of pGlobal, and showModuleDashboard hides it.
        pGlobal.add(pSocialNet, BorderLayout.SOUTH);

        pHome.setOpaque(false);
        pHome.setPreferredSize(new Dimension(805, 200));
        pHome.setLayout(new BorderLayout());

        pWebBrowser.setBackground(new Color(255, 255, 255));
        pWebBrowser.setOpaque(false);
        pWebBrowser.setPreferredSize(new Dimension(300, 50));
        pWebBrowser.setLayout(new BoxLayout(pWebBrowser, BoxLayout.Y_AXIS));
        // The browser panel fills whatever height the header in the NORTH slot leaves free.
        pHome.add(pWebBrowser, BorderLayout.CENTER);

        spScroll.setBorder(null);
        // The vertical bar is never shown, because the header takes its full preferred height at
        // the top of pHome. Only horizontal scrolling can occur, when the panel is narrower than
        // the header.
        spScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        jPanel8.setOpaque(false);
        jPanel8.setLayout(new BoxLayout(jPanel8, BoxLayout.Y_AXIS));

        // Minimum, preferred and maximum widths of 700 keep this row at a fixed width inside the
        // vertical BoxLayout column.
        jPanel2.setMaximumSize(new Dimension(700, 32767));
        jPanel2.setMinimumSize(new Dimension(700, 100));
        jPanel2.setOpaque(false);
        jPanel2.setPreferredSize(new Dimension(700, 50));
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 15));

        jLabel3.setFont(new Font("Lucida Sans", 1, 16)); // NOI18N
        jLabel3.setForeground(new Color(102, 102, 102));
        jLabel3.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/iconoJalralio32.png")));
        jLabel3.setText("Info JALRALIO");
        jPanel2.add(jLabel3);

        jPanel8.add(jPanel2);

        jPanel1.setMaximumSize(new Dimension(700, 32767));
        jPanel1.setMinimumSize(new Dimension(700, 100));
        jPanel1.setOpaque(false);
        jPanel1.setPreferredSize(new Dimension(700, 24));

        chbPass.setFont(new Font("Lucida Sans", 0, 12)); // NOI18N
        chbPass.setForeground(new Color(102, 102, 102));
        chbPass.setText("Mostrar Licencia:");
        chbPass.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                chbPassStateChanged(evt);
            }
        });

        pfPass.setEditable(false);
        pfPass.setColumns(5);
        pfPass.setForeground(new Color(102, 102, 102));
        // Placeholder only. The constructor's call to showHomeDashboard replaces it.
        pfPass.setText("12345");
        pfPass.setBorder(null);
        // The license is masked by default, and chbPassStateChanged switches between masked and
        // plain text.
        pfPass.setEchoChar('●');

        hVersion.setForeground(new Color(102, 102, 102));
        hVersion.setText("Versión");
        hVersion.setClickedColor(new Color(102, 102, 102));
        hVersion.setFocusable(false);
        hVersion.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        hVersion.setPreferredSize(new Dimension(90, 18));
        hVersion.setUnclickedColor(new Color(102, 102, 102));
        hVersion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hVersionActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(hVersion, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 280, Short.MAX_VALUE)
                .addComponent(chbPass)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(pfPass, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(chbPass)
                    .addComponent(pfPass, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(hVersion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel8.add(jPanel1);

        jSeparator15.setMaximumSize(new Dimension(700, 10));
        jSeparator15.setMinimumSize(new Dimension(700, 10));
        jSeparator15.setPreferredSize(new Dimension(700, 10));
        jPanel8.add(jSeparator15);

        jPanel3.setMaximumSize(new Dimension(750, 112));
        jPanel3.setMinimumSize(new Dimension(750, 112));
        jPanel3.setOpaque(false);
        jPanel3.setPreferredSize(new Dimension(750, 112));
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 5));

        nbSoporte.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnSoporte.png")));
        nbSoporte.setBorderPainted(false);
        nbSoporte.setContentAreaFilled(false);
        nbSoporte.setFocusPainted(false);
        nbSoporte.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        nbSoporte.setPreferredSize(new Dimension(90, 90));
        nbSoporte.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnSoporte.png")));
        nbSoporte.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnSoporteOver.png")));
        nbSoporte.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nbSoporteActionPerformed(evt);
            }
        });
        jPanel3.add(nbSoporte);

        jSeparator4.setOrientation(SwingConstants.VERTICAL);
        jSeparator4.setPreferredSize(new Dimension(2, 70));
        jPanel3.add(jSeparator4);

        nbTienda.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnTienda.png")));
        nbTienda.setBorderPainted(false);
        nbTienda.setContentAreaFilled(false);
        nbTienda.setFocusPainted(false);
        nbTienda.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        nbTienda.setPreferredSize(new Dimension(90, 90));
        nbTienda.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnTienda.png")));
        nbTienda.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnTiendaOver.png")));
        nbTienda.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nbTiendaActionPerformed(evt);
            }
        });
        jPanel3.add(nbTienda);

        jSeparator5.setOrientation(SwingConstants.VERTICAL);
        jSeparator5.setPreferredSize(new Dimension(2, 70));
        jPanel3.add(jSeparator5);

        nbUniv.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnUniversidad.png")));
        nbUniv.setBorderPainted(false);
        nbUniv.setContentAreaFilled(false);
        nbUniv.setFocusPainted(false);
        nbUniv.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        nbUniv.setPreferredSize(new Dimension(90, 90));        
        nbUniv.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnUniversidad.png")));
        nbUniv.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnUniversidadOver.png")));
        nbUniv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nbUnivActionPerformed(evt);
            }
        });
        jPanel3.add(nbUniv);

        jSeparator6.setOrientation(SwingConstants.VERTICAL);
        jSeparator6.setPreferredSize(new Dimension(2, 70));
        jPanel3.add(jSeparator6);

        nbMail.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnEmail.png")));
        nbMail.setBorderPainted(false);
        nbMail.setContentAreaFilled(false);
        nbMail.setFocusPainted(false);
        nbMail.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        nbMail.setPreferredSize(new Dimension(90, 90));
        nbMail.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnEmail.png")));
        nbMail.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnEmailOver.png")));
        nbMail.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nbMailActionPerformed(evt);
            }
        });
        jPanel3.add(nbMail);

        jSeparator16.setOrientation(SwingConstants.VERTICAL);
        jSeparator16.setPreferredSize(new Dimension(2, 70));
        jPanel3.add(jSeparator16);

        nbUpdSic.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnActualizar.png")));
        nbUpdSic.setBorderPainted(false);
        nbUpdSic.setContentAreaFilled(false);
        nbUpdSic.setFocusPainted(false);
        nbUpdSic.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        nbUpdSic.setPreferredSize(new Dimension(90, 90));
        nbUpdSic.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnActualizar.png")));
        nbUpdSic.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnActualizarOver.png")));
        nbUpdSic.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nbUpdSicActionPerformed(evt);
            }
        });
        jPanel3.add(nbUpdSic);

        jSeparator8.setOrientation(SwingConstants.VERTICAL);
        jSeparator8.setPreferredSize(new Dimension(2, 70));
        jPanel3.add(jSeparator8);

        nbPMC.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnPMC.png")));
        nbPMC.setBorderPainted(false);
        nbPMC.setContentAreaFilled(false);
        nbPMC.setFocusPainted(false);
        nbPMC.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        nbPMC.setPreferredSize(new Dimension(90, 90));
        nbPMC.setPressedIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnPMC.png")));
        nbPMC.setRolloverIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnPMCOver.png")));
        nbPMC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nbPMCActionPerformed(evt);
            }
        });
        jPanel3.add(nbPMC);

        jPanel8.add(jPanel3);

        jSeparator10.setMaximumSize(new Dimension(700, 10));
        jSeparator10.setMinimumSize(new Dimension(700, 10));
        jSeparator10.setPreferredSize(new Dimension(700, 10));
        jPanel8.add(jSeparator10);

        // The whole header column becomes the scroll pane's view, so the two separators and three
        // rows scroll as one block.
        spScroll.setViewportView(jPanel8);

        pHome.add(spScroll, BorderLayout.NORTH);

        // pHome starts in the center slot, and showModuleDashboard later swaps pMod into that same
        // slot.
        pGlobal.add(pHome, BorderLayout.CENTER);

        add(pGlobal, BorderLayout.CENTER);

        pNorth.setOpaque(false);
        // The empty edge panels give margins of 20 pixels at the top, 5 at the bottom and 50 on
        // each side.
        pNorth.setPreferredSize(new Dimension(805, 20));

        GroupLayout pNorthLayout = new GroupLayout(pNorth);
        pNorth.setLayout(pNorthLayout);
        pNorthLayout.setHorizontalGroup(
            pNorthLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 1003, Short.MAX_VALUE)
        );
        pNorthLayout.setVerticalGroup(
            pNorthLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 20, Short.MAX_VALUE)
        );

        add(pNorth, BorderLayout.PAGE_START);

        pSouth.setOpaque(false);
        pSouth.setPreferredSize(new Dimension(805, 5));

        GroupLayout pSouthLayout = new GroupLayout(pSouth);
        pSouth.setLayout(pSouthLayout);
        pSouthLayout.setHorizontalGroup(
            pSouthLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 1003, Short.MAX_VALUE)
        );
        pSouthLayout.setVerticalGroup(
            pSouthLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 5, Short.MAX_VALUE)
        );

        add(pSouth, BorderLayout.PAGE_END);

        pAfter.setOpaque(false);
        pAfter.setPreferredSize(new Dimension(50, 0));

        GroupLayout pAfterLayout = new GroupLayout(pAfter);
        pAfter.setLayout(pAfterLayout);
        pAfterLayout.setHorizontalGroup(
            pAfterLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 50, Short.MAX_VALUE)
        );
        pAfterLayout.setVerticalGroup(
            pAfterLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        add(pAfter, BorderLayout.LINE_END);

        pBefore.setOpaque(false);
        pBefore.setPreferredSize(new Dimension(50, 0));

        GroupLayout pBeforeLayout = new GroupLayout(pBefore);
        pBefore.setLayout(pBeforeLayout);
        pBeforeLayout.setHorizontalGroup(
            pBeforeLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 50, Short.MAX_VALUE)
        );
        pBeforeLayout.setVerticalGroup(
            pBeforeLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        add(pBefore, BorderLayout.LINE_START);
    }

    /**
     * A ChangeListener also fires on rollover and press, not only on selection. Reading isSelected
     * each time keeps the echo state correct in every case. Echo char 0 shows the text in plain
     * form.
     */
    private void chbPassStateChanged(ChangeEvent evt) {
        if (chbPass.isSelected()) {
            pfPass.setEchoChar((char)0);
        } else {
            pfPass.setEchoChar('●');
        }
    }

    private void hVersionActionPerformed(ActionEvent evt) {
        showUpdates();
    }

    private void nbUpdSicActionPerformed(ActionEvent evt) {
        fPrin.actualizarJalralio();
    }

    private void nbPMCActionPerformed(ActionEvent evt) {
        fPrin.enviarPMC();
    }

    /**
     * Opens a fixed external page in the system's default browser. If the address is invalid or
     * the browser can't be launched, the error is logged and nothing else happens.
     */
    private void bFaceActionPerformed(ActionEvent evt) {
        try {
            Desktop.getDesktop().browse(new URI("https://www.facebook.com/ExamplePOS"));
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(PDashboard.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Finds the first ElementoInfo service tagged with JXHyperlink's class name and clicks its
     * component, so this button reuses that link's action. Nothing happens if no such service is
     * registered.
     */
    private void nbMailActionPerformed(ActionEvent evt) {        
        try {
            ElementoInfo eleInfo = ActionService.findFirstTagService(ElementoInfo.class, JXHyperlink.class.getName());
            if (eleInfo != null) {
                ((JXHyperlink)eleInfo.getComponent()).doClick();
            }
        } catch (InvalidSyntaxException ex) {
            Logger.getLogger(PDashboard.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the course login page in the default browser. When the company's name and mail are
     * both non-empty, they are URL-encoded as query parameters; for example, the name "Mi Tienda"
     * becomes "Mi+Tienda". If either is empty, the page opens without parameters.
     */
    private void nbUnivActionPerformed(ActionEvent evt) {
        Empresa e = empresaController.find(1);
        String nom = e.getNombre();
        String mail = e.getMail();
        try {
            if (!nom.equals("") && !mail.equals("")) {            
                String url = "https://courses.vendor.example/login.html?nombre=".concat(URLEncoder.encode(nom, "UTF-8")).concat("&correo=").concat(URLEncoder.encode(mail, "UTF-8"));
                Desktop.getDesktop().browse(new URI(url));
            } else { 
                Desktop.getDesktop().browse(new URI("https://courses.vendor.example/login.html"));
            }
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(PDashboard.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void nbTiendaActionPerformed(ActionEvent evt) {
        
    }

    private void nbSoporteActionPerformed(ActionEvent evt) {
        fPrin.iniciarSoporte();
    }

    /**
     * Same pattern as bFaceActionPerformed: a fixed external page, with failures only logged.
     */
    private void bTwitActionPerformed(ActionEvent evt) {
        try {
            Desktop.getDesktop().browse(new URI("https://twitter.com/examplepos"));
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(PDashboard.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern as bFaceActionPerformed: a fixed external page, with failures only logged.
     */
    private void bInstActionPerformed(ActionEvent evt) {
        try {
            Desktop.getDesktop().browse(new URI("https://www.instagram.com/examplepos/"));
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(PDashboard.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern as bFaceActionPerformed: a fixed external page, with failures only logged.
     */
    private void bYoutActionPerformed(ActionEvent evt) {
        try {
            Desktop.getDesktop().browse(new URI("https://www.youtube.com/user/examplepos"));
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(PDashboard.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    // Variables declaration - do not modify                     
    private JButton bFace;
    private JButton bInst;
    private JButton bTwit;
    private JButton bYout;
    private JCheckBox chbPass;
    private JXHyperlink hVersion;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JSeparator jSeparator1;
    private JSeparator jSeparator10;
    private JSeparator jSeparator15;
    private JSeparator jSeparator16;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSeparator jSeparator8;
    private JNotificationButton nbMail;
    private JNotificationButton nbPMC;
    private JNotificationButton nbSoporte;
    private JNotificationButton nbTienda;
    private JNotificationButton nbUniv;
    private JNotificationButton nbUpdSic;
    private JPanel pAfter;
    private JPanel pBefore;
    private JPanel pFavoritos;
    private JPanel pGlobal;
    private JPanel pHome;
    private JPanel pNorth;
    private JPanel pSocialNet;
    private JPanel pSouth;
    private JPasswordField pfPass;
    private JPanel pWebBrowser;
    private JScrollPane spScroll;
    /**
     * Assigned by the constructor's queued task on the JavaFX thread and used only through tasks
     * posted to that thread.
     */
    private WebView webView;
    private WebEngine webEngine;
    // End of variables declaration                   
}
