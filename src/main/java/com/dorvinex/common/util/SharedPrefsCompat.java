package com.dorvinex.common.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A class to help supporting both pre-apply() and post-apply() APIs in shared preferences.
 */
public class SharedPrefsCompat {
    /**
     * Looked up once at class load; null means this platform's Editor has no apply().
     */
    private static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {

        try {
            Class[] noParams = new Class[0];
            return SharedPreferences.Editor.class.getMethod("apply", noParams);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Applies changes in the specified Editor in the most efficient way available for the platform.
     * Uses apply() when it is available, otherwise commit().
     */
    public static void applyPreferences(SharedPreferences.Editor editor) {

        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException ignore) {
            } catch (IllegalAccessException ignore) {
            }
        }
        // Reached when apply() is missing or invoking it failed, so the edits are still written,
        // though synchronously.
        editor.commit();
    }
}
