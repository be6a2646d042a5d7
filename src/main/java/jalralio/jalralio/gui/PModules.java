/*
 * Module browser panel. A search field at the top is bound both ways to the busqueda property, and
 * each change of busqueda reruns searchModules. searchModules asks the injected lookup function
 * for matching LazyElement entries and shows their link panels in a scroll pane. Up or Down in
 * that field moves focus to the first result, and the scroll pane's own arrow-key scrolling is
 * switched off. A second, suggestion-style field uses the same lookup and passes a picked element
 * to FPrincipal, but it starts hidden.
 */
package jalralio.jalralio.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

import jalralio.selemento.LazyElement;
import jalralio.sutil.com.JSearchTextField;
import jalralio.sutil.com.MyScrollBarUI;
import jalralio.sutil.event.SelectEvent;
import jalralio.sutil.layout.ModifiedFlowLayout;
import jalralio.sutil.search.SearchText;

public class PModules extends JPanel {

    /**
     * initComponents must run first because it creates every component the rest of the constructor
     * configures; fPrin and busEle may be null, and each use below checks for that.
     */
    public PModules(FPrincipal fPrin, Function<String, List<LazyElement>> busEle) {
        initComponents();
        buscarElemento = busEle;
        pLinks.setLayout(new ModifiedFlowLayout(FlowLayout.LEFT, 15, 20));
          pLinks.setLayout(new ModifiedFlowLayout(FlowLayout.LEFT, 2, 5));
        spScroll.getViewport().setOpaque(false);
        spScroll.setViewportBorder(null);
        spScroll.getVerticalScrollBar().setUI(new MyScrollBarUI());

        stfBuscar.setVisible(false);
        // Each suggestion is shown as HTML of the form menu name, then " > ", then the element
        // name, with SearchText.highlight applied to the name using the field's current text and
        // the colour blue.
        stfBuscar.setConverter(le -> "<html>".concat(le.getNombreMenu())
                .concat(" > ")
                .concat(SearchText.highlight(le.getNombreElemento(), stfBuscar.getText(), "blue"))
                .concat("</html>"));
        stfBuscar.setFindSuggestions((String search) -> {
            if (buscarElemento != null) {
                return buscarElemento.apply(search);
            }

            return new ArrayList<>();
        });
        // A null selection is ignored; otherwise the element goes to FPrincipal.selectElement and
        // the field is cleared for the next search.
        stfBuscar.addSearchEventListener((SelectEvent<LazyElement> evt) -> {
            if (fPrin != null && evt.getSelected() != null) {
                fPrin.selectElement(evt.getSelected());
                stfBuscar.setText("");
            }
        });

        stfBuscar.setIconFieldSuggestion(le -> le.getIcono32());
        stfBuscar.setRowHeight(40);

        // The scroll pane binds the arrow keys in this map to scroll actions that fire while any
        // component inside it has focus; disableArrowKeys replaces those bindings so arrows no
        // longer scroll the results.
        disableArrowKeys(spScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));

    }

    private void disableArrowKeys(InputMap im) {
        String[] vkeys = {"UP", "DOWN", "LEFT", "RIGHT"};

        for (int i = 0; i < vkeys.length; i++) {
            // Mapping a keystroke to the name "none", which has no action behind it, makes that
            // key do nothing in this scope; for example "UP" is the unmodified VK_UP keystroke.
            im.put(KeyStroke.getKeyStroke(vkeys[i]), "none");
        }
    }

    /**
     * Maps search text to matching elements; both search fields and searchModules use it, and it
     * may stay null.
     */
    private Function<String, List<LazyElement>> buscarElemento;

    //Se agrega el texto al buscador como si se hubiera escrito
    //con el teclado
    public void addToSearch(String text) {
        // The READ_WRITE binding copies the new text into busqueda, so appending here starts a new
        // module search just as typing would.
        tfBuscar.setText(tfBuscar.getText().concat(text));
        requestFocusInSearch();
    }

    //Manda el foco al buscador
    public void requestFocusInSearch() {
        tfBuscar.requestFocus();
    }

    /**
     * Kept in sync with tfBuscar's text; it starts empty and must not become null, because
     * searchModules trims it.
     */
    private String busqueda = "";

    /**
     * Get the value of busqueda
     *
     * @return the value of busqueda
     */
    public String getBusqueda() {
        return busqueda;
    }

    /**
     * Set the value of busqueda
     *
     * @param busqueda new value of busqueda
     */
    public void setBusqueda(String busqueda) {
        String oldBusqueda = this.busqueda;
        this.busqueda = busqueda;
        // Listeners, the binding among them, hear of the change before the result list is rebuilt.
        firePropertyChange(PROP_BUSQUEDA, oldBusqueda, busqueda);
        searchModules();
    }

    public final static String PROP_BUSQUEDA = "busqueda";

    //BUSCA EL INTENTO DEL USUARIO POR ENCONTRAR UN MODULO ESPECIFICO
    public void searchModules() {
        // Old links are removed first, so the panel holds only the current results; with no lookup
        // function it stays empty.
        pLinks.removeAll();
        if (buscarElemento != null) {

            // Surrounding spaces are dropped, so "  caja " is searched as "caja"; the function
            // must return a non-null list, since forEach is called on it.
            List<LazyElement> lLazEle = buscarElemento.apply(busqueda.trim());
            System.out.println("BUSQUEDA DE MÓDULOS");
            lLazEle.forEach(le -> {

                pLinks.add(le.getPanelLink());
            });
        }

        // updateUI resets the panel's UI delegate, which makes Swing lay out and repaint the new
        // set of links.
        pLinks.updateUI();
        if (pLinks.getComponentCount() > 0) {
            //Scrollea a la primera opción
            Component cmp = pLinks.getComponent(0);
            // The scroll is deferred so it runs after the pending layout has given the first link
            // its real bounds.
            SwingUtilities.invokeLater(() -> {
                pLinks.scrollRectToVisible(cmp.getBounds());
            });
        }
    }

    public JPanel getPLinks() {
        return pLinks;
    }

    //Selecciona el primer modulo que se muestra en pantalla
    private void selectFirstModule() {
        // With no results nothing happens and focus stays in the search field; otherwise focus
        // moves to the first link without raising the window, and the deferred scroll brings that
        // link into view.
        if (pLinks.getComponentCount() > 0) {
            //Scrollea a la primera opción
            Component cmp = pLinks.getComponent(0);
            cmp.requestFocusInWindow();
            SwingUtilities.invokeLater(() -> {

                pLinks.scrollRectToVisible(cmp.getBounds());
            });
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new BindingGroup();

        jPanel1 = new JPanel();
        jLayeredPane1 = new JLayeredPane();
        tfBuscar = new JTextField();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        stfBuscar = new JSearchTextField();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        spScroll = new JScrollPane();
        pLinks = new JPanel();

        setOpaque(false);
        setLayout(new BorderLayout());

        jPanel1.setOpaque(false);
        jPanel1.setPreferredSize(new Dimension(827, 50));
        jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 10));

        jLayeredPane1.setPreferredSize(new Dimension(300, 30));

        tfBuscar.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfBuscar.setForeground(new Color(102, 102, 102));
        tfBuscar.setBorder(null);

        // A two-way link: typing updates busqueda and so reruns the search, and setBusqueda
        // updates the field; a null or unreadable busqueda is shown as an empty string.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${busqueda}"), tfBuscar, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        tfBuscar.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                tfBuscarKeyReleased(evt);
            }
        });
        // tfBuscar is added to the layered pane before the image label jLabel2, which keeps it
        // drawn on top of the 300x30 image, inset 5 pixels.
        jLayeredPane1.add(tfBuscar);
        tfBuscar.setBounds(5, 0, 290, 30);

        jLabel2.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/buscador.png"))); // NOI18N
        jLayeredPane1.add(jLabel2);
        jLabel2.setBounds(0, 0, 300, 30);

        jPanel1.add(jLayeredPane1);

        jLabel3.setIcon(new ImageIcon(getClass().getResource("/jalralio/jalralio/btnBuscador.png"))); // NOI18N
        jPanel1.add(jLabel3);

        stfBuscar.setBorder(null);
        stfBuscar.setForeground(new Color(102, 102, 102));
        stfBuscar.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        stfBuscar.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                stfBuscarFocusGained(evt);
            }
        });
        jPanel1.add(stfBuscar);

        add(jPanel1, BorderLayout.PAGE_START);

        jPanel2.setOpaque(false);
        jPanel2.setPreferredSize(new Dimension(827, 300));
        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));

        jPanel3.setBackground(new Color(255, 255, 255));
        // Width is fixed at 700 while height may grow without limit, so inside the vertical
        // BoxLayout the results column stretches only vertically.
        jPanel3.setMaximumSize(new Dimension(700, 2147483647));
        jPanel3.setMinimumSize(new Dimension(700, 0));
        jPanel3.setOpaque(false);
        jPanel3.setPreferredSize(new Dimension(700, 300));
        jPanel3.setLayout(new BorderLayout());

        spScroll.setBorder(null);
        spScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        pLinks.setOpaque(false);
        pLinks.setLayout(new FlowLayout(FlowLayout.LEFT));
        spScroll.setViewportView(pLinks);

        jPanel3.add(spScroll, BorderLayout.CENTER);

        jPanel2.add(jPanel3);

        add(jPanel2, BorderLayout.CENTER);

        // Binding the group performs the first sync, which writes the initial empty busqueda into
        // tfBuscar.
        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents
//Cuando el buscador obtiene el foco, mueve el curso al final del texto
    private void stfBuscarFocusGained(FocusEvent evt) {//GEN-FIRST:event_stfBuscarFocusGained
        // The caret goes after the last character, for example to 4 for "caja", so typing
        // continues the existing text.
        stfBuscar.setCaretPosition(stfBuscar.getText().length());
    }//GEN-LAST:event_stfBuscarFocusGained

    private void tfBuscarKeyReleased(KeyEvent evt) {//GEN-FIRST:event_tfBuscarKeyReleased
        // Only Up and Down trigger this, on key release; they hand focus from the search field to
        // the first result.
        if (evt.getKeyCode() == KeyEvent.VK_DOWN || evt.getKeyCode() == KeyEvent.VK_UP) {
            selectFirstModule();
        }
    }//GEN-LAST:event_tfBuscarKeyReleased


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLayeredPane jLayeredPane1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel pLinks;
    private JScrollPane spScroll;
    private JSearchTextField<LazyElement> stfBuscar;
    private JTextField tfBuscar;
    private BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables

}
