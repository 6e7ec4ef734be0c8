/*
 * Shows the model files in a table and lets the user create, open and delete models, with a Tools
 * menu for data-file dialogs and the master I/O list. The constructor builds the widgets first,
 * then installs the live table model and listeners: one resets the wait cursor on the first data
 * update, others keep the selection and toolbar state in step with table changes. Creating or
 * opening a model shows a ModelEditorFrame and records it in the static modelFrames map under its
 * file path. Opening a file that is already in the map brings its existing editor to the front
 * instead of opening a second one. Closing an editor removes it from the map, and the table model
 * is closed when this frame closes.
 */
package com.norsavia.dashboard.models;

import com.norsavia.common.DoubleRange;
import com.norsavia.common.PlatformSettings;
import com.norsavia.models.IModel;
import com.norsavia.models.ModelFile;
import com.norsavia.models.ModelTypes;
import com.norsavia.models.compoundneural.CompoundNeuralModel;
import com.norsavia.models.neuralnet.NeuralNetModel;
import com.norsavia.models.ui.LocaleData;
import com.norsavia.models.ui.MasterIOListFrame;
import com.norsavia.models.ui.ModelEditorFrame;
import com.norsavia.models.ui.NewModelDialog;
import com.norsavia.utils.ui.GFrame;
import com.norsavia.utils.ui.GuiUtilities;
import com.norsavia.utils.ui.MergeDataFilesDialog;
import com.norsavia.utils.ui.SplitDataFileDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class ModelsFrame extends GFrame {
   /**
    * Supplies the table rows and file paths. It is closed from two places: the windowClosing
    * listener and the Close menu.
    */
   private final ModelTableModel modelTableModel;

   /**
    * initComponents must run first because every listener below refers to modelTable and the
    * toolbar fields it creates.
    */
   public ModelsFrame() {
      initComponents();

      // Set frame cursor to Wait. It gets set to Default when the first model table update occurs.
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      modelTableModel = new ModelTableModel();
      modelTableModel.addTableModelListener((TableModelEvent e) -> {
         // firstUpdate is already true here, because field initializers run before the constructor
         // body. The flag makes the cursor reset happen once only, on the first data event.
         if (firstUpdate) {
            firstUpdate = false;
            ModelsFrame.this.setCursor(Cursor.getDefaultCursor());
         }
      });
      // Replaces the empty placeholder model that initComponents installed.
      this.modelTable.setModel(modelTableModel);

      // Retain selection in model table
      modelTable.getSelectionModel().addListSelectionListener((final ListSelectionEvent e) -> {
         // Ignores selection events from any source other than the table's current selection
         // model.
         if (e.getSource() == modelTable.getSelectionModel()) {
            retainModelSelection();
         }
      });
      // The toolbar is refreshed after every data change because reloading rows can clear the
      // selection without any click.
      modelTableModel.addTableModelListener((TableModelEvent e) -> {
         updateModelsToolBar();
      });

      // Set column width
      modelTable.getColumnModel().getColumn(0).setMinWidth(250);
      // Add mouse click listener to edit model on double click
      modelTable.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // Only a double click with a row selected opens a model. The null event is fine
            // because the edit handler never reads its argument.
            if (e.getClickCount() == 2 && modelTable.getSelectedRow() != -1) {
               editModelButtonActionPerformed(null);
            }
         }
      });

      // Close the model table when the frame is closing
      this.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent evt) {
            // windowClosing fires only for a user close request. The Close menu calls dispose
            // directly and does not go through this path, so it closes the table model itself.
            modelTableModel.close();
         }
      });
   }

   @SuppressWarnings("unchecked")
   private void initComponents() {

      modelsPanel = new JPanel();
      modelsToolBar = new JToolBar();
      newModelButton = new JButton();
      editModelButton = new JButton();
      jSeparator2 = new Separator();
      delModelButton = new JButton();
      jScrollPane1 = new JScrollPane();
      modelTable = new JTable();
      jMenuBar1 = new JMenuBar();
      jMenu1 = new JMenu();
      newModelMenu = new JMenuItem();
      openModelMenu = new JMenuItem();
      jSeparator1 = new JSeparator();
      deleteModelMenu = new JMenuItem();
      closeMenu = new JMenuItem();
      jMenu2 = new JMenu();
      mergeFilesMenuItem = new JMenuItem();
      splitFileMenuItem = new JMenuItem();
      masterListMenuItem = new JMenuItem();
      jMenu3 = new JMenu();
      helpDocMenuItem = new JMenuItem();

      // Closing the window disposes only this frame; any open editor windows stay open.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Models");
      setMinimumSize(new Dimension(600, 200));

      modelsPanel.setLayout(new BorderLayout());

      modelsToolBar.setFloatable(false);
      modelsToolBar.setRollover(true);

      // Icons are loaded from the classpath root.
      newModelButton.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/new24.png"))); // NOI18N
      newModelButton.setFocusable(false);
      newModelButton.setHorizontalTextPosition(SwingConstants.RIGHT);
      newModelButton.setVerifyInputWhenFocusTarget(false);
      newModelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      newModelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            newModelButtonActionPerformed(evt);
         }
      });
      modelsToolBar.add(newModelButton);

      editModelButton.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/open24.png"))); // NOI18N
      editModelButton.setEnabled(false);
      editModelButton.setFocusable(false);
      editModelButton.setHorizontalTextPosition(SwingConstants.RIGHT);
      editModelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      editModelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            editModelButtonActionPerformed(evt);
         }
      });
      modelsToolBar.add(editModelButton);
      modelsToolBar.add(jSeparator2);

      delModelButton.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/delete24.png"))); // NOI18N
      delModelButton.setEnabled(false);
      delModelButton.setFocusable(false);
      delModelButton.setHorizontalTextPosition(SwingConstants.RIGHT);
      delModelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      delModelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            delModelButtonActionPerformed(evt);
         }
      });
      modelsToolBar.add(delModelButton);

      modelsPanel.add(modelsToolBar, BorderLayout.PAGE_START);

      modelTable.setModel(new DefaultTableModel(
         new Object[][]{
            {},
            {},
            {},
            {}
         },
         new String[]{

         }
      ));
      jScrollPane1.setViewportView(modelTable);

      modelsPanel.add(jScrollPane1, BorderLayout.CENTER);

      // Menu labels come from this bundle, while the Help menu text and some tooltips are literal
      // English strings.
      ResourceBundle bundle = ResourceBundle.getBundle("com/norsavia/dashboard/models/messages");
      jMenu1.setText(bundle.getString("file")); // NOI18N

      newModelMenu.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/new16.png"))); // NOI18N
      newModelMenu.setText(bundle.getString("newmodel")); // NOI18N
      newModelMenu.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            newModelMenuActionPerformed(evt);
         }
      });
      jMenu1.add(newModelMenu);

      openModelMenu.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/open16.png"))); // NOI18N
      openModelMenu.setText(bundle.getString("openmodel")); // NOI18N
      openModelMenu.setToolTipText("Open Model");
      openModelMenu.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            openModelMenuActionPerformed(evt);
         }
      });
      jMenu1.add(openModelMenu);
      jMenu1.add(jSeparator1);

      deleteModelMenu.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/delete16.png"))); // NOI18N
      deleteModelMenu.setText(bundle.getString("deletemodel")); // NOI18N
      deleteModelMenu.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            deleteModelMenuActionPerformed(evt);
         }
      });
      jMenu1.add(deleteModelMenu);

      closeMenu.setText(bundle.getString("close")); // NOI18N
      closeMenu.setToolTipText("Close Menu");
      closeMenu.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            closeMenuActionPerformed(evt);
         }
      });
      jMenu1.add(closeMenu);

      jMenuBar1.add(jMenu1);

      jMenu2.setText(bundle.getString("tools")); // NOI18N

      mergeFilesMenuItem.setText(bundle.getString("mergefiles")); // NOI18N
      mergeFilesMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            mergeFilesMenuItemActionPerformed(evt);
         }
      });
      jMenu2.add(mergeFilesMenuItem);

      splitFileMenuItem.setText(bundle.getString("splittraintestfile")); // NOI18N
      splitFileMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            splitFileMenuItemActionPerformed(evt);
         }
      });
      jMenu2.add(splitFileMenuItem);

      masterListMenuItem.setText(bundle.getString("masteriolist")); // NOI18N
      masterListMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            masterListMenuItemActionPerformed(evt);
         }
      });
      jMenu2.add(masterListMenuItem);

      jMenuBar1.add(jMenu2);

      jMenu3.setText("Help");

      helpDocMenuItem.setText("Documentation");
      helpDocMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            helpDocMenuItemActionPerformed(evt);
         }
      });
      jMenu3.add(helpDocMenuItem);

      jMenuBar1.add(jMenu3);

      setJMenuBar(jMenuBar1);

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // Lets modelsPanel stretch to fill the content pane in both directions, with 712 by 446 as
      // its default size before pack.
      layout.setHorizontalGroup(
         layout.createParallelGroup(Alignment.LEADING)
         .addGap(0, 712, Short.MAX_VALUE)
         .addGroup(layout.createParallelGroup(Alignment.LEADING)
            .addComponent(modelsPanel, GroupLayout.DEFAULT_SIZE, 712, Short.MAX_VALUE))
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(Alignment.LEADING)
         .addGap(0, 446, Short.MAX_VALUE)
         .addGroup(layout.createParallelGroup(Alignment.LEADING)
            .addComponent(modelsPanel, GroupLayout.DEFAULT_SIZE, 446, Short.MAX_VALUE))
      );

      pack();
   }

   /**
    * Runs the new-model dialog and builds an instance of the chosen type by reflection. It then
    * configures the model and opens it in an editor. Any failure after the dialog is reported in
    * one error box.
    */
   private void newModelButtonActionPerformed(ActionEvent evt) {
      NewModelDialog dialog = new NewModelDialog(this, null);
      GuiUtilities.placeItAtTheCenterOfTheScreen(dialog);
      if (dialog.showDialog() == JOptionPane.CANCEL_OPTION) {
         return;
      }

      try {
         // The class name comes from ModelTypes. An unknown name, or a class without an accessible
         // no-argument constructor, throws here and ends in the catch below.
         Class modelClass = Class.forName(ModelTypes.getModelClass(dialog.getModelType()));
         IModel model = (IModel) modelClass.newInstance();
         model.setName(dialog.getModelName());
         model.setDescription(dialog.getDescription());

         // Train data file
         if (dialog.getIOFileUsed() != null) {
            // Only these two model types take a training data file; for any other type the chosen
            // file is used only by initialize.
            if (model instanceof CompoundNeuralModel) {
               ((CompoundNeuralModel) model).getTrainingConfig().setTrainDataFile(dialog.getIOFileUsed().getAbsolutePath());
            } else if (model instanceof NeuralNetModel) {
               ((NeuralNetModel) model).getTrainingConfig().setTrainDataFile(dialog.getIOFileUsed().getAbsolutePath());
            }
         }

         // Initialize model
         DoubleRange[] inputRanges = dialog.getInputRanges();
         DoubleRange[] outputRanges = dialog.getOutputRanges();
         // The flag test ignores case, so "noioconfig" anywhere in the flags string matches. Such
         // types get one input and one output, each ranged 0 to 100, and no data file.
         if (!ModelTypes.getModelFlags(dialog.getModelType()).toLowerCase().contains("NoIOConfig".toLowerCase())) {
            model.initialize(dialog.getInputNames(),
               dialog.getOutputNames(),
               DoubleRange.getMins(inputRanges),
               DoubleRange.getMaxs(inputRanges),
               DoubleRange.getMins(outputRanges),
               DoubleRange.getMaxs(outputRanges),
               dialog.getIOFileUsed());
         } else {
            model.initialize(new String[]{"Input"}, new String[]{"Output"}, new double[]{0}, new double[]{100},
               new double[]{0}, new double[]{100}, null);
         }

         // Display model editor
         ModelEditorFrame frame = new ModelEditorFrame(model);
         GuiUtilities.placeItAtTheCenterOfTheScreen(frame);
         frame.setVisible(true);
         // The editor's entry is removed from the shared map when it closes, so a later open
         // builds a fresh editor.
         frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
               if (evt.getWindow() instanceof ModelEditorFrame) {
                  ModelEditorFrame closedFrame = (ModelEditorFrame) evt.getWindow();
                  modelFrames.remove(closedFrame);
               }
            }
         });
         // Registers the editor under the path derived from the model name. An open request for
         // that file then finds this window instead of creating another.
         modelFrames.put(frame, PlatformSettings.GetModelFileFromName(dialog.getModelName()).getAbsolutePath());
      } catch (Exception ex) {
         ex.printStackTrace(System.err);
         JOptionPane.showMessageDialog(this, LocaleData.getMessage("errorcreatingnewmodel") + "\n" + ex.getMessage(),
            LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Static, so it is shared by every ModelsFrame. It maps each open editor to the absolute path
    * of the file it edits, and lookups scan the values one by one.
    */
   private static HashMap<ModelEditorFrame, String> modelFrames = new HashMap<>();

   /**
    * Called after a save-as so the editor is found under its new path. put replaces the old path
    * for a frame that is already registered.
    */
   public static void ModelSavedAs(ModelEditorFrame frame, String path) {
      modelFrames.put(frame, path);
   }

   /**
    * Opens the first selected row's model. If that file already has an editor, that editor is
    * reused. A missing selection or a null path does nothing.
    */
   private void editModelButtonActionPerformed(ActionEvent evt) {
      int row = modelTable.getSelectedRow();
      if (row < 0) {
         return;
      }
      try {
         File modelPath = modelTableModel.getModelPath(row);
         if (modelPath == null) {
            return;
         }
         for (Map.Entry<ModelEditorFrame, String> entry : modelFrames.entrySet()) {
            // Paths match by exact string equality, so two different spellings of the same file
            // count as different files.
            if (entry.getValue().equals(modelPath.getAbsolutePath())) {
               ModelEditorFrame editor = entry.getKey();
               editor.setVisible(true);
               // Restores a minimized editor before raising it; toFront alone would leave it
               // iconified.
               editor.setState(Frame.NORMAL);
               editor.toFront();
               return;
            }
         }
         // The model file is read before any window exists, so a failure here opens no window.
         ModelFile modelFile = new ModelFile(modelPath);
         final ModelEditorFrame modelFrame = new ModelEditorFrame();
         GuiUtilities.placeItAtTheCenterOfTheScreen(modelFrame);
         modelFrame.setVisible(true);
         modelFrame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
               if (evt.getWindow() instanceof ModelEditorFrame) {
                  ModelEditorFrame closedFrame = (ModelEditorFrame) evt.getWindow();
                  modelFrames.remove(closedFrame);
               }
            }
         });
         // The frame is registered before initialize runs. If initialize throws, the frame is
         // disposed, which takes it out of the map again.
         modelFrames.put(modelFrame, modelPath.getAbsolutePath());
         try {
            modelFrame.initialize(modelFile);
         } catch (Exception ex) {
            modelFrame.dispose();
            // Rethrown so the outer catch prints it and shows the error box.
            throw ex;
         }
      } catch (Exception ex) {
         ex.printStackTrace(System.err);
         JOptionPane.showMessageDialog(this, LocaleData.getMessage("error") + "\n" + ex.getMessage(),
            LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Deletes every selected model file after one confirmation. The table is not touched here.
    */
   private void delModelButtonActionPerformed(ActionEvent evt) {
      int[] rows = modelTable.getSelectedRows();
      if (rows == null || rows.length == 0) {
         return;
      }

      File[] modelPaths = new File[rows.length];
      StringBuilder fileNames = new StringBuilder();
      for (int i = 0; i < modelPaths.length; i++) {
         modelPaths[i] = modelTableModel.getModelPath(rows[i]);
         // Builds one line per file name; the joined text is passed as the first argument of the
         // confirmation message.
         fileNames.append("\n").append(modelPaths[i].getName());

      }
      int sel = JOptionPane.showConfirmDialog(this,
         MessageFormat.format(LocaleData.getMessage("areyousureyouwanttodelete"), fileNames.toString()),
         LocaleData.getMessage("confirmdelete"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (sel == JOptionPane.YES_OPTION) {
         // Each file has its own try block, so a failure on one shows an error and the loop still
         // goes on to the rest.
         for (int i = 0; i < modelPaths.length; i++) {
            try {
               // A file that is already gone is not an error; any other failure throws to the
               // catch below.
               Files.deleteIfExists(modelPaths[i].toPath());
            } catch (Exception ex) {
               ex.printStackTrace(System.err);
               JOptionPane.showMessageDialog(this, MessageFormat.format(LocaleData.getMessage("errordeletingmodel"), modelPaths[i].toString())
                  + "\n" + ex.getMessage(), LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
            }
         }
      }
   }

   private void closeMenuActionPerformed(ActionEvent evt) {
      // dispose does not fire windowClosing, so the table model must be closed here explicitly.
      modelTableModel.close();
      dispose();
   }

   /**
    * The three menu handlers below simply reuse the matching toolbar actions.
    */
   private void newModelMenuActionPerformed(ActionEvent evt) {
      newModelButtonActionPerformed(evt);
   }

   private void openModelMenuActionPerformed(ActionEvent evt) {
      editModelButtonActionPerformed(evt);
   }

   private void deleteModelMenuActionPerformed(ActionEvent evt) {
      delModelButtonActionPerformed(evt);
   }

   private void masterListMenuItemActionPerformed(ActionEvent evt) {
      // A single list window is reused. A new one is made only the first time, or after the old
      // one was disposed, since a disposed window is no longer displayable.
      if (masterIOListFrame == null || !masterIOListFrame.isDisplayable()) {
         masterIOListFrame = new MasterIOListFrame();
      }
      masterIOListFrame.setLocationRelativeTo(this);
      masterIOListFrame.setVisible(true);
      masterIOListFrame.toFront();
   }

   private void splitFileMenuItemActionPerformed(ActionEvent evt) {
      SplitDataFileDialog dialog = new SplitDataFileDialog(this);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
   }

   private void mergeFilesMenuItemActionPerformed(ActionEvent evt) {
      MergeDataFilesDialog dialog = new MergeDataFilesDialog(this);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
   }

   private void helpDocMenuItemActionPerformed(ActionEvent evt) {
      // Resolves to modeltypes/index.html under the docs directory.
      File helpFile = new File(PlatformSettings.GetDocsDirectory(), "modeltypes" + System.getProperty("file.separator") + "index.html");
      try {
         // Desktop.open throws if desktop actions are unsupported or the file cannot be opened,
         // and the catch reports the path that failed.
         Desktop.getDesktop().open(helpFile);
      } catch (Exception ex) {
         ex.printStackTrace(System.err);
         JOptionPane.showMessageDialog(this, "Error opening help file " + helpFile.getAbsolutePath(),
            "Error Opening Help", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Package-private and null until the master list is first requested.
    */
   MasterIOListFrame masterIOListFrame = null;
   private boolean firstUpdate = true;
   /**
    * Name of the most recently selected model, kept so the selection can be restored after the
    * rows are rebuilt. It is never cleared.
    */
   private String lastModelSelection = null;
   // Variables declaration - do not modify
   private JToolBar modelsToolBar;
   private JMenuItem closeMenu;
   private JButton delModelButton;
   private JMenuItem deleteModelMenu;
   private JButton editModelButton;
   private JMenuItem helpDocMenuItem;
   private JMenu jMenu1;
   private JMenu jMenu2;
   private JMenu jMenu3;
   private JMenuBar jMenuBar1;
   private JScrollPane jScrollPane1;
   private JSeparator jSeparator1;
   private Separator jSeparator2;
   private JMenuItem masterListMenuItem;
   private JMenuItem mergeFilesMenuItem;
   private JTable modelTable;
   private JPanel modelsPanel;
   private JButton newModelButton;
   private JMenuItem newModelMenu;
   private JMenuItem openModelMenu;
   private JMenuItem splitFileMenuItem;
   // End of variables declaration

   /**
    * Method to retain previous model selection if different models are added or deleted.
    */
   public void retainModelSelection() {
      int row = modelTable.getSelectedRow();
      ModelTableModel.ModelEntry[] models = modelTableModel.modelEntries;
      if (row < 0 && lastModelSelection != null) {
         int numEntries = models.length;
         for (int i = 0; i < numEntries; i++) {
            if (models[i].modelName.equals(lastModelSelection)) {
               // Selecting fires another selection event, which re-enters this method with a row
               // selected and stores the same name again.
               modelTable.getSelectionModel().setSelectionInterval(i, i);
               break;
            }
         }
      } else if (row >= 0) {
         // Assumes the selected row index is within modelEntries.
         lastModelSelection = models[row].modelName;
      }
      updateModelsToolBar();
   }

   /**
    * Method to enable or disable the select model buttons.
    */
   void updateModelsToolBar() {
      // The open and delete controls are enabled only while some row is selected; New stays
      // enabled at all times.
      boolean enable = modelTable.getSelectedRow() >= 0;
      openModelMenu.setEnabled(enable);
      editModelButton.setEnabled(enable);
      deleteModelMenu.setEnabled(enable);
      delModelButton.setEnabled(enable);
   }
}
