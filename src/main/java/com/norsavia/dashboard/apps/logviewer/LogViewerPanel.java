package com.norsavia.dashboard.apps.logviewer;

import com.norsavia.design.runtime.RuntimeApp;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public class LogViewerPanel extends javax.swing.JPanel {
    public LogViewerPanel(File appPath)
    {
        initComponents();
		this.newLine=System.getProperty("line.separator");
		this.newLineLength=this.newLine.length();
		this.document=new DefaultStyledDocument();
		this.textPane.setDocument(this.document);
		this.errorStyle=this.document.addStyle("Error", null);
		StyleConstants.setFontFamily(this.errorStyle, "Arial");
		StyleConstants.setFontSize(this.errorStyle, 12);
		StyleConstants.setForeground(this.errorStyle, java.awt.Color.red);
		this.warningStyle=this.document.addStyle("Warning", null);
		StyleConstants.setFontFamily(this.warningStyle, "Arial");
		StyleConstants.setFontSize(this.warningStyle, 12);
		StyleConstants.setForeground(this.warningStyle, java.awt.Color.blue);
		this.informationStyle=this.document.addStyle("Information", null);
		StyleConstants.setFontFamily(this.informationStyle, "Arial");
		StyleConstants.setFontSize(this.informationStyle, 12);
		StyleConstants.setForeground(this.informationStyle, java.awt.Color.black);
        this.listenerThread=new NetworkListenerThread(appPath);
    }

    protected int capacity=50000;

    public int getCapacity()
    {
        return capacity;
    }

    public void setCapacity(int capacity)
    {
        this.capacity=capacity;
    }

    NetworkListenerThread listenerThread;

    @Override
    protected void finalize() throws Throwable
    {
        this.stop();
        super.finalize();
    }

    public void start()
    {
		this.listenerThread.start();
    }

    public void stop()
    {
		this.listenerThread.close();
    }

    String newLine;
	int newLineLength;
	DefaultStyledDocument document;
	Style errorStyle;
	Style warningStyle;
	Style informationStyle;

	private void appendLine(String line, Style style)
	{
		try
		{
			document.insertString(document.getLength(), line, style);
		}
		catch (javax.swing.text.BadLocationException ex)
		{
			ex.printStackTrace();
		}
		try
		{
			int docLen=document.getLength();
			if (docLen>capacity)
			{
				// drop the oldest line to stay within capacity
				int endPos=0;
				while (endPos+newLineLength<docLen)
				{
					if (document.getText(endPos, newLineLength).equals(newLine))
					{
						endPos+=newLineLength;
						break;
					}
					endPos++;
				}
				if (endPos>0) document.remove(0, endPos);
			}
			textPane.scrollRectToVisible(new Rectangle(0, textPane.getHeight()-1, textPane.getWidth(), textPane.getHeight()));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

    private class NetworkListenerThread extends Thread
    {
        private final File appPath;
        public NetworkListenerThread(File appPath)
        {
            this.appPath=appPath;
        }

        private int getAppPort()
        {
            try
            {
                return RuntimeApp.getRemoteInterface(appPath).getApplicationRuntimeInfo().getLogSocket();
            }
            catch (Exception ex)
            {
                return -1;
            }            
        }
        Socket clientSocket=null;

        public void close()
        {
            try {this.interrupt();} catch (Exception ex) {}
            try {clientSocket.close();} catch (Exception ex) {}
        }

        @Override
        public void run()
        {
            while (!Thread.interrupted())
            {
				int port=getAppPort();
                if (port<0)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException ex)
                    {
                        break;
                    }
                    continue;
                }
				try {
					clientSocket=new Socket("127.0.0.1", port);
					BufferedReader reader=new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
					SwingUtilities.invokeLater(new AppendInfo("Log opened."+newLine, informationStyle));
					String line;
					while ((line=reader.readLine())!=null)
					{
						if (isInterrupted()) break;

						Style style=informationStyle;
						if (line.indexOf("ERROR")>=0) style=errorStyle;
						else if (line.indexOf("WARN")>=0) style=warningStyle;
						SwingUtilities.invokeLater(new AppendInfo(line+newLine, style));
					}
				}
				catch (IOException ex)
                {
                    // socket/stream closed - just ignore
                }
                catch (Exception ex)
                {
                    SwingUtilities.invokeLater(new AppendInfo("Error reading log from application: "+ex.getMessage()+newLine, errorStyle));
                }
                try {if (clientSocket!=null) clientSocket.close();} catch (Exception ex) {}
				SwingUtilities.invokeLater(new AppendInfo("Log closed."+newLine, errorStyle));
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {
                    break;
                }
            }
        }
    }

	private class AppendInfo implements Runnable
	{
		private String line;
		private Style style;

		public AppendInfo(String line, Style style)
		{
			this.line=line;
			this.style=style;
		}

		@Override
		public void run()
		{
			appendLine(line, style);
		}
	}

    // Variables declaration - do not edit//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane textPane;
    // End of variables declaration//GEN-END:variables

    private void initComponents()//GEN-BEGIN:initComponents
    {
        jScrollPane1=new JScrollPane();
        textPane=new JTextPane();

        setLayout(new BorderLayout());

        jScrollPane1.setViewportView(textPane);

        add(jScrollPane1, BorderLayout.CENTER);

    }//GEN-END:initComponents
}
