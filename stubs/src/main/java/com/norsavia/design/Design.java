/*
 * Stand-in for the design library: an application design read from its XML file, made of
 * sheets, each holding components (beans made by reflection from their class names, configured
 * by their properties), links between component ports and comments.
 */
package com.norsavia.design;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Design {
    private final List<DesignSheet> sheets = new ArrayList<>();
    private final List<DesignComponent> components = new ArrayList<>();
    private final List<DesignComponentLink> links = new ArrayList<>();
    private final List<DesignComment> comments = new ArrayList<>();

    public static Design loadDesign(File file) throws IOException {
        return loadDesign(file, true);
    }

    /**
     * Reads a design file; any fault in it is thrown as an IOException. With checkLinks a link
     * naming a component its sheet does not hold fails the load, without it the link is left out.
     */
    public static Design loadDesign(File file, boolean checkLinks) throws IOException {
        Design design = new Design();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            for (Element s : children(root, "sheet")) {
                DesignSheet sheet = new DesignSheet(s.getAttribute("name"));
                design.sheets.add(sheet);
                Map<String, DesignComponent> byName = new HashMap<>();
                for (Element c : children(s, "component")) {
                    GAppBean bean = Class.forName(c.getAttribute("class")).asSubclass(GAppBean.class).getConstructor().newInstance();
                    String name = c.getAttribute("name");
                    bean.setName(name);
                    bean.setCaption(c.hasAttribute("caption") ? c.getAttribute("caption") : name);
                    bean.setUniqueID(c.hasAttribute("id") ? c.getAttribute("id") : name);
                    for (Element p : children(c, "property")) {
                        bean.setProperty(p.getAttribute("name"), p.getAttribute("value"));
                    }
                    bean.lastModifiedTime = file.lastModified();
                    bean.design = design;
                    DesignComponent comp = new DesignComponent(sheet, bean);
                    design.components.add(comp);
                    byName.put(name, comp);
                }
                for (Element l : children(s, "link")) {
                    DesignComponent from = byName.get(l.getAttribute("from")), to = byName.get(l.getAttribute("to"));
                    if (from != null && to != null) {
                        design.links.add(new DesignComponentLink(sheet, from, l.getAttribute("fromPort"), to, l.getAttribute("toPort")));
                    } else if (checkLinks) {
                        throw new IOException("Link from " + l.getAttribute("from") + " to " + l.getAttribute("to") + " names an unknown component");
                    }
                }
                for (Element m : children(s, "comment")) {
                    design.comments.add(new DesignComment(sheet, markup(m)));
                }
            }
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException("Unable to load design " + file.getName() + ": " + ex.getMessage(), ex);
        }
        return design;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** The element's content as markup text, such as "Check <b>valves</b>". */
    private static String markup(Element e) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter text = new StringWriter();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            t.transform(new DOMSource(n), new StreamResult(text));
        }
        return text.toString().trim();
    }

    public List<DesignSheet> getSheets() {
        return sheets;
    }

    public List<DesignComponent> getComponentList() {
        return components;
    }

    public int getComponentCount() {
        return components.size();
    }

    /** The first component of that name, or null. */
    public DesignComponent getComponentFromName(String name) {
        return components.stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    public DesignComponent[] getComponents(DesignSheet sheet) {
        return components.stream().filter(c -> c.sheet == sheet).toArray(DesignComponent[]::new);
    }

    public List<DesignComponentLink> getLinkList() {
        return links;
    }

    public DesignComment[] getComments(DesignSheet sheet) {
        return comments.stream().filter(c -> c.sheet == sheet).toArray(DesignComment[]::new);
    }
}
