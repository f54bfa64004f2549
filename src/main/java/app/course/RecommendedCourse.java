/*
 * Course parsed from the recommendations list, with one extra integer key, recommend_type; that
 * field has no database column.
 */
package app.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendedCourse extends Course {
    private int recommendType;

    @JsonProperty("recommend_type")
    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }
}
