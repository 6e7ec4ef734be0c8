/*
 * Edits three standby settings held by the shared AppPreferences object. The constructor builds
 * the controls and then copies the stored values into them. OK reads the controls back and passes
 * each value to its setter, while Cancel or closing the window simply disposes the dialog. The
 * preferences object is fetched again in each place rather than kept in a field.
 */
package com.norsavia.dashboard.datalinks;

import com.norsavia.dashboard.apps.AppPreferences;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

/**
 * Edits the standby application settings kept in AppPreferences. OK saves all three values and
 * closes; if saving fails, an error is shown and the dialog stays open. Cancel saves nothing.
 */
public class SettingsDialog extends javax.swing.JDialog {

    public SettingsDialog(Frame parent) {
        super(parent, true);
        initComponents();
        // The spinner models bound only what can be typed; the stored values are shown as they
        // are.
        AppPreferences prefs = AppPreferences.getAppPreferences();
        // Must come after initComponents(), which creates the spinners and replaces their models;
        // values set earlier would be lost.
        validHoursSpinner.setValue(prefs.getMaxStandbyAppValidHours());
        fileDifferenceSpinner.setValue(prefs.getMaxStandbyAppValidFileDifference());
        warnExpiryCheckBox.setSelected(prefs.IsWarnStandbyExpiry());
    }

    private void initComponents() {

        fieldsPanel = new javax.swing.JPanel();
        validHoursLabel = new javax.swing.JLabel();
        validHoursSpinner = new javax.swing.JSpinner();
        fileDifferenceLabel = new javax.swing.JLabel();
        fileDifferenceSpinner = new javax.swing.JSpinner();
        warnExpiryCheckBox = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Settings");

        fieldsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        fieldsPanel.setLayout(new java.awt.GridLayout(0, 2, 8, 4));

        validHoursLabel.setText("Max. standby application valid hours:");
        fieldsPanel.add(validHoursLabel);

        // Both spinners accept whole numbers from 0 up to Integer.MAX_VALUE in steps of 1, and the
        // initial 0 is replaced in the constructor.
        validHoursSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        fieldsPanel.add(validHoursSpinner);

        fileDifferenceLabel.setText("Max. standby file size difference (bytes):");
        fieldsPanel.add(fileDifferenceLabel);

        fileDifferenceSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        fieldsPanel.add(fileDifferenceSpinner);

        warnExpiryCheckBox.setText("Warn when the standby application expires");
        // In the two-column grid the checkbox takes the fifth cell, and the sixth stays empty.
        fieldsPanel.add(warnExpiryCheckBox);

        getContentPane().add(fieldsPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.PAGE_END);

        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        AppPreferences prefs = AppPreferences.getAppPreferences();
        try {
            // The casts hold because both models were built from int values. The setters run in
            // this order, so if one throws, the ones after it are not called on this attempt.
            prefs.setMaxStandbyAppValidHours((Integer) validHoursSpinner.getValue());
            prefs.setMaxStandbyAppValidFileDifference((Integer) fileDifferenceSpinner.getValue());
            prefs.setWarnStandbyExpiry(warnExpiryCheckBox.isSelected());
        } catch (BackingStoreException ex) {
            JOptionPane.showMessageDialog(this,
                    "Error saving settings. \n" + ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            // Returning without dispose() keeps the dialog open with the user's edits, so OK can
            // be tried again.
            return;
        }
        dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Nothing read from the controls is written, so the stored settings stay as they were.
        dispose();
    }

    /**
     * Declared after their first use and assigned in initComponents(); they are null until it
     * runs.
     */
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel fileDifferenceLabel;
    private javax.swing.JSpinner fileDifferenceSpinner;
    private javax.swing.JButton okButton;
    private javax.swing.JSpinner validHoursSpinner;
    private javax.swing.JLabel validHoursLabel;
    private javax.swing.JCheckBox warnExpiryCheckBox;
    private javax.swing.JPanel fieldsPanel;
}
