/*
 * Shows an undecorated dialog listing the updates for one version, with whether each is
 * downloaded, installed or replaced, and lets the user download update files. abrir parses the
 * version text into updateNumber and version, then calls updateListaUpdates. That method queries
 * UpdatesController, marks each wrapper's state and publishes the sorted list through
 * setListaUpdates. Beans binding turns that property change into the table rows, and
 * UpdatesIconRenderer draws the two boolean columns as icons from the same list. descargarArchivos
 * runs the download off the event thread and then rebuilds the list the same way.
 */
package jalralio.jalralio.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import jalralio.jalralio.util.SystemClass;
import jalralio.smodulos.UpdatesWrapper;
import jalralio.smodulos.controller.UpdatesController;
import jalralio.sutil.Dialogo;
import jalralio.sutil.com.GlassPaneWorker;

public final class DUpdates extends javax.swing.JDialog {

    private Frame parent;
    /**
     * Gets its EntityManagerFactory in the constructor, which must happen before
     * updateListaUpdates queries it.
     */
    private UpdatesController updatesController = new UpdatesController();
    /**
     * Backs the table through the ${listaUpdates} binding. The renderer also indexes it directly
     * by row, so it must stay in the same order as the table rows.
     */
    private java.util.List<jalralio.smodulos.UpdatesWrapper> listaUpdates = new ArrayList<>();
    /**
     * Must match the getter name and the EL expression in initComponents, or the binding never
     * sees the change event.
     */
    public static final String PROP_LISTAUPDATES = "listaUpdates";
    /**
     * Both fields keep their previous values when parsing in abrir fails, so they stay 0 and ""
     * until a first successful parse.
     */
    private int updateNumber = 0;
    private String version = "";
    private ImageIcon imgRep = new ImageIcon(getClass().getResource("/jalralio/jalralio/replaced24.png"));
    private ImageIcon imgOk = new ImageIcon(getClass().getResource("/jalralio/jalralio/okay24.png"));
    private ImageIcon imgNeg = new ImageIcon(getClass().getResource("/jalralio/jalralio/crossdelete24.png"));
    /**
     * A field initializer runs before the constructor body, so the renderer already exists when
     * initComponents installs it on columns 2 and 3.
     */
    private UpdatesIconRenderer updIcoRen = new UpdatesIconRenderer();

    /**
     * Creates new form DUpdates
     *
     * @param parent
     * @param modal
     * @param emf
     */
    public DUpdates(java.awt.Frame parent, boolean modal, EntityManagerFactory emf) {
        super(parent, modal);
        Dialogo.addEscapeListener(this, false);

        setUndecorated(true);

        // Creates tUpdates and the other components, so it must run before the lines below use
        // them.
        initComponents();

        this.parent = parent;
        
        this.updatesController.setEntityManagerFactory(emf);

        tUpdates.getTableHeader().setFont(tUpdates.getFont());
        // JTable maps Enter to the "selectNextRowCell" action, and this no-op stops Enter from
        // moving the selection down a row.
        tUpdates.getActionMap().put("selectNextRowCell", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {

            }
        });
        ((JComponent) tUpdates.getDefaultRenderer(Boolean.class)).setOpaque(true);
    }

    /**
     * Fills the dialog for the given version text, reloads the list and shows the dialog; on a
     * modal dialog, setVisible blocks until it is hidden.
     */
    public void abrir(String ver) {
        // Removes every occurrence of JALRALIO, not just a leading one.
        lText.setText(ver.replace("JALRALIO", ""));
        bDescargar.setEnabled(true);
        try {
            String[] verSpl = ver.split(" ");
            Stream.of(verSpl).forEach(System.out::println);

            // A text without a space or without two dots throws here or below; the catch logs it
            // and the list is still loaded with the old updateNumber and version.
            String[] verSplDot = verSpl[1].split("\\.");
            Stream.of(verSplDot).forEach(System.out::println);

            // The text is split on single spaces. The third dotted part of the second token is the
            // update number, and the third token minus its first character is the version. For
            // example, "JALRALIO 1.2.7 x9" gives updateNumber 7 and version "9".
            updateNumber = Integer.parseInt(ver.split(" ")[1].split("\\.")[2]);
            version = ver.split(" ")[2].substring(1);
        } catch (Exception ex) {
            Logger.getLogger(DUpdates.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Runs even after a parse failure, so the dialog always shows a fresh list.
        updateListaUpdates();

        setLocationRelativeTo(getParent());

        setVisible(true);
        toFront();
        requestFocus();
        requestFocusInWindow();

    }

    /**
     * Get the value of listaUpdates
     *
     * @return the value of listaUpdates
     */
    public java.util.List<UpdatesWrapper> getListaUpdates() {
        return listaUpdates;
    }

    /**
     * Set the value of listaUpdates
     *
     * @param listaUpdates new value of listaUpdates
     */
    public void setListaUpdates(java.util.List<UpdatesWrapper> listaUpdates) {
        java.util.List<UpdatesWrapper> oldListaUpdates = this.listaUpdates;
        this.listaUpdates = listaUpdates;
        firePropertyChange(PROP_LISTAUPDATES, oldListaUpdates, listaUpdates);
    }

    /**
     * Rebuilds the table contents. It loads the wrappers for the current version and lets the
     * controller set each download flag. It marks as installed every update numbered at most
     * updateNumber, and marks as replaced any installed entry that a later installed entry with
     * the same name follows. Finally it publishes the list ordered by update number, highest
     * first.
     */
    private void updateListaUpdates() {
        java.util.List<UpdatesWrapper> lUpd = updatesController.listUpdatesWrapper(version);

        // checkIfDownloaded is applied to every wrapper, installed or not, so the Descargado
        // column is accurate for all rows.
        lUpd.stream().forEach(UpdatesController::checkIfDownloaded);

        // The filter picks installed updates and peek flags them as collect pulls each one
        // through. lUpdIns keeps the controller's order, which isReplaced depends on.
        java.util.List<UpdatesWrapper> lUpdIns = lUpd.stream()
                .filter(uw -> uw.getUpdates().getUpdateNumber() <= updateNumber)
                .peek(uw -> uw.setInstalled(true))
                .collect(Collectors.toList());

        // The last installed entry has nothing after it, so it can never be replaced. Example with
        // updateNumber 5 and installed entries in order [A#3, B#4, A#5]: A#3 is replaced because
        // A#5 follows it, B#4 is not, and A#5 is skipped by this predicate.
        Predicate<UpdatesWrapper> passExceptLast = uw -> lUpdIns.indexOf(uw) < lUpdIns.size() - 1;

        lUpdIns.stream()
                .filter(passExceptLast)
                .filter((UpdatesWrapper uw) -> isReplaced(lUpdIns, uw))
                .forEach((UpdatesWrapper uw) -> uw.setReplaced(true));

        // Reverses the ascending update number comparison so the newest update is the first row,
        // for example 6, 5, 4, 3.
        Comparator<UpdatesWrapper> cmpUpdWra = Collections.reverseOrder((uw1, uw2) -> Integer.compare(uw1.getUpdates().getUpdateNumber(),
                uw2.getUpdates().getUpdateNumber()));

        // Component.firePropertyChange sends no event when the old and new values are non-null and
        // equal. Going through an empty list first means the binding is notified even when the new
        // list equals the current one.
        setListaUpdates(new ArrayList<>());
        setListaUpdates(lUpd.stream().sorted(cmpUpdWra).collect(Collectors.toList()));
    }

    /**
     * Looks only at entries after uw in lUpdIns and compares their names by equals. indexOf finds
     * the first element equal to uw, so the search starts right after that one.
     */
    private boolean isReplaced(List<UpdatesWrapper> lUpdIns, UpdatesWrapper uw) {
        return lUpdIns
                .subList(lUpdIns.indexOf(uw) + 1, lUpdIns.size()).stream()
                .filter((UpdatesWrapper uwr) -> uwr.getUpdates().getName().equals(uw.getUpdates().getName()))
                .findFirst().isPresent();
    }

    /**
     * The button stays disabled while the worker runs, which keeps a second download from starting
     * at the same time.
     */
    private void descargarArchivos() {
        bDescargar.setEnabled(false);
        // Crear un GlassPane worker para descargar los archivos
        GlassPaneWorker worker = new GlassPaneWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                // The finally block re-enables the button even when checkUpdates or the refresh
                // throws.
                try {
                    // Descargar archivos de actualización
                    SystemClass.checkUpdates();

                    // actualizar la lista de Updates
                    SwingUtilities.invokeAndWait(DUpdates.this::updateListaUpdates);
                } finally {
                    // invokeLater is used because this line runs on the worker's background
                    // thread, and Swing components must be changed on the event thread.
                    SwingUtilities.invokeLater(() -> bDescargar.setEnabled(true));
                }
                return null;
            }
        };

        // The colour is a light grey with alpha 180, which makes it partly transparent.
        worker.execute(new Color(235, 235, 235, 180),
                this,
                "Descargando Archivos", null);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        gpMenu1 = new jalralio.sutil.com.GradientPanel();
        lCerrar = new javax.swing.JLabel();
        lText = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tUpdates = new javax.swing.JTable();
        bDescargar = new javax.swing.JButton();

        setTitle("Info JALRALIO");
        setResizable(false);

        gpMenu1.setBackground(new java.awt.Color(255, 255, 255));
        gpMenu1.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(235, 235, 235), 2, true));
        gpMenu1.setForeground(new java.awt.Color(255, 255, 255));
        gpMenu1.setDirection(1);
        gpMenu1.setName("gpMenu1"); // NOI18N
        gpMenu1.setPreferredSize(new java.awt.Dimension(621, 64));

        lCerrar.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        lCerrar.setForeground(new java.awt.Color(102, 102, 102));
        lCerrar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/close16.png"))); // NOI18N
        lCerrar.setText("Cerrar Ventana (ESC)");
        lCerrar.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lCerrar.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        lCerrar.setName("lCerrar"); // NOI18N
        lCerrar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lCerrarMouseClicked(evt);
            }
        });

        lText.setFont(new java.awt.Font("Lucida Sans", 1, 18)); // NOI18N
        lText.setForeground(new java.awt.Color(102, 102, 102));
        lText.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lText.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/logoJalralio77x24.png"))); // NOI18N
        lText.setText("JALRALIO Updates");
        lText.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        lText.setIconTextGap(8);
        lText.setName("lText"); // NOI18N
        lText.setPreferredSize(new java.awt.Dimension(480, 250));

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        tUpdates.setFont(new java.awt.Font("Lucida Sans", 1, 14)); // NOI18N
        tUpdates.setName("tUpdates"); // NOI18N
        tUpdates.setRowHeight(40);
        tUpdates.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tUpdates.getTableHeader().setReorderingAllowed(false);

        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${listaUpdates}");
        // READ_WRITE ties the table rows to this dialog's listaUpdates property, and every column
        // below is set as not editable.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tUpdates);
        // The four column bindings create model columns 0 to 3 in this order, and the width and
        // renderer settings below rely on those indexes.
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${updates.updateNumber}"));
        columnBinding.setColumnName("No.");
        columnBinding.setColumnClass(Integer.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${updates.name}"));
        columnBinding.setColumnName("Nombre");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${downloaded}"));
        columnBinding.setColumnName("Descargado");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${installed}"));
        columnBinding.setColumnName("Instalado");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        tUpdates.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tUpdatesMouseClicked(evt);
            }
        });
        tUpdates.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tUpdatesKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tUpdates);
        // Columns 2 and 3 are the Descargado and Instalado booleans, which get the icon renderer
        // instead of the Boolean check box.
        if (tUpdates.getColumnModel().getColumnCount() > 0) {
            tUpdates.getColumnModel().getColumn(0).setResizable(false);
            tUpdates.getColumnModel().getColumn(0).setPreferredWidth(50);
            tUpdates.getColumnModel().getColumn(1).setResizable(false);
            tUpdates.getColumnModel().getColumn(1).setPreferredWidth(200);
            tUpdates.getColumnModel().getColumn(2).setResizable(false);
            tUpdates.getColumnModel().getColumn(2).setCellRenderer(updIcoRen);
            tUpdates.getColumnModel().getColumn(3).setResizable(false);
            tUpdates.getColumnModel().getColumn(3).setCellRenderer(updIcoRen);
        }

        bDescargar.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        bDescargar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/jalralio/down24.png"))); // NOI18N
        bDescargar.setMnemonic('D');
        bDescargar.setText("Descargar Archivos");
        bDescargar.setName("bDescargar"); // NOI18N
        bDescargar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bDescargarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout gpMenu1Layout = new javax.swing.GroupLayout(gpMenu1);
        gpMenu1.setLayout(gpMenu1Layout);
        gpMenu1Layout.setHorizontalGroup(
            gpMenu1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(gpMenu1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(gpMenu1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(bDescargar)
                    .addComponent(jScrollPane1))
                .addContainerGap())
            .addGroup(gpMenu1Layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(lText, javax.swing.GroupLayout.PREFERRED_SIZE, 446, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(lCerrar)
                .addGap(16, 16, 16))
        );
        gpMenu1Layout.setVerticalGroup(
            gpMenu1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(gpMenu1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(gpMenu1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lCerrar)
                    .addComponent(lText, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 419, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bDescargar)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(gpMenu1, javax.swing.GroupLayout.DEFAULT_SIZE, 637, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(gpMenu1, javax.swing.GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
        );

        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void lCerrarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lCerrarMouseClicked
        // Hides the dialog without disposing it, so the same instance can be shown again through
        // abrir.
        setVisible(false);
    }//GEN-LAST:event_lCerrarMouseClicked

    private void tUpdatesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tUpdatesMouseClicked
        if (evt.getClickCount() == 2) {
            int row = tUpdates.getSelectedRow();  // Obtener objeto seleccionado en la tabla
        }
    }//GEN-LAST:event_tUpdatesMouseClicked

    private void tUpdatesKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tUpdatesKeyPressed
        if (tUpdates.getSelectedRow() != -1 && evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Obtener objeto seleccionado en la tabla
            int row = tUpdates.getSelectedRow();
        } else if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            // Backspace clears the selection whether or not a row was selected.
            tUpdates.clearSelection();
        }
    }//GEN-LAST:event_tUpdatesKeyPressed

    private void bDescargarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bDescargarActionPerformed
       descargarArchivos();
    }//GEN-LAST:event_bDescargarActionPerformed

    /**
     * Renderer de los iconos de Descargado e Instalado
     */
    class UpdatesIconRenderer extends DefaultTableCellRenderer {

        /**
         * Draws the Descargado and Instalado cells as icons and leaves the other columns as the
         * default renderer draws them. A replaced update shows imgRep in both columns. Otherwise
         * each column shows imgOk when its own flag is true and imgNeg when it is false.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            JLabel lab = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                    row, column);

            // The header text decides the behaviour, so it must match the names given in
            // setColumnName.
            String title = table.getColumnName(column);
            if (title.equals("Descargado") || title.equals("Instalado")) {
                // The default renderer would print the Boolean as true or false, so the text is
                // cleared and only the icon shows.
                lab.setText("");
                lab.setHorizontalAlignment(CENTER);        // centrar
                lab.setHorizontalTextPosition(CENTER);

                // Reads the wrapper straight from listaUpdates by the row index the table passes
                // in, not from the cell value.
                UpdatesWrapper uw = listaUpdates.get(row);

                if (uw.isReplaced()) {
                    lab.setIcon(imgRep);
                } else {
                    // The && terms are evaluated before the ||, so each flag is checked only for
                    // its own column.
                    if (title.equals("Descargado") && uw.isDownloaded()
                            || title.equals("Instalado") && uw.isInstalled()) {
                        lab.setIcon(imgOk);
                    } else {
                        lab.setIcon(imgNeg);
                    }
                }
            }

            // The default renderer returned this same label, so returning this keeps the icon and
            // alignment set above.
            return this;
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bDescargar;
    private jalralio.sutil.com.GradientPanel gpMenu1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lCerrar;
    private javax.swing.JLabel lText;
    private javax.swing.JTable tUpdates;
    /**
     * Holds the table binding; bind() on the group is called at the end of initComponents.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
