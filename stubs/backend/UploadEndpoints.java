/*
 * Stands in for the app's web API and for the Qiniu storage service the app uploads to (part of
 * the local replacement server, see BackendServer): the prestore request hands out an upload token
 * and one key per file; the Qiniu SDK then asks uc.qbox.me (stubs/hosts points it here) which host
 * takes uploads for the token's bucket, and posts each file there as a form upload. Uploaded files
 * are kept under their keys and served under /media/.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class UploadEndpoints {
    /** The bucket named in the upload tokens, and the host its uploads go to. */
    static final String BUCKET = "student-media";
    static final String UPLOAD_HOST = "media.example";

    private UploadEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, "/netfilesys/rest/upload/app/prestore/", UploadEndpoints::prestore);
        BackendServer.route(routes, "/v2/query", UploadEndpoints::zone);
        BackendServer.route(routes, "/", UploadEndpoints::formUpload);
    }

    /** filenames: a JSON array of the local file names; data: the token and {"name": key}. */
    static String prestore(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONArray names = JSON.parseArray(req.text("filenames"));
        if (names == null || names.isEmpty()) {
            return Reply.fail("没有要上传的文件");
        }
        JSONObject policy = new JSONObject(true);
        policy.put("scope", BUCKET);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String token = "ak" + s.id + ":" + Store.randomHex(8) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        req.store.uploadTokens.add(token);
        JSONObject keys = new JSONObject(true);
        for (Object name : names) {
            keys.put(name.toString(), "p" + s.id + "_" + Store.randomHex(4) + "_" + name.toString().replaceAll("[^\\w.-]", ""));
        }
        JSONObject data = new JSONObject(true);
        data.put("token", token);
        data.put("keys", keys);
        return Reply.ok(data);
    }

    /** ak, bucket: the hosts that take this bucket's uploads, in the shape the Qiniu SDK reads. */
    static String zone(Request req) {
        JSONObject up = new JSONObject(true);
        for (String line : new String[]{"acc", "src", "old_acc", "old_src"}) {
            JSONObject hosts = new JSONObject(true);
            hosts.put("main", new JSONArray(List.of(UPLOAD_HOST)));
            hosts.put("backup", new JSONArray(List.of(UPLOAD_HOST)));
            up.put(line, hosts);
        }
        JSONObject zone = new JSONObject(true);
        zone.put("ttl", 86400);
        zone.put("up", up);
        return zone.toJSONString();
    }

    /** token, key, file: a Qiniu form upload; the file is kept under its key. */
    static String formUpload(Request req) {
        byte[] file = req.files.get("file");
        if (!req.store.uploadTokens.contains(req.text("token")) || file == null || !req.text("key").matches("[\\w.-]+")) {
            throw new IllegalArgumentException("upload refused: unknown token, no file or a bad key");
        }
        req.store.media.put(req.text("key"), file);
        JSONObject answer = new JSONObject(true);
        answer.put("key", req.text("key"));
        return answer.toJSONString();
    }

    /** The media URL of an uploaded key, or null when nothing was uploaded under it. */
    static String mediaUrl(Store store, Object key) {
        return key != null && store.media.containsKey(key.toString())
                ? "http://" + UPLOAD_HOST + BackendServer.MEDIA + key : null;
    }
}
