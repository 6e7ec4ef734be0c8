/*
 * Collects what a new application needs and hands it back through public fields. The caller shows
 * the dialog and, once it closes, checks dialogResult; only when that is OK_OPTION do projectName,
 * description and getCycleInterval() hold accepted input. With modal set, setVisible(true) returns
 * only after OK or Cancel has disposed the dialog, so the fields can be read right after it.
 */
package com.norsavia.dashboard.apps;

import com.norsavia.common.PlatformSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for the name, description and cycle interval of a new application. dialogResult stays
 * CANCEL_OPTION (2) unless OK is pressed with a name that no application has yet.
 */
public class NewAppDialog extends JDialog {
    public int dialogResult = JOptionPane.CANCEL_OPTION;
    public String projectName;
    public String description;

    public NewAppDialog(Frame parent, boolean modal) {
        super(parent, "New Application", modal);
        initComponents();
    }

    /**
     * The cycle interval in milliseconds.
     */
    public int getCycleInterval() {
        // The model was built from int values, so the spinner returns an Integer in the range 10
        // to 3600000, in steps of 100, starting at 1000.
        return (Integer) cycleSpinner.getValue();
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel fieldsPanel = new JPanel(new GridLayout(3, 2, 5, 5));
        fieldsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fieldsPanel.add(new JLabel("Name:"));
        fieldsPanel.add(nameField);
        fieldsPanel.add(new JLabel("Description:"));
        fieldsPanel.add(descriptionField);
        fieldsPanel.add(new JLabel("Cycle interval (ms):"));
        fieldsPanel.add(cycleSpinner);
        getContentPane().add(fieldsPanel, BorderLayout.CENTER);

        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okButton.addActionListener(evt -> okButtonActionPerformed());
        cancelButton.addActionListener(evt -> dispose());
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /**
     * Both checks leave the dialog open so the user can correct the name; a name typed as "  Pump
     * " is stored as "Pump", while the description is kept untrimmed.
     */
    private void okButtonActionPerformed() {
        String name = nameField.getText().trim();
        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please enter a name for the application.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Uniqueness is decided only by whether the file for that name already exists.
        if (PlatformSettings.GetApplicationFileFromName(name).exists()) {
            JOptionPane.showMessageDialog(this, "An application named " + name + " already exists.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        projectName = name;
        description = descriptionField.getText();
        dialogResult = JOptionPane.OK_OPTION;
        dispose();
    }

    /**
     * These initializers run before the constructor body, so initComponents() already finds every
     * control in place.
     */
    private final JTextField nameField = new JTextField(20);
    private final JTextField descriptionField = new JTextField(20);
    private final JSpinner cycleSpinner = new JSpinner(new SpinnerNumberModel(1000, 10, 3600000, 100));
    private final JButton okButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");
}
