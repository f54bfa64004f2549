/*
 * One entry of the course favorites list, filled by Jackson from favorable_id, favorable_type and
 * a nested favorable object read as a Course, with any other keys ignored.
 */
package app.favorites;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseFavorite {

    private Long id;
    private String type;
    private Course course;

    /**
     * The nested favorable object is parsed with Course's own JSON mappings.
     */
    @JsonProperty("favorable")
    public Course getCourse() {
        return course;
    }

    @JsonProperty("favorable_id")
    public Long getId() {
        return id;
    }

    @JsonProperty("favorable_type")
    public String getType() {
        return type;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

}
