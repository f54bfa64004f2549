/*
 * Jackson-bound discussion post: text, title, like and comment counts, the liked flag, lesson
 * name, creation time, an Author and a list of photos, with unknown JSON keys ignored. The nested
 * Author and DiscussionPhoto classes map their own keys the same way. Author also builds a baby
 * label from its gender and age, and getPublishTimeDescription formats createdAt for display.
 */
package app.discussion;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.util.DateFormatUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Discussion
{
    private Long id;
    private String text;
    private String title;
    /**
     * These primitive fields default to false or 0 when the JSON omits them.
     */
    private boolean liked;
    private int likesCount;
    private int commentsCount;

    private String lessonName;
    private Date createdAt;

    /**
     * Filled from the JSON key user, not author, through getUser and setUser.
     */
    private Author author;

    private List<DiscussionPhoto> photos;

    public Discussion()
    {
    }

    @JsonProperty("comments_count")
    public int getCommentsCount()
    {
        return commentsCount;
    }

    @JsonProperty("created_at")
    public Date getCreatedAt()
    {
        return createdAt;
    }

    @JsonProperty("id")
    public Long getId()
    {
        return id;
    }

    @JsonProperty("lesson_name")
    public String getLessonName()
    {
        return lessonName;
    }

    @JsonProperty("likes_count")
    public int getLikesCount()
    {
        return likesCount;
    }

    @JsonProperty("photos")
    public List<DiscussionPhoto> getPhotos()
    {
        return photos;
    }

    @JsonProperty("text")
    public String getText()
    {
        return text;
    }

    /**
     * Has no JSON key of its own; each call passes createdAt to DateFormatUtils.formatRelative, so
     * nothing is cached.
     */
    public String getPublishTimeDescription() {
        return DateFormatUtils.formatRelative(getCreatedAt());
    }

    @JsonProperty("title")
    public String getTitle()
    {
        return title;
    }

    @JsonProperty("user")
    public Author getUser()
    {
        return author;
    }

    @JsonProperty("liked")
    public boolean isLiked()
    {
        return liked;
    }

    public void setCommentsCount(int commentsCount)
    {
        this.commentsCount = commentsCount;
    }

    public void setCreatedAt(Date createdAt)
    {
        this.createdAt = createdAt;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setLessonName(String lessonName)
    {
        this.lessonName = lessonName;
    }

    public void setLiked(boolean liked)
    {
        this.liked = liked;
    }

    public void setLikesCount(int likesCount)
    {
        this.likesCount = likesCount;
    }

    public void setPhotos(List<DiscussionPhoto> photos)
    {
        this.photos = photos;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUser(Author author)
    {
        this.author = author;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Author
    {
        private Long id;
        private String name;
        private String photoUrl;
        /**
         * Compared only against 0 in getBabyDescription.
         */
        private int gender;
        /**
         * An age in months: getBabyDescription divides it by 12 for years and keeps the remainder
         * as months.
         */
        private int babyAge;

        public Author()
        {
        }

        @JsonProperty("baby_age")
        public int getBabyAge()
        {
            return babyAge;
        }

        /**
         * Starts from the girl label when gender is 0 and the boy label for any other value, and
         * returns that label alone when the age is not positive. Otherwise a dot follows, then
         * years and months, each left out when zero. Gender 1 with age 14 gives 男宝·1岁2个月, age 12
         * gives 男宝·1岁, and gender 0 with age 5 gives 女宝·5个月.
         */
        public String getBabyDescription()
        {
            String desc = (gender == 0 ? "女宝" : "男宝");
            if (babyAge <= 0) {
                return desc;
            }
            desc += "·";
            int years = babyAge / 12;
            if (years != 0) {
                desc += years + "岁";
            }
            int months = babyAge % 12;
            if (months != 0) {
                desc += months + "个月";
            }
            return desc;
        }

        @JsonProperty("gender")
        public int getGender()
        {
            return gender;
        }

        @JsonProperty("id")
        public Long getId()
        {
            return id;
        }

        @JsonProperty("name")
        public String getName()
        {
            return name;
        }

        @JsonProperty("photo_url")
        public String getPhotoUrl()
        {
            return photoUrl;
        }

        public void setBabyAge(int babyAge)
        {
            this.babyAge = babyAge;
        }

        public void setGender(int gender)
        {
            this.gender = gender;
        }

        public void setId(Long id)
        {
            this.id = id;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setPhotoUrl(String photoUrl)
        {
            this.photoUrl = photoUrl;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DiscussionPhoto implements Serializable
    {
        private Long id;
        private String url;

        public DiscussionPhoto()
        {
        }

        @JsonProperty("id")
        public Long getId()
        {
            return id;
        }

        /**
         * The url property is bound to the JSON key photo_url.
         */
        @JsonProperty("photo_url")
        public String getUrl()
        {
            return url;
        }

        public void setId(Long id)
        {
            this.id = id;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }
    }
}
