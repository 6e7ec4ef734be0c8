/*
 * Builds the main launcher window and enforces the license before it is shown. The constructor
 * installs the remote interface factory, starts console logging and creates the widgets. It then
 * loads the license and ends the process if the license cannot be read, has type 0 or is expired.
 * The license decides which buttons stay enabled or present, and the window is packed to a fixed
 * size. Each button handler either brings its existing child frame forward or creates a new one.
 * The dashboard button opens a local web address in the browser, and user-facing messages come
 * through LocaleData.
 */
package com.norsavia.dashboard;

import com.norsavia.common.PlatformSettings;
import com.norsavia.dashboard.apps.ApplicationsFrame;
import com.norsavia.dashboard.datalinks.DataLinksFrame;
import com.norsavia.dashboard.models.ModelsFrame;
import com.norsavia.datavisual.DataVisualFrame;
import com.norsavia.design.runtime.RuntimeApp;
import com.norsavia.memdb.client.LicenseInfo;
import com.norsavia.models.genetictrainer.ui.GeneticTrainerListFrame;
import com.norsavia.rtengine.remote.RemoteInterfaceFactory;
import com.norsavia.utils.LogInitializer;
import com.norsavia.utils.ui.GFrame;
import com.norsavia.utils.ui.GriffinIcons;
import com.norsavia.utils.ui.GuiUtilities;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Dashboard main GUI frame.
 * @see ApplicationsFrame
 */
public class DashboardFrame extends GFrame {
	public static final boolean DEMO_VERSION = false;
	public static final int DEMO_VERSION_MAX_APPS = 3;
	public static final int DEMO_VERSION_MAX_COMPONENTS_PER_APP = 150;
	
	/**
	 * Child windows are kept so a second click reuses a visible one; a frame that was closed (no
	 * longer visible) is replaced by a new instance on the next click.
	 */
	private ApplicationsFrame appFrame;
	private ModelsFrame modelFrame;
	private DataLinksFrame linkFrame;
	private GeneticTrainerListFrame trainersFrame;
	private DataVisualFrame dataVisualFrame;
	
	/**
	 * Assigned in the constructor; if loading throws, System.exit runs, so the checks and handlers
	 * below only ever see a successfully loaded license.
	 */
	private transient LicenseInfo license = null;
	
	/**
	 * Static logger assigned by initLogging on each construction and reachable by other code as
	 * DashboardFrame.ApplicationLog.
	 */
	public static Logger ApplicationLog;
	
	/**
	 * Creates new form Dashboard
	 */
	public DashboardFrame() {
        // Installed on RuntimeApp before anything else in the constructor is built.
        RuntimeApp.setAppRemoteInterfaceFactory(new RemoteInterfaceFactory());
		
        // Logging is set up before initComponents so ApplicationLog exists before any component
        // does.
        initLogging();
        
        initComponents();
        
        GuiUtilities.placeItAtTheCenterOfTheScreen(this);
        
        //try to load the license information
        try {
        	// Any exception in this block, including one while setting the labels, shows an error
        	// dialog with the exception message and ends the process with status 1.
        	license = LicenseInfo.getLicenseInfo();
        	licenseLabel.setText(LocaleData.getMessage("licensedto") + "  " + license.getLicenseeName());
        	licenseLabel.setFont(licenseLabel.getFont().deriveFont(16f));
        	
        	int curYear = new GregorianCalendar().get(GregorianCalendar.YEAR);
        	copyrightLabel.setText(LocaleData.getMessage("copyright") + " 2009 - " + curYear + " Griffin Open Systems LLC");
        	copyrightLabel.setFont(copyrightLabel.getFont().deriveFont(16f));
        } catch (Exception ex) {
        	JOptionPane.showMessageDialog(this, LocaleData.getMessage("unabletoloadlicense") + ex.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        	ex.printStackTrace(System.err);
        	System.exit(1); 
        }
        
        // License type 0 is refused outright; the dialog is modal, so the exit happens only after
        // the user dismisses it.
        if (license.getLicenseType()==0) {
        	JOptionPane.showMessageDialog(this, LocaleData.getMessage("nolicense"), "Error", JOptionPane.ERROR_MESSAGE);
        	System.exit(1);
        }
        
        if (license.isExpired()) {
        	JOptionPane.showMessageDialog(this, LocaleData.getMessage("licenseexpired"), "Error", JOptionPane.ERROR_MESSAGE);
        	System.exit(1);
        }
        
        // Expiry is in epoch milliseconds, since it is compared with currentTimeMillis; a value of
        // 0 or less skips both warnings below.
        long expiry = license.getExpiryDate();
        // warn when the license expires within the next 30 days
        if (expiry>0 && expiry-System.currentTimeMillis()<30L*24L*60L*60L*1000L) {
        	// Thirty days is 2,592,000,000 ms, which exceeds the int range, so the product is
        	// computed in long. An expiry already in the past gives a negative difference, so this
        	// warning shows and is then followed by the grace-period warning.
        	JOptionPane.showMessageDialog(this, LocaleData.getMessage("licenseabouttoexpire"), "Warning", JOptionPane.WARNING_MESSAGE);
        }
        
        // Reached only when isExpired returned false, so a passed expiry time here lets the
        // program keep running with a warning.
        if (expiry>0 && expiry<System.currentTimeMillis()) {
        	JOptionPane.showMessageDialog(this, LocaleData.getMessage("licensegraceperiod"), "Warning", JOptionPane.WARNING_MESSAGE);
        }
        
        // License type 2 keeps these three buttons in the grid but disabled.
        if (license.getLicenseType()==2) {
        	modelsButton.setEnabled(false);
        	dataVisualButton.setEnabled(false);
        	trainerButton.setEnabled(false);
        }
        
        // Applied to every button, including ones that may be removed from the panel just below.
        Font font = new Font("SansSerif", Font.BOLD, 14);
        appsButton.setFont(font);
        modelsButton.setFont(font);
        trainerButton.setFont(font);
        linksButton.setFont(font);
        versionButton.setFont(font);
        dataVisualButton.setFont(font);
        dashboardButton.setFont(font);
        
        // Product id 2 swaps the logo and title and drops two buttons entirely, unlike the type-2
        // check, which only disables them.
        if (license.getProductId() == 2) {
	        logoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("griffindashboardtoolkit.png")));
	        this.setTitle("Griffin Dashboard Toolkit");
	        
	        buttonsPanel.remove(modelsButton);
	        buttonsPanel.remove(trainerButton);
        }
        
        // The dashboard button stays only if a "web" or "grafana" folder exists under the platform
        // home directory.
        if (!new File(PlatformSettings.GetHomeDirectory(), "web").exists() && !new File(PlatformSettings.GetHomeDirectory(), "grafana").exists()) {
        	buttonsPanel.remove(dashboardButton);
        }
        
        // Refreshes the component tree after the removals. GridLayout derives its columns from the
        // button count: 7 buttons in 2 rows give 4 columns, and removing three leaves 4 buttons in
        // 2 columns.
        SwingUtilities.updateComponentTreeUI(this);
        
        // Packs again so the window fits the remaining buttons; pinning the minimum and maximum to
        // that preferred size, together with setResizable(false), keeps the size fixed.
        this.pack();
        this.setMinimumSize(this.getPreferredSize());
        this.setMaximumSize(this.getPreferredSize());
        
        GriffinIcons.applyIconsToFrame(this);
    }
	
    /**
     * Configures console logging first, then names the shared logger after the runtime class, so a
     * subclass instance gets a logger under the subclass name.
     */
    private void initLogging() {
    	LogInitializer.initConsoleLogging();
    	
        ApplicationLog = LogManager.getLogger(this.getClass().getName());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Form-editor code that creates the widgets, wires each button to its handler and lays
        // them out; the constructor uses these fields right after this returns.
        buttonsPanel = new javax.swing.JPanel();
        appsButton = new javax.swing.JButton();
        modelsButton = new javax.swing.JButton();
        dataVisualButton = new javax.swing.JButton();
        linksButton = new javax.swing.JButton();
        trainerButton = new javax.swing.JButton();
        dashboardButton = new javax.swing.JButton();
        versionButton = new javax.swing.JButton();
        logoLabel = new javax.swing.JLabel();
        copyrightLabel = new javax.swing.JLabel();
        licenseLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Griffin AI Toolkit");
        setResizable(false);

        buttonsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // 2 rows with 10-pixel gaps; because rows is non-zero, GridLayout ignores the 3 given here
        // and computes the columns from the number of buttons.
        buttonsPanel.setLayout(new java.awt.GridLayout(2, 3, 10, 10));

        appsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/dashboard/gapps64.png"))); // NOI18N
        // Button texts are read straight from the bundle, so a missing key throws here rather than
        // falling back as LocaleData.getMessage does.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/norsavia/dashboard/messages"); // NOI18N
        appsButton.setText(bundle.getString("applications")); // NOI18N
        appsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                appsButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(appsButton);

        modelsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/dashboard/models64.png"))); // NOI18N
        modelsButton.setText(bundle.getString("models")); // NOI18N
        modelsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modelsButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(modelsButton);

        dataVisualButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/dashboard/visualization64.png"))); // NOI18N
        dataVisualButton.setText(bundle.getString("datavisualization")); // NOI18N
        dataVisualButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dataVisualButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(dataVisualButton);

        linksButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/dashboard/datalinks64.png"))); // NOI18N
        linksButton.setText(bundle.getString("datalinks")); // NOI18N
        linksButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                linksButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(linksButton);

        trainerButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/dashboard/genetic64.png"))); // NOI18N
        trainerButton.setText(bundle.getString("genetictrainer")); // NOI18N
        trainerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                trainerButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(trainerButton);

        dashboardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/dashboard/dashboard64.png"))); // NOI18N
        // This is the one button whose text is not taken from the bundle.
        dashboardButton.setText("Dashboard");
        dashboardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dashboardButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(dashboardButton);

        versionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/dashboard/about64.png"))); // NOI18N
        versionButton.setText(bundle.getString("about")); // NOI18N
        versionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                versionButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(versionButton);

        logoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/dashboard/griffinaitoolkit.png"))); // NOI18N
        logoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        logoLabel.setAlignmentY(0.0F);

        copyrightLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        copyrightLabel.setText("Copyright Info");

        licenseLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        licenseLabel.setText("License Info");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addComponent(logoLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(licenseLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(copyrightLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(buttonsPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(4, 4, 4))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(buttonsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(licenseLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(copyrightLabel))
            .addComponent(logoLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void appsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_appsButtonActionPerformed
    	// If the frame exists and is visible, it is restored from the minimized state and raised;
    	// otherwise a new one is built, so closing a frame discards its state.
    	if (appFrame!=null && appFrame.isVisible()) {
    		appFrame.setState(Frame.NORMAL);
    		appFrame.toFront();
    	} else {
    		// The applications frame is the only child frame opened here that receives the
    		// license.
    		appFrame = new ApplicationsFrame(license);
    		appFrame.setLocationByPlatform(true);
    		appFrame.setVisible(true);
    	}
    }//GEN-LAST:event_appsButtonActionPerformed

    private void modelsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modelsButtonActionPerformed
    	if (modelFrame!=null && modelFrame.isVisible()) {
    		modelFrame.setState(Frame.NORMAL);
    		modelFrame.toFront();
    	} else {
    		modelFrame = new ModelsFrame();
    		modelFrame.setLocationByPlatform(true);
    		modelFrame.setVisible(true);
    	}
    }//GEN-LAST:event_modelsButtonActionPerformed

    private void linksButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_linksButtonActionPerformed
    	if (linkFrame!=null && linkFrame.isVisible()) {
    		linkFrame.setState(Frame.NORMAL);
    		linkFrame.toFront();
    	} else {
    		linkFrame = new DataLinksFrame();
    		linkFrame.setLocationByPlatform(true);
    		linkFrame.setVisible(true);
    	}
    }//GEN-LAST:event_linksButtonActionPerformed

    private void versionButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_versionButtonActionPerformed
    	// A new dialog is built on each click, centred on this window and given the license.
    	AboutDialog dialog = new AboutDialog(this, license);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
    }//GEN-LAST:event_versionButtonActionPerformed

    private void trainerButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_trainerButtonActionPerformed
    	if (trainersFrame!=null && trainersFrame.isVisible()) {
    		trainersFrame.setState(Frame.NORMAL);
    		trainersFrame.toFront();
    	} else {
    		trainersFrame = new GeneticTrainerListFrame();
    		trainersFrame.setLocationByPlatform(true);
    		trainersFrame.setVisible(true);
    	}
    }//GEN-LAST:event_trainerButtonActionPerformed

    private void dataVisualButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dataVisualButtonActionPerformed
    	if (dataVisualFrame!=null && dataVisualFrame.isVisible()) {
    		dataVisualFrame.setState(Frame.NORMAL);
    		dataVisualFrame.toFront();
    	} else {
    		dataVisualFrame = new DataVisualFrame();
    		dataVisualFrame.setLocationByPlatform(true);
    		dataVisualFrame.setVisible(true);
    	}
    }//GEN-LAST:event_dataVisualButtonActionPerformed

    private void dashboardButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dashboardButtonActionPerformed
       String url = "http://localhost:3000";
       if (PlatformSettings.GetWebDirectory().exists()) {
    	   url = "http://localhost";
       }
       
       try {
			File webProps = new File(PlatformSettings.GetWebDirectory(), "application.properties");
			if (webProps.exists()) {
				url = new SpringBootUrlBuilder().buildUrl(webProps.getAbsolutePath());
			}
       } catch (IOException ex) {
    	   // A read failure is only reported on stderr; url keeps the value chosen before the try.
    	   System.err.println("Unable to process web application.properties file: " + ex.getMessage());
    	   ex.printStackTrace(System.err);
       }
       
       
	   try {
		   // If the desktop browser cannot be opened, the "open" command is tried instead. Its own
		   // failure is shown.
		   Desktop.getDesktop().browse(new URI(url));
       } catch (IOException | URISyntaxException ex) {
    	   Runtime rt = Runtime.getRuntime();
           try {
               rt.exec( "open " + url);
           } catch (IOException ioe) {
               JOptionPane.showMessageDialog(this, "Unable to open " + url + "\n" + ioe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
           }
       }
    }//GEN-LAST:event_dashboardButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton appsButton;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JLabel copyrightLabel;
    private javax.swing.JButton dashboardButton;
    private javax.swing.JButton dataVisualButton;
    private javax.swing.JLabel licenseLabel;
    private javax.swing.JButton linksButton;
    private javax.swing.JLabel logoLabel;
    private javax.swing.JButton modelsButton;
    private javax.swing.JButton trainerButton;
    private javax.swing.JButton versionButton;
    // End of variables declaration//GEN-END:variables
}
