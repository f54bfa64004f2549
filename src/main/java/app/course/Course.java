/*
 * Models one course as both a Jackson JSON binding and an ORMLite row in the courses table. Only
 * id, name, photo URL and create date carry @DatabaseField, so a course read back from the table
 * has only those four set. The rest come solely from the server JSON. Getters carry the snake_case
 * JSON names, and two view helpers turn the age range into a label and the photo URL into an
 * image.
 */
package app.course;

import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.baby.EducationStage;
import app.course.lesson.Lesson;
import app.quiz.Examination;
import app.image.ImageHelper;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.pellera.android.app.R;

/**
 * Unknown JSON keys are skipped instead of failing the parse, so extra server fields don't break
 * loading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "courses")
public class Course implements Serializable {

    /**
     * The id column is the primary key and is not generated by ORMLite, so it must be set from the
     * server before a save.
     */
    @DatabaseField(columnName = "id", id = true)
    private Long id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "photo_url")
    private String photoUrl;
    @DatabaseField(columnName = "create_date")
    private Date createDate;

    /**
     * Fields from here on have no column; they hold values only on objects parsed from JSON or
     * filled through the setters.
     */
    private String objective;
    private String description;
    private List<Lesson> lessons;
    private int exampleQuizzesCount;
    private int courseQuizzesCount;
    private int examinationQuizzesCount;
    private int favoritesCount;
    private Examination examination;
    private List<Course> prevCourses;
    private List<Course> nextCourses;
    private boolean favorited;
    private String realQuiz;
    private int ageFrom;
    private int ageTo;

    /**
     * The three named education stages each get a fixed class label, and any other stage gets a
     * span in whole years. For example, ageFrom 30 and ageTo 50 reaching the default branch give
     * floor(2.5) = 2 and ceil(4.17) = 5, so "2岁-5岁". Rounding the start down and the end up keeps
     * the shown span covering the stored one.
     */
    private String getAgeRangeDescription() {
        EducationStage educationStage = EducationStage.newEducationStage(getAgeFrom(), getAgeTo());
        switch (educationStage) {
            case High:
                return "大班";
            case Middle:
                return "中班";
            case Primary:
                return "小班";
            default:
                // ages are stored in months, shown in whole years
                return (int) Math.floor(getAgeFrom() / 12D) + "岁-" +
                        ((int) Math.ceil(getAgeTo() / 12D)) + "岁";
        }
    }

    /**
     * Adds a fixed caption in front of the range label; this is the only public way to get that
     * label.
     */
    public String getAgeDescription() {
        return "适用年龄：" + getAgeRangeDescription();
    }

    @JsonProperty("age_from")
    public int getAgeFrom() {
        return ageFrom;
    }

    @JsonProperty("age_to")
    public int getAgeTo() {
        return ageTo;
    }

    /**
     * The JSON key is lesson_quizzes_count, although the field and accessors say course.
     */
    @JsonProperty("lesson_quizzes_count")
    public int getCourseQuizzesCount() {
        return courseQuizzesCount;
    }

    public Date getCreateDate() {
        return createDate;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("examination")
    public Examination getExamination() {
        return examination;
    }

    @JsonProperty("examination_quizzes_count")
    public int getExaminationQuizzesCount() {
        return examinationQuizzesCount;
    }

    @JsonProperty("example_quizzes_count")
    public int getExampleQuizzesCount() {
        return exampleQuizzesCount;
    }

    @JsonProperty("favorites_count")
    public int getFavoritesCount() {
        return favoritesCount;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("lessons")
    public List<Lesson> getLessons() {
        return lessons;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * Bound to the nexts key, with prevs below as its counterpart. Elements are full Course
     * objects, parsed recursively with the same rules.
     */
    @JsonProperty("nexts")
    public List<Course> getNextCourses() {
        return nextCourses;
    }

    @JsonProperty("objective")
    public String getObjective() {
        return objective;
    }

    @JsonProperty("photo_url")
    public String getPhotoUrl() {
        return photoUrl;
    }

    @JsonProperty("prevs")
    public List<Course> getPrevCourses() {
        return prevCourses;
    }

    @JsonProperty("real_quiz")
    public String getRealQuiz() {
        return realQuiz;
    }

    @JsonProperty("favorited")
    public boolean isFavorited() {
        return favorited;
    }

    public void setAgeFrom(int ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setAgeTo(int ageTo) {
        this.ageTo = ageTo;
    }

    public void setCourseQuizzesCount(int courseQuizzesCount) {
        this.courseQuizzesCount = courseQuizzesCount;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
    }

    public void setExaminationQuizzesCount(int examinationQuizzesCount) {
        this.examinationQuizzesCount = examinationQuizzesCount;
    }

    public void setExampleQuizzesCount(int exampleQuizzesCount) {
        this.exampleQuizzesCount = exampleQuizzesCount;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextCourses(List<Course> nextCourses) {
        this.nextCourses = nextCourses;
    }

    public void setObjective(String objective) {
        this.objective = objective;
    }

    @JsonIgnore
    public void setPhotoToImageView(ImageView photoImageView) {
        if (!StringUtils.isBlank(getPhotoUrl())) {
            ImageHelper.getInstance().load(photoImageView, getPhotoUrl());
        } else {
            photoImageView.setImageResource(R.drawable.jy_default_icon);
        }
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPrevCourses(List<Course> prevCourses) {
        this.prevCourses = prevCourses;
    }

    public void setRealQuiz(String realQuiz) {
        this.realQuiz = realQuiz;
    }
}
