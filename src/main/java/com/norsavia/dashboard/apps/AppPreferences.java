/*
 * Keeps three standby-app settings in this package's per-user Java Preferences node, shared
 * through one lazily created instance; getters fall back to defaults when a key is absent, and
 * setters write then flush.
 */
package com.norsavia.dashboard.apps;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class AppPreferences {

	/**
	 * Created on the first getAppPreferences call and reused afterwards.
	 */
	private static AppPreferences singleton = null;
	private static final String MAX_STANDBY_VALID_HOURS = "MaxStandbyValidHours";
	private static final String MAX_STANDBY_FILE_SIZE_DIFF = "MaxStandbyFileSizeDifference";
	private static final String WARN_STANDBY_EXPIRY = "WarnStandbyExpiry";
	
	public static AppPreferences getAppPreferences() {
		if (singleton == null) {
			singleton = new AppPreferences();
		}
		return singleton;
	}

	Preferences preferences = null;

	private AppPreferences() {
		// Any class in this package using userNodeForPackage reads the same node and keys.
		preferences = Preferences.userNodeForPackage(AppPreferences.class);
	}

	public int getMaxStandbyAppValidHours() {
		// Returns 24 when no value has been stored.
		return preferences.getInt(MAX_STANDBY_VALID_HOURS, 24);
	}

	public void setMaxStandbyAppValidHours(int hours) throws BackingStoreException {
		preferences.putInt(MAX_STANDBY_VALID_HOURS, hours);
		// Flushing pushes the write to the backing store; if it throws, the value stays in the
		// node but may not persist.
		preferences.flush();
	}
	
	public int getMaxStandbyAppValidFileDifference() {
		// Returns 2048 until a value is set.
		return preferences.getInt(MAX_STANDBY_FILE_SIZE_DIFF, 2048);
	}

	public void setMaxStandbyAppValidFileDifference(int value) throws BackingStoreException {
		preferences.putInt(MAX_STANDBY_FILE_SIZE_DIFF, value);
		preferences.flush();
	}
	
	public boolean IsWarnStandbyExpiry() {
		// Off unless explicitly enabled.
		return preferences.getBoolean(WARN_STANDBY_EXPIRY, false);
	}

	public void setWarnStandbyExpiry(boolean value) throws BackingStoreException {
		preferences.putBoolean(WARN_STANDBY_EXPIRY, value);
		preferences.flush();
	}
}
