package com.zenritra.palm.currexc;

import com.zenritra.palm.awt.BorderPanel;
import com.zenritra.palm.config.HotSyncDialog;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * GUI configuration dialog for the {@link CurrExConduit Currency Exchange
 * Conduit}.
 * 
 * <P>
 * Lets the user choose the URL the currency database is downloaded from,
 * an optional proxy connection and whether debug information is logged.
 * 
 */
public class ConfigDialog extends HotSyncDialog implements ItemListener {

    /**
     * Same value as CurrExConfig.DEFAULT_URL, which a fresh configuration starts with; the F
     * button restores it, and R fills in DEFAULT_RED.
     */
    static final String DEFAULT_URL = "http://updates.example/cupdate.pdb";
    static final String DEFAULT_RED = "http://updates.example/cupdred.pdb";

    private static final String[] btnTitles = { "Synchronize the files.",
            "Update CurrencyDB from web.", "HandHeld overwrites PC.",
            "Do nothing." };

    /**
     * Entry i enables or disables the choice btnTitles[i], so both arrays keep the same order;
     * here the first and third choices are off.
     */
    private static final boolean[] btnEnable = { false, true, false, true };

    /**
     * These fields have no initializers. Values assigned to them while the superclass constructor
     * runs are kept; an initializer here would overwrite them once super returns.
     */
    BorderPanel urlPan;
    BorderPanel proxyPan;

    TextField urlField;
    TextField hostField;
    TextField portField;
    Checkbox proxyCheck;
    Checkbox debugCheck;
    Button redBtn;
    Button fullBtn;

    /**
     * Creates the configuration dialog.
     * 
     * @param config
     *            {@link CurrExConfig} representing this session.
     * @param parent
     *            {@link Frame} of the originating window; used for modality and
     *            placement by {@link Dialog}.
     * @param title
     *            {@link String} to be displayed in the border of the
     *            {@link Dialog} box.
     * @param modal
     *            <CODE>boolean</CODE> representing is this is a modal
     *            dialog or not.
     */
    public ConfigDialog(CurrExConfig config, Frame parent, String title,
            boolean modal) {

        // urlPan is assigned only in layoutConfigPanel, so the repaint below relies on the
        // superclass constructor having built the panel by the time it returns.
        super(config, parent, title, modal, btnTitles, btnEnable);

        // do this after our URLPan text fields exist
        urlPan.repaint(200);
    }

    /**
     * Update our Hot Synch Configuration.
     *  
     */
    public void updateConfiguration() {

        CurrExConfig config = (CurrExConfig) getConfig();

        config.setDebug(debugCheck.getState());

        // The URL is stored as typed; a malformed one only shows up at sync time as a
        // MalformedURLException.
        config.setUpdateURL(urlField.getText());

        // Host and port are overwritten only while the proxy box is checked; unchecking it leaves
        // the stored host and port as they were.
        if (proxyCheck.getState()) {
            config.setUseProxy(true);
            config.setProxyHost(hostField.getText());
            int port;
            // A blank or non-numeric port falls back to 80, not the 8080 that a new configuration
            // starts with. Numbers outside the port range are stored as typed.
            try {
                port = Integer.parseInt(portField.getText());
            } catch (NumberFormatException nfe) {
                port = 80;
            }
            config.setProxyPort(port);
        } else {
            config.setUseProxy(false);
        }
    }

    /**
     * Response to our button click. The F and R buttons fill in the full or
     * reduced default update URL.
     * 
     * @param e
     *            {@link ActionEvent} that occurred.
     */
    public void actionPerformed(ActionEvent e) {

        // F and R return here, so the superclass never sees them; every other button goes on to
        // super.actionPerformed.
        if (e.getSource() == fullBtn) {
            urlField.setText(DEFAULT_URL);
            return;
        } else if (e.getSource() == redBtn) {
            urlField.setText(DEFAULT_RED);
            return;
        }
        super.actionPerformed(e);
    }

    /**
     * Response to a state change from one of our checkboxes
     * 
     * @param e
     *            {@link ItemEvent} that occurred.
     */
    public void itemStateChanged(ItemEvent e) {
        // Host and port are editable only while the proxy box is checked.
        if (e.getSource() == proxyCheck) {
            if (proxyCheck.getState() == true) {
                hostField.setEnabled(true);
                portField.setEnabled(true);
            } else {
                hostField.setEnabled(false);
                portField.setEnabled(false);
            }
        }
    }

    /**
     * Builds the conduit specific configuration panel.
     * 
     * @return the panel holding the update URL and proxy settings
     */
    public Panel layoutConfigPanel() {
        // y counts grid rows in urlPan: 0 is the label with F and R, 1 the URL field, 2 the proxy
        // panel, 3 the debug box. It restarts at 0 for proxyPan's own grid.
        int y = 0;

        // our config class
        CurrExConfig config = (CurrExConfig) getConfig();

        // The Panel we'll be customizing, must use GridBag
        urlPan = new BorderPanel(5, 2, 3, 2, "Update");
        urlPan.setLayout(new GridBagLayout());
        constrain(urlPan, new Label("Currency Database Update URL:"),
                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, y,
                1, 1, 1.0, 0.0, new Insets(0, 2, 0, 2));
        fullBtn = new Button("F");
        fullBtn.addActionListener(this);
        constrain(urlPan, fullBtn, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 1, y, 1, 1, 0.0, 0.0, new Insets(0,
                        0, 0, 0));
        redBtn = new Button("R");
        redBtn.addActionListener(this);
        constrain(urlPan, redBtn, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 2, y++, 1, 1, 0.0, 0.0, new Insets(
                        0, 0, 0, 0));
        urlField = new TextField(config.getUpdateURL());
        constrain(urlPan, urlField, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 0, y++, 3, 1, 1.0, 0.0, new Insets(
                        0, 2, 0, 2));

        proxyPan = new BorderPanel(5, 2, 3, 2, "Proxy Connection");
        proxyPan.setLayout(new GridBagLayout());
        // The proxy panel is nested inside urlPan and is the only part with vertical weight, so it
        // takes any extra height.
        constrain(urlPan, proxyPan, GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, 0, y++, 3, 1, 1.0, 1.0, new Insets(4,
                        1, 0, 1));

        debugCheck = new Checkbox("Log Debug Info?");
        debugCheck.setState(config.getDebug());
        constrain(urlPan, debugCheck, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 0, y++, 1, 1, 1.0, 0.0, new Insets(0,
                        5, 0, 1));

        y = 0;
        proxyCheck = new Checkbox("Use Proxy?");
        proxyCheck.setState(config.getUseProxy());
        proxyCheck.addItemListener(this);
        constrain(proxyPan, proxyCheck, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 0, y++, 2, 1, 1.0, 0.0, new Insets(
                        2, 3, 0, 3));

        // The host and port columns split spare width 0.85 to 0.15.
        constrain(proxyPan, new Label("Proxy Hostname:"),
                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, y,
                1, 1, 1.00 - .15, 0.0, new Insets(0, 3, 0, 2));
        constrain(proxyPan, new Label("Port"), GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 1, y++, 1, 1, .15, 0.0, new Insets(0,
                        3, 0, 2));

        hostField = new TextField(config.getProxyHost());
        constrain(proxyPan, hostField, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 0, y, 1, 1, 1.00 - .15, 0.0,
                new Insets(0, 2, 4, 2));
        portField = new TextField(String.valueOf(config.getProxyPort()));
        constrain(proxyPan, portField, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 1, y++, 1, 1, .15, 0.0, new Insets(0,
                        2, 4, 2));

        // Sets the starting state to match itemStateChanged, since setState above fires no item
        // event.
        if (config.getUseProxy() == false) {
            hostField.setEnabled(false);
            portField.setEnabled(false);
        }

        return urlPan;
    }

}// end of class ConfigDialog
