package com.norsavia.dashboard.apps;

import java.util.ResourceBundle;

/**
 *  Used to get the localized string for a key
 * 
 */
class LocaleData 
{
    /**
     * Loaded once, for the default locale, when the class initializes.
     */
    static ResourceBundle messages = ResourceBundle.getBundle("com.norsavia.dashboard.apps.messages");

    public static String getMessage(String key){
        try {
            return messages.getString(key);
        } catch (Exception ex){
            // Any lookup failure falls back to the upper-cased key, for example "status" becomes
            // "STATUS".
            return key.toUpperCase();
        }
    }
}
