/*
 * Module window carrying a closing flag, which the main window reads and sets.
 */
package jalralio.smodulos.osgi;

/**
 * A module window that tells the main window it is closing.
 */
public interface ClosingFrame {

    boolean isClosing();

    void setClosing(boolean closing);
}
