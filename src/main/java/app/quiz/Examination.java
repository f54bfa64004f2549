/*
 * Holds an examination's id and whether it was passed, as Jackson reads them from the JSON keys id
 * and passed. A missing passed key leaves the flag false, and unknown keys are ignored.
 */
package app.quiz;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Examination implements Serializable {
    private Long id;
    private boolean passed;

    @JsonProperty("id")
    public Long getId() {
        return id;
    }
    @JsonProperty("passed")
    public boolean isPassed() {
        return passed;
    }

    public void setId(Long id) {
        this.id = id;
    }
    public void setPassed(boolean passed) {
        this.passed = passed;
    }
}
