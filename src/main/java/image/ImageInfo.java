/*
 * Describes one image by id, URL, height and width as a Jackson-mapped serializable bean, and
 * ignores unknown JSON keys.
 */
package image;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageInfo implements Serializable {

    /**
     * Boxed, so an absent id stays null, unlike height and width, which default to zero.
     */
    private Long id;

    private String url;

    private int height;

    private int width;

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The values are kept exactly as parsed, with no scaling or validation.
     */
    @JsonProperty("height")
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @JsonProperty("width")
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
