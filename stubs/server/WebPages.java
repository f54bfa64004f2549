// Stands in for the app server's web pages that the app opens in its WebViews (home, activities,
// courses, school lists, schools and the school chooser) and for its image host. Pages carry the
// xy:* meta tags BrowserActivity reads and talk to the app through the JSBridge object it injects;
// they know the parent by the token the app puts in its User-Agent and keep a session cookie for
// the page's own requests (the audio recorder).
package server;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import server.ApiServer.Call;
import server.ApiServer.Reply;
import server.Store.Account;
import server.Store.Baby;

class WebPages {
    static final String SESSION_COOKIE = "pellera_session";
    private static final String[] TYPE_LABELS = {"小学", "初中", "高中"};

    static void register(ApiServer s) {
        s.route("GET", "/home", WebPages::home);
        s.route("GET", "/activities/?", WebPages::activities);
        s.route("GET", "/activities/(\\d+)", WebPages::activity);
        s.route("GET", "/wap/schools", WebPages::schools);
        s.route("GET", "/wap/courses/(\\d+)", WebPages::course);
        s.route("GET", "/wap/schools/(\\d+)", WebPages::school);
        s.route("GET", "/wap/schooser", WebPages::schooser);
        s.route("GET", "/images/([\\w.-]+)\\.png", WebPages::image);
    }

    // ---- page frame

    /** Inside the app the token in the User-Agent decides; elsewhere the session cookie. */
    private static Account visitor(Call c) {
        String agent = c.header("User-Agent");
        if (agent != null && agent.startsWith("demoapp/")) {
            Account a = c.store().byToken(c.header("Authorization"));
            Matcher m = Pattern.compile("Authorization:(\\S+)").matcher(agent);
            return a != null ? a : m.find() ? c.store().byToken(m.group(1)) : null;
        }
        return c.account();
    }

    private static Reply page(Call c, Account a, String title, String metas, String body) {
        String user = a == null ? "" : "window.user_id='" + a.id + "';window.user_name='" + js(a.name == null ? "" : a.name) + "';";
        Reply reply = Reply.html("<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + metas + "<style>body{font-family:sans-serif;margin:0 16px;color:#333}a{color:#2a9d8f}"
                + "li{margin:6px 0}.card{border:1px solid #eee;border-radius:8px;padding:8px 12px;margin:12px 0}"
                + ".muted{color:#999;font-size:small}.hidden{display:none}</style>"
                + "<script>" + user + BRIDGE + "</script></head><body>" + body + "</body></html>");
        String session = c.cookie(SESSION_COOKIE);
        if (a == null && session != null) {
            reply.header("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        } else if (a != null && c.store().bySession(session) != a) {
            session = ApiServer.randomHex(16);
            c.store().sessions.put(session, a);
            reply.header("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
        }
        return reply;
    }

    /** The page side of the app's bridge: the callbacks the app calls, and call() to reach the app. */
    private static final String BRIDGE = "function call(m,a){if(window.JSBridge&&JSBridge[m]){a===undefined?JSBridge[m]():JSBridge[m](a);}"
            + "else{alert('请在应用内打开');}}"
            + "window.PelleRaNativeBridge={isPrivacyAccepted:function(){return localStorage.getItem('privacy')==='1';},"
            + "notifyEvent:function(e){if(e==='pageShowAgain')location.reload();}};"
            + "['afterCheckPermission','afterCheckingBaby','afterCompleteRecord','afterGetAudioRecorderStatus','afterGetLastAudioData',"
            + "'afterGetVersion','afterPlayVoice','afterReStartRecord','afterRequest','afterRequestPermission','afterShare',"
            + "'afterShowAlert','afterSignIn','afterStartRecord','afterStopRecord','afterWxpay'].forEach(function(n){"
            + "PelleRaNativeBridge[n]=function(){var s=document.getElementById('status');if(s)s.textContent=n;"
            + "if(n==='afterSignIn'||n==='afterCheckingBaby'||n==='afterCompleteRecord')setTimeout(function(){location.reload();},500);};});"
            + "function acceptPrivacy(){localStorage.setItem('privacy','1');call('onPrivacyAccepted');"
            + "document.getElementById('privacy').className='hidden';}";

    private static String metas(Call c, boolean shareable, String title, String description, String path, String image) {
        String m = "<meta name=\"xy:refreshable\" content=\"true\"><meta name=\"description\" content=\"" + esc(description) + "\">";
        if (shareable) {
            m += "<meta name=\"xy:shareable\" content=\"true\"><meta name=\"xy:share:title\" content=\"" + esc(title) + "\">"
                    + "<meta name=\"xy:share:url\" content=\"" + esc(c.base() + path) + "\">"
                    + "<meta name=\"xy:share:image\" content=\"" + esc(c.base() + "/images/" + image + ".png") + "\">";
        }
        return m;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String js(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
    }

    private static String ages(JsonNode item) {
        return item.path("age_from").asInt() / 12 + "-" + (item.path("age_to").asInt() + 11) / 12 + "岁";
    }

    // ---- pages

    private static Reply home(Call c) {
        Account a = visitor(c);
        Baby baby = a == null ? null : a.activeBaby();
        Store.Progress p = c.store().progress(a, baby);
        StringBuilder b = new StringBuilder("<div id=\"privacy\" class=\"card\"><b>隐私政策</b><p>我们只为提供课程服务保存你和宝宝的资料。</p>"
                + "<button onclick=\"acceptPrivacy()\">同意</button></div>"
                + "<script>if(PelleRaNativeBridge.isPrivacyAccepted())document.getElementById('privacy').className='hidden';</script>");
        if (a == null) {
            b.append("<h2>你好，家长</h2><p><a href=\"javascript:call('signIn')\">登录</a>后记录宝宝的学习进度。</p>");
        } else {
            b.append("<h2>你好，").append(esc(a.name == null ? "家长" : a.name)).append("</h2>");
            b.append(baby == null || baby.dayOfBirth == null ? "<p><a href=\"javascript:call('checkBaby')\">添加宝宝资料</a></p>"
                    : "<p>" + esc(baby.nickname) + " · " + baby.ageInMonths() / 12 + "岁" + baby.ageInMonths() % 12 + "个月</p>");
        }
        JsonNode quiz = ExamApi.todaysQuiz(c);
        b.append("<div class=\"card\"><b>今日一题</b><p>").append(esc(quiz.path("question").asText())).append("</p></div>");
        int passed = 0;
        for (JsonNode cat : c.store().categories.values()) {
            b.append("<h3>").append(esc(cat.path("name").asText())).append("</h3><ul>");
            for (JsonNode course : c.store().courses.values()) {
                if (course.path("category_id").equals(cat.path("id"))) {
                    Store.ExamRecord r = p.exams.get("course/" + course.path("id").asLong());
                    passed += r != null && r.passed ? 1 : 0;
                    b.append("<li><a href=\"").append(c.base()).append("/wap/courses/").append(course.path("id").asLong()).append("\">")
                            .append(esc(course.path("name").asText())).append("</a> <span class=\"muted\">").append(ages(course))
                            .append(r != null && r.passed ? " · 已通过" : "").append("</span></li>");
                }
            }
            b.append("</ul>");
        }
        b.append("<p><a href=\"").append(c.base()).append("/activities\">近期活动</a> · <a href=\"").append(c.base())
                .append("/wap/schools?city=").append(SchoolApi.DEFAULT_CITY).append("&from_app=2\">").append(SchoolApi.DEFAULT_CITY)
                .append("择校</a></p><p id=\"status\" class=\"muted\"></p>");
        String description = c.store().courses.size() + " 门亲子课程" + (a == null ? "" : "，已通过 " + passed + " 门");
        return page(c, a, "PelleRa 家长课堂", metas(c, true, "PelleRa 家长课堂", description, "/home", "logo"), b.toString());
    }

    private static Reply activities(Call c) {
        Account a = visitor(c);
        Baby baby = a == null ? null : a.activeBaby();
        StringBuilder b = new StringBuilder("<h2>近期活动</h2>");
        int fitting = 0;
        for (JsonNode act : c.store().data.path("activities")) {
            boolean fits = baby != null && baby.dayOfBirth != null && act.path("age_from").asInt() <= baby.ageInMonths()
                    && baby.ageInMonths() < act.path("age_to").asInt();
            fitting += fits ? 1 : 0;
            b.append("<div class=\"card\"><a href=\"").append(c.base()).append("/activities/").append(act.path("id").asLong()).append("\">")
                    .append(esc(act.path("title").asText())).append("</a><p class=\"muted\">").append(esc(act.path("date").asText()))
                    .append(" · ").append(esc(act.path("place").asText())).append(" · ").append(ages(act))
                    .append(fits ? " · 适合你的宝宝" : "").append("</p></div>");
        }
        String description = c.store().data.path("activities").size() + " 个活动" + (baby == null ? "" : "，" + fitting + " 个适合你的宝宝");
        return page(c, a, "近期活动", metas(c, false, "近期活动", description, "/activities", "logo"), b.toString());
    }

    private static Reply activity(Call c) {
        Account a = visitor(c);
        JsonNode act = null;
        for (JsonNode item : c.store().data.path("activities")) {
            act = item.path("id").asLong() == c.longArg(1) ? item : act;
        }
        if (act == null) {
            throw new ApiServer.Failure(404, "no activity " + c.arg(1));
        }
        String target = "activity-" + act.path("id").asLong();
        StringBuilder b = new StringBuilder("<h2>").append(esc(act.path("title").asText())).append("</h2><p>")
                .append(esc(act.path("date").asText())).append(" · ").append(esc(act.path("place").asText())).append("</p><p>")
                .append(esc(act.path("description").asText())).append("</p>");
        if (a != null) {
            // the parent can record the baby reading aloud for this activity
            String config = "{\"targetId\":\"" + target + "\",\"targetType\":\"Activity\",\"isLastQuiz\":true}";
            b.append("<div class=\"card\"><b>亲子朗读打卡</b><p>")
                    .append("<button onclick=\"").append(esc("call('startRecord','" + config + "')")).append("\">开始录音</button> ")
                    .append("<button onclick=\"call('stopRecord')\">停止</button> ")
                    .append("<button onclick=\"").append(esc("call('completeRecord','" + config + "')")).append("\">提交</button></p><ul>");
            for (Store.Recording r : c.store().recordings) {
                if (r.owner == a && target.equals(r.targetId)) {
                    b.append("<li><audio controls src=\"").append(esc(r.audio.url)).append("\"></audio> <span class=\"muted\">")
                            .append(ApiServer.time(r.createdAt), 0, 16).append("</span></li>");
                }
            }
            b.append("</ul></div>");
        }
        b.append("<p id=\"status\" class=\"muted\"></p>");
        return page(c, a, act.path("title").asText(), metas(c, true, act.path("title").asText(), act.path("description").asText(),
                "/activities/" + act.path("id").asLong(), "activity-" + act.path("id").asLong()), b.toString());
    }

    /** A city's schools, filtered as the school screen asks; until shared only the first three show. */
    private static Reply schools(Call c) {
        Account a = visitor(c);
        String city = c.param("city") == null || c.param("city").isEmpty() ? SchoolApi.DEFAULT_CITY : c.param("city");
        String type = c.param("school_type"), prefer = c.param("school_prefer"), foreign = c.param("only_foreign_students");
        String area = c.param("area");
        List<JsonNode> all = SchoolApi.schoolsOf(c.store(), city);
        all.removeIf(s -> type != null && !String.valueOf(s.path("school_type").asInt()).equals(type)
                || prefer != null && !String.valueOf(s.path("school_prefer").asInt(-1)).equals(prefer)
                || foreign != null && s.path("only_foreign_students").asBoolean() != "1".equals(foreign)
                || area != null && !s.path("area").asText().equals(area));
        boolean shared = "1".equals(c.param("shared"));
        String kind = type == null ? "学校" : TYPE_LABELS[Math.min(2, Math.max(0, Integer.parseInt(type)))];
        String title = city + (area == null ? "" : area) + kind + "大全";
        StringBuilder b = new StringBuilder("<h2>").append(esc(title)).append("</h2><p class=\"muted\">共 ").append(all.size())
                .append(" 所</p><ul>");
        for (int i = 0; i < all.size(); i++) {
            JsonNode s = all.get(i);
            b.append("<li").append(!shared && i >= 3 ? " class=\"hidden locked\"" : "").append("><a href=\"").append(c.base())
                    .append("/wap/schools/").append(s.path("id").asLong()).append("\">").append(esc(s.path("name").asText()))
                    .append("</a> <span class=\"muted\">").append(esc(s.path("area").asText())).append("</span></li>");
        }
        b.append("</ul>");
        if (!shared && all.size() > 3) {
            b.append("<p id=\"unlock\"><button onclick=\"call('shareSchools')\">分享后查看全部 ").append(all.size()).append(" 所</button></p>")
                    .append("<script>window.PelleRa={onShared:function(){document.querySelectorAll('.locked').forEach(function(e){"
                            + "e.className='';});document.getElementById('unlock').className='hidden';}};</script>");
        }
        String description = LocalDate.now(ApiServer.ZONE).getYear() + "年" + city + kind + "择校大全，共 " + all.size() + " 所";
        return page(c, a, title, metas(c, true, title, description, "/wap/schools?city=" + city, "logo"), b.toString());
    }

    /** A course's page (ApiUrl.wapCourseUrl): its ages, aim, description and lessons. */
    private static Reply course(Call c) {
        JsonNode course = Store.find(c.store().courses, c.longArg(1), "course");
        String name = course.path("name").asText();
        StringBuilder b = new StringBuilder("<h2>").append(esc(name)).append("</h2><p class=\"muted\">").append(ages(course))
                .append("</p><p>").append(esc(course.path("objective").asText())).append("</p>")
                .append(course.path("description").asText()).append("<ul>");
        for (JsonNode lesson : course.path("lessons")) {
            b.append("<li>").append(esc(lesson.path("name").asText())).append("</li>");
        }
        b.append("</ul>");
        return page(c, visitor(c), name, metas(c, false, name, course.path("objective").asText(), "/wap/courses/" + c.arg(1),
                "course-" + c.arg(1)), b.toString());
    }

    /** A school's page (ApiUrl.wapSchoolUrl, and the school lists' links outside the app). */
    private static Reply school(Call c) {
        JsonNode s = Store.find(c.store().schools, c.longArg(1), "school");
        String name = s.path("name").asText(), where = s.path("city").asText() + s.path("area").asText();
        String body = "<h2>" + esc(name) + "</h2><p class=\"muted\">" + esc(where) + "</p>" + s.path("school_feature").asText()
                + s.path("enrollment").asText() + s.path("bus_around").asText();
        return page(c, visitor(c), name, metas(c, false, name, where, "/wap/schools/" + c.arg(1), "school-" + c.arg(1)), body);
    }

    /** The chooser: the page scores the answers and hands them to the app (JSBridge.onResult). */
    private static Reply schooser(Call c) {
        Account a = visitor(c);
        StringBuilder b = new StringBuilder("<h2>择校测评</h2><form id=\"f\">");
        JsonNode questions = c.store().data.path("schooser_questions");
        for (int i = 0; i < questions.size(); i++) {
            JsonNode q = questions.get(i);
            b.append("<div class=\"card\"><p>").append(i + 1).append(". ").append(esc(q.path("text").asText())).append("</p>");
            for (int j = 0; j < q.path("options").size(); j++) {
                JsonNode o = q.path("options").get(j);
                b.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(j)
                        .append("\" data-exam=\"").append(o.path("exam").asInt()).append("\" data-quality=\"")
                        .append(o.path("quality").asInt()).append("\"> ").append(esc(o.path("text").asText())).append("</label><br>");
            }
            b.append("</div>");
        }
        b.append("</form><button onclick=\"score()\">查看结果</button><div id=\"result\" class=\"card\">");
        JsonNode last = a == null ? null : c.store().schooserResults.get(a.id);
        if (last != null) {
            b.append("上次结果：素质教育 ").append(last.path("quality_edu_score").asInt()).append("% : 应试教育 ")
                    .append(last.path("exam_edu_score").asInt()).append("%");
        }
        b.append("</div><script>function score(){var e=0,q=0,key=[];for(var i=0;i<").append(questions.size()).append(";i++){")
                .append("var o=document.querySelector('input[name=q'+i+']:checked');if(!o){alert('请回答第'+(i+1)+'题');return;}")
                .append("e+=+o.dataset.exam;q+=+o.dataset.quality;key.push(o.value);}")
                .append("var exam=e+q?Math.round(100*e/(e+q)):50,quality=100-exam,prefer=exam>=quality?0:1;")
                .append("if(window.JSBridge)JSBridge.onResult(key.join('-'),exam,quality);")
                .append("document.getElementById('result').innerHTML='素质教育 '+quality+'% : 应试教育 '+exam+'%<br>'")
                .append("+'<a href=\"javascript:JSBridge.onSchoolList(0,'+prefer+',false)\">推荐小学</a> · '")
                .append("+'<a href=\"javascript:JSBridge.onSchoolList(1,'+prefer+',false)\">推荐初中</a> · '")
                .append("+'<a href=\"javascript:JSBridge.onSchoolList(2,0,false)\">双语学校</a>';}</script>");
        return page(c, a, "择校测评", metas(c, false, "择校测评", questions.size() + " 道题了解你的择校偏好", "/wap/schooser", "logo"), b.toString());
    }

    /** A picture for each named thing: a plain card in a colour taken from the name. */
    private static Object image(Call c) throws IOException {
        String name = c.arg(1);
        int hash = AccountApi.sha1(name).hashCode();
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.6f, 0.7f));
        g.fillOval(80, 40, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
