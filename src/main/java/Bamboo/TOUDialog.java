/*
 * Shows the terms of use in an ownerless dialog and holds back the start of the app until they are
 * answered. Accept stores the current version under the terms preference, closes the dialog and
 * calls Bamboo.start, while Decline ends the process. Because Bamboo.main compares that preference
 * with the version, the dialog comes back only after the version changes.
 */
package Bamboo;

import Common.CPrefs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TOUDialog extends JDialog
{

    private static final String TERMS = Config.APP_NAME + " " + Config.VERSION + " Terms of Use\n\n"
            + "This software serves the photos and videos in the search folder to anyone who can reach this "
            + "computer on the network and who knows their code. You are responsible for the photos you make "
            + "available, for the consent of the people in them, and for the contact details that customers "
            + "register, which are kept on this computer.\n\n"
            + "The software is provided as is, without warranty of any kind. In no event shall its authors be "
            + "liable for any claim, damages or other liability arising from its use.\n\n"
            + "Choose Accept to agree to these terms and start the software, or Decline to quit.";

    public TOUDialog()
    {
        // The cast picks the Dialog-owner constructor; a bare null would be ambiguous among the
        // owner overloads.
        super((JDialog) null, Config.APP_NAME + " Terms of Use");

        JTextArea terms = new JTextArea(TERMS, 14, 48);
        terms.setLineWrap(true);
        terms.setWrapStyleWord(true);
        terms.setEditable(false);
        terms.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JButton accept = new JButton("Accept");
        accept.addActionListener(e ->
        {
            //Remember that this version's terms are accepted, then start
            CPrefs.setStringPref(Config.PREF_TERMSOFUSE, Config.VERSION);
            // Dispose comes before start so the terms window is gone when the web server and
            // status window come up.
            dispose();
            Bamboo.start();
        });

        JButton decline = new JButton("Decline");
        // Exit code 0 marks declining as a normal end, and no server or window has been started
        // yet at this point.
        decline.addActionListener(e -> System.exit(0));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(decline);
        buttons.add(accept);

        add(new JScrollPane(terms), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
