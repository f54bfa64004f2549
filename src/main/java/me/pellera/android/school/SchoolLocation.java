/*
 * Describes one place as id, name, area and city decoded from JSON, with unknown keys ignored. It
 * also defines two nesting containers: a CityGroup holds named regions, and each RegionList holds
 * its entries under cities. The containers expose getters only and carry no JSON key annotations.
 */
package me.pellera.android.school;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchoolLocation implements Serializable {

  private Long id;

  private String name;
  private String area;
  private String city;

  @JsonProperty("area")
  public String getArea() {
    return area;
  }

  @JsonProperty("city")
  public String getCity() {
    return city;
  }

  @JsonProperty("id")
  public Long getId() {
    return id;
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  public void setArea(String area) {
    this.area = area;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public static class CityGroup implements Serializable {
    private String name;

    private List<RegionList> regions;

    public List<RegionList> getRegions() {
      return regions;
    }

    public String getName() {
      return name;
    }
  }

  public static class RegionList implements Serializable {
    /**
     * The entries here are SchoolLocation objects, not plain names.
     */
    private List<SchoolLocation> cities;

    public List<SchoolLocation> getCities() {
      return cities;
    }
  }
}
