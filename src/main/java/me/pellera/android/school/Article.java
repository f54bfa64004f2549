/*
 * Holds one article decoded from JSON. Each getter's @JsonProperty names the wire key, so
 * updatedAt maps to "updated_at". Unknown keys in the payload are skipped rather than failing the
 * parse.
 */
package me.pellera.android.school;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * 文章
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article implements Serializable {

  private String content;
  private Long id;
  /**
   * The owning school is also Serializable, so serializing an article carries its school with it.
   */
  private School school;
  private String title;
  private Date updatedAt;

  @JsonProperty("content")
  public String getContent() {
    return content;
  }

  @JsonProperty("id")
  public Long getId() {
    return id;
  }

  @JsonProperty("school")
  public School getSchool() {
    return school;
  }

  @JsonProperty("title")
  public String getTitle() {
    return title;
  }

  @JsonProperty("updated_at")
  public Date getUpdatedAt() {
    return updatedAt;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setSchool(School school) {
    this.school = school;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUpdatedAt(Date updatedAt) {
    this.updatedAt = updatedAt;
  }
}
