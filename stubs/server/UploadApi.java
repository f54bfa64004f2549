// Stands in for the Qiniu upload host (upload tokens from the app server, the multipart upload,
// and serving the stored file back) and for the app server's baby audio recorder endpoint.
package server;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer.Call;
import server.ApiServer.Failure;
import server.ApiServer.Reply;
import server.Store.Account;
import server.Store.Upload;

import static server.ApiServer.obj;

class UploadApi {
    static void register(ApiServer s) {
        s.route("GET", "/api/qiniu/token\\.json", UploadApi::token);
        s.route("POST", "/qiniu/upload/?", UploadApi::upload);
        s.route("GET", "/qiniu/files/([0-9a-f]+\\.\\w+)", UploadApi::file);
        s.route("POST", "/mp/baby_audio_recorders\\.json", UploadApi::record);
    }

    /** An upload token for the caller and the kind of file (user avatar, discussion photo, recording). */
    private static Object token(Call c) {
        Upload.Ticket ticket = new Upload.Ticket();
        ticket.owner = c.user();
        ticket.type = c.require("type");
        String token = ApiServer.randomHex(20);
        c.store().uploadTickets.put(token, ticket);
        return obj("token", token);
    }

    /** The multipart upload (fields "file" and "token"): keeps the bytes and answers id and url. */
    private static Object upload(Call c) {
        Map<String, byte[]> parts = multipart(c);
        byte[] tokenBytes = parts.get("token");
        // The token is only looked up in the tickets map, which nothing here ever clears, so it
        // never expires and can be reused; a real Qiniu upload token is instead signed and carries
        // a deadline that the upload host checks.
        Upload.Ticket ticket = tokenBytes == null ? null : c.store().uploadTickets.get(new String(tokenBytes, StandardCharsets.UTF_8));
        if (ticket == null) {
            throw new Failure(401, "invalid upload token");
        }
        byte[] bytes = parts.get("file");
        if (bytes == null || bytes.length == 0) {
            throw new Failure(400, "file is empty");
        }
        Upload u = new Upload();
        u.id = c.store().nextId();
        u.owner = ticket.owner;
        u.type = ticket.type;
        u.bytes = bytes;
        String[] kind = sniff(bytes);
        u.contentType = kind[0];
        u.key = ApiServer.randomHex(10) + kind[1];
        u.url = c.base() + "/qiniu/files/" + u.key;
        c.store().uploads.put(u.key, u);
        if (u.type.equals("user")) {
            u.owner.photoUrl = u.url;
        }
        return obj("id", u.id, "url", u.url);
    }

    private static String[] sniff(byte[] b) {
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return new String[] {"image/jpeg", ".jpg"};
        }
        if (b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new String[] {"image/png", ".png"};
        }
        if (b.length > 2 && (b[0] == 'I' && b[1] == 'D' && b[2] == '3' || (b[0] & 0xff) == 0xff && (b[1] & 0xe0) == 0xe0)) {
            return new String[] {"audio/mpeg", ".mp3"};
        }
        return new String[] {"application/octet-stream", ".bin"};
    }

    private static Object file(Call c) {
        Upload u = c.store().uploads.get(c.arg(1));
        if (u == null) {
            throw new Failure(404, "no file " + c.arg(1));
        }
        return new Reply(200, u.contentType, u.bytes);
    }

    /** Splits a multipart/form-data body into its named parts. */
    static Map<String, byte[]> multipart(Call c) {
        int at = c.contentType.indexOf("boundary=");
        if (!c.contentType.startsWith("multipart/form-data") || at < 0) {
            throw new Failure(400, "expected multipart/form-data");
        }
        String header = c.header("Content-Type");
        String boundary = "--" + header.substring(header.toLowerCase().indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = c.body;
        byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        while (pos >= 0) {
            int headStart = pos + boundary.length() + 2;                       // past boundary and CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) {
                byte[] content = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                parts.put(m.group(1), content);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- recordings, posted from the pages' recorder (the caller is known by the page's cookie) and
    // listed on the activity pages; errCode 0 is success

    private static Object record(Call c) {
        Account a = c.account();
        if (a == null) {
            return obj("errCode", 401);
        }
        JsonNode form = c.json().path("baby_audio_recorder");
        Upload audio = null;
        for (Upload u : c.store().uploads.values()) {
            if (u.id == form.path("audio_id").asLong()) {
                audio = u;
            }
        }
        long babyId = form.path("baby_id").asLong(0);
        if (babyId == 0 ? a.activeBaby() == null : a.babies.stream().noneMatch(b -> b.id == babyId)) {
            return obj("errCode", 422);
        }
        Store.Recording r = new Store.Recording();
        r.owner = a;
        r.audio = audio;
        r.targetId = form.path("target_id").asText(null);
        r.createdAt = Instant.now();
        c.store().recordings.add(r);
        return obj("errCode", 0);
    }
}
