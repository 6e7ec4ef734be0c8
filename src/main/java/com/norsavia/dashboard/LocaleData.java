/*
 * Looks up messages in one resource bundle loaded at class initialization and returns the key in
 * upper case when a lookup fails.
 */
package com.norsavia.dashboard;

import java.util.ResourceBundle;

/**
 * Locale specific data.
 */
class LocaleData {
	static ResourceBundle messages = ResourceBundle.getBundle("com.norsavia.dashboard.messages");
	
	public static String getMessage(String key) {
		try {
			return messages.getString(key);
		} catch (Exception ex) {
			// For example, a missing "nolicense" key yields "NOLICENSE", so dialogs still show
			// text.
			return key.toUpperCase();
		}
	}
}
