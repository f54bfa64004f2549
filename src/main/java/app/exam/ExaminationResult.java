/*
 * Jackson-mapped payload of the examination, generate and daily-quiz replies: quizzes to answer, a
 * nested bundle of answered quizzes, related courses, a dimension and a score increment. Unknown
 * JSON keys are ignored, so extra server fields do not break mapping, and each getter's
 * @JsonProperty names its JSON key.
 */
package app.exam;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.course.Course;
import app.dimension.Dimension;

import java.io.Serializable;
import java.util.List;

/**
 * 考题信息数据类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExaminationResult implements Serializable
{
    private List<Quiz> quizzes;
    private QuizBundle answers;
    private List<Course> courses;
    private Dimension dimension;
    /**
     * Primitive, so a reply without score_increment leaves it at 0 rather than null.
     */
    private int scoreIncrement;



    public ExaminationResult()
    {

    }

    @JsonProperty("answers")
    public QuizBundle getAnswers() {
        return answers;
    }

    @JsonProperty("courses")
    public List<Course> getCourses() {
        return courses;
    }

    @JsonProperty("dimension")
    public Dimension getDimension() {
        return dimension;
    }

    @JsonProperty("quizzes")
    public List<Quiz> getQuizzes() {
        return quizzes;
    }

    /**
     * Maps the snake_case key score_increment; the other keys match their field names.
     */
    @JsonProperty("score_increment")
    public int getScoreIncrement() {
        return scoreIncrement;
    }

    public void setAnswers(QuizBundle answers) {
        this.answers = answers;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    public void setQuizzes(List<Quiz> quizzes) {
        this.quizzes = quizzes;
    }

    public void setScoreIncrement(int scoreIncrement) {
        this.scoreIncrement = scoreIncrement;
    }


    /**
     * Wraps the "answers" object, whose quizzes sit one level down under its own key, e.g.
     * {"answers":{"quizzes":[...]}}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuizBundle implements Serializable
    {
        private List<Quiz> quizzes;

        @JsonProperty("quizzes")
        public List<Quiz> getQuizzes() {
            return quizzes;
        }

        public void setQuizzes(List<Quiz> quizzes) {
            this.quizzes = quizzes;
        }
    }

}
