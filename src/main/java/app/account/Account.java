/*
 * Represents a user account that Jackson reads from JSON and ORMLite stores in the "account"
 * table. The providers list has no column, so only its string form, providersJson, is persisted.
 * Each has its own setter, and nothing here converts one into the other. Helper methods classify
 * the account by its provider names and map the relationship code to a string resource.
 */
package app.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.R;
import app.util.ListUtils;

import java.util.List;

/**
 * Unknown JSON keys are skipped, so extra fields in a response don't make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "account")
public class Account {

  @DatabaseField(columnName = "avatar") private String avatar;
  /**
   * The id is the primary key, so AccountSaver's createOrUpdate matches existing rows by it.
   */
  @DatabaseField(columnName = "id", id = true) private Long id;
  @DatabaseField(columnName = "name") private String name;
  /**
   * Without a DatabaseField this list is never stored, so an account loaded from the table has
   * null providers until setProviders is called.
   */
  private List<Provider> providers;
  @DatabaseField(columnName = "providers_json") private String providersJson;
  @DatabaseField(columnName = "relationship") private Integer relationship;
  @DatabaseField(columnName = "token") private String token;

  /**
   * The JSON key is photo_url, not avatar.
   */
  @JsonProperty("photo_url") public String getAvatar() {
    return avatar;
  }

  @JsonProperty("id") public Long getId() {
    return id;
  }

  @JsonProperty("name") public String getName() {
    return name;
  }

  @JsonProperty("providers") public List<Provider> getProviders() {
    return providers;
  }

  public String getProvidersJson() {
    return providersJson;
  }

  @JsonProperty("relationship") public Integer getRelationship() {
    return relationship;
  }

  // Returns -1 when the relationship has no matching string resource.
  public int getRelationshipStringRes() {
    // Only codes 0 and 1 have resources; for example, a relationship of 2, or null, returns -1.
    int resId = -1;
    if (relationship != null) {
      switch (relationship) {
        case 0:
          resId = R.string.relationship_mother;
          break;
        case 1:
          resId = R.string.relationship_father;
          break;
        default:
          break;
      }
    }
    return resId;
  }

  @JsonProperty("token") public String getToken() {
    return token;
  }

  public boolean isAnonymous() {
    // Only an account whose single provider is named "anonymous" counts; adding any second
    // provider makes this false.
    if (providers != null && providers.size() == 1) {
      if ("anonymous".equals(providers.get(0).getName())) {
        return true;
      }
    }
    return false;
  }

  public boolean isMobileBound() {
    // Any provider named "mobile" counts, wherever it sits in the list; a null or empty list gives
    // false.
    if (!ListUtils.isEmpty(this.providers)) {
      for (Provider p : providers) {
        if (p.getName().equals("mobile")) {
          return true;
        }
      }
    }
    return false;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setProviders(List<Provider> providers) {
    this.providers = providers;
  }

  public void setProvidersJson(String providersJson) {
    this.providersJson = providersJson;
  }

  public void setRelationship(Integer relationship) {
    this.relationship = relationship;
  }

  public void setToken(String token) {
    this.token = token;
  }

  @JsonIgnoreProperties(ignoreUnknown = true) public static class Provider {
    private String id;
    private String name;

    @JsonProperty("id") public String getId() {
      return id;
    }

    @JsonProperty("name") public String getName() {
      return name;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setName(String name) {
      this.name = name;
    }
  }
}
