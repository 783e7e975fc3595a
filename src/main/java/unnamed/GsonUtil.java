/*
 * Wraps Gson so that blank input or any exception gives null when parsing and "" when serializing,
 * instead of throwing. Each Gson call builds a new Gson instance and is synchronized on the class.
 * escapeQuotes is a separate helper that backslash-escapes double quotes.
 */
package unnamed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GsonUtil {
    private static synchronized Object fromJsonType(Type type, String jsonData) {
        try {
            // Whitespace-only input counts as blank, so "  " returns null without reaching Gson.
            if (jsonData != null && !"".equals(jsonData.trim())) {
                Gson gson = new Gson();
                return gson.fromJson(jsonData, type);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized <T> T fromJson2(Class<T> type, String jsonData) {
        try {
            if (jsonData != null && !"".equals(jsonData.trim())) {
                Gson gson = new Gson();
                return gson.fromJson(jsonData, type);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("TAG", "context", e);
            return null;
        }
    }


    /**
     * The token's full generic Type is passed on, so a List<String> token yields a list of
     * strings; callers must cast the Object result.
     */
    public static synchronized Object fromJsonToken(TypeToken<?> typeToken, String jsonData) {
        return fromJsonType(typeToken.getType(), jsonData);
    }

    public static synchronized String toJson2(Object object) {
        try {
            return object != null ? (new Gson()).toJson(object) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Prefixes each double quote with a backslash and leaves existing backslashes unchanged, so
     * a"b becomes a\"b; aText must not be null.
     */
    public static String escapeQuotes(String aText) {
        StringBuilder result = new StringBuilder();
        char aChar;
        for (int i = 0; i < aText.length(); ++i) {
            aChar = aText.charAt(i);
            if (aChar == '\"') {
                result.append('\\');
            }
            result.append(aChar);
        }
        return result.toString();
    }
}
