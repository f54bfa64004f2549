/*
 * Models one school decoded from JSON, including nested articles and related schools, and offers
 * static helpers that turn the integer type and preference codes into localized labels. Type codes
 * 0 and 1 have their own labels, and any other code is treated like 2. Preference 0 gives the
 * academic label and any other value gives the sport label. SchoolManager groups lists of these
 * schools by area, type, preference and the foreign-only flag.
 */
package me.pellera.android.school;

import android.content.res.Resources;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import me.pellera.android.R;

/**
 * 某个学校
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class School implements Serializable {

  private Long id;

  private String name;

  /**
   * For type 2, this flag rather than the preference splits schools, both in buildTypeDescription
   * and in SchoolManager's filter groups.
   */
  private boolean onlyForeignStudents;

  private String photoUrl;

  private String realQuiz;

  private String knowledgeAnalysis;

  private String feature;

  private String enrollment;

  private String busAround;

  private String area;

  /**
   * Nested articles and related schools are decoded recursively under the same Jackson rules.
   */
  private List<Article> articles;

  private List<School> relatedSchools;

  /**
   * 学校偏向（school_prefer）
   */
  private Integer ideal;

  /**
   * Type code read from "school_type"; because it is boxed, a missing key leaves it null.
   */
  private Integer type;

  private String city;

  private int examinationQuizzesCount;

  /**
   * Primitive, so a missing "favorited" key leaves it false.
   */
  private boolean favorited;

  /**
   * Builds type label + word_school + a second label + a fixed trailing string. For example, type
   * 0 with prefer 1 gives the primary label, word_school, the sport label, then the trailer.
   */
  public static String buildTypeDescription(Resources resources, int type, int prefer,
      boolean foreignStudent) {
    int typeLabelId;
    // Code 2 and every unmapped value, such as 7, fall through to the high-school label.
    switch (type) {
      case 0:
        typeLabelId = R.string.school_type_primary;
        break;
      case 1:
        typeLabelId = R.string.school_type_middle;
        break;
      case 2:
      default:
        typeLabelId = R.string.school_type_high;
    }
    String typeLabel = resources.getString(typeLabelId) + resources.getString(R.string.word_school);

    String preferLabel;
    // For type 2, prefer is ignored: the foreign-only case picks one label, and otherwise a
    // different label is used and the type part is also replaced, still followed by word_school.
    if (2 == type) {
      // 类型为2时按是否只招外籍学生区分
      if (foreignStudent) {
        preferLabel = resources.getString(2131689666);
      } else {
        preferLabel = resources.getString(2131689662);
        typeLabel = resources.getString(2131689617) + resources.getString(R.string.word_school);
      }
    } else {
      // Any prefer other than 0, including values beyond 1, yields the sport label.
      preferLabel = 0 == prefer ?
          resources.getString(R.string.school_prefer_academic) :
          resources.getString(R.string.school_prefer_sport);
    }

    return typeLabel + preferLabel + resources.getString(2131689731);
  }

  /**
   * Applies the same 0-versus-other rule as buildTypeDescription, without the type prefix.
   */
  public static String getPreferLabel(Resources resources, int prefer) {
    return 0 == prefer ?
        resources.getString(R.string.school_prefer_academic) :
        resources.getString(R.string.school_prefer_sport);
  }

  /**
   * Uses the same type switch as buildTypeDescription but returns the bare label without
   * word_school; unknown codes such as 5 or -1 get the high-school label.
   */
  public static String getTypeLabel(Resources resources, int type) {
    int typeLabelId;
    switch (type) {
      case 0:
        typeLabelId = R.string.school_type_primary;
        break;
      case 1:
        typeLabelId = R.string.school_type_middle;
        break;
      case 2:
      default:
        typeLabelId = R.string.school_type_high;
    }
    return resources.getString(typeLabelId);
  }

  @JsonProperty("area")
  public String getArea() {
    return area;
  }

  @JsonProperty("articles")
  public List<Article> getArticles() {
    return articles;
  }

  @JsonProperty("bus_around")
  public String getBusAround() {
    return busAround;
  }

  @JsonProperty("city")
  public String getCity() {
    return city;
  }

  @JsonProperty("enrollment")
  public String getEnrollment() {
    return enrollment;
  }

  @JsonProperty("examination_quizzes_count")
  public int getExaminationQuizzesCount() {
    return examinationQuizzesCount;
  }

  @JsonProperty("school_feature")
  public String getFeature() {
    return feature;
  }

  @JsonProperty("id")
  public Long getId() {
    return id;
  }

  /**
   * Serialized as "school_prefer"; holds the preference code that buildFilterGroups matches
   * against 0 and 1, where null matches no group.
   */
  @JsonProperty("school_prefer")
  public Integer getIdeal() {
    return ideal;
  }

  @JsonProperty("knowledge_analysis")
  public String getKnowledgeAnalysis() {
    return knowledgeAnalysis;
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("photo_url")
  public String getPhotoUrl() {
    return photoUrl;
  }

  @JsonProperty("real_quiz")
  public String getRealQuiz() {
    return realQuiz;
  }

  @JsonProperty("related_schools")
  public List<School> getRelatedSchools() {
    return relatedSchools;
  }

  @JsonProperty("school_type")
  public Integer getType() {
    return type;
  }

  @JsonProperty("favorited")
  public boolean isFavorited() {
    return favorited;
  }

  @JsonProperty("only_foreign_students")
  public boolean isOnlyForeignStudents() {
    return onlyForeignStudents;
  }

  public void setArea(String area) {
    this.area = area;
  }

  public void setArticles(List<Article> articles) {
    this.articles = articles;
  }

  public void setBusAround(String busAround) {
    this.busAround = busAround;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setEnrollment(String enrollment) {
    this.enrollment = enrollment;
  }

  public void setExaminationQuizzesCount(int examinationQuizzesCount) {
    this.examinationQuizzesCount = examinationQuizzesCount;
  }

  public void setFavorited(boolean favorited) {
    this.favorited = favorited;
  }

  public void setFeature(String feature) {
    this.feature = feature;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setIdeal(Integer ideal) {
    this.ideal = ideal;
  }

  public void setKnowledgeAnalysis(String knowledgeAnalysis) {
    this.knowledgeAnalysis = knowledgeAnalysis;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOnlyForeignStudents(boolean onlyForeignStudents) {
    this.onlyForeignStudents = onlyForeignStudents;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  public void setRealQuiz(String realQuiz) {
    this.realQuiz = realQuiz;
  }

  public void setRelatedSchools(List<School> relatedSchools) {
    this.relatedSchools = relatedSchools;
  }

  public void setType(Integer type) {
    this.type = type;
  }
}
