/*
 * Models one course as Jackson reads it from JSON, and lets a view show its photo. The getters
 * carry the snake_case JSON keys (lessons_count, photo_url, rates_count), and Jackson pairs each
 * one with its plain setter. Unknown keys are skipped rather than failing the parse.
 * setPhotoToImageView is the one method with behaviour: it chooses between loading the remote
 * photo and showing a bundled drawable.
 */
package app.favorites;

import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.image.ImageHelper;
import app.quiz.Examination;
import app.util.StringUtils;

import me.pellera.android.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Course {

    private Long id;
    private String name;
    private String photoUrl;
    private int lessonsCount;
    private int ratesCount;
    private Examination examination;

    @JsonProperty("examination")
    public Examination getExamination() {
        return examination;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("lessons_count")
    public int getLessonsCount() {
        return lessonsCount;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("photo_url")
    public String getPhotoUrl() {
        return photoUrl;
    }

    @JsonProperty("rates_count")
    public int getRatesCount() {
        return ratesCount;
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLessonsCount(int lessonsCount) {
        this.lessonsCount = lessonsCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Marked ignored so Jackson does not treat this one-argument set method as a writable JSON
     * property.
     */
    @JsonIgnore
    public void setPhotoToImageView(ImageView imageView) {
        String photoUrl = getPhotoUrl();
        // A blank or missing URL, as judged by StringUtils.isBlank, shows the bundled
        // baby_male_icon instead of starting a load through ImageHelper.
        if(!StringUtils.isBlank(photoUrl)) {
            ImageHelper.getInstance().load(imageView, photoUrl);
        } else {
            imageView.setImageResource(R.drawable.baby_male_icon);
        }
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRatesCount(int ratesCount) {
        this.ratesCount = ratesCount;
    }

}
