/*
 * Plain Jackson-mapped notice record holding an id, a title, a photo_url and a target given as
 * target_type plus target_id. Unknown JSON fields are ignored, and the class is Serializable for
 * Java serialization.
 */
package app.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Serializable {

    @JsonProperty("id")
    public Long getId() {

        return this.id;

    }

    @JsonProperty("photo_url")
    public String getPhotoUrl() {

        return this.photoUrl;

    }

    /**
     * target_id is held as a String, unlike the Long id, and nothing here checks that it is set
     * together with target_type.
     */
    @JsonProperty("target_id")
    public String getTargetId() {

        return this.targetId;

    }

    @JsonProperty("target_type")
    public String getTargetType() {

        return this.targetType;

    }
    @JsonProperty("title")
    public String getTitle() {

        return this.title;

    }

    public void setId(Long id) {

        this.id = id;

    }

    public void setPhotoUrl(String photoUrl) {

        this.photoUrl = photoUrl;

    }

    public void setTargetId(String targetId) {

        this.targetId = targetId;

    }

    public void setTargetType(String targetType) {

        this.targetType = targetType;

    }

    public void setTitle(String title) {

        this.title = title;

    }

    private Long id;
    private String title;
    private String photoUrl;
    private String targetType;
    private String targetId;

}
