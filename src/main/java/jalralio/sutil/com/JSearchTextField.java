package jalralio.sutil.com;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jalralio.sutil.event.SelectEvent;

/**
 * A text field that offers suggestions in a popup list as the user types. Each change of the text
 * asks {@code findSuggestions} for the items; each item is shown with the text of
 * {@code converter} (HTML allowed) and the icon of {@code iconFieldSuggestion}. Enter takes the
 * highlighted item (the first one when none is), the arrow keys move the highlight and a click
 * takes the clicked item; the item goes to the search event listeners.
 *
 * @param <T> the type of the suggested items
 */
public class JSearchTextField<T> extends JTextField {

    private static final int FILAS_VISIBLES = 8;

    private Function<T, String> converter = String::valueOf;
    private Function<String, List<T>> findSuggestions = s -> new ArrayList<>();
    private Function<T, Icon> iconFieldSuggestion = t -> null;
    private final List<Consumer<SelectEvent<T>>> listeners = new ArrayList<>();
    private final DefaultListModel<T> modelo = new DefaultListModel<>();
    private final JList<T> lista = new JList<>(modelo);
    private final JScrollPane spLista = new JScrollPane(lista, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    private final JPopupMenu popup = new JPopupMenu();

    public JSearchTextField() {
        lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lista.setFocusable(false);
        lista.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                setText(converter.apply((T) value));
                setIcon(iconFieldSuggestion.apply((T) value));
                return this;
            }
        });
        lista.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int i = lista.locationToIndex(e.getPoint());
                if (i >= 0 && lista.getCellBounds(i, i).contains(e.getPoint())) {
                    lista.setSelectedIndex(i);
                    seleccionar();
                }
            }
        });
        spLista.setBorder(null);
        popup.setFocusable(false);
        popup.add(spLista);

        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(JSearchTextField.this::actualizarSugerencias);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(JSearchTextField.this::actualizarSugerencias);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DOWN:
                        mover(1);
                        e.consume();
                        break;
                    case KeyEvent.VK_UP:
                        mover(-1);
                        e.consume();
                        break;
                    case KeyEvent.VK_ENTER:
                        if (popup.isVisible()) {
                            seleccionar();
                            e.consume();
                        }
                        break;
                    case KeyEvent.VK_ESCAPE:
                        if (popup.isVisible()) {
                            popup.setVisible(false);
                            e.consume();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                popup.setVisible(false);
            }
        });
    }

    public void setConverter(Function<T, String> converter) {
        this.converter = converter;
    }

    public void setFindSuggestions(Function<String, List<T>> findSuggestions) {
        this.findSuggestions = findSuggestions;
    }

    public void setIconFieldSuggestion(Function<T, Icon> iconFieldSuggestion) {
        this.iconFieldSuggestion = iconFieldSuggestion;
    }

    /**
     * The height of each suggestion row, in pixels.
     */
    public void setRowHeight(int rowHeight) {
        lista.setFixedCellHeight(rowHeight);
    }

    public void addSearchEventListener(Consumer<SelectEvent<T>> listener) {
        listeners.add(listener);
    }

    /**
     * Asks for the suggestions of the current text and shows them, or hides the popup when the
     * text is blank or nothing matches.
     */
    private void actualizarSugerencias() {
        String texto = getText();
        modelo.clear();
        if (!texto.trim().isEmpty()) {
            List<T> sugerencias = findSuggestions.apply(texto);
            if (sugerencias != null) {
                sugerencias.forEach(modelo::addElement);
            }
        }
        if (modelo.isEmpty() || !isShowing()) {
            popup.setVisible(false);
            return;
        }
        lista.clearSelection();
        int filas = Math.min(modelo.getSize(), FILAS_VISIBLES);
        int alto = lista.getFixedCellHeight() > 0 ? lista.getFixedCellHeight() : lista.getCellBounds(0, 0).height;
        int ancho = Math.max(getWidth(), lista.getPreferredSize().width + spLista.getVerticalScrollBar().getPreferredSize().width);
        spLista.setPreferredSize(new Dimension(ancho, alto * filas + 2));
        if (popup.isVisible()) {
            popup.pack();
        } else {
            popup.show(this, 0, getHeight());
        }
    }

    private void mover(int paso) {
        if (!popup.isVisible()) {
            actualizarSugerencias();
            return;
        }
        int i = Math.max(0, Math.min(modelo.getSize() - 1, lista.getSelectedIndex() + paso));
        lista.setSelectedIndex(i);
        lista.ensureIndexIsVisible(i);
    }

    /**
     * Sends the highlighted suggestion, or the first one, to the listeners.
     */
    private void seleccionar() {
        if (modelo.isEmpty()) {
            return;
        }
        int i = Math.max(0, lista.getSelectedIndex());
        T elegido = modelo.getElementAt(i);
        popup.setVisible(false);
        SelectEvent<T> evt = new SelectEvent<>(this, elegido);
        new ArrayList<>(listeners).forEach(l -> l.accept(evt));
    }
}
