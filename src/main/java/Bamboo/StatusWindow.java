/*
 * Builds the main window shown once the app has started: the app name and version, the address the
 * web server answers on (or a note that it is stopped) and a licence line. It reads
 * Bamboo.serverRunning and, when that is true, Bamboo.ws.port, so the WebServer has to be built
 * first, as Bamboo.start does. The licence label is static so updateKey can refresh it from
 * outside without a reference to the window.
 */
package Bamboo;

import Common.CKeys;
import Common.CNetwork;
import Common.CPrefs;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusWindow extends JFrame
{

    //Licence line, refreshed when the key check is done
    private static final JLabel keyLabel = new JLabel();

    public StatusWindow()
    {
        super(Config.APP_NAME);

        JLabel address;

        if (Bamboo.serverRunning)
        {
            address = new JLabel("Open http://" + CNetwork.getIPAddress() + ":" + Bamboo.ws.port + "/");
            address.setForeground(Config.GREEN);
        }
        else
        {
            address = new JLabel("Web server stopped");
            address.setForeground(Config.RED);
        }

        JPanel panel = new JPanel(new GridLayout(3, 1, 0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
        panel.add(new JLabel(Config.APP_NAME + " " + Config.VERSION));
        panel.add(address);
        panel.add(keyLabel);
        add(panel);

        // Fills the licence label before pack so the window is sized for its text.
        updateKey();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);

        //Check the licence in the background
        new KeyWorker().execute();
    }

    /**
     * Show the licence code and expiry, or Demo
     */
    public static void updateKey()
    {
        if (CKeys.validKey())
        {
            keyLabel.setText("License: " + CPrefs.getStringPref(Config.PREF_LICENSECODE) + ", expires " + CPrefs.getStringPref(Config.PREF_LICENSEEXPIRES));
        }
        else
        {
            keyLabel.setText("License: Demo");
        }
    }
}
