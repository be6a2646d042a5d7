/*
 * Describes a module element and builds its panel lazily. Modules create it with names, an order,
 * icons and a PanelElement subclass. The main window then passes in the frame and the
 * EntityManagerFactory, and at login hands over the role's granted action names through
 * crearAcciones. getPanelElement builds the panel once by reflection and gives it those two
 * references, while login and loginPanelElement copy the granted actions into the panel's toolbar.
 * logout drops the panel. While the actions bundle is stopped, find returns null and tienePermiso
 * returns false.
 */
package jalralio.selemento;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.swing.Icon;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.JXHyperlink;
import org.osgi.framework.InvalidSyntaxException;

import jalralio.sacciones.ActionService;
import jalralio.system.interfaces.SuperFrame;

/**
 * A module element as a module registers it: its place in the menus, its icons and the class of
 * its panel. The panel is built only when first needed. Modules register it as a service with the
 * property {@code classTag} set to {@link #getPanelType()}.
 */
public class LazyElement {

    private final String nombreMenu;
    private final String nombreSubmenu;
    private final String nombreElemento;
    private final int orden;
    /**
     * The class needs an accessible no-argument constructor, because getPanelElement builds it by
     * reflection. Its fully qualified name is also the element's id.
     */
    private final Class<? extends PanelElement> panelClass;
    private final boolean fxModule;
    private final Icon icono16;
    private final Icon icono24;
    private final Icon icono32;
    private final Icon icono40;
    /**
     * Names of the actions granted to the role. The list stays empty until crearAcciones, and an
     * empty list means no access.
     */
    private List<String> acciones = new ArrayList<>();
    private JXHyperlink hyperlink;
    private Component panelLink;
    /**
     * mainFrame and emf must be set before the first getPanelElement, since only a newly built
     * panel receives them.
     */
    private SuperFrame mainFrame;
    private EntityManagerFactory emf;
    /**
     * The cached panel; it is null before first use and after logout.
     */
    private PanelElement panelElement;

    public LazyElement(String nombreMenu, String nombreSubmenu, String nombreElemento, int orden,
            Class<? extends PanelElement> panelClass, boolean fxModule, Icon icono16, Icon icono24, Icon icono32, Icon icono40) {
        this.nombreMenu = nombreMenu;
        this.nombreSubmenu = nombreSubmenu;
        this.nombreElemento = nombreElemento;
        this.orden = orden;
        this.panelClass = panelClass;
        this.fxModule = fxModule;
        this.icono16 = icono16;
        this.icono24 = icono24;
        this.icono32 = icono32;
        this.icono40 = icono40;
    }

    /**
     * The registered element whose classTag is the given panel type, or null.
     */
    public static LazyElement find(String id) throws InvalidSyntaxException {
        return ActionService.findFirstTagService(LazyElement.class, id);
    }

    /**
     * Whether the logged-in user's role was granted the action of the element with that tag.
     */
    public static boolean tienePermiso(String tag, String accion) throws InvalidSyntaxException {
        LazyElement le = find(tag);
        // An element that is not registered and one without that action both answer false.
        return le != null && le.acciones.contains(accion);
    }

    public String getNombreMenu() {
        return nombreMenu;
    }

    public String getNombreSubmenu() {
        return nombreSubmenu;
    }

    public String getNombreElemento() {
        return nombreElemento;
    }

    public int getOrden() {
        return orden;
    }

    public String getLazyElementId() {
        // The id and the panel type are the same string: the panel class's fully qualified name.
        return getPanelType();
    }

    public String getPanelType() {
        return panelClass.getName();
    }

    public boolean isFxModule() {
        return fxModule;
    }

    /**
     * An element is open to the user when the role was granted at least one of its actions.
     */
    public boolean tieneAccesoPermitido() {
        // Before crearAcciones the list is empty, so a fresh element is closed to everyone.
        return !acciones.isEmpty();
    }

    public Icon getIcono16() {
        return icono16;
    }

    public Icon getIcono24() {
        return icono24;
    }

    public Icon getIcono32() {
        return icono32;
    }

    public Icon getIcono40() {
        return icono40;
    }

    public JXHyperlink getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(JXHyperlink hyperlink) {
        this.hyperlink = hyperlink;
    }

    public Component getPanelLink() {
        return panelLink;
    }

    public void setPanelLink(Component panelLink) {
        this.panelLink = panelLink;
    }

    public void setMainFrame(SuperFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    /**
     * The names of the panel class's {@code @Action} methods; each is the prefix of its keys in the
     * panel's resource map.
     */
    public List<String> getPanelElementAnnotatedActions() {
        List<String> nombres = new ArrayList<>();
        // getMethods lists public methods only, inherited ones included. A non-public @Action
        // method is therefore not counted, and the order follows reflection, not the source.
        for (java.lang.reflect.Method m : panelClass.getMethods()) {
            Action a = m.getAnnotation(Action.class);
            if (a != null) {
                // An empty name attribute means the method name is the action name. For example,
                // @Action void guardar() yields "guardar", and @Action(name = "save") yields
                // "save".
                nombres.add(a.name().isEmpty() ? m.getName() : a.name());
            }
        }
        return nombres;
    }

    public ResourceMap getPanelElementResourceMap() {
        // The resource map is looked up for the panel class, so its keys come from that class's
        // resources, not from this element's.
        return Application.getInstance().getContext().getResourceMap(panelClass);
    }

    /**
     * Keeps the names of the actions the role was granted.
     */
    public void crearAcciones(List<String> acciones) {
        // The list is copied, so later changes to the caller's list do not alter the grants.
        this.acciones = new ArrayList<>(acciones);
    }

    /**
     * The panel, built on first use.
     */
    public synchronized PanelElement getPanelElement() {
        // synchronized keeps two threads from building two panels for the same element.
        if (panelElement == null) {
            try {
                panelElement = panelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                // A missing or failing constructor is rethrown unchecked, with the class name as
                // the message.
                throw new IllegalStateException(panelClass.getName(), ex);
            }
            // The protected fields can be written directly because PanelElement is in this
            // package.
            panelElement.mainFrame = mainFrame;
            panelElement.emf = emf;
        }
        return panelElement;
    }

    /**
     * The panel showing the actions the logged-in user's role was granted.
     */
    public PanelElement loginPanelElement() {
        PanelElement pe = getPanelElement();
        // Refreshes the toolbar on every call, so the panel always shows the current grants.
        pe.crearAcciones(acciones);
        return pe;
    }

    /**
     * Called after the role's actions were given: a panel already built shows them.
     */
    public void login() {
        // A panel not built yet gets its actions later, from loginPanelElement.
        if (panelElement != null) {
            panelElement.crearAcciones(acciones);
        }
    }

    /**
     * Drops the panel, so the next user gets a new one.
     */
    public void logout() {
        // The next getPanelElement then builds a fresh panel with whatever mainFrame and emf hold
        // at that time.
        panelElement = null;
    }
}
