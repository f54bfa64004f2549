// Stands in for the app server's examination endpoints: the examinations of a course, lesson,
// school or the hand-picked set, the ability test of a dimension, the daily quiz, and the
// school-chooser result. Answers are graded here; scores are the share of a dimension's quizzes
// the baby has got right.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.ApiServer.Call;
import server.Store.ExamRecord;
import server.Store.Progress;

import static server.ApiServer.obj;

class ExamApi {
    static void register(ApiServer s) {
        s.route("GET", "/api/v3/examinations\\.json", ExamApi::examination);
        s.route("POST", "/api/v3/examinations\\.json", ExamApi::submit);
        s.route("GET", "/api/v3/examinations/generate\\.json", ExamApi::generate);
        s.route("POST", "/api/v3/examinations/save_result\\.json", ExamApi::saveResult);
        s.route("GET", "/api/v3/examinations/daily_quiz\\.json", ExamApi::dailyQuiz);
        s.route("POST", "/api/v3/examinations/daily_quiz\\.json", ExamApi::submitDailyQuiz);
        // no result yet answers null, which the app reads as no score
        s.route("GET", "/wap/schooser/result\\.json", c -> c.store().schooserResults.get(c.user().id));
        s.route("POST", "/wap/schooser/result\\.json", ExamApi::saveSchooserResult);
    }

    /** A quiz as app.exam.Quiz reads it, with the course and lesson it examines. */
    static ObjectNode quiz(Call c, JsonNode q) {
        long id = q.path("id").asLong();
        JsonNode course = c.store().courseOf(q);
        ObjectNode o = obj("id", id, "question", q.path("question").asText(), "answer", q.path("answer").asText(),
                "question_photo", obj("id", id, "url", CourseApi.photo(c, "exam-quiz", id), "width", 480, "height", 320),
                "subquestions", q.has("subquestions") ? q.path("subquestions") : null);
        if (course != null) {
            List<ObjectNode> lessons = new ArrayList<>();
            JsonNode lesson = c.store().lessons.get(q.path("lesson_id").asLong());
            if (lesson != null) {
                lessons.add(obj("id", lesson.path("id").asLong(), "name", lesson.path("name").asText()));
            }
            ObjectNode brief = CourseApi.brief(c, course);
            brief.set("lessons", ApiServer.arr(lessons));
            o.set("course", brief);
            o.set("quiz_course", obj("course_id", course.path("id").asLong(), "course_name", course.path("name").asText(),
                    "description", q.path("description").asText(null)));
        }
        return o;
    }

    /** Share (0-100) of the dimension's examination quizzes last answered right; null if none answered. */
    static Integer score(Call c, long dimensionId) {
        Progress p = CourseApi.progress(c);
        int total = 0, answered = 0, right = 0;
        for (JsonNode q : c.store().examQuizzes.values()) {
            if (c.store().dimensionOf(q) == dimensionId) {
                total++;
                Boolean result = p.quizzes.get(q.path("id").asLong());
                answered += result == null ? 0 : 1;
                right += Boolean.TRUE.equals(result) ? 1 : 0;
            }
        }
        return answered == 0 ? null : Math.round(100f * right / total);
    }

    private static ObjectNode dimension(Call c, long id) {
        JsonNode d = c.store().dimensions.get(id);
        return d == null ? null : obj("id", id, "name", d.path("name").asText(), "score", score(c, id));
    }

    private static List<JsonNode> quizzesOf(Call c, String type, long id) {
        Store s = c.store();
        List<JsonNode> list = new ArrayList<>();
        switch (type) {
            case "course":
                Store.find(s.courses, id, "course");
                for (JsonNode q : s.examQuizzes.values()) {
                    if (s.courseOf(q) == s.courses.get(id)) {
                        list.add(q);
                    }
                }
                break;
            case "lesson":
                Store.find(s.lessons, id, "lesson");
                for (JsonNode q : s.examQuizzes.values()) {
                    if (q.path("lesson_id").asLong() == id) {
                        list.add(q);
                    }
                }
                break;
            case "school":
                for (JsonNode qid : Store.find(s.schools, id, "school").path("quiz_ids")) {
                    list.add(s.examQuizzes.get(qid.asLong()));
                }
                break;
            case "complex_examination":
                // hand-picked: per ability, the first quiz the baby has not got right yet (else the last)
                Progress p = CourseApi.progress(c);
                for (JsonNode d : s.childDimensions(1)) {
                    JsonNode pick = null;
                    for (JsonNode q : s.examQuizzes.values()) {
                        if (s.dimensionOf(q) == d.path("id").asLong()
                                && (pick == null || Boolean.TRUE.equals(p.quizzes.get(pick.path("id").asLong())))) {
                            pick = q;
                        }
                    }
                    if (pick != null) {
                        list.add(pick);
                    }
                }
                break;
        }
        return list;
    }

    private static ArrayNode quizzes(Call c, List<JsonNode> quizzes) {
        ArrayNode a = ApiServer.JSON.createArrayNode();
        quizzes.forEach(q -> a.add(quiz(c, q)));
        return a;
    }

    private static Object examination(Call c) {
        String type = c.require("target_type");
        long id = c.longParam("target_id");
        ExamRecord last = CourseApi.progress(c).exams.get(type + "/" + id);
        return obj("quizzes", quizzes(c, quizzesOf(c, type, id)), "answers", last == null ? null : last.answers,
                "examination", last == null ? null : obj("id", last.id, "passed", last.passed));
    }

    // ---- grading

    /** Whether one answer entry ({id, subquestions} or {id, user_answer_result}) gets the quiz right. */
    private static boolean correct(JsonNode quiz, JsonNode answer) {
        if (answer == null) {
            return false;
        }
        if (!quiz.has("subquestions")) {
            return answer.path("user_answer_result").asInt(0) == 1;
        }
        for (JsonNode sub : quiz.path("subquestions")) {
            JsonNode given = null;
            for (JsonNode a : answer.path("subquestions")) {
                if (a.path("id").asLong() == sub.path("id").asLong()) {
                    given = a;
                }
            }
            if (given == null) {
                return false;
            }
            if (sub.path("question_type").asInt() == 0) {
                if (!sub.path("answer").asText().trim().equals(given.path("answer").asText("").trim())) {
                    return false;
                }
            } else {
                Set<Long> right = new HashSet<>(), chosen = new HashSet<>();
                sub.path("options").forEach(o -> {
                    if (o.path("correct").asBoolean()) {
                        right.add(o.path("id").asLong());
                    }
                });
                given.path("options").forEach(o -> chosen.add(o.path("id").asLong()));
                if (!right.equals(chosen)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Grades the posted answers against the given quizzes, keeps each quiz's result for the baby and
     * returns the sitting; passed only when every quiz was answered right.
     */
    private static ExamRecord grade(Call c, List<JsonNode> quizzes) throws IOException {
        JsonNode answers = ApiServer.JSON.readTree(c.require("answers"));
        Progress p = CourseApi.progress(c);
        ArrayNode graded = ApiServer.JSON.createArrayNode();
        boolean passed = !quizzes.isEmpty();
        for (JsonNode q : quizzes) {
            long qid = q.path("id").asLong();
            JsonNode given = null;
            for (JsonNode a : answers.path("quizzes")) {
                if (a.path("id").asLong() == qid) {
                    given = a;
                }
            }
            boolean right = correct(q, given);
            passed &= right;
            if (given != null) {
                p.quizzes.put(qid, right);
                ObjectNode entry = Store.copy(given);
                entry.put("correct", right);
                graded.add(entry);
            }
        }
        ExamRecord r = new ExamRecord();
        r.id = c.store().nextId();
        r.passed = passed;
        r.answers = obj("quizzes", graded);
        return r;
    }

    private static Object submit(Call c) throws IOException {
        c.user();
        String type = c.require("target_type");
        long id = c.longParam("target_id");
        List<JsonNode> quizzes = quizzesOf(c, type, id);
        JsonNode course = type.equals("course") ? c.store().courses.get(id)
                : type.equals("lesson") ? c.store().courses.get(c.store().courseOfLesson.get(id)) : null;
        long dimensionId = course == null ? -1 : c.store().dimensionOfCourse(course);
        Integer before = score(c, dimensionId);
        ExamRecord r = grade(c, quizzes);
        CourseApi.progress(c).exams.put(type + "/" + id, r);
        if (course == null) {
            return obj("examination", obj("id", r.id, "passed", r.passed));
        }
        // the course with its lessons' examinations, and how the ability score moved
        ObjectNode o = CourseApi.course(c, course);
        Integer after = score(c, dimensionId);
        o.set("dimension", ApiServer.JSON.valueToTree(dimension(c, dimensionId)));
        o.put("score_increment", (after == null ? 0 : after) - (before == null ? 0 : before));
        o.put("passed", r.passed);
        return o;
    }

    /** The dimension's ability test: the next quiz the baby has not got right, and its courses. */
    private static Object generate(Call c) {
        long dimensionId = c.longParam("dimension_id");
        Store.find(c.store().dimensions, dimensionId, "dimension");
        Progress p = CourseApi.progress(c);
        List<JsonNode> next = new ArrayList<>();
        List<ObjectNode> courses = new ArrayList<>();
        for (JsonNode q : c.store().examQuizzes.values()) {
            if (next.isEmpty() && c.store().dimensionOf(q) == dimensionId && !Boolean.TRUE.equals(p.quizzes.get(q.path("id").asLong()))) {
                next.add(q);
            }
        }
        for (JsonNode course : c.store().courses.values()) {
            if (c.store().dimensionOfCourse(course) == dimensionId) {
                courses.add(CourseApi.course(c, course));
            }
        }
        return obj("quizzes", quizzes(c, next), "courses", courses, "dimension", dimension(c, dimensionId));
    }

    /** One ability-test quiz judged by the parent; answers the new score and the next unanswered quiz. */
    private static Object saveResult(Call c) {
        c.user();
        long dimensionId = c.longParam("dimension_id");
        Store.find(c.store().dimensions, dimensionId, "dimension");
        long quizId = c.longParam("quiz_id");
        Store.find(c.store().examQuizzes, quizId, "quiz");
        Integer before = score(c, dimensionId);
        Progress p = CourseApi.progress(c);
        p.quizzes.put(quizId, c.intParam("passed", 0) == 1);
        Integer after = score(c, dimensionId);
        List<JsonNode> next = new ArrayList<>();
        for (JsonNode q : c.store().examQuizzes.values()) {
            if (next.isEmpty() && c.store().dimensionOf(q) == dimensionId && !p.quizzes.containsKey(q.path("id").asLong())) {
                next.add(q);
            }
        }
        return obj("dimension", dimension(c, dimensionId), "score_increment", (after == null ? 0 : after) - (before == null ? 0 : before),
                "quizzes", quizzes(c, next));
    }

    /** The same quiz for everyone on a given day, taken in turn from the examination quizzes. */
    static JsonNode todaysQuiz(Call c) {
        List<JsonNode> pool = new ArrayList<>(c.store().examQuizzes.values());
        return pool.get((int) Math.floorMod(LocalDate.now(ApiServer.ZONE).toEpochDay(), (long) pool.size()));
    }

    private static Object dailyQuiz(Call c) {
        JsonNode q = todaysQuiz(c);
        ExamRecord done = CourseApi.progress(c).daily.get(LocalDate.now(ApiServer.ZONE));
        ObjectNode o = obj("quizzes", quizzes(c, List.of(q)), "dimension", dimension(c, c.store().dimensionOf(q)));
        if (done != null) {
            // "passed" is there only once today's quiz is answered
            o.put("passed", done.passed);
            o.set("answers", ApiServer.JSON.valueToTree(done.answers));
        }
        return o;
    }

    private static Object submitDailyQuiz(Call c) throws IOException {
        c.user();
        JsonNode q = todaysQuiz(c);
        long dimensionId = c.store().dimensionOf(q);
        Integer before = score(c, dimensionId);
        ExamRecord r = grade(c, List.of(q));
        CourseApi.progress(c).daily.put(LocalDate.now(ApiServer.ZONE), r);
        Integer after = score(c, dimensionId);
        return obj("passed", r.passed, "answers", r.answers, "dimension", dimension(c, dimensionId),
                "score_increment", (after == null ? 0 : after) - (before == null ? 0 : before));
    }

    /** The chooser page's scores (percentages), kept per account. */
    private static Object saveSchooserResult(Call c) {
        ObjectNode result = obj("answers", c.require("answers"), "quality_edu_score", c.intParam("quality_edu_score", 0),
                "exam_edu_score", c.intParam("exam_edu_score", 0), "updated_at", ApiServer.time(Instant.now()));
        c.store().schooserResults.put(c.user().id, result);
        return result;
    }
}
