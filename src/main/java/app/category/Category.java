/*
 * Holds one category as Jackson reads it from JSON. Each getter carries the JSON key it maps to,
 * such as categorized_by and photo_url, and keys the class does not declare are skipped instead of
 * failing the parse. The setters have no annotation, so Jackson matches them to the getters'
 * property names when it fills the fields.
 */
package app.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.course.Course;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {
    private Long id;
    private String name;
    private String photoUrl;

    private String categorizedBy;
    /**
     * Holds the nested courses from the JSON; if the courses key is absent the setter is never
     * called and this stays null.
     */
    private List<Course> courses;

    @JsonProperty("categorized_by")
    public String getCategorizedBy()
    {
        return categorizedBy;
    }
    @JsonProperty("courses")
    public List<Course> getCourses() {
        return courses;
    }
    @JsonProperty("id")
    public Long getId() {
        return id;
    }
    @JsonProperty("name")
    public String getName()
    {
        return name;
    }
    @JsonProperty("photo_url")
    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setCategorizedBy(String categorizedBy)
    {
        this.categorizedBy = categorizedBy;
    }
    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
