package com.norsavia.dashboard.datalinks;

import java.util.ResourceBundle;

/**
 * Locale data access class
 */
class LocaleData {

    // the message bundle
    static ResourceBundle messages=ResourceBundle.getBundle("com.norsavia.dashboard.datalinks.messages");

    /**
     * Extracts the message with the provided key
     */
    public static String getMessage(String key) {
        try
        {
            return messages.getString(key);
        }
        catch (Exception ex)
        {
            // A missing key falls back to the key in upper case, for example "status" becomes
            // "STATUS".
            return key.toUpperCase();
        }
    }
}
