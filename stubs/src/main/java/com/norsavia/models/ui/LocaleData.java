/*
 * Stand-in for the platform's model tools: their messages, from the bundle
 * com/norsavia/models/ui/messages.properties.
 */
package com.norsavia.models.ui;

import java.util.ResourceBundle;

public class LocaleData {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com/norsavia/models/ui/messages");

    public static String getMessage(String key) {
        return BUNDLE.getString(key);
    }
}
