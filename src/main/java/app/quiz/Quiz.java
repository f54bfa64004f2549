/*
 * Holds one quiz's question and answer, each with an optional photo URL and a score type, as read
 * from JSON. It also keeps a local result that incoming JSON never sets.
 */
package app.quiz;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Quiz {
    /**
     * Named values for the score_type field, 1 and 0; they are static but not final, so they are
     * shared and can be reassigned.
     */
    public static int defaultScoreType = 1;
    public static int twoResultScoreType = 0;

    public enum QuizResult
    {
        NotFilled,
        Right,
        Wrong,
        Half
    }
    private Long id;
    private String question;
    private String answer;
    private String questionPhotoUrl;
    private String answerPhotoUrl;
    /**
     * A missing score_type key leaves this at 0, the same value as twoResultScoreType.
     */
    private int scoreType;
    /**
     * Starts as NotFilled, so a new or freshly parsed quiz counts as unanswered; setResult is
     * marked as ignored, so Jackson never fills this from JSON.
     */
    private QuizResult result = QuizResult.NotFilled;

    @JsonProperty("answer")
    public String getAnswer()
    {
        return answer;
    }
    @JsonProperty("answer_photo_url")
    public String getAnswerPhotoUrl() {
        return answerPhotoUrl;
    }
    @JsonProperty("id")
    public Long getId()
    {
        return id;
    }
    @JsonProperty("question")
    public String getQuestion() {
        return question;
    }
    @JsonProperty("question_photo_url")
    public String getQuestionPhotoUrl() {
        return questionPhotoUrl;
    }

    public QuizResult getResult() {
        return result;
    }

    @JsonProperty("score_type")
    public int getScoreType() {
        return scoreType;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
    public void setAnswerPhotoUrl(String answerPhotoUrl) {
        this.answerPhotoUrl = answerPhotoUrl;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setQuestion(String question)
    {
        this.question = question;
    }
    public void setQuestionPhotoUrl(String questionPhotoUrl) {
        this.questionPhotoUrl = questionPhotoUrl;
    }

    @JsonIgnore
    public void setResult(QuizResult result) {
        this.result = result;
    }

    public void setScoreType(int scoreType) {
        this.scoreType = scoreType;
    }
}
