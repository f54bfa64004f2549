/*
 * Converts between strings, org.json JSONObjects and objects mapped by Jackson, giving null
 * instead of throwing when parsing or mapping fails. fromJsonString goes from string to JSONObject
 * and back to text before Jackson reads it, so only JSON objects reach the mapper.
 */
package app.util;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取不同形式的json参数
 */
public class JsonUtils {
    private static ObjectMapper createMapper(Class<?> type) {
        // Each call gets a fresh ObjectMapper with default settings.
        return new ObjectMapper();
    }

    /**
     * 拼装object的builder格式
     */
    public static JSONObject putPairs(JSONObject object, Object... pairs) {
        // Arguments alternate key and value, with keys taken through toString, so an even count is
        // expected; a pair that JSONObject.put rejects is skipped and later pairs are still added.
        for (int i = 0; i < pairs.length; i += 2) {
            try {
                object.put(pairs[i].toString(), pairs[i + 1]);
            } catch (JSONException e) {
                // ignore
            }
        }

        return object;
    }

    public static JSONObject createJson(Object... pairs) {
        JSONObject object = new JSONObject();
        putPairs(object, pairs);
        return object;
    }

    public static JSONObject parseObject(String json) {
        try {
            // Catching Throwable turns any failure, malformed text included, into null.
            return new JSONObject(json);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String toJsonString(Object object) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> type) {
        if (json == null) return null;
        ObjectMapper mapper = new ObjectMapper();
        List<T> result = null;
        try {
            // The collection type makes Jackson build elements of the given class instead of
            // generic maps.
            result = mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(
                    List.class, type));
        } catch (Throwable e) {
            if (Logger.isWarnEnabled()) {
                Logger.logWarning("JSONUtils", Log.getStackTraceString(e));
            }
        }
        return result;
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return fromJsonObject(parseObject(json), type);
    }

    public static <T> T fromJsonObject(JSONObject object, Class<T> type) {
        if (object == null) return null;
        ObjectMapper mapper = createMapper(type);
        T result = null;
        try {
            // A failed mapping leaves result null, so a null return means either no object or a
            // mapping error.
            result = mapper.readValue(object.toString(), type);
        } catch (IOException e) {
            if (Logger.isWarnEnabled()) {
                Logger.logWarning("JSONUtils", Log.getStackTraceString(e));
            }
        }
        return result;
    }
}
