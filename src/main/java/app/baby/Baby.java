/*
 * Holds one baby profile as it is read from and sent to the server through Jackson, which ignores
 * unknown fields and maps the annotated getters to JSON keys such as nickname and day_of_birth.
 * Besides plain accessors, it derives display text and ages from the stored gender, relationship
 * code and birthday, and turns relationship labels back into codes. The birthday uses the
 * yyyy-MM-dd form in both the JSON mapping and the string helpers, so the two forms stay in step.
 */
package app.baby;

import android.content.res.Resources;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.pellera.android.R;
import me.pellera.android.app.AppContext;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Baby {

    private int gender;
    private Long id;
    private String name;
    private Date birthday;
    private String photoUrl;

    public Baby() {

        super();

    }

    /**
     * Compares against the localized mother label from the app-wide context's resources; an exact
     * match gives 0 and every other label, including one from another locale, gives 1.
     */
    public static int relationshipFromLocalizedLabel(String label) {

        if (label.equals(AppContext.getInstance().getContext().getResources().getString(R.string.relationship_label_mother)))
            return 0;
        else
            return 1;

    }

    /**
     * Matches the same literal that getRelationshipDescription returns for 0, so that text maps
     * back to 0 and any other text maps to 1.
     */
    public static int relationshipFromText(String relationship) {

        if (relationship.equals("妈妈"))
            return 0;
        else
            return 1;

    }

    /**
     * Gender 0 maps to the female label and any other value to the male label.
     */
    public String getGenderText(Resources resources) {

        if (gender == 0) {
            return resources.getString(R.string.gender_female);
        } else {
            return resources.getString(R.string.gender_male);
        }

    }

    /**
     * Counts whole years completed by subtracting calendar years and taking one off when this
     * year's birth month and day have not come yet. Example: the year difference is 6 and the
     * birth day falls later in the current month than today, so the day difference is negative and
     * the result is 5. A birthday in the future is clamped to 0, and a missing birthday gives
     * null.
     */
    public Integer getAge() {

        if (birthday == null)
            return null;
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int months = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (months < 0) {
            years = years - 1;
        } else if (months == 0) {
            int days = now.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH);
            if (days < 0) {
                years = years - 1;
            }
        }
        if (years < 0) {
            years = 0;
        }
        return years;

    }

    /**
     * Joins a gender label with the yyyy-MM-dd birthday using a middle dot; gender 0 picks the
     * first literal and any other value picks the second. Without a birthday only the label is
     * returned.
     */
    public String getBabyDescription() {

        String gender;
        if (this.gender == 0) {
            gender = "女宝";
        } else {
            gender = "男宝";
        }
        if (getBirthday() == null) {
            return gender;
        } else {
            String birthday = new SimpleDateFormat("yyyy-MM-dd").format(getBirthday());
            return gender + "·" + birthday;
        }

    }

    @JsonFormat(pattern = "yyyy-MM-dd")
    @JsonProperty("day_of_birth")
    public Date getBirthday() {

        return birthday;

    }

    /**
     * Any formatting failure, such as a null birthday, is swallowed and yields an empty string,
     * which is then what addBaby and updateBaby send as day_of_birth.
     */
    public String getBirthdayString() {

        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(birthday);
        } catch (Throwable e) {

        }
        return "";
    }

    @JsonProperty("gender")
    public int getGender() {

        return gender;

    }

    @JsonProperty("id")
    public Long getId() {

        return id;

    }

    @JsonProperty("nickname")
    public String getName() {

        return name;

    }

    public String getPhotoUrl() {

        return photoUrl;

    }

    @JsonProperty("relationship")
    public int getRelationship() {

        return relationship;

    }

    public String getRelationshipDescription() {

        switch (getRelationship()) {
            case 0:
                return "妈妈";
            case 1:
                return "爸爸";
            default:
                return "";
        }

    }

    /**
     * Clamps getAge into the range 2 to 6, treating an unknown age as 0 and so as 2; an age of 8
     * becomes 6.
     */
    public int getValidAge() {

        Integer age = getAge();
        if (age == null) {
            age = 0;
        }
        if (age < 2) {
            age = 2;
        } else if (age > 6) {
            age = 6;
        }
        return age;

    }

    public void setBirthday(Date birthday) {

        this.birthday = birthday;

    }

    /**
     * Hidden from Jackson so that only the annotated Date mapping is used; text that fails
     * yyyy-MM-dd parsing leaves the current birthday unchanged.
     */
    @JsonIgnore
    public void setBirthdayWithString(String birthday) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.birthday = formatter.parse(birthday);
        } catch (ParseException e) {
        }

    }

    public void setGender(int gender) {

        this.gender = gender;

    }

    public void setId(Long id) {

        this.id = id;

    }

    public void setName(String name) {

        this.name = name;

    }

    public void setPhotoUrl(String url) {

        this.photoUrl = url;

    }

    public void setRelationship(int relationship) {

        this.relationship = relationship;

    }

    @JsonProperty("state")
    public int getState() {

        return this.state;

    }

    public void setState(int state) {

        this.state = state;

    }

    private int relationship; // 0: mother, 1: father
    // state: 1 marks the active baby
    private int state;

}
