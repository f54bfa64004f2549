/*
 * Fetches server-side configuration entries for the keys in configKeys and keeps them in memory.
 * getConfigValue looks a value up by key, and getAppVersionConfig parses the androidAppVersion
 * value as JSON into an AppVersion. Both return null until a fetchConfig response has arrived. The
 * callback is held only weakly, so the caller must keep it reachable.
 */
package me.pellera.android.app;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.JsonUtils;
import app.util.ListUtils;
import app.util.StringUtils;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig {
    /**
     * These are the keys actually requested; appVersionKey has to be among them for
     * getAppVersionConfig to find anything.
     */
    public static String[] configKeys = {"androidAppVersion"};
    public static String appVersionKey = "androidAppVersion";

    private static AppConfig instance;
    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }
    /**
     * Builds the comma-separated key list: {"a","b"} gives "a,b", one key gives just that key, and
     * an empty array gives an empty string.
     */
    private static String joinConfigKeys() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < configKeys.length; ++i) {
            if (i == 0) {
                builder.append(configKeys[i]);
            } else {
                builder.append("," + configKeys[i]);
            }
        }
        return builder.toString();
    }

    /**
     * A missing or blank value yields null without any parse attempt.
     */
    public AppVersion getAppVersionConfig() {
        String value = getConfigValue(appVersionKey);
        if (!StringUtils.isBlank(value)) {
            return JsonUtils.fromJsonString(value, AppVersion.class);
        } else {
            return null;
        }
    }
    /**
     * Linear scan where the first matching entry wins if a key repeats. configKey is the receiver
     * of equals, so a null key throws once configs is non-empty.
     */
    public String getConfigValue(String configKey) {
        if (!ListUtils.isEmpty(configs)) {
            for (ConfigItem item : configs) {
                if (configKey.equals(item.getConfigKey())) {
                    return item.getConfigValue();
                }
            }
        }

        return null;
    }
    /**
     * Null until the first successful response, and replaced wholesale by each later one.
     */
    private List<ConfigItem> configs;

    public void fetchConfig(ConfigCallback callback) {
        final WeakReference<ConfigCallback> callbackRef = new WeakReference<>(callback);

        String url = ApiUrl.systemConfigsUrl;
        Map<String, String> pairs = new HashMap<>();
        pairs.put("config_key", joinConfigKeys());
        url = UrlBuilder.build(url, pairs);
        FormRequest request = new FormRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The cache is updated even when the callback has already been collected, so later
                // lookups still see the new values.
                configs = JsonUtils.parseList(response, ConfigItem.class);
                ConfigCallback reference = callbackRef.get();
                if (reference != null) {
                    reference.onConfigsLoaded(configs);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ConfigCallback reference = callbackRef.get();
                if (reference != null) {
                    reference.onError(error);
                }
            }
        });

        RequestManager.getInstance().prepareRequest(request, true, false);
    }

    /**
     * Jackson binds config_key and config_value through the renamed getters, matching setters join
     * the same properties, and extra JSON fields are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ConfigItem {
        private String key;
        private String value;

        @JsonProperty("config_key")
        public String getConfigKey() {
            return key;
        }

        @JsonProperty("config_value")
        public String getConfigValue() {
            return value;
        }

        public void setConfigKey(String key) {
            this.key = key;
        }

        public void setConfigValue(String value) {
            this.value = value;
        }
    }

    /**
     * Exactly one of the two methods is called per fetch, and only if the callback is still
     * reachable.
     */
    public interface ConfigCallback {

        void onError(VolleyError error);

        void onConfigsLoaded(List<ConfigItem> configItems);
    }
}
