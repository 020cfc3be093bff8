package com.zenritra.palm.config;

import com.zenritra.palm.awt.BorderPanel;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

/**
 * Configuration dialog of a HotSync conduit: the sync action buttons, the
 * conduit's own panel from {@link #layoutConfigPanel()}, and OK and Cancel.
 * OK stores the chosen action and the conduit's settings in its
 * {@link HotSyncConfig}; Cancel, or closing the window, keeps them as they
 * were.
 */
public abstract class HotSyncDialog extends Dialog implements ActionListener {

    HotSyncConfig config;

    Checkbox[] actionBoxes;

    Button okBtn;

    Button cancelBtn;

    /**
     * Lays out the dialog.
     * 
     * @param config
     *            the conduit's configuration
     * @param parent
     *            the {@link Frame} that owns the dialog
     * @param title
     *            the dialog's title
     * @param modal
     *            <CODE>true</CODE> for a modal dialog
     * @param btnTitles
     *            the sync actions' titles, in the order of their numbers
     * @param btnEnable
     *            which of the sync actions can be chosen
     */
    public HotSyncDialog(HotSyncConfig config, Frame parent, String title,
            boolean modal, String[] btnTitles, boolean[] btnEnable) {

        super(parent, title, modal);
        this.config = config;
        setLayout(new GridBagLayout());

        BorderPanel actionPan = new BorderPanel(5, 2, 3, 2, "Sync Action");
        actionPan.setLayout(new GridBagLayout());
        CheckboxGroup group = new CheckboxGroup();
        // Index i is sync action number i. btnEnable must be at least as long as btnTitles, or the
        // loop throws ArrayIndexOutOfBoundsException.
        actionBoxes = new Checkbox[btnTitles.length];
        for (int i = 0; i < btnTitles.length; i++) {
            // The group makes the boxes exclusive. If the stored action is outside 0..length-1, no
            // box starts selected.
            actionBoxes[i] = new Checkbox(btnTitles[i], group,
                    i == config.getSyncAction());
            actionBoxes[i].setEnabled(btnEnable[i]);
            constrain(actionPan, actionBoxes[i], GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.WEST, 0, i, 1, 1, 1.0, 0.0, new Insets(
                            0, 3, 0, 3));
        }
        // Grid layout: row 0 holds the action panel across both columns, row 1 the conduit's
        // panel, and row 2 OK and Cancel. Only row 1 has a vertical weight, so it takes any extra
        // height.
        constrain(this, actionPan, GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, 0, 0, 2, 1, 1.0, 0.0, new Insets(4,
                        4, 0, 4));
        // This runs inside the superclass constructor, before the subclass's field initializers
        // and constructor body. The panel must not rely on them.
        constrain(this, layoutConfigPanel(), GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, 0, 1, 2, 1, 1.0, 1.0, new Insets(4,
                        4, 0, 4));

        okBtn = new Button("OK");
        okBtn.addActionListener(this);
        // OK's column takes all extra width and anchors east, while Cancel anchors west. The two
        // buttons therefore sit together at the right.
        constrain(this, okBtn, GridBagConstraints.NONE,
                GridBagConstraints.EAST, 0, 2, 1, 1, 1.0, 0.0, new Insets(6, 4,
                        6, 4));
        cancelBtn = new Button("Cancel");
        cancelBtn.addActionListener(this);
        constrain(this, cancelBtn, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 1, 2, 1, 1, 0.0, 0.0, new Insets(6, 4,
                        6, 4));

        // Closing the window disposes without saving, the same as Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        // Packed after every component is added, so the size includes the conduit's panel.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * @return the configuration this dialog edits
     */
    public HotSyncConfig getConfig() {
        return config;
    }

    /**
     * Builds the conduit's own settings panel.
     * 
     * @return the panel to show below the sync actions
     */
    public abstract Panel layoutConfigPanel();

    /**
     * Copies the conduit's settings from the dialog into its configuration.
     */
    public abstract void updateConfiguration();

    /**
     * Adds a component to a container laid out by a {@link GridBagLayout},
     * with the given constraints.
     */
    public void constrain(Container container, Component component, int fill,
            int anchor, int gridx, int gridy, int gridwidth, int gridheight,
            double weightx, double weighty, Insets insets) {
        GridBagConstraints c = new GridBagConstraints(gridx, gridy, gridwidth,
                gridheight, weightx, weighty, anchor, fill, insets, 0, 0);
        container.add(component, c);
    }

    /**
     * OK saves the chosen action and settings and closes the dialog; Cancel
     * closes it.
     * 
     * @param e
     *            the {@link ActionEvent} that occurred
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okBtn) {
            // The index is a short because setSyncAction takes one. If no box is selected, the
            // stored action stays as it was.
            for (short i = 0; i < actionBoxes.length; i++)
                if (actionBoxes[i].getState())
                    config.setSyncAction(i);
            // The conduit's fields are copied in before saving, so the file gets the edited
            // values.
            updateConfiguration();
            try {
                config.saveConfig();
            } catch (IOException ioe) {
                // A failed save is only printed. The dialog still closes, and the config object
                // keeps the new values in memory.
                System.err.println("Cannot save the configuration: " + ioe.getMessage());
            }
            dispose();
        } else if (e.getSource() == cancelBtn) {
            dispose();
        }
    }
}
