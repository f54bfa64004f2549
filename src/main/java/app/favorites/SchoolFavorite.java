/*
 * Same shape as CourseFavorite, but for schools: Jackson fills it from favorable_id,
 * favorable_type and a nested favorable object read as a School, and ignores unknown keys.
 */
package app.favorites;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import me.pellera.android.school.School;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchoolFavorite {

    private Long id;
    private School school;
    private String type;

    @JsonProperty("favorable_id")
    public Long getId() {
        return id;
    }

    /**
     * Whether the nested object parses depends on School's own Jackson mappings, not on anything
     * declared here.
     */
    @JsonProperty("favorable")
    public School getSchool() {
        return school;
    }

    @JsonProperty("favorable_type")
    public String getType() {
        return type;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    public void setType(String type) {
        this.type = type;
    }
}
