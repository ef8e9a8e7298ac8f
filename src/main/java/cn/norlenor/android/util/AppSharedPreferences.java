/*
 * Wraps one SharedPreferences file, named by PREF_NAME and opened with MODE_MULTI_PROCESS, behind
 * overloaded write and read methods for String, long and int values. A single Editor is created in
 * the constructor and reused; every write puts one value and commits it synchronously before
 * returning.
 */
package cn.norlenor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPreferences {
	public static final String TAG = "AppSharedPreferences";
	private static final String PREF_NAME = "NorleNor";
	
	private SharedPreferences shared = null;
	private SharedPreferences.Editor editor = null;
	
	public AppSharedPreferences(Context context) {
		shared = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		editor = shared.edit();
	}
	
	public void writePreference(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	public void writePreference(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public void writePreference(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Each reader returns defValue when the key is absent; the overload is picked by the default's
	 * type, so a literal 0 selects the int reader while 0L selects the long one.
	 */
	public String readPreference(String key, String defValue) {
		return shared.getString(key, defValue);
	}
	
	public long readPreference(String key, long defValue) {
		return shared.getLong(key, defValue);
	}
	
	public int readPreference(String key, int defValue) {
		return shared.getInt(key, defValue);
	}
	
}
