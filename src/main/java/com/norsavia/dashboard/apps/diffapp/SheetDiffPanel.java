package com.norsavia.dashboard.apps.diffapp;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComment;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignComponentLink;
import com.norsavia.design.DesignSheet;
import com.norsavia.design.GAppBean;
import com.norsavia.design.InvalidDesignArgument;

import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Shows the differences between one sheet of design A and one sheet of design B in three tabs:
 * components, connections and comments. All diffing runs in the constructor, so the tables and
 * hasDiff do not change after it returns.
 */
public class SheetDiffPanel extends javax.swing.JPanel {
    
    /**
     * Set to true by addEntry in any of the three models. It stays false only when no component,
     * connection or comment row was recorded.
     */
    boolean hasDiff = false;
    //Design A
    Design aDesign;
    //Design B
    Design bDesign;
    //Design sheet A
    DesignSheet aSheet;
    //Design Sheet B
    DesignSheet bSheet;
    //model for component differences
    ComponentDiffTableModel compsTableModel = new ComponentDiffTableModel();
    //model for connection differences
    ConnectionsDiffTableModel consTableModel = new ConnectionsDiffTableModel();
    //model for comment differences
    CommentsDiffTableModel commentsTableModel = new CommentsDiffTableModel();
    /** Creates new form SheetDiffPanel */
    public SheetDiffPanel(Design a, DesignSheet asheet, Design b, DesignSheet bsheet) 
    {
        aDesign=a;
        bDesign=b;
        aSheet=asheet;
        bSheet=bsheet;
        
        // Must run before the diff methods, because they call setModel on tables created here.
        // Reversing the order throws NullPointerException.
        initComponents();
        
        diffComps();
        diffConns();
        diffComments();
    }//end public
    
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        tabPane = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        compsJTable = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        connsJTable = new javax.swing.JTable();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        commentsJTable = new javax.swing.JTable();

        setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        // This 4x4 placeholder model is shown only until diffComps installs compsTableModel. The
        // other two tables are handled the same way.
        compsJTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(compsJTable);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        tabPane.addTab("Components", jPanel1);

        jPanel2.setLayout(new java.awt.BorderLayout());

        connsJTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane2.setViewportView(connsJTable);

        jPanel2.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        tabPane.addTab("Connections", jPanel2);

        jPanel3.setLayout(new java.awt.BorderLayout());

        commentsJTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane3.setViewportView(commentsJTable);

        jPanel3.add(jScrollPane3, java.awt.BorderLayout.CENTER);

        tabPane.addTab("Comments", jPanel3);

        add(tabPane, java.awt.BorderLayout.CENTER);

    }
    
    /**
     * Reflects only the rows found in the constructor. Nothing recomputes it later.
     */
    boolean isDiff() {
        return hasDiff;
    }
    
    /**
     * diff the components
     */
    private void diffComps() 
    {
        //grab component list for each sheet --------------------------------------------------------------------------------------
        DesignComponent[] aComps = aDesign.getComponents(aSheet);
        DesignComponent[] bComps = bDesign.getComponents(bSheet);
        //lists to hold removed and added components
        ArrayList<GAppBean> aRemovedList = new ArrayList<GAppBean>();
        // Components pair up when their beans have exactly the same class and their names are
        // equal; a subclass does not count. An A component with no pair becomes a removal
        // candidate, and a B component with no pair becomes an addition candidate. Paired
        // components whose configuration differs are reported as Edited.
        ArrayList<GAppBean> bAddedList = new ArrayList<GAppBean>();

        //for each component in sheet one
        for(DesignComponent aComp : aComps)
        {
            //establish if the component in design a was rmoved from design b
            boolean match=false;
            //cross reference aComps sheet, with bComps sheet
            for(DesignComponent bComp : bComps)
            {
                //check for matching names and appbeans
                if(aComp.getGAppBean().getClass() == bComp.getGAppBean().getClass()
                    && aComp.getName().equals(bComp.getName()))
                {
                    //found a match
                    match=true;
                    //check if anyting else is different
                    if(isDifferent(aComp.getGAppBean(),bComp.getGAppBean()))
                    {
                        //add difference to table model
                        compsTableModel.addEntry(
                                aComp.getGAppBean().getClass().getSimpleName(),
                                aComp.getName(),
                                aComp.getGAppBean().getCaption(),
                                "Edited");
                    }
                    //exit the compare for compoennt w/ current name 
                    break;
                }//end if name matches
            }//end for each b comp
            //check if not match found, assume removed.
            if(!match)
                aRemovedList.add(aComp.getGAppBean());
        }//end for each a comp
        
        //check for added components --------------------------------------------------------------------------------------
        //for each component in sheet two
        for(DesignComponent bComp : bComps)
        {
            //establish if the component in design b was added in b, by sheet two
            boolean match=false;
            //cross reference b and a components
            for(DesignComponent aComp : aComps)
            {
                //check for matching names and appbeans
                if(bComp.getGAppBean().getClass() == aComp.getGAppBean().getClass()
                    && bComp.getName().equals(aComp.getName()))
                {
                    //found a match
                    match=true;
                    //exit the compare for compoennt w/ current name 
                    break;
                }//end if name matches
            }//end for each a comp
            //check if not match found, assume added.
            if(!match)
                bAddedList.add(bComp.getGAppBean());
        }//end for each b comp
        
        
        
        
        
        //check for renamed components --------------------------------------------------------------------------------------
        //loop until no components are renamed.
        while(true)
        {
            // Rename pass: a leftover removed bean and a leftover added bean of the same class and
            // same configuration are treated as one renamed component. Neither is reported, and no
            // Edited row is written. If the configuration also changed, the pair stays apart and
            // shows as one Removed and one Added row.
            boolean componentRenamed=false;
            ArrayList<GAppBean> purgeListA = new ArrayList<GAppBean>();
            ArrayList<GAppBean> purgeListB = new ArrayList<GAppBean>();
            for(GAppBean aBean : aRemovedList)
            {
                for(GAppBean bBean : bAddedList)
                {
                    //check that applet classes match, and have same config
                    if(aBean.getClass() == bBean.getClass() && aBean.hasSameConfiguration(bBean) && !purgeListB.contains(bBean))
                    {
                        //the setters may reject the values; such pairs are skipped
                        try
                        {
                            // B's bean takes A's name, caption and unique ID. For example, Gauge
                            // "g1" in A and Gauge "g2" with the same configuration in B leave the
                            // B bean named "g1", and no row is written for either.
                            bBean.setName(aBean.getName());
                            bBean.setCaption(aBean.getCaption());
                            bBean.setUniqueID(aBean.getUniqueID());
                            componentRenamed=true;
                            purgeListA.add(aBean);
                            purgeListB.add(bBean);
                            break;
                        }catch(InvalidDesignArgument e)
                        {}
                    }//end if match
                }//end for each bBean
            }//end for each aBean
            // Removal waits until after the loops. Removing from a list while a for-each loop
            // walks it throws ConcurrentModificationException.
            for(GAppBean aBean : purgeListA)
                aRemovedList.remove(aBean);
            for(GAppBean bBean : purgeListB)
                bAddedList.remove(bBean);
            // Every pass that renames takes at least one bean out of each list, so the loop ends.
            // A pass with no successful pair stops it.
            if(!componentRenamed)
                break;
        }//end while
        
        //report removed components --------------------------------------------------------------------------------------
        for(GAppBean aBean : aRemovedList)
        {
            // Only beans still unpaired after the rename passes are reported.
            compsTableModel.addEntry(
                aBean.getClass().getSimpleName(),
                aBean.getName(),
                aBean.getCaption(),
                "Removed");
        }
        //report added components --------------------------------------------------------------------------------------
        for(GAppBean bBean : bAddedList)
        {
            compsTableModel.addEntry(
                bBean.getClass().getSimpleName(),
                bBean.getName(),
                bBean.getCaption(),
                "Added");
        }
        //add to table
        compsJTable.setModel(compsTableModel);
    }//end diff comps method
    
    /**
     * diff the connections
     */
    private void diffConns() 
    {
        //check for removed
        for(DesignComponentLink aLink : aDesign.getLinkList())
        {
            //check design sheet link is on
            if(aLink.getSheet()!=aSheet)
                continue;
            //else 
            boolean match=false;
            // Only links on the two given sheets take part, and sheets are compared by reference.
            // Links match on the link info string plus the exact classes of the source and target
            // beans. Component names are not compared, so a link between renamed components still
            // matches.
            for(DesignComponentLink bLink : bDesign.getLinkList())
            {
                //check design sheet link is on
                if(bLink.getSheet()!=bSheet)
                continue;
            
                //check link info and componets
                if(aLink.getLinkInfoString().equals(bLink.getLinkInfoString())
                    && aLink.getFromComponent().getGAppBean().getClass()==bLink.getFromComponent().getGAppBean().getClass()
                    && aLink.getToComponent().getGAppBean().getClass()==bLink.getToComponent().getGAppBean().getClass())
                {
                    match=true;
                    break;
                }
            }
            // Matching is one-sided: several A links can match the same B link, so counts of
            // identical links are not compared. For example, two identical links in A and one in B
            // give no row.
            if(!match)
            {
                consTableModel.addEntry(
                    aLink.getFromComponent().getName(),
                    aLink.outPort.getName(),
                    aLink.getToComponent().getName(),
                    aLink.getInPort().getName(),
                    "Removed");

            }
        }
        //check for added
        for(DesignComponentLink bLink : bDesign.getLinkList())
        {
            //check design sheet link is on
            if(bLink.getSheet()!=bSheet)
                continue;
        
            
            
            boolean match=false;
            for(DesignComponentLink aLink : aDesign.getLinkList())
            {
                //check design sheet link is on
                if(aLink.getSheet()!=aSheet)
                continue;
                
                //check link info and componets
                if(aLink.getLinkInfoString().equals(bLink.getLinkInfoString())
                    && aLink.getFromComponent().getGAppBean().getClass()==bLink.getFromComponent().getGAppBean().getClass()
                    && aLink.getToComponent().getGAppBean().getClass()==bLink.getToComponent().getGAppBean().getClass())
                {
                    match=true;
                    break;
                }
            }
            if(!match)
            {
                consTableModel.addEntry(
                    bLink.getFromComponent().getName(),
                    bLink.outPort.getName(),
                    bLink.getToComponent().getName(),
                    bLink.getInPort().getName(),
                    "Added");

            }
        }
        // The model is installed only after all rows are added, so the table shows the full list
        // when it is first displayed.
        connsJTable.setModel(consTableModel);
    }//end diff conns method
    
    /*
     * prints comparison of sheets to given writer
     */
    public void reportDiff(PrintWriter doc)
    {
        // Writes HTML fragments with no page wrapper, headed by sheet A's name. Sections without
        // rows are left out, so a sheet with no differences prints only the heading.
        doc.println("<h2>" + aSheet.getSheetName() + "</h2>");
        
        //report each diff table
        if(compsTableModel.getRowCount()>0)
        {
            doc.println("<h3>Components</h3>");
            printTableModel(doc,compsTableModel);
        }
        if(consTableModel.getRowCount()>0)
        {
            doc.println("<h3>Connections</h3>");
            printTableModel(doc,consTableModel);
        }
        if(commentsTableModel.getRowCount()>0)
        {
            doc.println("<h3>Comments</h3>");
            printTableModel(doc,commentsTableModel);
        }
        
    }
    /**
     * prints table to output as an html table
     * table should be flat, and with no cell spanning enabled.
     */
    private void printTableModel(PrintWriter out, AbstractTableModel tblModel)
    {
        //get number of columns and rows
        int numCols = tblModel.getColumnCount();
        // Prints one header row from getColumnName, then one row per model row in model order.
        // Null cells print as an empty td, and other values are written as their toString output.
        int numRows = tblModel.getRowCount();
        //print table tag
        out.println("<table>");
        //print column head row
        out.println("<tr>");
        for(int i=0; i<numCols; i++)
        {
            //print header text
            out.println("<th>" + tblModel.getColumnName(i) + "</th>");
        }
        out.println("</tr>");
        //print table data
        for(int i=0; i<numRows; i++)
        {
            //write table row
            out.println("<tr>");
            for(int j=0; j<numCols; j++)
            {
                // For the comments model this goes through getValueAt, so tags are already
                // stripped in the report.
                Object val = tblModel.getValueAt(i,j);
                if(val!=null)
                    out.println("<td>" + val.toString()+ "</td>");
                else
                    out.println("<td></td>");
            }//end print row cells
            out.println("</tr>");
        }//end print table rows
        //end table
        out.println("</table>");
        
    }//end method print table
    
    
    /**
     * diff the comments
     */
    private void diffComments() {
        //grab comment list for each sheet
        DesignComment[] aComments = aDesign.getComments(aSheet);
        // Comments match only on exact text, markup included, through equals. The same one-sided
        // duplicate rule as for connections applies. A comment whose text changed shows as one
        // Removed and one Added row.
        DesignComment[] bComments = bDesign.getComments(bSheet);

        //check for removed
        for(DesignComment aCmnt : aComments)
        {
            boolean match = false;
            for(DesignComment bCmnt : bComments)
            {
                if(aCmnt.getComment().equals(bCmnt.getComment()))
                {
                    match=true;
                    break;
                }
            }
            if(!match)
            {
                commentsTableModel.addEntry(
                    aCmnt.getComment(),
                    "Removed");
            }
        }
        //check for added
        for(DesignComment bCmnt : bComments)
        {
            boolean match = false;
            for(DesignComment aCmnt : aComments)
            {
                if(aCmnt.getComment().equals(bCmnt.getComment()))
                {
                    match=true;
                    break;
                }
            }
            if(!match)
            {
                commentsTableModel.addEntry(
                    bCmnt.getComment(),
                    "Added");
            }
        }
        commentsJTable.setModel(commentsTableModel);
    }//end compare comments
    
    
        
    //compare two components
    private boolean isDifferent(GAppBean aBean, GAppBean bBean)
    {
        //delegate to appbean to detect equivelancy
        try 
        {
            // Any exception from the comparison is printed to stderr and counted as no difference,
            // so no Edited row is written for that pair.
            return !aBean.hasSameConfiguration(bBean);
        }catch(Exception ex) {ex.printStackTrace(System.err); return false;}
    }//end compare method
        
        
        
    
    //a table model to record component differences
    class ComponentDiffTableModel extends AbstractTableModel
    {   
       class ComponentEntry
       {
           String className;
           String compName;
           String caption;
           String changeType;
           public ComponentEntry(String cls, String nm, String cmt, String change)
           {
               className=cls;
               compName=nm;
               caption=cmt;
               changeType=change;
           }
       }
       
       public ComponentDiffTableModel()
       {
       }
       
       ArrayList<ComponentEntry> entries = new ArrayList<ComponentEntry>();
       
       public void addEntry(String cls, String name, String cmt, String change)
       {
           hasDiff=true;
           entries.add(new ComponentEntry(cls,name,cmt,change));
           this.fireTableDataChanged();
       }
       
       
        @Override
        public int getRowCount() 
        {
            return entries.size();
            
        }

        @Override
        public int getColumnCount() 
        {
            // The four columns are type, name, caption and change. getValueAt and getColumnName
            // map any index of 3 or more to the change column.
            return 4;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) 
        {
            switch(columnIndex)
            {
                case 0://type
                    return entries.get(rowIndex).className;
                case 1://name
                    return entries.get(rowIndex).compName;
                case 2://caption
                    return entries.get(rowIndex).caption;
                default://change
                    return entries.get(rowIndex).changeType;
            }
        }
        
        @Override
        public String getColumnName(int column) 
        {
            switch(column)
            {
                case 0://type
                    return "Type";
                case 1://name
                    return "Name";
                case 2://caption
                    return "Comment";
                default://change
                    return "Change";
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            return String.class;
        }

       
    }//end component diff table model
    
    
    
    
   //a table model to record connection differences
    class ConnectionsDiffTableModel extends AbstractTableModel
    {   
       class ConnectionEntry
       {
           String fromName;
           String fromPort;
           String toName;
           String toPort;
           String change;
           public ConnectionEntry(String fn, String fp, String tn, String tp, String ch)
           {
               fromName=fn;
               fromPort=fp;
               toName=tn;
               toPort=tp;
               change=ch;
           }
       }
       
       ArrayList<ConnectionEntry> entries = new ArrayList<ConnectionEntry>();
       
       public ConnectionsDiffTableModel()
       {}
       
       public void addEntry(String fromName, String fromPort, String toName, String toPort, String change)
       {
           hasDiff=true;
           entries.add(new ConnectionEntry(fromName, fromPort, toName, toPort, change));
       }
       
       
        @Override
        public int getRowCount() 
        {
            return entries.size();
            
        }

        @Override
        public int getColumnCount() 
        {
            // The five columns are from name, from port, to name, to port and change. Any index of
            // 4 or more maps to change.
            return 5;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) 
        {
            switch(columnIndex)
            {
                case 0://from name
                    return entries.get(rowIndex).fromName;
                case 1://from port
                    return entries.get(rowIndex).fromPort;
                case 2://to name
                    return entries.get(rowIndex).toName;
                case 3://to port
                    return entries.get(rowIndex).toPort;
                default://change
                    return entries.get(rowIndex).change;
            }
        }
        
        @Override
        public String getColumnName(int column) 
        {
            switch(column)
            {
                case 0://from name
                    return "From Name";
                case 1://from port
                    return  "From Port";
                case 2://to name
                    return  "To Name";
                case 3://to port
                    return "To Port";
                default://change
                    return  "Change";
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            return String.class;
        }

       
    }//end connection diff table model    
    
    
    
    //a table model to record comment differences
    class CommentsDiffTableModel extends AbstractTableModel
    {   
       class CommentEntry
       {
           String comment;
           String change;
           CommentEntry(String comment, String change)
           {
               this.comment=comment;
               this.change=change;
           }
       }
       
       ArrayList<CommentEntry> entries = new ArrayList<CommentEntry>();
       
       public void addEntry(String comment, String change)
       {
           hasDiff=true;
           entries.add(new CommentEntry(comment,change));
       }
       
       
        @Override
        public int getRowCount() 
        {
            return entries.size();
            
        }

        @Override
        public int getColumnCount() 
        {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) 
        {
            // Removes everything from each '<' to the nearest following '>' with a reluctant
            // match, so "<b>Hi</b> there" shows as "Hi there". The stored entry keeps its tags.
            // Any column other than 0 returns the change.
            if(columnIndex==0)//comment
                //return comment text, stripped of tags
                return entries.get(rowIndex).comment.replaceAll("\\<.*?>","");
            else//change
                return entries.get(rowIndex).change;
        }
        
        @Override
        public String getColumnName(int column) 
        {
            if(column==0) //comment
                return "Comment";
            else//change
                return  "Change";
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            return String.class;
        }

       
    }//end comment table model
    
    



    // Variables declaration
    private javax.swing.JTable commentsJTable;
    private javax.swing.JTable compsJTable;
    private javax.swing.JTable connsJTable;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JTabbedPane tabPane;
    // End of variables declaration
    
}//end sheet diff panel
