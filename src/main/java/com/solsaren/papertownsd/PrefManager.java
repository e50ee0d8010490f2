/*
 * Stores two app-wide values in the private SharedPreferences file named by PREF_NAME: a
 * first-launch flag and an integer version. The constructor opens that file and a single Editor
 * that both setters reuse. Each setter writes its key and commits synchronously, so a getter
 * called right after returns the new value.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;


    // Sharedpref file name
    private static final String PREF_NAME = "androidhive-welcome";

    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    /**
     * Read back as 0 until setCurrentVersion has been called.
     */
    private static final String CURRENT_VERSION = "CURRENT_VERSION";

    // Constructor
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes to disk on the calling thread before returning.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) is stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }


    public void setCurrentVersion(int version) {
        editor.putInt(CURRENT_VERSION, version);
        editor.commit();
    }

    public int getCurrentVersion() {
        return pref.getInt(CURRENT_VERSION, 0);
    }



}
