// Stands in for the app server's endpoints for what parents post and share: discussions, comments,
// likes, favorites, notifications, feedback, and the system configs.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.ApiServer.Call;
import server.ApiServer.Failure;
import server.Store.Account;
import server.Store.Baby;
import server.Store.Comment;
import server.Store.Discussion;
import server.Store.Notification;

import static server.ApiServer.obj;

class SocialApi {
    static void register(ApiServer s) {
        s.route("GET", "/api/discussions\\.json", SocialApi::discussions);
        s.route("POST", "/api/discussions\\.json", SocialApi::postDiscussion);
        s.route("GET", "/api/discussions/(\\d+)\\.json", c -> discussion(c, find(c, c.longArg(1))));
        s.route("DELETE", "/api/discussions/(\\d+)\\.json", SocialApi::deleteDiscussion);
        s.route("GET", "/api/comments\\.json", SocialApi::comments);
        s.route("POST", "/api/comments\\.json", SocialApi::postComment);
        s.route("POST", "/api/likes\\.json", SocialApi::like);
        s.route("GET", "/api/favorites\\.json", SocialApi::favorites);
        s.route("POST", "/api/favorites\\.json", SocialApi::favorite);
        s.route("GET", "/api/notifications\\.json", SocialApi::notifications);
        s.route("POST", "/api/notifications/clear\\.json", SocialApi::clearNotifications);
        s.route("POST", "/api/feedbacks\\.json", SocialApi::feedback);
        s.route("GET", "/api/system_configs\\.json", SocialApi::configs);
    }

    /** A poster as Discussion.Author reads it: the account with its baby's gender and age in months. */
    static ObjectNode author(Account a, Baby b) {
        return obj("id", a.id, "name", a.name, "photo_url", a.photoUrl,
                "gender", b == null ? 0 : b.gender, "baby_age", b == null ? 0 : b.ageInMonths());
    }

    private static Discussion find(Call c, long id) {
        for (Discussion d : c.store().discussions) {
            if (d.id == id) {
                return d;
            }
        }
        throw new Failure(404, "no discussion " + id);
    }

    static ObjectNode discussion(Call c, Discussion d) {
        List<ObjectNode> photos = new ArrayList<>();
        d.photos.forEach(p -> photos.add(obj("id", p.id, "photo_url", p.url)));
        int comments = 0;
        for (Comment m : c.store().comments) {
            comments += m.targetType.equals("Discussion") && m.targetId == d.id ? 1 : 0;
        }
        Account me = c.account();
        return obj("id", d.id, "text", d.text, "lesson_id", d.lessonId,
                "lesson_name", c.store().lessons.get(d.lessonId).path("name").asText(),
                "created_at", ApiServer.time(d.createdAt), "user", author(d.author, d.baby), "photos", photos,
                "liked", me != null && d.likers.contains(me.id), "likes_count", d.likers.size(), "comments_count", comments);
    }

    // ---- discussions of a lesson, newest first

    private static Object discussions(Call c) {
        long lessonId = c.longParam("lesson_id");
        List<ObjectNode> list = new ArrayList<>();
        List<Discussion> all = new ArrayList<>(c.store().discussions);
        Collections.reverse(all);
        for (Discussion d : all) {
            if (d.lessonId == lessonId) {
                list.add(discussion(c, d));
            }
        }
        return c.page(list);
    }

    private static Object postDiscussion(Call c) {
        Account a = c.user();
        Discussion d = new Discussion();
        d.lessonId = c.longParam("lesson_id");
        Store.find(c.store().lessons, d.lessonId, "lesson");
        d.text = c.param("text") == null ? "" : c.param("text");
        String photoIds = c.param("photo_ids");
        if (photoIds != null && !photoIds.isEmpty()) {
            for (String id : photoIds.split(",")) {
                d.photos.add(c.store().uploads.values().stream()
                        .filter(u -> String.valueOf(u.id).equals(id.trim())).findFirst()
                        .orElseThrow(() -> new Failure(422, "no uploaded photo " + id)));
            }
        }
        d.id = c.store().nextId();
        d.author = a;
        d.baby = c.baby();
        d.createdAt = Instant.now();
        c.store().discussions.add(d);
        return discussion(c, d);
    }

    private static Object deleteDiscussion(Call c) {
        Discussion d = find(c, c.longArg(1));
        c.store().discussions.remove(d);
        c.store().comments.removeIf(m -> m.targetType.equals("Discussion") && m.targetId == d.id);
        c.store().notifications.removeIf(n -> n.discussion == d);
        return obj("id", d.id);
    }

    // ---- comments on a discussion, oldest first

    private static ObjectNode comment(Comment m) {
        return obj("id", m.id, "text", m.text, "created_at", ApiServer.time(m.createdAt), "user", author(m.author, m.baby));
    }

    private static Object comments(Call c) {
        Discussion d = find(c, c.longParam("commentable_id"));
        List<ObjectNode> list = new ArrayList<>();
        for (Comment m : c.store().comments) {
            if (m.targetType.equals("Discussion") && m.targetId == d.id) {
                list.add(comment(m));
            }
        }
        return obj("comments_count", list.size(), "comments", c.page(list));
    }

    private static Object postComment(Call c) {
        Account a = c.user();
        Discussion d = find(c, c.longParam("commentable_id"));
        String text = c.require("text").trim();
        Comment m = new Comment();
        Comment replied = c.store().comments.stream().filter(r -> String.valueOf(r.id).equals(c.param("reply_to_id"))).findFirst().orElse(null);
        m.id = c.store().nextId();
        m.targetType = "Discussion";
        m.targetId = d.id;
        m.author = a;
        m.baby = c.baby();
        m.text = text;
        m.createdAt = Instant.now();
        c.store().comments.add(m);
        // the app shows each message after the user's name
        if (replied != null) {
            c.store().notify(replied.author, a, "回复了你的评论", text, d);
        }
        if (replied == null || replied.author != d.author) {
            c.store().notify(d.author, a, "评论了你的讨论", text, d);
        }
        return comment(m);
    }

    /** Toggles the caller's like; answers whether it is liked now and the count. */
    private static Object like(Call c) {
        Account a = c.user();
        Discussion d = find(c, c.longParam("likeable_id"));
        boolean liked = d.likers.add(a.id) || !d.likers.remove(a.id);
        if (liked) {
            c.store().notify(d.author, a, "赞了你的讨论", d.text, d);
        }
        return obj("result", liked, "count", d.likers.size());
    }

    // ---- favorites: the caller's courses or schools, newest first; posting one toggles it

    private static JsonNode favorable(Call c, String type, long id) {
        if (type.equals("Course")) {
            JsonNode course = Store.find(c.store().courses, id, "course");
            ObjectNode o = CourseApi.brief(c, course);
            int rates = 0;
            for (JsonNode l : course.path("lessons")) {
                rates += CourseApi.rating(c, l.path("id").asLong())[1];
            }
            o.put("rates_count", rates);
            return o;
        }
        return SchoolApi.school(c, Store.find(c.store().schools, id, "school"), false);
    }

    private static Object favorites(Call c) {
        Account a = c.user();
        String type = c.require("favorable_type");
        List<ObjectNode> list = new ArrayList<>();
        List<String> all = new ArrayList<>(c.store().favorites);
        Collections.reverse(all);
        for (String f : all) {
            String[] parts = f.split("/");
            if (parts[0].equals(String.valueOf(a.id)) && parts[1].equals(type)) {
                long id = Long.parseLong(parts[2]);
                list.add(obj("favorable_id", id, "favorable_type", type, "favorable", favorable(c, type, id)));
            }
        }
        return c.page(list);
    }

    private static Object favorite(Call c) {
        Account a = c.user();
        String type = c.require("favorable_type");
        long id = c.longParam("favorable_id");
        favorable(c, type, id);
        String key = a.id + "/" + type + "/" + id;
        boolean favorited = c.store().favorites.add(key) || !c.store().favorites.remove(key);
        return obj("favorited", favorited);
    }

    // ---- notifications: listing marks them read; clearing removes them

    private static Object notifications(Call c) {
        Account a = c.user();
        List<Notification> mine = new ArrayList<>();
        int unread = 0;
        for (Notification n : c.store().notifications) {
            if (n.to == a) {
                mine.add(0, n);
                unread += n.read ? 0 : 1;
            }
        }
        List<ObjectNode> list = new ArrayList<>();
        for (Notification n : c.page(mine)) {
            n.read = true;
            list.add(obj("id", n.id, "message", n.message, "content", n.content, "created_at", ApiServer.time(n.createdAt),
                    "user", n.from == null ? null : obj("id", n.from.id, "name", n.from.name, "photo_url", n.from.photoUrl),
                    "discussion", n.discussion == null ? null : discussion(c, n.discussion)));
        }
        return obj("unread_notifications_count", unread, "notifications", list);
    }

    private static Object clearNotifications(Call c) {
        Account a = c.user();
        c.store().notifications.removeIf(n -> n.to == a);
        return obj("unread_notifications_count", 0);
    }

    /** Feedback is answered with a notification to its sender that quotes it. */
    private static Object feedback(Call c) {
        String text = c.require("text").trim();
        c.store().notify(c.account(), null, "我们已收到你的反馈，谢谢！", text, null);
        return obj("text", text);
    }

    /** The configs named in config_key (comma separated), each value as text. */
    private static Object configs(Call c) {
        String keys = c.param("config_key");
        List<String> wanted = keys == null ? null : Arrays.asList(keys.split(","));
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode item : c.store().data.path("system_configs")) {
            String key = item.path("config_key").asText();
            JsonNode value = item.path("config_value");
            if (wanted == null || wanted.contains(key)) {
                list.add(obj("config_key", key, "config_value", value.isTextual() ? value.asText() : value.toString()));
            }
        }
        return list;
    }
}
