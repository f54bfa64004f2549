/*
 * Carries an exam score and a quality score as a Jackson-mapped serializable bean. Unknown JSON
 * keys are skipped, and a missing key leaves its score at zero.
 */
package evaluation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EduScore implements Serializable {
    private int examEduScore;
    private int qualityEduScore;

    /**
     * The snake_case key set on the getter names the property for both reading and writing.
     */
    @JsonProperty("exam_edu_score")
    public int getExamEduScore() {
        return examEduScore;
    }

    public void setExamEduScore(int examEduScore) {
        this.examEduScore = examEduScore;
    }

    @JsonProperty("quality_edu_score")
    public int getQualityEduScore() {
        return qualityEduScore;
    }

    public void setQualityEduScore(int qualityEduScore) {
        this.qualityEduScore = qualityEduScore;
    }
}
