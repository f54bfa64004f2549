/*
 * JSON model of a learning resource, with nested item and link records. Static lookups map the
 * integer resource_type code to an icon drawable and to a type-name string. Jackson binds every
 * field through the annotated getters, and the class has no database mapping. Codes 0 through 6
 * all have names, but the two lookups differ in coverage: 0, 3 and 4 have names yet get only the
 * default icon.
 */
package app.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import me.pellera.android.app.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Resource implements Serializable {

    /**
     * One entry of resource_items; item_type is a raw integer with no lookup in this class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResourceItem implements Serializable {
        private String content;
        private Long id;
        private int itemType;
        private String title;

        @JsonProperty("content")
        public String getContent() {
            return content;
        }

        @JsonProperty("id")
        public Long getId() {
            return id;
        }

        @JsonProperty("item_type")
        public int getItemType() {
            return itemType;
        }

        @JsonProperty("title")
        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * A named URL attached to the resource under the links key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResourceLink implements Serializable {
        private String name;
        private String url;

        @JsonProperty("name")
        public String getName() {
            return name;
        }

        @JsonProperty("url")
        public String getUrl() {
            return url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    private String content;
    private Long id;
    /**
     * Lists stay null when their key is absent from the JSON.
     */
    private List<ResourceLink> links;
    private String name;
    private String photoUrl;
    private List<ResourceItem> resourceItems;
    /**
     * Raw code, read through the static lookups below. Codes outside 0 to 6 get the default icon
     * and no name.
     */
    private int resourceType;

    @JsonProperty("content")
    public String getContent() {
        return content;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("links")
    public List<ResourceLink> getLinks() {
        return links;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("photo_url")
    public String getPhotoUrl() {
        return photoUrl;
    }

    @JsonProperty("resource_items")
    public List<ResourceItem> getResourceItems() {
        return resourceItems;
    }

    @JsonProperty("resource_type")
    public int getResourceType() {
        return resourceType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLinks(List<ResourceLink> links) {
        this.links = links;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setResourceItems(List<ResourceItem> resourceItems) {
        this.resourceItems = resourceItems;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * 5, the quote, gets the quote icon. Every other code without its own icon, including 0, 3
     * and 4, falls back to the research icon.
     */
    public static int getIconResId(int resourceType) {
        switch (resourceType) {
            case 5:
                return R.drawable.jy_quote_icon;
            case 6:
                return R.drawable.jy_video_icon;
            case 1:
                return R.drawable.jy_music_icon;
            case 2:
                return R.drawable.jy_building_icon;
            default:
                return R.drawable.jy_research_icon;
        }
    }

    // returns -1 for types without a name
    public static int getResourceTypeNameRes(int resourceType) {
        // For example, 4 gives resource_type_pdf and 7 gives -1. Callers must check for -1 before
        // using the result as a string resource, since no string resource has that id.
        switch (resourceType) {
            case 0:
                return R.string.resource_type_print;
            case 1:
                return R.string.resource_type_music;
            case 6:
                return R.string.resource_type_video;
            case 5:
                return R.string.resource_type_quote;
            case 3:
                return R.string.resource_type_web;
            case 2:
                return R.string.resource_type_place;
            case 4:
                return R.string.resource_type_pdf;
            default:
                return -1;
        }
    }
}
