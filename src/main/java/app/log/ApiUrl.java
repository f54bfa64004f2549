/*
 * Holds the server endpoint strings and a small URL parser used to compare and rebuild URLs. The
 * static constants are built once, at class initialization, by appending paths to the host that
 * loadHost returns, so their order in the class matters: each one reads fields declared above it.
 * An instance splits a string into scheme, host, path and query with one regex. The three-argument
 * constructor fills blank parts from a base URL and resolves relative paths, matches compares
 * parts, and toString joins them back.
 */
package app.log;

import android.util.Log;

import property.PropertyManager;
import app.util.Logger;
import app.util.StringUtils;
import app.util.UrlBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiUrl {
	/**
	 * baseUrl is not final, but the derived constants copy its value when the class loads.
	 * Reassigning it later only changes isBaseUrl and the helpers that read baseUrl directly, such
	 * as wapCourseUrl and wapSchoolUrl.
	 */
	public static String baseUrl = loadHost();
	public static final String apiUrl = baseUrl + "/api";

	public static final String babyAudioRecordersUrl = baseUrl
			+ "/mp/baby_audio_recorders.json";
	public static final String authorizationsUrl = apiUrl
			+ "/authorizations.json";
	public static final String userBabiesJsonUrl = apiUrl
			+ "/user_babies.json";
	public static final String userBabiesUrl = apiUrl
			+ "/user_babies";

	public static final String v2Url = apiUrl + "/v2";
	public static final String v3Url = apiUrl + "/v3";

	public static final String courseCategoriesJsonUrl = v2Url
			+ "/course_categories.json";
	public static final String courseCategoriesUrl = v2Url
			+ "/course_categories";

	public static final String favoritesUrl = apiUrl
			+ "/favorites.json";

	public static final String qiniuTokenUrl = apiUrl
			+ "/qiniu/token.json";

	public static final String discussionsJsonUrl = apiUrl
			+ "/discussions.json";

	public static final String discussionsUrl = apiUrl
			+ "/discussions";

	public static final String ratesUrl = v2Url + "/rates.json";

	public static final String quizzesUrl = v2Url + "/quizzes";

	public static final String examsJsonUrl = v2Url + "/exams.json";

	public static final String examsUrl = v2Url + "/exams";

	public static final String commentsUrl = apiUrl
			+ "/comments.json";

	public static final String likesUrl = apiUrl + "/likes.json";

	public static final String feedbacksUrl = apiUrl
			+ "/feedbacks.json";

	public static final String notificationsJsonUrl = apiUrl
			+ "/notifications.json";

	public static final String notificationsUrl = apiUrl
			+ "/notifications";

	public static final String devicesUrl = apiUrl + "/devices.json";

	public static final String campaignsJsonUrl = apiUrl
			+ "/campaigns.json";

	public static final String schoolsUrl = v3Url + "/schools";
	public static final String schoolsJsonUrl = v3Url
			+ "/schools.json";

	public static final String smsCodeUrl = apiUrl + "/sms_code.json";

	public static final String mobileAuthUrl = apiUrl
			+ "/authorizations/mobile.json";

	public static final String bindMobileUrl = apiUrl
			+ "/users/bind_mobile.json";

	public static final String bindThirdPartyUrl = apiUrl
			+ "/users/bind_third_party.json";

	public static final String schoolChooserUrl = baseUrl
			+ "/wap/schooser?from_app=2";

	public static final String schoolChooserResultUrl = baseUrl
			+ "/wap/schooser/result.json";

	public static final String examinationsJsonUrl = v3Url
			+ "/examinations.json";

	public static final String examinationGenerateUrl = v3Url
			+ "/examinations/generate.json";

	public static final String examinationSaveResultUrl = v3Url
			+ "/examinations/save_result.json";

	public static final String dailyQuizUrl = v3Url
			+ "/examinations/daily_quiz.json";

	public static final String recommendedCoursesUrl = v2Url
			+ "/courses/recommend.json";

	public static final String schoolArticlesUrl = v3Url
			+ "/school_articles.json";

	public static final String resourcesJsonUrl = v3Url
			+ "/resources.json";

	public static final String schoolsWapUrl = baseUrl
			+ "/wap/schools?city=";

	public static final String activitiesUrl = baseUrl
			+ "/activities";

	public static final String systemConfigsUrl = apiUrl
			+ "/system_configs.json";

	public static final String homeUrl = baseUrl
			+ "/home";

    // ##############URL CLASS#######################

	private String schema;
	private String host;
	private String path;
	private String queryString;

	/**
	 * Group 1 captures only http or https; any other scheme stays in the rest of the string and
	 * ends up in the path. A fragment is not split out, so it stays in the path or the query.
	 */
	private static final Pattern URL_PATTERN = Pattern
			.compile("^(?:(https?):)?(?://([^/?#]+))?(.*)$");

	public static boolean isBaseUrl(String url) {
		// Both sides go through UrlBuilder.normalize before the prefix test. The prefix must end
		// at a '/' or at the end of the url, so hosts that merely begin alike do not match.
		String baseUrlStr = UrlBuilder.normalize(baseUrl);
		url = UrlBuilder.normalize(url);
		return url.startsWith(baseUrlStr) && (url.length() == baseUrlStr.length()
				|| baseUrlStr.endsWith("/") || url.charAt(baseUrlStr.length()) == '/');
	}

	public static String dimensionUrl(Long dimensionId) {
		return ApiUrl.v3Url + "/dimensions/" + dimensionId
				+ ".json";
	}

	public static String dimensionScoresUrl(Long dimensionId) {
		return ApiUrl.v3Url + "/dimensions/" + dimensionId
				+ "/scores.json";
	}

	public static String courseUrl(Long courseId) {
		return v2Url + "/courses/" + courseId + ".json";
	}

	public static String lessonUrl(Long lessonId) {
		return v2Url + "/lessons/" + lessonId + ".json";
	}

	public static String resourceUrl(Long resourceId) {
		return v3Url + "/resources/" + resourceId + ".json";
	}

	public static String wapCourseUrl(Long courseId) {
		return baseUrl + "/wap/courses/" + courseId;
	}

	public static String wapSchoolUrl(Long schoolId) {
		return baseUrl + "/wap/schools/" + schoolId;
	}

	public static String userUrl(String id) {
		return apiUrl + "/users/" + id + ".json";
	}

	public ApiUrl(String urlStr) {
		parse(urlStr);
	}

	/**
	 * Parses baseUrlStr on its own first, then resolves urlStr against the result.
	 */
	public ApiUrl(String urlStr, String baseUrlStr) {
		this(urlStr, new ApiUrl(baseUrlStr));
	}

	public ApiUrl(String urlStr, ApiUrl baseUrl) {
		parse(urlStr);

		if (StringUtils.isBlank(schema)) {
			schema = baseUrl.schema;
		}

		if (StringUtils.isBlank(host)) {
			host = baseUrl.host;
		}

		// A path that is blank or lacks a leading slash is resolved against the base's directory:
		// base path "/a/b.json" with path "c.json" gives "/a/c.json", and a blank path gives
		// "/a/". The query string is never taken from the base.
		if (StringUtils.isBlank(path)
				|| !path.startsWith("/")) {
			// relative path
			if (!StringUtils.isBlank(baseUrl.path)) {
				int idx = baseUrl.path.lastIndexOf("/");
				if (idx > -1) {
					path = baseUrl.path.substring(0, idx + 1)
							+ (path == null ? "" : path);
				}
			}
		}

		// Logs the resolved parts at debug level; the one-argument constructor does not.
		logParts();
	}

	private void logParts() {
		Logger.debug("URL", "schema: " + schema);
		Logger.debug("URL", "host: " + host);
		Logger.debug("URL", "path: " + path);
		Logger.debug("URL", "queryString: " + queryString);
	}

	/**
	 * Reads "host" from PropertyManager and falls back to the built-in host when that value is
	 * empty. It runs during class initialization, before any constant here can be used.
	 */
	public static String loadHost() {
		String host = PropertyManager.getInstance().getValue(
				"host");
		Log.d("URL", "HOST 1: ======>>>>>" + host);
		if (host.isEmpty()) {
			host = "https://demoapp.example";
		}

		return host;
	}

	private void parse(String urlStr) {
		if (StringUtils.isBlank(urlStr)) {
			return;
		}

		Matcher matcher = URL_PATTERN.matcher(urlStr);
		if (matcher.matches()) {
			schema = matcher.group(1);
			host = matcher.group(2);
			String pq = matcher.group(3);
			if (!StringUtils.isBlank(pq)) {
				String[] parts = pq.split("\\?", 2);
				path = parts[0];
				if (parts.length > 1) {
					queryString = parts[1];
				}
			}
		}
	}

	/**
	 * Parses urlStr and compares its scheme, host and path with this URL's; the query string plays
	 * no part.
	 */
	public boolean matches(String urlStr) {
		return matchesUrl(new ApiUrl(urlStr));
	}

	public boolean matchesUrl(ApiUrl url) {
		return matchesPart(this.schema, url.schema, "http")
				&& matchesPart(this.host, url.host, null)
				&& matchesPart(this.path, url.path, null);
	}

	/**
	 * Two blank parts match, and a blank part never matches a non-blank one. Otherwise the strings
	 * must be equal, unless both start with prefix. With prefix "http", scheme "https" matches
	 * "http"; host and path pass null, so they need exact equality.
	 */
	private static boolean matchesPart(String part, String otherPart,
			String prefix) {
		if (StringUtils.isBlank(part) && !StringUtils.isBlank(otherPart)) {
			return false;
		}

		if (!StringUtils.isBlank(part) && StringUtils.isBlank(otherPart)) {
			return false;
		}

		if (StringUtils.isBlank(part) && StringUtils.isBlank(otherPart)) {
			return true;
		}

		if (part.length() == otherPart.length() && part.equals(otherPart)) {
			return true;
		}

		return !StringUtils.isBlank(prefix)
				&& part.startsWith(prefix) && otherPart.startsWith(prefix);
	}

	@Override
	public String toString() {
		// Each blank part is left out along with its separator, so a URL with no scheme prints as
		// "//host/path", and one that has only a path prints just the path.
		StringBuilder urlStr = new StringBuilder();
		if (!StringUtils.isBlank(schema)) {
			urlStr.append(schema + ":");
		}

		if (!StringUtils.isBlank(host)) {
			urlStr.append("//" + host);
		}

		if (!StringUtils.isBlank(path)) {
			urlStr.append(path);
		}

		if (!StringUtils.isBlank(queryString)) {
			urlStr.append("?" + queryString);
		}

		return urlStr.toString();
	}

}
