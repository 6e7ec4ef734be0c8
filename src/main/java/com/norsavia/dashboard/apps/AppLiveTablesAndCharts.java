/*
 * Opens one frame per runtime view declared in an application's design and keeps those frames in
 * step with the design as it is reloaded. showViews and refreshViews walk the design's components,
 * building frames first for enabled composite views and then for standalone runtime views not
 * already held inside an open composite. The parallel maps keyed by bean name record which frame,
 * panel and view belong together. closeStaleFrames compares bean modification times with
 * lastViewUpdateTime to dispose frames whose beans changed or vanished. Frame bounds are captured
 * on every move or resize and serialized to a per-user file, so reopened frames take their last
 * position.
 */
package com.norsavia.dashboard.apps;

import com.norsavia.common.PlatformSettings;
import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.GAppBean;
import com.norsavia.design.runtime.IAppRemoteInterface;
import com.norsavia.design.runtime.RuntimeApp;
import com.norsavia.design.runtime.data.AppRealtimeData;
import com.norsavia.design.runtime.data.IAppRuntimeData;
import com.norsavia.design.runtime.ui.CompositeRuntimeViewPanel;
import com.norsavia.design.runtime.ui.ICompositeRuntimeView;
import com.norsavia.design.runtime.ui.ILinkListener;
import com.norsavia.design.runtime.ui.IRuntimeView;
import com.norsavia.design.runtime.ui.IRuntimeViewPanelFactory;
import com.norsavia.design.runtime.ui.RuntimeViewPanel;
import com.norsavia.utils.ui.GriffinIcons;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This class is responsible for showing an application's runtime views in frames.
 */
public class AppLiveTablesAndCharts implements ILinkListener, ComponentListener, IRuntimeViewPanelFactory 
{
    /**
     * ui components for the runtime views, keyed by bean name
     */
    private final HashMap<String, JFrame> viewFrames = new HashMap<>();
    /**
     * Composite and standalone views are tracked in separate map pairs; clearView checks the
     * composite pair first and only then the standalone pair.
     */
    private final HashMap<String, CompositeRuntimeViewPanel> compositePanels = new HashMap<>();
    private final HashMap<String, RuntimeViewPanel> runtimePanels = new HashMap<>();
    private final HashMap<String, ICompositeRuntimeView> compositeViews = new HashMap<>();
    private final HashMap<String, IRuntimeView> runtimeViews = new HashMap<>();
    /**
     * Not final because loadFrameLocations replaces the whole map with the deserialized one, or
     * with an empty map on failure.
     */
    private HashMap<String, Rectangle> frameLocations = new HashMap<>();

    Design design;
    File appPath;
    IAppRuntimeData data;
    IAppRemoteInterface appInterface;
    /**
     * Time of the last showViews or refreshViews pass; beans modified at or after it are treated
     * as stale by closeStaleFrames. It starts at 0, so before the first pass every runtime view
     * bean counts as modified.
     */
    private long lastViewUpdateTime;

    public AppLiveTablesAndCharts(File appPath) throws Exception 
    {
        this.appPath = appPath;
        design = Design.loadDesign(appPath);
        data = new AppRealtimeData(appPath);
        // Locations are loaded before any frame can be created, so createFrame can restore saved
        // bounds.
        loadFrameLocations();
        appInterface = RuntimeApp.getRemoteInterface(appPath);
    }
    
    private void saveFrameLocations()
    {
        try 
        {
            // The file sits in a per-user directory named after the application file, so each
            // application keeps its own window layout; the whole map is rewritten on every call.
            File saveFile = new File(PlatformSettings.GetUserSpecificDataDirectory(appPath.getName()), "WindowPrefs.ser");
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(saveFile))) 
            {
                oos.writeObject(frameLocations);
            }
        }
        catch(IOException ex)
        {
            // Failures are only logged; the in-memory map stays current, so the bounds still apply
            // for the rest of this session.
            ex.printStackTrace(System.err);
        }
    }
    
    private Rectangle getWindowPrefs(String beanName)
    {
        if(frameLocations.containsKey(beanName))
        {
            return frameLocations.get(beanName);
        }
        
        return null;
    }
    
    private void updateWindowPrefs(JFrame frame)
    {
        // The listener only receives the frame, so its bean name is found by a linear search over
        // viewFrames; a frame not in the map is ignored.
        for(Map.Entry<String, JFrame> entry : viewFrames.entrySet())
        {
            if(entry.getValue() == frame)
            {
                frameLocations.put(entry.getKey(), frame.getBounds());
                // Persisting on every event means dragging a window writes the file once per move
                // or resize event.
                saveFrameLocations();
                return;
            }
        }
    }
    
    private void loadFrameLocations()
    {
        try
        {
            File loadFile = new File(PlatformSettings.GetUserSpecificDataDirectory(appPath.getName()), "WindowPrefs.ser");
            // A missing or unreadable file leaves the initially empty map in place.
            if (loadFile.canRead()) 
            {
                try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(loadFile))) 
                {
                    frameLocations = (HashMap<String, Rectangle>)ois.readObject();
                }
            }
        }
        catch (IOException | ClassNotFoundException ex) 
        {
            // An unreadable or incompatible file falls back to an empty map rather than failing
            // the constructor.
            frameLocations = new HashMap<>();
            ex.printStackTrace(System.err);
        }
    }
    
    /**
     * Disposes the runtime view frames and panels.
     * 
     * @param beanName of the component
     */
    private void clearView(String beanName)
    {
        if(viewFrames.containsKey(beanName))
        {
            JFrame frame = viewFrames.get(beanName);
            // The listener is removed before dispose so this class stops tracking the bounds of a
            // frame that is going away.
            frame.removeComponentListener(this);
            frame.dispose();
            viewFrames.remove(beanName);
        }
        if(compositeViews.containsKey(beanName))
        {
            // Removing and closing in one step relies on each composite view having a matching
            // panel, which showCompositeViews ensures by storing both together; the same holds for
            // the standalone pair below.
            compositePanels.remove(beanName).close();
            compositeViews.remove(beanName);
        }
        else if(runtimeViews.containsKey(beanName))
        {
            runtimePanels.remove(beanName).close();
            runtimeViews.remove(beanName);
        }
    }
    
    /**
     * Closes stale frames for any removed or modified runtime beans
     */
    public void closeStaleFrames()
    {
        HashSet<String> toClear = new HashSet<>();
        // A modified runtime view is stale itself, and so is every open composite that embeds it,
        // since that composite's panel was built from the old bean.
        for(DesignComponent comp : design.getComponentList()) // get runtime views that have been modified
        {
            GAppBean bean = comp.getGAppBean();
            // The comparison is >=, so a bean saved in the same millisecond as the last pass is
            // still treated as changed.
            if(bean instanceof IRuntimeView && bean.getLastModifiedTime() >= lastViewUpdateTime)
            {
                compositeViews.values()
                    .stream()
                    .filter((view) -> (view.containsRuntimeView(bean.getName())))
                    .forEachOrdered((view) -> {
                        toClear.add(((GAppBean)view).getName());
                });
                toClear.add(bean.getName());
            }
        }
        // Open views whose names no longer resolve in the reloaded design are also closed.
        compositeViews.keySet()
            .stream()
            .filter((beanName) -> (design.getComponentFromName(beanName) == null))
            .forEachOrdered(toClear::add);
        runtimeViews.keySet()
            .stream()
            .filter((beanName) -> (design.getComponentFromName(beanName) == null))
            .forEachOrdered(toClear::add);
        
        // dispose the stale views
        toClear.forEach(this::clearView);
    }
    
    /**
     * Creates a view frame that holds a runtime view.
     * 
     * @param bean
     * @param panel
     * @return a frame that holds a runtime view
     */
    private JFrame createFrame(GAppBean bean, JPanel panel)
    {
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setTitle(PlatformSettings.GetApplicationNameFromFile(appPath) + " - " + bean.getName());
        GriffinIcons.applyIconsToFrame(frame);
        // Registering this class makes every later move or resize of the frame update the stored
        // bounds.
        frame.addComponentListener(this);
        // Saved bounds take priority over pack, so a reopened view returns to where it was last
        // left; pack only sizes a view with no saved bounds.
        Rectangle winRect = getWindowPrefs(bean.getName());
        if(winRect != null)
        {
            frame.setBounds(winRect);
        }
        else
        {
            frame.pack();
        }
        
        frame.setVisible(true);
        frame.toFront();
        return frame;
    }
    
    /**
     * Handles the display of runtime views to the frames/panels
     */
    public void showViews() 
    {
        lastViewUpdateTime = System.currentTimeMillis();
        // Composites are shown first because showRuntimeViews skips any view already embedded in
        // an open composite.
        showCompositeViews();
        showRuntimeViews();
    }
    
    /**
     * Refreshes the frames and panels
     * 
     * @throws Exception 
     */
    public void refreshViews() throws Exception
    {
        // The design is reloaded so closeStaleFrames compares fresh bean modification times
        // against the previous pass's timestamp; the timestamp is advanced only afterwards,
        // otherwise no bean would look modified.
        design = Design.loadDesign(appPath);
        closeStaleFrames();
        lastViewUpdateTime = System.currentTimeMillis();
        showCompositeViews();
        showRuntimeViews();
    }
    
    public void resetRuntimeViewData()
    {
        // Both maps are walked; composite panels pass the reset on to their children.
        compositePanels.values().forEach(this::resetRuntimeViewData);
        runtimePanels.values().forEach(this::resetRuntimeViewData);
    }
    
    private void resetRuntimeViewData(RuntimeViewPanel panel)
    {
        // Composites hold nested panels that may themselves be composite, so the recursion reaches
        // each leaf panel and only leaves are reset.
        if(panel instanceof CompositeRuntimeViewPanel)
        {
            for(RuntimeViewPanel child : ((CompositeRuntimeViewPanel)panel).getChildrens())
            {
                resetRuntimeViewData(child);
            }
        }
        else
        {
            panel.resetRuntimeViewData();
        }
    }
    
    /**
     * Checks to see if a view frame exists and sets it to the front.
     * 
     * @param beanName
     * @return true if an existing frame was shown
     */
    private boolean checkAndShowCurrentFrame(String beanName)
    {
        if(viewFrames.containsKey(beanName))
        {
            JFrame frame = viewFrames.get(beanName);
            // A frame the user closed is no longer displayable; its entries are cleared and false
            // is returned so the caller builds a new frame.
            if(frame.isDisplayable())
            {
                frame.setVisible(true);
                // Restores a minimized frame before bringing it forward.
                frame.setState(JFrame.NORMAL);
                frame.toFront();
                return true;
            }
            else
            {
                clearView(beanName);
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Make sure that composite views are displayed
     */
    private void showCompositeViews()
    {
        for(DesignComponent dsgCmp : design.getComponentList())
        {
            GAppBean bean = dsgCmp.getGAppBean();
            // Only composites without a live frame get a new one; existing frames have already
            // been raised by checkAndShowCurrentFrame.
            if(bean instanceof ICompositeRuntimeView && !checkAndShowCurrentFrame(bean.getName()))
            {
                ICompositeRuntimeView compositeView = (ICompositeRuntimeView)bean;
                if(compositeView.isRuntimeViewEnabled())
                {
                    // This instance is passed as both link listener and panel factory, so inner
                    // panels can be created through createRuntimeViewPanel with the same data
                    // source.
                    CompositeRuntimeViewPanel viewPanel = compositeView.getCompositeRuntimeViewPanel(data, this, this);
                    compositeViews.put(bean.getName(), compositeView);
                    compositePanels.put(bean.getName(), viewPanel);
                    viewFrames.put(bean.getName(), createFrame(bean, viewPanel));
                }
            }
        }
    }

    /**
     * Show runtime views that have not been accounted for in composite views
     */
    private void showRuntimeViews()
    {
        for(DesignComponent comp : design.getComponentList())
        {
            GAppBean bean = comp.getGAppBean();
            // Runtime views embedded in any open composite are skipped because they are already
            // shown inside its panel; for example, if composite C contains view V, V gets no frame
            // of its own.
            if(!(bean instanceof ICompositeRuntimeView) && bean instanceof IRuntimeView && 
                !compositeViews.values().stream().anyMatch((container) -> container.containsRuntimeView(bean.getName())))
            {
                IRuntimeView view = (IRuntimeView) bean;
                if(view.isRuntimeViewEnabled() && !checkAndShowCurrentFrame(bean.getName()))
                {
                    // A view whose panel fails to build is logged and skipped, so the remaining
                    // views still open.
                    try
                    {
                        RuntimeViewPanel panel = createRuntimeViewPanel(view);
                        runtimeViews.put(bean.getName(), view);
                        runtimePanels.put(bean.getName(), panel);
                        viewFrames.put(bean.getName(), createFrame(bean, panel));
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace(System.err);
                    }
                }
            }
        }
    }
    
    /**
     * Shows the frame or the inner composite panel for a clicked link
     * 
     * @param link name of the component or runtime view
     */
    @Override
    public void linkClicked(String link) 
    {
        // A link naming a view with its own frame just raises that frame; otherwise the first
        // composite containing the view switches its panel to show it, and links matching neither
        // are ignored.
        if(checkAndShowCurrentFrame(link))
        {
            return;
        }
        
        for(ICompositeRuntimeView view : compositeViews.values())
        {
            if(view.containsRuntimeView(link))
            {
                // Composite views are also beans, so the cast yields the name under which their
                // panel was stored.
                CompositeRuntimeViewPanel panel = compositePanels.get(((GAppBean)view).getName());
                if(panel != null)
                {
                    panel.showInnerRuntimeViewPanel(link);
                }
                
                return;
            }
        }
    }
    
    @Override
    public void componentResized(ComponentEvent ce) 
    {
        // Only frames made by createFrame register this listener, so the cast to JFrame holds.
        JFrame frame = (JFrame)ce.getComponent();
        updateWindowPrefs(frame);
    }

    @Override
    public void componentMoved(ComponentEvent ce) {
        JFrame frame = (JFrame)ce.getComponent();
        updateWindowPrefs(frame);
    }

    @Override
    public void componentShown(ComponentEvent ce) {
    }

    @Override
    public void componentHidden(ComponentEvent ce) {
    }

    @Override
    public RuntimeViewPanel createRuntimeViewPanel(IRuntimeView viewbean) 
    {
        // Standalone panels use the same realtime data as composites; this method is also passed
        // to composites as their panel factory.
        return viewbean.getRuntimeViewPanel(data, this);
    }
}
