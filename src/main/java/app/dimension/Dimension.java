/*
 * Jackson-bound model of one dimension record: its id, its name, an optional score and the
 * categories and courses it groups. Unknown JSON keys are ignored. Because the class is
 * Serializable, Category and Course must be serialisable too for an instance holding them to
 * serialise.
 */
package app.dimension;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.course.Course;
import app.category.Category;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Dimension implements Serializable
{
    private Long id;
    private String name;
    /**
     * Boxed Integer, so an absent score stays null rather than becoming 0.
     */
    private Integer score;

    private List<Category> courseCategories;
    private List<Course> courses;

    public Dimension()
    {
    }

    /**
     * Maps the snake_case JSON key course_categories to this camelCase property.
     */
    @JsonProperty("course_categories")
    public List<Category> getCourseCategories()
    {
        return courseCategories;
    }

    @JsonProperty("courses")
    public List<Course> getCourses()
    {
        return courses;
    }

    @JsonProperty("id")
    public Long getId()
    {
        return id;
    }

    @JsonProperty("name")
    public String getName()
    {
        return name;
    }

    @JsonProperty("score")
    public Integer getScore()
    {
        return score;
    }

    public void setCourseCategories(List<Category> courseCategories)
    {
        this.courseCategories = courseCategories;
    }

    public void setCourses(List<Course> courses)
    {
        this.courses = courses;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setScore(Integer score)
    {
        this.score = score;
    }
}
