// Stands in for the app server's course endpoints: categories, courses, lessons, resources,
// practice quizzes, rates, recommendations and ability dimensions. Each answer carries the caller's
// own state (favorites, examination results of the active baby, rates of everyone).
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.Call;
import server.Store.Progress;

import static server.ApiServer.obj;

class CourseApi {
    static void register(ApiServer s) {
        s.route("GET", "/api/v2/course_categories/(\\d+)\\.json",
                c -> category(c, Store.find(c.store().categories, c.longArg(1), "category"), null, null));
        s.route("GET", "/api/v2/courses/recommend\\.json", CourseApi::recommend);
        s.route("GET", "/api/v2/courses/(\\d+)\\.json", c -> course(c, Store.find(c.store().courses, c.longArg(1), "course")));
        s.route("GET", "/api/v2/lessons/(\\d+)\\.json", c -> lesson(c, Store.find(c.store().lessons, c.longArg(1), "lesson")));
        s.route("GET", "/api/v3/resources/(\\d+)\\.json", CourseApi::resource);
        s.route("GET", "/api/v2/quizzes/L(\\d+)\\.json", CourseApi::quizzes);
        s.route("POST", "/api/v2/rates\\.json", CourseApi::rate);
        s.route("GET", "/api/v3/dimensions/(\\d+)\\.json", CourseApi::dimensions);
        s.route("GET", "/api/v3/dimensions/(\\d+)/scores\\.json", CourseApi::scores);
    }

    static String photo(Call c, String kind, long id) {
        return c.base() + "/images/" + kind + "-" + id + ".png";
    }

    /** {id, passed} of the active baby's last sitting of this examination, or null. */
    static ObjectNode examination(Call c, String type, long id) {
        Store.ExamRecord r = progress(c).exams.get(type + "/" + id);
        return r == null ? null : obj("id", r.id, "passed", r.passed);
    }

    static Progress progress(Call c) {
        return c.store().progress(c.account(), c.baby());
    }

    private static int count(Map<Long, JsonNode> pool, String field, long id) {
        int n = 0;
        for (JsonNode q : pool.values()) {
            n += q.path(field).asLong(-1) == id ? 1 : 0;
        }
        return n;
    }

    static int[] rating(Call c, long lessonId) {
        Map<Long, Integer> rates = c.store().rates.getOrDefault(lessonId, Map.of());
        int sum = rates.values().stream().mapToInt(Integer::intValue).sum();
        return new int[] {rates.isEmpty() ? 0 : Math.round((float) sum / rates.size()), rates.size()};
    }

    // ---- renderers

    static ObjectNode lesson(Call c, JsonNode l) {
        long id = l.path("id").asLong();
        int[] rating = rating(c, id);
        List<ObjectNode> resources = new ArrayList<>();
        for (JsonNode r : c.store().resources.values()) {
            if (r.path("lesson_id").asLong() == id) {
                resources.add(resource(c, r, false));
            }
        }
        ObjectNode o = Store.copy(l);
        o.setAll(obj("photo", obj("id", id, "url", photo(c, "lesson", id), "width", 480, "height", 320),
                "quizzes_count", count(c.store().quizzes, "lesson_id", id),
                "examination_quizzes_count", count(c.store().examQuizzes, "lesson_id", id),
                "rate_value", rating[0], "rates_count", rating[1],
                "resources", resources, "examination", examination(c, "lesson", id)));
        return o;
    }

    /** A course as the course screen reads it; prevs and nexts in brief. */
    static ObjectNode course(Call c, JsonNode course) {
        ObjectNode o = brief(c, course);
        long id = course.path("id").asLong();
        List<ObjectNode> lessons = new ArrayList<>();
        int lessonQuizzes = 0;
        for (JsonNode l : course.path("lessons")) {
            ObjectNode lesson = lesson(c, l);
            lessonQuizzes += lesson.path("quizzes_count").asInt();
            lessons.add(lesson);
        }
        int examQuizzes = 0;
        for (JsonNode q : c.store().examQuizzes.values()) {
            examQuizzes += c.store().courseOf(q) == course ? 1 : 0;
        }
        o.setAll(obj("objective", course.path("objective").asText(null), "description", course.path("description").asText(null),
                "real_quiz", course.path("real_quiz").asText(null), "lessons", lessons,
                "lesson_quizzes_count", lessonQuizzes, "example_quizzes_count", count(c.store().quizzes, "course_id", id),
                "examination_quizzes_count", examQuizzes,
                "favorited", c.store().isFavorite(c.account(), "Course", id),
                "favorites_count", c.store().favoritesCount("Course", id),
                "prevs", briefs(c, course.path("prev_ids")), "nexts", briefs(c, course.path("next_ids"))));
        return o;
    }

    static ObjectNode brief(Call c, JsonNode course) {
        long id = course.path("id").asLong();
        return obj("id", id, "name", course.path("name").asText(), "photo_url", photo(c, "course", id),
                "age_from", course.path("age_from").asInt(), "age_to", course.path("age_to").asInt(),
                "lessons_count", course.path("lessons").size(), "examination", examination(c, "course", id));
    }

    private static List<ObjectNode> briefs(Call c, JsonNode ids) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode id : ids) {
            list.add(brief(c, Store.find(c.store().courses, id.asLong(), "course")));
        }
        return list;
    }

    static ObjectNode resource(Call c, JsonNode r, boolean full) {
        long id = r.path("id").asLong();
        ObjectNode o = obj("id", id, "name", r.path("name").asText(), "resource_type", r.path("resource_type").asInt(),
                "photo_url", photo(c, "resource", id));
        if (full) {
            o.setAll(obj("content", r.path("content").asText(null), "links", r.path("links"),
                    "resource_items", r.path("resource_items")));
        }
        return o;
    }

    /** Courses of a category (or of every category of a dimension) that suit the ages given. */
    private static List<ObjectNode> courses(Call c, long categoryId, Integer ageFrom, Integer ageTo) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode course : c.store().courses.values()) {
            boolean fits = ageFrom == null || ageTo == null
                    || course.path("age_from").asInt() < ageTo && course.path("age_to").asInt() > ageFrom;
            if (course.path("category_id").asLong() == categoryId && fits) {
                list.add(course(c, course));
            }
        }
        return list;
    }

    private static ObjectNode category(Call c, JsonNode cat, Integer ageFrom, Integer ageTo) {
        long id = cat.path("id").asLong();
        return obj("id", id, "name", cat.path("name").asText(), "photo_url", photo(c, "category", id),
                "categorized_by", cat.path("categorized_by").asText(), "courses", courses(c, id, ageFrom, ageTo));
    }

    // ---- handlers

    /**
     * Courses for the active baby's age (taken within 2 to 6 years, as the app does) that it has
     * not passed; favorites make a course "hot" (1).
     */
    private static Object recommend(Call c) {
        Store.Baby baby = c.baby();
        int age = baby == null || baby.dayOfBirth == null ? -1 : Math.min(71, Math.max(24, baby.ageInMonths()));
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode course : c.store().courses.values()) {
            long id = course.path("id").asLong();
            ObjectNode exam = examination(c, "course", id);
            boolean fits = age < 0 || course.path("age_from").asInt() <= age && age < course.path("age_to").asInt();
            if (fits && (exam == null || !exam.path("passed").asBoolean())) {
                ObjectNode o = course(c, course);
                o.put("recommend_type", o.path("favorites_count").asInt() > 0 ? 1 : 0);
                list.add(o);
            }
        }
        list.sort(Comparator.comparingInt((ObjectNode o) -> -o.path("favorites_count").asInt())
                .thenComparingLong(o -> -o.path("id").asLong()));
        return list.subList(0, Math.min(4, list.size()));
    }

    private static Object resource(Call c) {
        return resource(c, Store.find(c.store().resources, c.longArg(1), "resource"), true);
    }

    /** A lesson's practice quizzes (item code L and the lesson id). */
    private static Object quizzes(Call c) {
        long id = c.longArg(1);
        Store.find(c.store().lessons, id, "lesson");
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode q : c.store().quizzes.values()) {
            if (q.path("lesson_id").asLong() == id) {
                long qid = q.path("id").asLong();
                list.add(obj("id", qid, "question", q.path("question").asText(), "answer", q.path("answer").asText(),
                        "question_photo_url", photo(c, "quiz", qid), "answer_photo_url", null,
                        "score_type", q.path("score_type").asInt()));
            }
        }
        return list;
    }

    private static Object rate(Call c) {
        Store.Account a = c.user();
        long lessonId = c.longParam("rateable_id");
        Store.find(c.store().lessons, lessonId, "lesson");
        int value = c.intParam("value", 0);
        c.store().rates.computeIfAbsent(lessonId, k -> new HashMap<>()).put(a.id, value);
        int[] rating = rating(c, lessonId);
        return obj("rateable_type", "Lesson", "rateable_id", lessonId, "value", value,
                "rate_value", rating[0], "rates_count", rating[1]);
    }

    /** The dimensions under this one, each with its categories and courses for the ages asked. */
    private static Object dimensions(Call c) {
        long id = c.longArg(1);
        Store.find(c.store().dimensions, id, "dimension");
        Integer from = c.param("age_from") == null ? null : c.intParam("age_from", 0);
        Integer to = c.param("age_to") == null ? null : c.intParam("age_to", 0);
        List<JsonNode> dims = c.store().childDimensions(id);
        if (dims.isEmpty()) {
            dims = List.of(c.store().dimensions.get(id));
        }
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode d : dims) {
            long dimId = d.path("id").asLong();
            List<ObjectNode> cats = new ArrayList<>();
            List<ObjectNode> courses = new ArrayList<>();
            for (JsonNode cat : c.store().categories.values()) {
                if (cat.path("dimension_id").asLong() == dimId) {
                    ObjectNode category = category(c, cat, from, to);
                    cats.add(category);
                    category.path("courses").forEach(course -> courses.add((ObjectNode) course));
                }
            }
            list.add(obj("id", dimId, "name", d.path("name").asText(), "score", ExamApi.score(c, dimId),
                    "course_categories", cats, "courses", courses));
        }
        return list;
    }

    private static Object scores(Call c) {
        long id = c.longArg(1);
        Store.find(c.store().dimensions, id, "dimension");
        c.user();
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode d : c.store().childDimensions(id)) {
            long dimId = d.path("id").asLong();
            list.add(obj("id", dimId, "name", d.path("name").asText(), "score", ExamApi.score(c, dimId)));
        }
        return list;
    }
}
