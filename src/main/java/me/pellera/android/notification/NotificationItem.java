package me.pellera.android.notification;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.discussion.Discussion;
import app.util.DateFormatUtils;

import java.util.Date;

/**
 * Model class for a notification item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationItem {

  /**
   * Unknown fields in the user object are ignored, so extra server fields don't fail parsing.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class NotificationUser {

    /**
     * Boxed type, so the id stays null when the JSON omits it.
     */
    private Long id;
    private String name;
    private String photoUrl;

    /**
     * Gets the value of id
     *
     * @return the value of id
     */
    @JsonProperty("id")
    public Long getId() {
      return id;
    }

    /**
     * Gets the value of name
     *
     * @return the value of name
     */
    @JsonProperty("name")
    public String getName() {
      return name;
    }

    /**
     * Gets the value of photoUrl
     *
     * @return the value of photoUrl
     */
    @JsonProperty("photo_url")
    public String getPhotoUrl() {
      return photoUrl;
    }

    /**
     * Sets the id
     *
     * @param id id
     */
    public void setId(Long id) {
      this.id = id;
    }

    /**
     * Sets the name
     *
     * @param name name
     */
    public void setName(String name) {
      this.name = name;
    }

    /**
     * Sets the photoUrl
     *
     * @param photoUrl photoUrl
     */
    public void setPhotoUrl(String photoUrl) {
      this.photoUrl = photoUrl;
    }

  }

  /**
   * Fields map to snake_case JSON names through the getter annotations, for example createdAt maps
   * to "created_at".
   */
  private Long id;
  private String message;
  private String content;
  private Date createdAt;
  private Discussion discussion;
  private NotificationUser user;

  /**
   * Gets the value of content
   *
   * @return the value of content
   */
  @JsonProperty("content")
  public String getContent() {
    return content;
  }

  /**
   * Gets the value of createdAt
   *
   * @return the value of createdAt
   */
  @JsonProperty("created_at")
  public Date getCreatedAt() {
    return createdAt;
  }

  /**
   * Not annotated as a JSON field. It formats createdAt for display and takes whatever null
   * handling DateFormatUtils gives.
   */
  public String getCreatedTimeString() {
    return DateFormatUtils.format(getCreatedAt());
  }

  /**
   * Gets the value of discussion
   *
   * @return the value of discussion
   */
  @JsonProperty("discussion")
  public Discussion getDiscussion() {
    return discussion;
  }

  /**
   * Gets the value of id
   *
   * @return the value of id
   */
  @JsonProperty("id")
  public Long getId() {
    return id;
  }

  /**
   * Gets the value of message
   *
   * @return the value of message
   */
  @JsonProperty("message")
  public String getMessage() {
    return message;
  }

  /**
   * Gets the value of user
   *
   * @return the value of user
   */
  @JsonProperty("user")
  public NotificationUser getUser() {
    return user;
  }

  /**
   * Sets the content
   *
   * @param content content
   */
  public void setContent(String content) {
    this.content = content;
  }

  /**
   * Sets the createdAt
   *
   * @param createdAt createdAt
   */
  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  /**
   * Sets the discussion
   *
   * @param discussion discussion
   */
  public void setDiscussion(Discussion discussion) {
    this.discussion = discussion;
  }

  /**
   * Sets the id
   *
   * @param id id
   */
  public void setId(Long id) {
    this.id = id;
  }

  /**
   * Sets the message
   *
   * @param message message
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Sets the user
   *
   * @param user user
   */
  public void setUser(NotificationUser user) {
    this.user = user;
  }

}
