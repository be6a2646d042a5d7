/*
 * Builds the application's navigation from Menu, Submenu and LazyElement objects, keeps their
 * modules, actions and permissions in step with the database, and shows only what a role is
 * allowed to reach. The constructor creates the EntityManagerFactory and starts a background
 * thread that wires the controllers and loads roles, permissions and modules into cached lists.
 * Every method that reads those lists waits on that thread first. Menus and submenus are
 * registered with construirMenu and construirSubmenu, elements with construirLazyElement, and
 * validar then rebuilds the toolbar, submenus and element links for one role.
 */
package jalralio.jalralio.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.eclipse.persistence.internal.indirection.jdk8.IndirectList;
import org.eclipse.persistence.jpa.PersistenceProvider;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXTaskPane;

import jalralio.menu.Menu;
import jalralio.menu.MenuComparator;
import jalralio.sacciones.JalralioException;
import jalralio.selemento.LazyElement;
import jalralio.selemento.JalralioTime;
import jalralio.jalralio.gui.FPrincipal;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.ModuloLocal;
import jalralio.smodulos.controller.AccionController;
import jalralio.smodulos.controller.EmpresaController;
import jalralio.smodulos.controller.ModuloController;
import jalralio.smodulos.controller.PermisoController;
import jalralio.smodulos.controller.RolController;
import jalralio.smodulos.controller.SubversionController;
import jalralio.smodulos.controller.UsuarioController;
import jalralio.smodulos.jpa.Accion;
import jalralio.smodulos.jpa.Modulo;
import jalralio.smodulos.jpa.Permiso;
import jalralio.smodulos.jpa.PermisoPK;
import jalralio.smodulos.jpa.Rol;
import jalralio.smodulos.util.Propiedades;
import jalralio.ssicarws.JalralioWS;
import jalralio.ssubmenu.Submenu;
import jalralio.ssubmenu.SubmenuComparator;
import jalralio.sutil.com.MyToggleButton;
import jalralio.sutil.com.PLinkN;
import jalralio.sutil.funcstyle.OptionalConsumer;
import jalralio.sutil.search.SearchText;

public final class MenuBuilder {

    private HashMap<String, Menu> menus = new HashMap<>();
    /**
     * Keyed by submenuString, "menu>submenu"; validar, removeLazyElement and the search comparator
     * build the same key by hand, so the formats must stay identical.
     */
    private HashMap<String, Submenu> submenus = new HashMap<>();
    /**
     * Keyed by getLazyElementId; construirLazyElement adds entries and removeLazyElement drops
     * them.
     */
    private final HashMap<String, LazyElement> lazyElements = new HashMap<>();
    /**
     * Set in createEntityManagerFactory and passed to every controller, to Propiedades and to each
     * element, so all of them share one persistence unit.
     */
    private EntityManagerFactory emf;
    private ModuloController moduloController = new ModuloController();
    private AccionController accionController = new AccionController();
    private RolController rolController = new RolController();
    private PermisoController permisoController = new PermisoController();
    private UsuarioController usuarioController = new UsuarioController();
    private EmpresaController empresaController = new EmpresaController();
    /**
     * Replaced by updateData on the loading thread; construirLazyElement removes each entry its
     * element matches and removeLazyElement adds entries back, so what validar finds here are
     * modules with no registered element.
     */
    private List<ModuloLocal> listaModulosLocal = new ArrayList<>();
    private SubversionController subversionController = new SubversionController();
    /**
     * Keyed by KeyStroke.toString(), so an accelerator declared by several elements is stored
     * once.
     */
    private Map<String, KeyStroke> keyStrokes = new HashMap<>();
    private FPrincipal fPrin;
    /**
     * One-pixel grey line above and below, shared by every element hyperlink.
     */
    private Border border = BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(185, 185, 185));
    private Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
    public static String VALUE = "15";
    /**
     * exp and msg are set by next() when SystemClass.observer throws; validar then shows msg and
     * builds nothing.
     */
    private boolean exp = false;
    private String msg = "";

    /**
     * Returns while data is still loading on the background thread; methods that need the lists
     * call esperarDatos.
     */
    public MenuBuilder(FPrincipal fPrin, Properties prop) {
        this.fPrin = fPrin;
        
        this.createEntityManagerFactory(prop);
    }

    /**
     * The menu is the one whose toggle button is selected, or "" if none is, which then matches
     * only elements with an empty menu name. Results are sorted by submenu order, then element
     * order: two elements in one submenu with orden 2 and 1 come back as 1, 2.
     */
    public List<LazyElement> searchLazyElement(final String search) {

        String nomMenu = menus.entrySet()
                .stream()
                .filter(entry -> {
                    if (entry.getValue().getComponent() instanceof MyToggleButton) {
                        return ((MyToggleButton) entry.getValue().getComponent()).isSelected();
                    }
                    return false;
                })
                .map(entry -> entry.getValue().getNombreMenu())
                .findFirst()
                .orElse("");
        
        System.out.println("MENU: " + nomMenu);
        
        Comparator<LazyElement> byMenu = (LazyElement le1, LazyElement le2) -> Integer.compare(menus.get(le1.getNombreMenu()).getOrden(), menus.get(le2.getNombreMenu()).getOrden());
        // Looks up each element's submenu under "menu>submenu", so every element in the results
        // must have its submenu registered.
        Comparator<LazyElement> bySubmenu = (LazyElement le1, LazyElement le2) -> Integer.compare(submenus.get(le1.getNombreMenu().concat(">").concat(le1.getNombreSubmenu())).getOrden(), submenus.get(le2.getNombreMenu().concat(">").concat(le2.getNombreSubmenu())).getOrden());
        Comparator<LazyElement> byOrder = (LazyElement le1, LazyElement le2) -> Integer.compare(le1.getOrden(), le2.getOrden());

        return lazyElements.entrySet()
                .stream()
                .filter(hmEle -> hmEle.getValue().getNombreMenu().equals(nomMenu))
                .filter(hmEle -> hmEle.getValue().tieneAccesoPermitido())
                .filter(hmEle -> (search.equals("") ? true : SearchText.contains(hmEle.getValue().getNombreElemento(), search)))
                .map(Map.Entry::getValue)
                .sorted(bySubmenu.thenComparing(byOrder))
                .collect(Collectors.toList());

    }

    /**
     * True as soon as one permission matches; an empty list gives false.
     */
    private boolean tienePermiso(List<Permiso> lPer, Predicate<Permiso> pre) {
        return lPer.stream().anyMatch(pre);
    }

    /**
     * A menu is shown if any granted permission belongs to an action of any module in it.
     */
    private Predicate<Permiso> menuPredicate(Menu menu) {
        return p -> {
            return p.getPermiso() && p.getAccion().getModulo().getMenu().equals(menu.getNombreMenu());
        };
    }

    /**
     * Same as the menu test, but the module's submenu must match as well.
     */
    private Predicate<Permiso> submenuPredicate(Submenu sub) {
        return p -> {
            return p.getPermiso() && p.getAccion().getModulo().getMenu().equals(sub.getNombreMenu()) && p.getAccion().getModulo().getSubmenu().equals(sub.getNombreSubmenu());
        };
    }

    /**
     * Matches granted permissions whose module has this element's menu, submenu and name.
     */
    private Predicate<Permiso> lazyElementPredicate(LazyElement lazEle) {
        return p -> {
            return p.getPermiso() && p.getAccion().getModulo().getMenu().equals(lazEle.getNombreMenu()) && p.getAccion().getModulo().getSubmenu().equals(lazEle.getNombreSubmenu()) && p.getAccion().getModulo().getNombre().equals(lazEle.getNombreElemento());
        };
    }

    /**
     * Returns the names of this element's granted actions in Accion order: granted actions A with
     * orden 3 and B with orden 1 give [B, A].
     */
    private List<String> listaPermisos(List<Permiso> lPer, LazyElement lazEle) {
        Comparator<Accion> byOrder = (Accion a1, Accion a2) -> Integer.compare(a1.getOrden(), a2.getOrden());
        return lPer.stream().filter(lazyElementPredicate(lazEle)).map(Permiso::getAccion).sorted(byOrder).map(Accion::getNombre).collect(Collectors.toList());
    }

    private List<Rol> listaRoles = new ArrayList<>();
    private List<Permiso> listaPermisos = new ArrayList<>();
    /**
     * Stays null until updateData runs on the loading thread.
     */
    private List<Modulo> listaModulos;

    /**
     * Waits for the loaded data, then deletes leftover modules and rebuilds the toolbar, submenus
     * and element links for role r. It can be called again for another role because every
     * component is detached before it is re-added.
     */
    public void validar(Rol r) throws Exception {
        esperarDatos();

        // The web service is told that startup failed, and the message from next() is shown.
        if (exp) {
            JalralioWS.jalralioWS.setExceptionInit(exp);
            JOptionPane.showMessageDialog(fPrin, msg, "Mensaje", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Index loop with i-- because remove shifts later entries down; entries whose module no
        // longer exists stay in the list.
        for (int i = 0; i < listaModulosLocal.size(); i++) {
            ModuloLocal ml = listaModulosLocal.get(i);
            System.out.println("MODULOS SOBRANTES: " + ml.getNombreMenu() + ">" + ml.getNombreSubmenu() + ">" + ml.getNombreElemento());
            Modulo m = moduloController.buscarModulo(ml.getNombreMenu(), ml.getNombreSubmenu(), ml.getNombreElemento());
            if (m != null) {
                moduloController.removeDetached(moduloController.buscarModulo(ml.getNombreMenu(), ml.getNombreSubmenu(), ml.getNombreElemento()));
                // Keeps the cached modules and permissions matching the database after the delete,
                // so construirLazyElement will not find the removed module.
                listaModulos.removeIf(mod -> mod.getModId().equals(m.getModId()));
                listaPermisos.removeIf(p -> p.getAccion().getModulo().getModId().equals(m.getModId()));
                listaModulosLocal.remove(ml);
                i--;
            }
        }

        // Permissions for this role only; every visibility test below reads this list.
        List<Permiso> lPer = permisoController.findAllFetch(r);
        fPrin.tbMenu.removeAll();
        // MenuComparator sets the order in which the buttons are added to the toolbar.
        TreeMap<String, Menu> tmMen = new TreeMap<>(new MenuComparator(this.menus));
        tmMen.putAll(this.menus);

        for (Menu m : tmMen.values()) {
            // Removing the button from the group first keeps repeated calls from adding it twice;
            // buttons of menus the role lacks stay out of the group and the toolbar.
            fPrin.bgGrupo.remove((AbstractButton) m.getComponent());
            if (tienePermiso(lPer, this.menuPredicate(m))) {
                fPrin.bgGrupo.add((AbstractButton) m.getComponent());
                fPrin.tbMenu.add(m.getComponent());
            }
            // Each menu gets a new, empty submenu map ordered by SubmenuComparator, so submenus
            // shown for an earlier role are dropped.
            m.setSubmenus(new TreeMap<>(new SubmenuComparator(this.submenus)));
        }
        // Repaints the toolbar after its buttons were removed and added.
        fPrin.tbMenu.updateUI();

        this.submenus
                .values()
                .stream()
                .sorted((s1, s2) -> Integer.compare(s1.getOrden(), s2.getOrden()))
                .forEach(sub -> {
                    // Removing before the permission check matters only for submenus already put
                    // back in this call.
                    this.menus.get(sub.getNombreMenu()).getSubmenus().remove(submenuString(sub));
                    if (tienePermiso(lPer, this.submenuPredicate(sub))) {
                        ((JXTaskPane) sub.getComponent()).getContentPane().setBackground(fPrin.pSubmenus.getBackground());
                        this.menus.get(sub.getNombreMenu()).getSubmenus().put(submenuString(sub), sub);
                    }
                });

        this.lazyElements
                .values()
                .stream()
                .sorted((e1, e2) -> Integer.compare(e1.getOrden(), e2.getOrden()))
                .forEach(ele -> {
                    // The element's submenu must be registered under this key, or the next line
                    // fails.
                    Submenu submenu = this.submenus.get(ele.getNombreMenu() + ">" + ele.getNombreSubmenu());
                    // The link and actions are cleared first, so an element the role may not use
                    // ends up hidden and with no actions.
                    submenu.getComponent().remove(ele.getHyperlink());
                    ele.crearAcciones(new ArrayList<>());
                    if (tienePermiso(lPer, this.lazyElementPredicate(ele))) {
                        // Only the granted action names, in Accion order, are given to the element
                        // before its link is shown and login() is called.
                        ele.crearAcciones(this.listaPermisos(lPer, ele));
                        submenu.getComponent().add(ele.getHyperlink());
                        ele.login();
                    }
                });
    }

    private boolean modificarArchivo(File f, Bin b) {
        boolean mod = true;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(f);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(JalralioException.create(b.toString()));
            oos.flush();
            fos.getFD().sync();
        } catch (Exception ex) {
            Logger.getLogger(MenuBuilder.class.getName()).log(Level.SEVERE, null, ex);
            mod = false;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(MenuBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return mod;
    }

    /**
     * Creates the factory for "JalralioPU" through EclipseLink's provider with the given
     * properties, then starts the loading thread.
     */
    @JalralioTime
    public void createEntityManagerFactory(Properties prop) {
        // Loads the IndirectList class before the persistence unit is created
        new IndirectList();
        this.emf = new PersistenceProvider().createEntityManagerFactory("JalralioPU", prop);
        // cargaDatos is assigned before start, so esperarDatos can join it from the constructor's
        // caller onward.
        cargaDatos = new Thread(() -> this.next());
        cargaDatos.start();
    }

    private Thread cargaDatos;

    /**
     * Waits until next() has wired the controllers and filled the lists.
     */
    private void esperarDatos() {
        // If the waiting thread is interrupted, the flag is restored and the method returns at
        // once, without waiting for the data.
        try {
            cargaDatos.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs on the loading thread and replaces the list references rather than filling them.
     */
    private void updateData() {
        listaRoles = rolController.findAll();
        listaPermisos = permisoController.findAllFetch();
        listaModulos = moduloController.findAllFetch();
        listaModulosLocal = moduloController.listaModulosLocal();
    }

    private void limpiarListas() {
        listaRoles.clear();
        listaPermisos.clear();
        listaModulos.clear();
    }

    /**
     * The controllers receive the factory before updateData queries through them. A failure in
     * SystemClass.observer does not stop the thread; it is recorded in msg and exp and the web
     * service is set inactive.
     */
    @JalralioTime
    private void next() {

        this.moduloController.setEntityManagerFactory(emf);
        this.accionController.setEntityManagerFactory(emf);
        this.rolController.setEntityManagerFactory(emf);
        this.permisoController.setEntityManagerFactory(emf);
        this.usuarioController.setEntityManagerFactory(emf);
        this.empresaController.setEntityManagerFactory(emf);
        this.subversionController.setEntityManagerFactory(emf);
        Propiedades.initEntityManagerFactory(emf);
        HistorialAuxiliar.historialController.setEntityManagerFactory(emf);

        this.updateData();

        try {
            SystemClass.observer(fPrin, emf);
        } catch (Exception ex) {
            msg = ex.getMessage();
            exp = true;
            JalralioWS.jalralioWS.setActive(false);
        }

    }

    public EntityManagerFactory getEntityManagerFactory() {
        return this.emf;
    }

    /**
     * Registers the menu by name, so a second menu with the same name replaces the first. Its
     * 120x64 toggle button shows the text under the icon and carries the menu name as action
     * command for fPrin.alMenu. The button reaches the toolbar only in validar.
     */
    public void construirMenu(Menu menu) {
        System.out.println("Menu: " + menu.getNombreMenu());
        FPrincipal.fSplash.setName("Cargando Menús: " + menu.getNombreMenu());
        menus.put(menu.getNombreMenu(), menu);
        MyToggleButton boton = new MyToggleButton(menu.getNombreMenu(), menu.getIcono32());
        boton.setActionCommand(menu.getNombreMenu());
        boton.setFont(new Font("Lucida Sans", 1, 11));
        boton.setHorizontalTextPosition(SwingConstants.CENTER);
        boton.setPreferredSize(new Dimension(120, 64));
        boton.setVerticalTextPosition(SwingConstants.BOTTOM);
        boton.setForeground(new Color(255, 255, 255));
        boton.setOpaque(false);
        boton.setCursor(cursor);
        boton.addActionListener(this.fPrin.alMenu);
        menu.setComponent(boton);
    }

    /**
     * Registers the submenu under "menu>submenu" and gives it a JXTaskPane; its element links are
     * added later by validar.
     */
    public void construirSubmenu(Submenu submenu) {
        System.out.println("Submenu: " + this.submenuString(submenu));
        FPrincipal.fSplash.setName("Cargando Submenús: " + submenu.getNombreSubmenu());
        submenus.put(this.submenuString(submenu), submenu);
        JXTaskPane taskPane = new JXTaskPane();
        taskPane.setTitle(submenu.getNombreSubmenu());
        taskPane.setIcon(submenu.getIcono16());
        taskPane.setOpaque(false);
        submenu.setComponent(taskPane);
    }

    /**
     * Waits for the data, finds or creates the element's Modulo, then syncs the module's stored
     * actions with the actions its panel declares. A declared action is matched to a stored one by
     * its shortDescription. Unmatched ones are created with permissions for every role, and
     * matched ones get an updated order and any missing role permissions. Stored actions left
     * unmatched are deleted. Finally the links are built and the element is registered.
     */
    public void construirLazyElement(LazyElement lazyElement) {
        esperarDatos();
        System.out.println("LazyElement: " + lazyElement.getLazyElementId());
        FPrincipal.fSplash.setName("Cargando Módulos: " + lazyElement.getNombreElemento());
        ModuloLocal ml = new ModuloLocal(lazyElement.getNombreMenu(), lazyElement.getNombreSubmenu(), lazyElement.getNombreElemento());
        Optional<ModuloLocal> optModLoc = listaModulosLocal
                .stream()
                .filter(m -> m.equals(ml))
                .findAny();
        // A matching ModuloLocal means the module already exists; otherwise a new module is
        // created and added to listaModulos so the search below finds it.
        OptionalConsumer.of(optModLoc)
                .ifPresent((m) -> {
                    System.out.println("Remover modulo de la lista");
                    listaModulosLocal.remove(m);
                })
                .ifNotPresent(() -> {
                    System.out.println("Crear nuevo modulo en la base de datos");
                    Modulo modulo1 = new Modulo(null, lazyElement.getNombreElemento(), lazyElement.getNombreMenu(), lazyElement.getNombreSubmenu());
                    moduloController.crear(modulo1);
                    listaModulos.add(modulo1);
                });

        Predicate<Modulo> buscarModulo = (m) -> {
            if (m.getMenu().equals(lazyElement.getNombreMenu()) && m.getSubmenu().equals(lazyElement.getNombreSubmenu()) && m.getNombre().equals(lazyElement.getNombreElemento())) {
                return true;
            } else {
                return false;
            }
        };

        Modulo modulo = listaModulos
                .stream()
                .filter(buscarModulo)
                .findAny()
                .orElse(null);

        // The copy is taken so that striking matched actions off lAcc does not change the module's
        // own list; whatever remains in it at the end is deleted.
        List<Accion> lAcc = (List<Accion>) ((IndirectList) modulo.getAccionList()).clone();
        List<String> lMapAct = lazyElement.getPanelElementAnnotatedActions();
        ResourceMap resMap = lazyElement.getPanelElementResourceMap();

        lMapAct.stream()
                .forEach(am -> {
                    // The key "<action>.Action.shortDescription" must exist in the resource map,
                    // since toString is called on the result.
                    String acc = resMap.getObject(am + ".Action.shortDescription", String.class).toString();
                    KeyStroke ks = resMap.getKeyStroke(am + ".Action.accelerator");
                    if (ks != null) {
                        keyStrokes.put(ks.toString(), ks);
                    }
                    Accion accion = lAcc.stream().filter(a1 -> a1.getDescripcion().equals(acc)).findFirst().orElse(null);
                    if (accion == null) {
                        // Missing keys give defaults: with no "<action>.orden" or "<action>.tipo",
                        // the new action gets orden 1 and tipo 0.
                        int ord = (resMap.getInteger(am + ".orden") == null) ? 1 : resMap.getInteger(am + ".orden").intValue();
                        int tipo = (resMap.getInteger(am + ".tipo") == null) ? 0 : resMap.getInteger(am + ".tipo").intValue();
                        Accion a = new Accion(null, am, acc, ord, tipo);
                        a.setModulo(modulo);
                        accionController.crear(a);
                        modulo.getAccionList().add(a);
                        rolController
                        .findAll()
                        .stream()
                        .map(r -> new Permiso(new PermisoPK(r.getRolId(), a.getAccId()), (r.getRolId().intValue() == 1) ? true : false))
                        .forEach(p -> crearPermiso(p));
                    } else {
                        String nom = accion.getNombre();
                        // The order is read under the stored action name, which can differ from
                        // the declared name am because matching was by description.
                        int ord = (resMap.getInteger(nom + ".orden") == null) ? 1 : resMap.getInteger(nom + ".orden").intValue();
                        if (ord != accion.getOrden()) {
                            accion.setOrden(ord);
                            accionController.editar(accion);
                        }
                        // Roles already holding a permission on this action; the next line creates
                        // one for each other cached role, granted only for role id 1.
                        List<Rol> lRol = listaPermisos.stream().filter(p -> p.getAccion().equals(accion)).map(Permiso::getRol).collect(Collectors.toList());
                        listaRoles.stream().filter(r -> !lRol.contains(r)).map(r -> new Permiso(new PermisoPK(r.getRolId(), accion.getAccId()), (r.getRolId().intValue() == 1) ? true : false)).forEach(p -> crearPermiso(p));
                        // Striking the action off marks it as still declared.
                        lAcc.remove(accion);
                    }
                });
        // Deletes the actions the panel no longer declares, then drops them from the module and
        // drops their cached permissions.
        lAcc.stream().forEach(a -> accionController.removeDetached(a));
        modulo.getAccionList().removeAll(lAcc);
        listaPermisos.removeIf(p -> lAcc.contains(p.getAccion()));
        lazyElement.setMainFrame(fPrin);
        lazyElement.setEntityManagerFactory(emf);
        lazyElement.setHyperlink(createHyperlink(lazyElement));
        lazyElement.setPanelLink(createPanelLink(lazyElement));
        this.lazyElements.put(lazyElement.getLazyElementId(), lazyElement);
    }

    /**
     * Stores the permission and keeps listaPermisos true to the database.
     */
    private void crearPermiso(Permiso p) {
        permisoController.crear(p);
        listaPermisos.add(p);
    }

    /**
     * The element id is the action command, so fPrin.alElemento can tell which element was
     * clicked. Setting the clicked color to the foreground keeps visited links unchanged in color.
     */
    private JXHyperlink createHyperlink(LazyElement lazyElement) {
        JXHyperlink hl = new JXHyperlink();
        hl.setForeground(new Color(42, 110, 187));
        hl.setForeground(Color.BLACK);
        hl.setText(lazyElement.getNombreElemento());
        hl.setIcon(lazyElement.getIcono24());
        hl.setClickedColor(hl.getForeground());
        hl.setActionCommand(lazyElement.getLazyElementId());
        hl.setBorder(border);
        hl.setBackground(Color.WHITE);
        hl.setFont(new Font("Lucida Sans", 1, 12));
        hl.setToolTipText(lazyElement.getNombreElemento());
        hl.addActionListener(this.fPrin.alElemento);
        return hl;
    }

    /**
     * A 113x85 tile titled with the submenu name; its icon grows from the 32 to the 40 version on
     * rollover, and it carries the fPrin.pmFav popup and key listener.
     */
    private PLinkN createPanelLink(LazyElement lazyElement) {
        PLinkN pLink = new PLinkN();
        pLink.setIcon(lazyElement.getIcono32());
        pLink.setRolloverIcon(lazyElement.getIcono40());
        pLink.setPressedIcon(lazyElement.getIcono32());
        pLink.setText(lazyElement.getNombreElemento());
        pLink.setTitulo(lazyElement.getNombreSubmenu());
        pLink.setPreferredSize(new Dimension(113, 85));
        pLink.setActionCommand(lazyElement.getLazyElementId());
        pLink.setCursor(cursor);
        pLink.addActionListener(this.fPrin.alElemento);
        pLink.setComponentPopupMenu(fPrin.pmFav);
        pLink.setKeyTypedListener(this.fPrin.getKeyTypedListener());
        return pLink;
    }

    /**
     * Unregisters the element and takes its link off the submenu. Its ModuloLocal is added back so
     * the next validar deletes its module from the database. The element's submenu must still be
     * registered.
     */
    public void removeLazyElement(LazyElement lazEle) {
        esperarDatos();
        System.out.println("Rem Elemento: " + lazEle.getLazyElementId());
        LazyElement remEle = this.lazyElements.remove(lazEle.getLazyElementId());
        System.out.println("Removed: " + remEle);
        listaModulosLocal.add(new ModuloLocal(lazEle.getNombreMenu(), lazEle.getNombreSubmenu(), lazEle.getNombreElemento()));
        this.submenus.get(lazEle.getNombreMenu() + ">" + lazEle.getNombreSubmenu()).getComponent().remove(lazEle.getHyperlink());
    }

    /**
     * Builds the submenu key; for menu "A" and submenu "B" it gives "A>B".
     */
    public String submenuString(Submenu s) {
        return s.getNombreMenu() + ">" + s.getNombreSubmenu();
    }

    /**
     * Returns the live map, so changes made by the caller change the builder's state.
     */
    public Map<String, Menu> getMenus() {
        return menus;
    }

    public HashMap<String, LazyElement> getLazyElements() {
        return lazyElements;
    }

    public Map getSubmenus() {
        return submenus;
    }

    public Map<String, KeyStroke> getKeyStrokes() {
        return keyStrokes;
    }

}
