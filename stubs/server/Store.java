// Stands in for the app server's database: the data it ships (data.json) indexed by id, and in
// memory what the app has sent (accounts, babies, favorites, likes, comments, discussions, rates,
// examination results, notifications (feedback is answered with one), uploads, recordings).
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    // ---- shipped data, by id
    final JsonNode data;
    final Map<Long, JsonNode> dimensions, categories, courses, resources, quizzes, examQuizzes, schools, articles;
    final Map<Long, JsonNode> lessons = new LinkedHashMap<>();
    final Map<Long, Long> courseOfLesson = new HashMap<>();

    // ---- what the app sent
    private long nextId = 1;
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Set<String> favorites = new LinkedHashSet<>();    // account/type/id, oldest first
    final Map<Long, Map<Long, Integer>> rates = new HashMap<>(); // lesson -> account -> value
    final List<Discussion> discussions = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    final Map<String, Progress> progress = new HashMap<>();   // per baby (or per account without one)
    final Map<String, Upload.Ticket> uploadTickets = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();      // by key
    final List<Recording> recordings = new ArrayList<>();
    final Map<Long, JsonNode> schooserResults = new HashMap<>(); // account -> scores
    final Map<String, WxUser> wechatUsers = new HashMap<>();   // openid -> user

    Store(JsonNode data) {
        this.data = data;
        dimensions = index("dimensions");
        categories = index("course_categories");
        courses = index("courses");
        resources = index("resources");
        quizzes = index("quizzes");
        examQuizzes = index("examination_quizzes");
        schools = index("schools");
        articles = index("school_articles");
        for (JsonNode course : courses.values()) {
            for (JsonNode lesson : course.path("lessons")) {
                lessons.put(lesson.path("id").asLong(), lesson);
                courseOfLesson.put(lesson.path("id").asLong(), course.path("id").asLong());
            }
        }
    }

    /** data.json from the class path, else from stubs/server/ under the working directory. */
    static JsonNode loadData(String baseUrl) {
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/data.json"));
            return ApiServer.JSON.readTree(new String(bytes, StandardCharsets.UTF_8).replace("{base}", baseUrl));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the server's data.json", e);
        }
    }

    private Map<Long, JsonNode> index(String list) {
        Map<Long, JsonNode> map = new LinkedHashMap<>();
        for (JsonNode item : data.path(list)) {
            map.put(item.path("id").asLong(), item);
        }
        return map;
    }

    long nextId() {
        return nextId++;
    }

    static JsonNode find(Map<Long, JsonNode> map, long id, String what) {
        JsonNode node = map.get(id);
        if (node == null) {
            throw new ApiServer.Failure(404, "no " + what + " " + id);
        }
        return node;
    }

    // ---- relations in the shipped data

    JsonNode courseOf(JsonNode quiz) {
        return courses.get(courseOfLesson.getOrDefault(quiz.path("lesson_id").asLong(), -1L));
    }

    long dimensionOfCourse(JsonNode course) {
        JsonNode category = categories.get(course.path("category_id").asLong());
        return category == null ? -1 : category.path("dimension_id").asLong();
    }

    long dimensionOf(JsonNode quiz) {
        JsonNode course = courseOf(quiz);
        return course == null ? -1 : dimensionOfCourse(course);
    }

    List<JsonNode> childDimensions(long parentId) {
        List<JsonNode> children = new ArrayList<>();
        for (JsonNode d : dimensions.values()) {
            if (d.path("parent_id").asLong(-1) == parentId) {
                children.add(d);
            }
        }
        return children;
    }

    // ---- accounts

    Account byToken(String token) {
        for (Account a : accounts) {
            if (token != null && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    Account bySession(String session) {
        return session == null ? null : sessions.get(session);
    }

    Account byProvider(String name, String uid) {
        for (Account a : accounts) {
            if (a.provider(name) != null && a.provider(name).equals(uid)) {
                return a;
            }
        }
        return null;
    }

    Account createAccount(String provider, String uid) {
        Account a = new Account();
        a.id = nextId();
        a.token = ApiServer.randomHex(16);
        a.providers.put(provider, uid);
        accounts.add(a);
        return a;
    }

    Progress progress(Account account, Baby baby) {
        String key = baby != null ? "baby/" + baby.id : "account/" + (account == null ? 0 : account.id);
        return progress.computeIfAbsent(key, k -> new Progress());
    }

    boolean isFavorite(Account a, String type, long id) {
        return a != null && favorites.contains(a.id + "/" + type + "/" + id);
    }

    int favoritesCount(String type, long id) {
        int n = 0;
        for (String f : favorites) {
            if (f.endsWith("/" + type + "/" + id)) {
                n++;
            }
        }
        return n;
    }

    void notify(Account to, Account from, String message, String content, Discussion discussion) {
        if (to == null || to == from) {
            return;
        }
        Notification n = new Notification();
        n.id = nextId();
        n.to = to;
        n.from = from;
        n.message = message;
        n.content = content;
        n.discussion = discussion;
        n.createdAt = Instant.now();
        notifications.add(n);
    }

    // ---- records

    static class Sms {
        String code;
        Instant sentAt;
        int tries;
    }

    static class Account {
        long id;
        String name;
        String photoUrl;
        Integer relationship;
        String token;
        final Map<String, String> providers = new LinkedHashMap<>(); // provider name -> uid
        final List<Baby> babies = new ArrayList<>();

        String provider(String name) {
            return providers.get(name);
        }

        Baby activeBaby() {
            for (Baby b : babies) {
                if (b.state == 1) {
                    return b;
                }
            }
            return null;
        }
    }

    static class Baby {
        long id;
        String nickname;
        String dayOfBirth; // yyyy-MM-dd
        int gender;
        int relationship;
        int state;

        /** Age in whole months today, or 0 without a birthday. */
        int ageInMonths() {
            try {
                Period p = Period.between(LocalDate.parse(dayOfBirth), LocalDate.now(ApiServer.ZONE));
                return Math.max(0, p.getYears() * 12 + p.getMonths());
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    static class Discussion {
        long id;
        Account author;
        Baby baby;
        long lessonId;
        String text;
        final List<Upload> photos = new ArrayList<>();
        final Set<Long> likers = new HashSet<>();
        Instant createdAt;
    }

    static class Comment {
        long id;
        String targetType;
        long targetId;
        Account author;
        Baby baby;
        String text;
        Instant createdAt;
    }

    static class Notification {
        long id;
        Account to;
        Account from;
        String message;
        String content;
        Discussion discussion;
        Instant createdAt;
        boolean read;
    }

    static class Upload {
        long id;
        String key;
        String type;
        String url;
        String contentType;
        byte[] bytes;
        Account owner;

        static class Ticket {
            Account owner;
            String type;
        }
    }

    static class Recording {
        Account owner;
        Upload audio;
        String targetId;
        Instant createdAt;
    }

    /** One sitting of an examination: the graded answers and whether all were right. */
    static class ExamRecord {
        long id;
        boolean passed;
        JsonNode answers;
    }

    /** What one baby has done: each examination quiz's latest result, and the sittings. */
    static class Progress {
        final Map<Long, Boolean> quizzes = new HashMap<>();
        final Map<String, ExamRecord> exams = new HashMap<>();       // "type/id" -> last sitting
        final Map<LocalDate, ExamRecord> daily = new HashMap<>();
    }

    static class WxUser {
        String openid;
        String unionid;
        String nickname;
    }

    static ObjectNode copy(JsonNode node) {
        return node == null ? null : (ObjectNode) node.deepCopy();
    }
}
