/*
 * Typed access to the private preference file "AppPreferences". Each getter returns a field object
 * bound to a key name and its default, which reads the stored value or the default when the key is
 * absent. edit() returns an editor whose key methods chain puts until apply is called. Key strings
 * must be identical in reader and editor.
 */
package com.torroren.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AppPreferences_
    extends SharedPreferencesHelper
{

    public AppPreferences_(Context context) {
        // Every instance opens the same named file, so separate instances, such as one per
        // HdmiMigration bean, read and write shared data.
        super(context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE));
    }

    public AppPreferences_.AppPreferencesEditor_ edit() {
        return new AppPreferences_.AppPreferencesEditor_(getSharedPreferences());
    }

    public IntPrefField migrationRevisionHdmi() {
        // Returns 0 until a revision is stored, which the migration treats as never migrated.
        return intField("migrationRevisionHdmi", 0);
    }

    public BooleanPrefField showIntroScreen() {
        return booleanField("showIntroScreen", true);
    }

    public IntPrefField inHdmiTutorialTime() {
        return intField("inHdmiTutorialTime", 0);
    }

    /**
     * Generic on itself so calls chain, for example edit().migrationRevisionHdmi().put(1).apply().
     */
    public static final class AppPreferencesEditor_
        extends EditorHelper<AppPreferences_.AppPreferencesEditor_>
    {

        AppPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<AppPreferences_.AppPreferencesEditor_> migrationRevisionHdmi() {
            return intField("migrationRevisionHdmi");
        }

        public BooleanPrefEditorField<AppPreferences_.AppPreferencesEditor_> showIntroScreen() {
            return booleanField("showIntroScreen");
        }

        public IntPrefEditorField<AppPreferences_.AppPreferencesEditor_> inHdmiTutorialTime() {
            return intField("inHdmiTutorialTime");
        }

    }

}
