/*
 * Wraps one SharedPreferences file, named after the package and opened in private mode, behind a
 * singleton that is rebuilt when the context changes. The no-argument getInstance returns null
 * until the context form has run once.
 */
package com.fenretor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. AppConstants.init binds it to the application, so getInstance()
 * works without a context afterwards.
 */
public class AppSharePref {
	private static AppSharePref instance;

	private Context context;
	private SharedPreferences pref;

	private AppSharePref(Context context) {
		this.context = context;
		this.pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static synchronized AppSharePref getInstance() {
		return instance;
	}

	public static synchronized AppSharePref getInstance(Context ctx) {
		// Falls back to ctx itself when it has no application context, and builds a new instance
		// when the bound context differs.
		Context app = ctx.getApplicationContext();
		if (app == null) {
			app = ctx;
		}
		if (instance == null || instance.context != app) {
			instance = new AppSharePref(app);
		}
		return instance;
	}

	public void save(String key, String value) {
		// commit writes synchronously, so the value is stored when save returns; its boolean
		// result is dropped.
		pref.edit().putString(key, value).commit();
	}

	public void save(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return pref.getBoolean(key, defValue);
	}

	public void removeKey(String key) {
		pref.edit().remove(key).commit();
	}
}
