// Stands in for the app server's school endpoints: the schools of a city, one school with its
// articles and related schools, and the school articles.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.ApiServer.Call;

import static server.ApiServer.obj;

class SchoolApi {
    static final String DEFAULT_CITY = "上海";

    static void register(ApiServer s) {
        s.route("GET", "/api/v3/schools\\.json", SchoolApi::schools);
        s.route("GET", "/api/v3/schools/(\\d+)\\.json", c -> school(c, Store.find(c.store().schools, c.longArg(1), "school"), true));
        s.route("GET", "/api/v3/school_articles\\.json", SchoolApi::articles);
    }

    /** A school as me.pellera.android.school.School reads it; full adds articles and related schools. */
    static ObjectNode school(Call c, JsonNode s, boolean full) {
        long id = s.path("id").asLong();
        ObjectNode o = Store.copy(s);
        o.remove("quiz_ids");
        o.setAll(obj("photo_url", CourseApi.photo(c, "school", id), "school_type", s.path("school_type").asInt(),
                "only_foreign_students", s.path("only_foreign_students").asBoolean(),
                "examination_quizzes_count", s.path("quiz_ids").size(),
                "favorited", c.store().isFavorite(c.account(), "School", id),
                "favorites_count", c.store().favoritesCount("School", id)));
        if (full) {
            List<ObjectNode> related = new ArrayList<>();
            for (JsonNode other : c.store().schools.values()) {
                if (other != s && other.path("city").equals(s.path("city")) && other.path("school_type").equals(s.path("school_type"))) {
                    related.add(school(c, other, false));
                }
            }
            o.set("related_schools", ApiServer.arr(related));
            o.set("articles", ApiServer.arr(articlesOf(c, id)));
        }
        return o;
    }

    static List<JsonNode> schoolsOf(Store store, String city) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode s : store.schools.values()) {
            if (s.path("city").asText().equals(city)) {
                list.add(s);
            }
        }
        return list;
    }

    private static Object schools(Call c) {
        String city = c.param("city") == null || c.param("city").isEmpty() ? DEFAULT_CITY : c.param("city");
        Set<String> cities = new LinkedHashSet<>();
        c.store().schools.values().forEach(s -> cities.add(s.path("city").asText()));
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode s : schoolsOf(c.store(), city)) {
            list.add(school(c, s, false));
        }
        return obj("city", city, "cities", cities, "schools", list);
    }

    /** Articles, newest first, of one school or of all. */
    private static List<ObjectNode> articlesOf(Call c, Long schoolId) {
        List<JsonNode> all = new ArrayList<>(c.store().articles.values());
        all.sort(Comparator.comparing((JsonNode a) -> a.path("updated_at").asText()).reversed());
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode a : all) {
            long sid = a.path("school_id").asLong();
            if (schoolId == null || sid == schoolId) {
                JsonNode s = c.store().schools.get(sid);
                list.add(obj("id", a.path("id").asLong(), "title", a.path("title").asText(), "content", a.path("content").asText(),
                        "updated_at", a.path("updated_at").asText(),
                        "school", obj("id", sid, "name", s.path("name").asText(), "photo_url", CourseApi.photo(c, "school", sid))));
            }
        }
        return list;
    }

    private static Object articles(Call c) {
        Long schoolId = c.param("school_id") == null ? null : c.longParam("school_id");
        if (schoolId != null) {
            Store.find(c.store().schools, schoolId, "school");
        }
        return c.page(articlesOf(c, schoolId));
    }
}
