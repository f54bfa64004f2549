/*
 * Holds one lesson as Jackson reads it from JSON, including its nested photo, examination and
 * resources. Two helpers pick an image from the lesson type. Because Lesson is Serializable,
 * serializing it also covers the nested ImageInfo, Examination and Resource values it holds.
 */
package app.course.lesson;

import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.course.Resource;
import app.quiz.Examination;
import app.image.ImageHelper;
import image.ImageInfo;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Lesson implements Serializable {
    private Long id;
    private String name;
    private String objective;
    /**
     * Holds the photo metadata; setPhotoUrlToImageView only reads its URL, and uses the type image
     * when this whole object is null.
     */
    private ImageInfo photo;
    /**
     * The numeric fields are primitives, so a missing JSON key leaves them at 0 instead of null.
     */
    private int quizzesCount;

    private int rateValue;
    private int ratesCount;
    private List<Resource> resources;
    /**
     * getIcon and setPhotoUrlToImageView only match the values 0 to 3; any other type gets no
     * type-specific image.
     */
    private int lessonType;

    private String afterStepTitle;
    private String afterStepContent;

    private int examinationQuizzesCount;
    /**
     * Holds the nested examination object, which Jackson fills through Examination's own annotated
     * getters.
     */
    private Examination examination;

    @JsonProperty("after_step_content")
    public String getAfterStepContent() {
        return afterStepContent;
    }

    @JsonProperty("after_step_title")
    public String getAfterStepTitle() {
        return afterStepTitle;
    }

    @JsonProperty("examination")
    public Examination getExamination() {
        return examination;
    }

    @JsonProperty("examination_quizzes_count")
    public int getExaminationQuizzesCount() {
        return examinationQuizzesCount;
    }

    // returns a drawable resource id for the lesson type
    public int getIcon()
    {
        // Any type outside 0 to 3 falls to the default branch, so a lesson_type of 7 returns 0
        // instead of a resource id.
        switch (getLessonType()) {
            case 0: return 2131230888;
            case 1: return 2131230860;
            case 2: return 2131230877;
            case 3: return 2131230920;
            default: return 0;
        }
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("lesson_type")
    public int getLessonType() {
        return lessonType;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("objective")
    public String getObjective() {
        return objective;
    }

    @JsonProperty("photo")
    public ImageInfo getPhoto() {
        return photo;
    }

    @JsonProperty("quizzes_count")
    public int getQuizzesCount() {
        return quizzesCount;
    }

    @JsonProperty("rate_value")
    public int getRateValue() {
        return rateValue;
    }

    @JsonProperty("rates_count")
    public int getRatesCount() {
        return ratesCount;
    }

    @JsonProperty("resources")
    public List<Resource> getResources() {
        return resources;
    }

    public void setAfterStepContent(String afterStepContent) {
        this.afterStepContent = afterStepContent;
    }

    public void setAfterStepTitle(String afterStepTitle) {
        this.afterStepTitle = afterStepTitle;
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
    }

    public void setExaminationQuizzesCount(int examinationQuizzesCount) {
        this.examinationQuizzesCount = examinationQuizzesCount;
    }

    public void setId(Long id) {
        this.id = id;
    }
    public void setLessonType(int lessonType) {
        this.lessonType = lessonType;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setObjective(String objective) {
        this.objective = objective;
    }
    public void setPhoto(ImageInfo photo) {
        this.photo = photo;
    }

    /**
     * Marked as ignored so Jackson does not treat this set-prefixed, one-argument method as a
     * property setter.
     */
    @JsonIgnore
    public void setPhotoUrlToImageView(ImageView iconImageView)
    {
        // A photo takes priority over the type image: the view loads the photo's URL through
        // ImageHelper, and the return skips the switch below.
        if (getPhoto() != null) {
            ImageHelper.getInstance().load(iconImageView, getPhoto().getUrl());
            return;
        }

        // fall back to a drawable resource id for the lesson type
        switch (getLessonType())
        {
            // For a type outside 0 to 3 no case matches, so the view is left unchanged.
            case 0:
                iconImageView.setImageResource(2131230819);
                break;
            case 1:
                iconImageView.setImageResource(2131230817);
                break;
            case 2:
                iconImageView.setImageResource(2131230818);
                break;
            case 3:
                iconImageView.setImageResource(2131230820);
                break;
        }
    }
    public void setQuizzesCount(int quizzesCount) {
        this.quizzesCount = quizzesCount;
    }

    public void setRateValue(int rateValue) {
        this.rateValue = rateValue;
    }

    public void setRatesCount(int ratesCount) {
        this.ratesCount = ratesCount;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
}
