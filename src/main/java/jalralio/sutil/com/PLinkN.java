package jalralio.sutil.com;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * A module link of the dashboard: a small title (the submenu) over a focusable
 * {@link JNotificationButton} with the element's icon and name. The button-like members act on
 * the inner button, whose parent this panel is. Characters typed while the button has the focus
 * go to the {@link KeyTypedListener}.
 */
public class PLinkN extends JPanel {

    /**
     * Receives each character typed on the link.
     */
    @FunctionalInterface
    public interface KeyTypedListener {

        void keyTyped(String keyChar);
    }

    private final JNotificationButton boton = new JNotificationButton();
    private final JLabel lTitulo = new JLabel();
    private KeyTypedListener keyTypedListener;

    public PLinkN() {
        super(new BorderLayout());
        setOpaque(false);
        lTitulo.setFont(new Font("Lucida Sans", Font.PLAIN, 9));
        lTitulo.setForeground(new Color(120, 120, 120));
        lTitulo.setHorizontalAlignment(SwingConstants.CENTER);
        boton.setFont(new Font("Lucida Sans", Font.BOLD, 11));
        boton.setHorizontalTextPosition(SwingConstants.CENTER);
        boton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // An empty border, not a margin: Nimbus keeps its own content margins, which cut the name.
        boton.setBorder(BorderFactory.createEmptyBorder());
        boton.setContentAreaFilled(false);
        boton.setBorderPainted(false);
        boton.setFocusable(true);
        // Whitespace and control keys keep their meaning on the button (space presses it).
        boton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (keyTypedListener != null && c != KeyEvent.CHAR_UNDEFINED
                        && !Character.isISOControl(c) && !Character.isWhitespace(c)) {
                    keyTypedListener.keyTyped(String.valueOf(c));
                }
            }
        });
        add(lTitulo, BorderLayout.PAGE_START);
        add(boton, BorderLayout.CENTER);
    }

    public void setTitulo(String titulo) {
        lTitulo.setText(titulo);
    }

    public void setIcon(Icon icon) {
        boton.setIcon(icon);
    }

    public void setRolloverIcon(Icon icon) {
        boton.setRolloverIcon(icon);
    }

    public void setPressedIcon(Icon icon) {
        boton.setPressedIcon(icon);
    }

    public void setText(String text) {
        boton.setText(text);
    }

    public void setActionCommand(String actionCommand) {
        boton.setActionCommand(actionCommand);
    }

    public String getActionCommand() {
        return boton.getActionCommand();
    }

    /**
     * The listener gets the button's events, whose command is the action command.
     */
    public void addActionListener(ActionListener l) {
        boton.addActionListener(l);
    }

    @Override
    public void setComponentPopupMenu(JPopupMenu popup) {
        boton.setComponentPopupMenu(popup);
    }

    public void setKeyTypedListener(KeyTypedListener keyTypedListener) {
        this.keyTypedListener = keyTypedListener;
    }

    @Override
    public void requestFocus() {
        boton.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        return boton.requestFocusInWindow();
    }
}
