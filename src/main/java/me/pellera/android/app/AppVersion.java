/*
 * Jackson-bound holder for the app-version config value: description, download url, version code
 * and version name, with unknown JSON fields ignored.
 */
package me.pellera.android.app;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersion {
    private String description;
    private String url;

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("versionCode")
    public int getVersionCode() {
        return versionCode;
    }

    @JsonProperty("versionName")
    public String getVersionName() {
        return versionName;
    }

    private String versionName;
    /**
     * Stays 0 when the JSON has no versionCode.
     */
    private int versionCode;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
