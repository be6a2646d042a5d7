/*
 * Panel that exposes its paginator as an ActionListener, driven by "PGUP" and "PGDN" action
 * commands.
 */
package jalralio.smodulos.util;

import java.awt.event.ActionListener;

/**
 * A module panel that pages its rows; its paginator takes the "PGUP" and "PGDN" commands.
 */
public interface IPanelPaginado {

    ActionListener getPaginado();
}
