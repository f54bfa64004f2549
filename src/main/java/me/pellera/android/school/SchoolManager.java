/*
 * Fetches one school, or a city's school list, and for the list builds per-city indexes kept in
 * cityCaches. Responses are logged and then parsed on AppExecutor. The list path fills CityData in
 * a fixed order (schools, area groups, the type map, then filter groups) because buildFilterGroups
 * reads the type map. Listeners are held weakly, so results for a collected listener are dropped.
 */
package me.pellera.android.school;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.JsonUtils;
import app.util.ListUtils;
import app.util.Logger;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pellera.android.app.AppExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolManager {

  private static SchoolManager instance;
  /**
   * Keyed by the requested city, or by a fixed default name when none is given; entries are
   * created on first load and refreshed afterwards, and nothing here removes them.
   */
  private Map<String, CityData> cityCaches = new HashMap<>();

  private SchoolManager() { }

  public static SchoolManager getInstance() {
    if (instance == null) {
      synchronized (SchoolManager.class) {
        if (instance == null) {
          instance = new SchoolManager();
        }
      }
    }
    return instance;
  }

  /**
   * Groups schools by area in first-seen order, then orders the groups by descending size.
   * Collections.sort is stable, so equal-size groups keep first-seen order: areas A,B,A,C,A,B give
   * A(3), B(2), C(1). A null area is a valid HashMap key and forms its own group.
   */
  private static List<AreaGroup> groupByArea(List<School> schools) {
    Map<String, AreaGroup> map = new HashMap<>();
    List<AreaGroup> result = new ArrayList<>();
    AreaGroup eachArea;
    for (School eachSchool : schools) {
       eachArea = map.get(eachSchool.getArea());
       if (eachArea == null) {
         eachArea = new AreaGroup();
         eachArea.area = eachSchool.getArea();
         result.add(eachArea);
         map.put(eachSchool.getArea(), eachArea);
       }
       eachArea.schools.add(eachSchool);
    }
    Collections.sort(result, new Comparator<AreaGroup>() {
      @Override
      public int compare(AreaGroup lhs, AreaGroup rhs) {
        int lSize = lhs.schools.size();
        int rSize = rhs.schools.size();
        // The inverted comparison puts bigger groups first.
        if (lSize < rSize) return 1;
        else if (lSize == rSize) return 0;
        else return -1;
      }
    });
    return result;
  }

  /**
   * Maps each type code to its schools, keeping list order within each group; a null type becomes
   * a null key, which buildFilterGroups never reads.
   */
  private static void groupByType(CityData cityData) {
    Map<Integer, List<School>> result = new HashMap<>();
    List<School> schools = cityData.schools;
    School eachSchool;
    List<School> eachGroup;
    for (int i = 0; i < schools.size(); i++) {
      eachSchool = schools.get(i);
      eachGroup = result.get(eachSchool.getType());
      if (eachGroup == null) {
        eachGroup = new ArrayList<>();
        result.put(eachSchool.getType(), eachGroup);
      }
      eachGroup.add(eachSchool);
    }
    cityData.schoolsByType = result;
  }

  /**
   * Splits schools into at most six filter groups, in the order type 1, type 0, type 2, with each
   * type split in two. Schools whose type is not one of these three appear in no group.
   * schoolsByType must already be set.
   */
  private static void buildFilterGroups(CityData cityData) {
    List<FilterGroup> groups = new ArrayList<>();
    final int[] types = {
        1,
        0,
        2
    };
    int[] prefers = {
        0,
        1
    };

    List<School> eachSchools;
    int eachType;
    for (int i = 0; i < types.length; i++) {
      eachType = types[i];
      eachSchools = cityData.schoolsByType.get(eachType);
      // A type with no schools adds no groups.
      if (ListUtils.isEmpty(eachSchools)) {
        continue;
      }
      List<School> finalSchools;
      FilterGroup eachGroup;
      for (int j = 0; j < prefers.length; j++) {
        finalSchools = new ArrayList<>();
        // 类型为2时按是否只招外籍学生分组，其余按偏向分组
        if (eachType == 2) {
          // For type 2, pass 0 takes schools open to all and pass 1 takes foreign-only ones, so
          // each type-2 school lands in exactly one group.
          for (School school : eachSchools) {
            if (j == 0 && school.isOnlyForeignStudents() == false) {
              finalSchools.add(school);
            } else if (j == 1 && school.isOnlyForeignStudents() == true) {
              finalSchools.add(school);
            }
          }
        } else {
          int eachPrefer = prefers[j];
          for (School school : eachSchools) {
            // A null preference, or any code other than 0 or 1, puts the school in no group.
            if (school.getIdeal() != null && school.getIdeal().equals(eachPrefer)) {
              finalSchools.add(school);
            }
          }
        }
        // An empty pass adds no group, so a type whose schools all have prefer 0 yields one group,
        // not two.
        if (ListUtils.isEmpty(finalSchools)) continue;

        eachGroup = new FilterGroup();
        eachGroup.type = eachType;
        // For type 2 only foreign is meaningful and prefer stays 0; for other types only prefer is
        // set.
        if (eachType == 2) {
          eachGroup.foreign = j == 1;
        } else {
          eachGroup.prefer = prefers[j];
        }
        eachGroup.schools = finalSchools;
        groups.add(eachGroup);
      }
    }
    cityData.filterGroups = groups;
  }

  /**
   * Requests one school from schoolsUrl/{id}.json as an authorized request; parsing and delivery
   * happen in SchoolResponseListener and SchoolParseTask.
   */
  public void loadSchool(Long id, final SchoolListener listener) {
    final WeakReference<SchoolListener> listenerRef = new WeakReference<>(listener);

    String url = ApiUrl.schoolsUrl + "/" + id + ".json";
    FormRequest request = new FormRequest(
        Request.Method.GET,
        url,
        new SchoolResponseListener(this, listenerRef),
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            SchoolListener listener = listenerRef.get();
            if (listener != null) {
              listener.onError(error);
            }
          }
        }
    );
    RequestManager.getInstance().addAuthorizedRequest(request);
  }

  public void loadSchools(final String city, final SchoolsListener listener) {
    final WeakReference<SchoolsListener> listenerRef = new WeakReference<>(listener);

    String url = ApiUrl.schoolsJsonUrl;
    // Without a city, the base URL is used unchanged and results are cached under the default key.
    if (city != null) {
      Map<String, String> params = new HashMap<>();
      params.put("city", city);
      url = UrlBuilder.build(url, params);
    }
    FormRequest request = new FormRequest(
        Request.Method.GET,
        url,
        new Response.Listener<String>() {
          @Override
          public void onResponse(final String resp) {
            if (Logger.isDebugEnabled()) {
              Logger.debug("SchoolManager", "get schools resp: " + resp);
            }

            AppExecutor.getInstance().execute(new Runnable() {
              @Override
              public void run() {
                JSONObject json = JsonUtils.parseObject(resp);
                String schoolsStr = json.optJSONArray("schools").toString();

                List<School> schools = JsonUtils.parseList(schoolsStr, School.class);

                JSONArray cityArray = json.optJSONArray("cities");
                List<String> cities = null;
                // "cities" is optional; when it is absent, the listener receives null for cities.
                if (cityArray != null) {
                  cities = JsonUtils.parseList(cityArray.toString(), String.class);
                }
                String cacheKey = city != null ? city : "上海";
                CityData cityData = cityCaches.get(cacheKey);
                if (cityData == null) {
                  cityData = new CityData();
                  cityCaches.put(cacheKey, cityData);
                }
                // Overwrites the cached entry in place, so any CityData earlier handed to a
                // listener for this key changes as well.
                cityData.schools = schools;
                cityData.areaGroups = groupByArea(schools);
                groupByType(cityData);
                buildFilterGroups(cityData);

                SchoolsListener cachedListener = listenerRef.get();
                if (cachedListener != null) {
                  // The listener receives the raw list, the cities and the filled CityData, called
                  // from inside the AppExecutor task rather than from onResponse.
                  cachedListener.onSchools(schools, cities, cityData);
                }
              }
            });
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            SchoolsListener listener = listenerRef.get();
            if (listener != null) {
              listener.onError(error);
            }
          }
        }
    );
    RequestManager.getInstance().addAuthorizedRequest(request);
  }

  public interface SchoolListener {

    void onSchool(School school);

    void onError(VolleyError error);
  }

  public interface SchoolsListener {

    /**
     * @param cities 返回的市级城市列表
     */
    void onSchools(List<School> schools, List<String> cities, CityData cityData);

    void onError(VolleyError error);
  }

  /**
   * Per-city result of loadSchools: the full list plus three derived views of it, all referring to
   * the same School objects.
   */
  public static class CityData {
    public List<School> schools;
    public List<AreaGroup> areaGroups;
    public Map<Integer, List<School>> schoolsByType;
    public List<FilterGroup> filterGroups;
  }

  public static class AreaGroup {
    public String area;
    public List<School> schools = new ArrayList<>();
  }

  /**
   * One filter bucket: for type 2, foreign tells which half it is; for other types, prefer holds 0
   * or 1.
   */
  public static class FilterGroup {
    public int type;
    public int prefer;
    public boolean foreign;
    public List<School> schools;
  }
}
