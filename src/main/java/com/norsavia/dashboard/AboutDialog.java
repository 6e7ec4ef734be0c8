package com.norsavia.dashboard;

import com.norsavia.memdb.client.LicenseInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog with the details of the license the dashboard runs under.
 */
public class AboutDialog extends JDialog {

	public AboutDialog(Frame parent, LicenseInfo license) {
		super(parent, LocaleData.getMessage("about"), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// An expiry of zero or less means the license has no end date, as in DashboardFrame.
		String expiry = license.getExpiryDate() > 0
				? DateFormat.getDateInstance(DateFormat.LONG).format(new Date(license.getExpiryDate()))
				: LocaleData.getMessage("noexpiry");
		int curYear = new GregorianCalendar().get(GregorianCalendar.YEAR);

		// Zero rows lets the grid grow by one row per label and value pair, two columns wide.
		JPanel infoPanel = new JPanel(new GridLayout(0, 2, 10, 4));
		infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		infoPanel.add(new JLabel(LocaleData.getMessage("licensee")));
		infoPanel.add(new JLabel(license.getLicenseeName()));
		infoPanel.add(new JLabel(LocaleData.getMessage("expires")));
		infoPanel.add(new JLabel(expiry));
		getContentPane().add(infoPanel, BorderLayout.CENTER);

		JLabel copyrightLabel = new JLabel(LocaleData.getMessage("copyright") + " 2009 - " + curYear, JLabel.CENTER);
		JButton okButton = new JButton(LocaleData.getMessage("ok"));
		okButton.addActionListener(evt -> dispose());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(copyrightLabel, BorderLayout.CENTER);
		southPanel.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		// Enter presses OK.
		getRootPane().setDefaultButton(okButton);
		pack();
	}
}
