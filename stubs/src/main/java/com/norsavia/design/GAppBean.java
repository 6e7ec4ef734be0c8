/*
 * Stand-in for the design library: the bean behind a design component. Its configuration is its
 * properties; its last-modified time is that of the design file it was read from.
 */
package com.norsavia.design;

import java.util.LinkedHashMap;
import java.util.Map;

public class GAppBean {
    private String name, caption, uniqueID;
    private final Map<String, String> properties = new LinkedHashMap<>();
    long lastModifiedTime;
    Design design;

    public String getName() {
        return name;
    }

    public void setName(String name) throws InvalidDesignArgument {
        this.name = check("name", name);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) throws InvalidDesignArgument {
        this.caption = check("caption", caption);
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) throws InvalidDesignArgument {
        this.uniqueID = check("unique id", uniqueID);
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /** The property's value, or null when the bean has none. */
    public String getProperty(String property) {
        return properties.get(property);
    }

    public void setProperty(String property, String value) {
        properties.put(property, value);
    }

    /** The design the bean was read from. */
    protected Design getDesign() {
        return design;
    }

    /** Same class and same properties; name, caption and id are not configuration. */
    public boolean hasSameConfiguration(GAppBean other) {
        return other != null && other.getClass() == getClass() && other.properties.equals(properties);
    }

    private static String check(String what, String value) throws InvalidDesignArgument {
        if (value == null || value.isBlank()) {
            throw new InvalidDesignArgument("A component " + what + " cannot be blank");
        }
        return value;
    }
}
