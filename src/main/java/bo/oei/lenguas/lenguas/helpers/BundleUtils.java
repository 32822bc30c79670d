/*
 * Reads a string, boolean or int from a Bundle that may be null, returning the caller's default
 * when the bundle is null or lacks the key.
 */
package bo.oei.lenguas.lenguas.helpers;

import android.os.Bundle;

public class BundleUtils {

    public static String getStringOrDefault(Bundle source, String key, String def){
        if(source == null) return def;
        return source.getString(key, def);
    }

    public static boolean getBooleanOrDefault(Bundle source, String key, boolean def){
        if(source == null) return def;
        return source.getBoolean(key, def);
    }

    public static int getIntOrDefault(Bundle source, String key, int def){
        if(source == null) return def;
        return source.getInt(key, def);
    }

}
