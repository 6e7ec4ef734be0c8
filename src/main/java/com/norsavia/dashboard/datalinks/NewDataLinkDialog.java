/*
 * Lets the user pick one of the link types from DataLinkTypes.getLinkTypes() in a modal combo-box
 * dialog. The caller shows it, then reads getReturnStatus() and, on RET_OK, getSelectedLinkType().
 * OK and Cancel both go through doClose(), which records the result before closing.
 */
package com.norsavia.dashboard.datalinks;

import com.norsavia.datalinks.DataLinkTypes;

import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Asks for the type of a new data link. getReturnStatus() is RET_OK only after OK; Cancel and
 * closing the window leave RET_CANCEL.
 */
public class NewDataLinkDialog extends javax.swing.JDialog {

    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

    /**
     * Only doClose() changes it, so any close that bypasses the buttons keeps this starting value.
     */
    private int returnStatus = RET_CANCEL;

    public NewDataLinkDialog(Frame parent) {
        super(parent, true);
        initComponents();
        // pack() has already run in initComponents(), so the final size is known when the dialog
        // is centred on the parent.
        setLocationRelativeTo(parent);
    }

    public int getReturnStatus() {
        return returnStatus;
    }

    public String getSelectedLinkType() {
        // The model holds only strings; with an empty type list nothing is selected and this
        // returns null.
        return (String) typeComboBox.getSelectedItem();
    }

    private void initComponents() {

        typePanel = new javax.swing.JPanel();
        typeLabel = new javax.swing.JLabel();
        typeComboBox = new javax.swing.JComboBox<>();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(LocaleData.getMessage("newdatalink"));

        typeLabel.setText("Link type:");
        typePanel.add(typeLabel);

        // A DefaultComboBoxModel built from a non-empty array selects its first entry, so pressing
        // OK without touching the box returns that type.
        typeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(DataLinkTypes.getLinkTypes()));
        typePanel.add(typeComboBox);

        getContentPane().add(typePanel, java.awt.BorderLayout.CENTER);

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
        doClose(RET_OK);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    private void doClose(int retStatus) {
        // The status must be set before setVisible(false): hiding a modal dialog lets the caller's
        // setVisible(true) return, and the caller reads the status at once.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton okButton;
    private javax.swing.JComboBox<String> typeComboBox;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JPanel typePanel;
}
