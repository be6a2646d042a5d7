/*
 * JXCollapsiblePane whose content pane uses BorderLayout, so a single added child fills it.
 */
package jalralio.sutil.com;

import java.awt.BorderLayout;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * A collapsible pane whose content pane has a BorderLayout, so a single component added to it
 * fills it.
 */
public class CollapsiblePaneLabel extends JXCollapsiblePane {

    public CollapsiblePaneLabel() {
        getContentPane().setLayout(new BorderLayout());
    }
}
