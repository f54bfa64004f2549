/*
 * Jackson-mapped quiz with question and answer text, optional photos, course links and
 * subquestions, plus the user's responses used to judge it. isAnswerCorrect decides a whole quiz:
 * with no subquestions it relies on the server's user_answer_result, otherwise every subquestion
 * must pass its own check. Subquestion compares the user's fill-in text or chosen option ids, set
 * through setters, with the answer text and the per-option correct flags from the server. Unknown
 * JSON keys are ignored at every level.
 */
package app.exam;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.course.Course;
import image.ImageInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 题目
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Quiz implements Serializable
{
    private Long id;
    private String question;
    private String answer;
    private ImageInfo questionPhoto;
    private ImageInfo answerPhoto;
    private List<Subquestion> subquestions;
    /**
     * Short course summary from "quiz_course"; course holds the full Course from "course".
     */
    private QuizCourse quizCourse;
    private Course course;
    /**
     * Filled from the user_answer_result key; isAnswerCorrect treats exactly 1 as correct and
     * anything else, including null, as wrong.
     */
    private Integer parentHelpAnswer;



    public Quiz()
    {

    }

    @JsonProperty("answer")
    public String getAnswer() {
        return answer;
    }

    @JsonProperty("answer_photo")
    public ImageInfo getAnswerPhoto() {
        return answerPhoto;
    }

    @JsonProperty("course")
    public Course getCourse() {
        return course;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("user_answer_result")
    public Integer getParentHelpAnswer() {
        return parentHelpAnswer;
    }

    @JsonProperty("question")
    public String getQuestion() {
        return question;
    }

    @JsonProperty("question_photo")
    public ImageInfo getQuestionPhoto() {
        return questionPhoto;
    }

    @JsonProperty("quiz_course")
    public QuizCourse getQuizCourse() {
        return quizCourse;
    }

    @JsonProperty("subquestions")
    public List<Subquestion> getSubquestions() {
        return subquestions;
    }

    /**
     * Example: no subquestions and user_answer_result 1 gives true, while 0 or a missing value
     * gives false; with subquestions the server value is ignored and one failing subquestion gives
     * false.
     */
    public boolean isAnswerCorrect()
    {
        if (this.subquestions == null || this.subquestions.size() == 0) {
            // Comparing from Integer.valueOf(1) avoids unboxing a null field, which would throw.
            return Integer.valueOf(1).equals(parentHelpAnswer);
        }

        for (Subquestion subquestion : subquestions) {
            if (!subquestion.isAnswerCorrect()) {
                return false;
            }
        }

        return true;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerPhoto(ImageInfo answerPhoto) {
        this.answerPhoto = answerPhoto;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setParentHelpAnswer(Integer parentHelpAnswer) {
        this.parentHelpAnswer = parentHelpAnswer;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionPhoto(ImageInfo questionPhoto) {
        this.questionPhoto = questionPhoto;
    }

    public void setQuizCourse(QuizCourse quizCourse) {
        this.quizCourse = quizCourse;
    }

    public void setSubquestions(List<Subquestion> subquestions) {
        this.subquestions = subquestions;
    }



    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuizCourse implements Serializable
    {
        private Long courseId;
        private String courseName;
        private String description;



        public QuizCourse()
        {

        }

        @JsonProperty("course_id")
        public Long getCourseId() {
            return courseId;
        }

        @JsonProperty("course_name")
        public String getCourseName() {
            return courseName;
        }

        @JsonProperty("description")
        public String getDescription() {
            return description;
        }

        public void setCourseId(Long courseId) {
            this.courseId = courseId;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setDescription(String description) {
            this.description = description;
        }

    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Subquestion implements Serializable
    {
        private Long id;
        /**
         * Primitive, so a missing question_type maps to 0 and the subquestion is judged as
         * fill-in.
         */
        private int questionType;
        private String answer;
        private List<SubquestionOption> options;
        /**
         * userAnswer and userOptions hold the user's response that isAnswerCorrect checks against
         * answer and options.
         */
        private String userAnswer;
        private List<Long> userOptions;



        public Subquestion()
        {

        }

        @JsonProperty("answer")
        public String getAnswer() {
            return answer;
        }

        @JsonProperty("id")
        public Long getId() {
            return id;
        }

        @JsonProperty("options")
        public List<SubquestionOption> getOptions() {
            return options;
        }

        @JsonProperty("question_type")
        public int getQuestionType() {
            return questionType;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public List<Long> getUserOptions() {
            return userOptions;
        }

        /**
         * Fill-in uses exact, case-sensitive String.equals, so "Paris" against "paris" or a
         * trailing space fails, and a null userAnswer always fails. For a choice the picked ids
         * must equal the correct ids; e.g. options 1 (correct), 2 and 3 (correct) with userOptions
         * [1,3] pass, while [1] or [1,2,3] fail.
         */
        public boolean isAnswerCorrect()
        {
            if (this.questionType == 0) {       // 填空
                return (this.userAnswer != null && this.userAnswer.equals(this.answer));
            }
            else if (this.questionType == 1) {  // 选择
                // A choice with no options list counts as correct, but one with options and no
                // userOptions counts as wrong.
                if (options == null) {
                    return true;
                }
                if (userOptions == null) {
                    return false;
                }

                // Each option is checked both ways, so a missing correct pick and an extra wrong
                // pick both fail; ids in userOptions that match no option are never looked at.
                // contains relies on Long.equals, so ids compare by value.
                for (SubquestionOption option : options) {
                    if (option.isCorrect() && !userOptions.contains(option.getId())) {
                        return false;
                    }
                    if (!option.isCorrect() && userOptions.contains(option.getId())) {
                        return false;
                    }
                }
            }

            // Reached by a choice that passed every option check and by any questionType other
            // than 0 or 1, which is never judged wrong.
            return true;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setOptions(List<SubquestionOption> options) {
            this.options = options;
        }

        public void setQuestionType(int questionType) {
            this.questionType = questionType;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public void setUserOptions(List<Long> userOptions) {
            this.userOptions = userOptions;
        }



        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class SubquestionOption implements Serializable
        {
            private Long id;
            private String content;
            /**
             * Primitive, so an option without a "correct" key counts as a wrong choice.
             */
            private boolean correct;



            public SubquestionOption()
            {

            }

            @JsonProperty("content")
            public String getContent() {
                return content;
            }

            @JsonProperty("id")
            public Long getId() {
                return id;
            }

            @JsonProperty("correct")
            public boolean isCorrect() {
                return correct;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCorrect(boolean correct) {
                this.correct = correct;
            }

            public void setId(Long id) {
                this.id = id;
            }

        }

    }

}
