/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * everything the server knows. The seed data (places, teachers, settings) comes from seed.json;
 * users, tokens, verify codes, follows and the rest are stored here as the app's requests make them.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    private static final SecureRandom RANDOM = new SecureRandom();

    final JSONObject seed;
    /** server settings: the seed's "config", changed by tests through BackendServer */
    final JSONObject config;

    final Map<Integer, Student> students = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** the verify code each phone may use now; removed once used */
    final Map<String, String> verifyCodes = new HashMap<>();
    /** notifications to students: {"id","stu_id","read",...} */
    final List<JSONObject> notices = new ArrayList<>();
    int nextNoticeId = 1;
    /** system messages to every student: {"id",...} */
    final List<JSONObject> systemMessages = new ArrayList<>();
    /** banner shares reported: {"notice_id","channel","stu_id"} */
    final List<JSONObject> noticeShares = new ArrayList<>();
    /** pictures uploaded to the server, by file name, served under BackendServer.MEDIA */
    final Map<String, byte[]> media = new HashMap<>();
    /** the upload tokens handed out by the prestore request */
    final Set<String> uploadTokens = new HashSet<>();
    /** questions students asked: {"id","stu_id","answer_type","coin","subject","teacher_id","text","pics","audios",...} */
    final List<JSONObject> questions = new ArrayList<>();
    int nextQuestionId = 1;
    /** the students' courses: {"id","stu_id","course_type","type","teacher_id","start","end",...} */
    final List<JSONObject> courses = new ArrayList<>();
    int nextCourseId = 1;
    /** the students' question book entries: {"ep_id","stu_id","subject","text","status","modify_time",...} */
    final List<JSONObject> questionBooks = new ArrayList<>();
    int nextQuestionBookId = 1;
    /** balance, coin and lesson-hour changes, newest first, and recharge orders (see WalletEndpoints) */
    final List<JSONObject> trades = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();
    /** complaints about a question's teacher: {"sqid","teacher_id","content"} */
    final List<JSONObject> reports = new ArrayList<>();
    /** question and teacher shares the app reported done: {"stu_id", and what it sent} */
    final List<JSONObject> questionShares = new ArrayList<>();
    /** The paths of the API requests that came in over plain http. */
    final List<String> plainRequests = new ArrayList<>();
    /** how often each featured question was opened, by token */
    final Map<String, Integer> featuredViews = new HashMap<>();
    /** unread custom-service messages per student id */
    final Map<Integer, Integer> serviceUnread = new HashMap<>();

    private int nextStudentId = 10001;

    Store() {
        seed = loadSeed();
        config = seed.getJSONObject("config");
    }

    // ---------------------------------------------------------------- students and tokens

    Student newStudent() {
        Student s = new Student(nextStudentId++);
        s.imToken = newImToken();
        students.put(s.id, s);
        return s;
    }

    Student studentByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Student s : students.values()) {
            if (phone.equals(s.phone)) {
                return s;
            }
        }
        return null;
    }

    Student studentByConnect(int category, String connectId) {
        for (Student s : students.values()) {
            if (s.connectCategory == category && connectId.equals(s.connectId)) {
                return s;
            }
        }
        return null;
    }

    Student studentByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : students.get(id);
    }

    /** A new login token for the student; earlier tokens stay valid. */
    String issueToken(Student s) {
        String token = randomHex(16);
        tokens.put(token, s.id);
        return token;
    }

    String newImToken() {
        return "im-" + randomHex(12);
    }

    // ---------------------------------------------------------------- verify codes

    void sendVerifyCode(String phone) {
        verifyCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
    }

    /** True when code is the one last sent to phone; a matching code is used up. */
    boolean useVerifyCode(String phone, String code) {
        String expected = verifyCodes.get(phone);
        if (expected != null && expected.equals(code)) {
            verifyCodes.remove(phone);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- seed look-ups

    JSONArray list(String name) {
        JSONArray array = seed.getJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    JSONObject byId(String listName, int id) {
        for (Object o : list(listName)) {
            JSONObject item = (JSONObject) o;
            if (item.getIntValue("id") == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * The chain of places from the given id up to its province, e.g. [district, city, province];
     * empty when the id names no place.
     */
    List<JSONObject> placeChain(int placeId) {
        List<JSONObject> chain = new ArrayList<>();
        for (Object p : list("places")) {
            JSONObject province = (JSONObject) p;
            if (province.getIntValue("id") == placeId) {
                chain.add(province);
                return chain;
            }
            for (Object c : array(province, "cities")) {
                JSONObject city = (JSONObject) c;
                if (city.getIntValue("id") == placeId) {
                    chain.add(city);
                    chain.add(province);
                    return chain;
                }
                for (Object d : array(city, "districts")) {
                    JSONObject district = (JSONObject) d;
                    if (district.getIntValue("id") == placeId) {
                        chain.add(district);
                        chain.add(city);
                        chain.add(province);
                        return chain;
                    }
                }
            }
        }
        return chain;
    }

    /** The id of the province with this name, or of the city with this name inside it; 0 if none. */
    int placeIdByNames(String provinceName, String cityName) {
        for (Object p : list("places")) {
            JSONObject province = (JSONObject) p;
            if (!province.getString("name").equals(provinceName)) {
                continue;
            }
            if (cityName != null && !cityName.isEmpty()) {
                for (Object c : array(province, "cities")) {
                    JSONObject city = (JSONObject) c;
                    if (city.getString("name").equals(cityName)) {
                        return city.getIntValue("id");
                    }
                }
            }
            return province.getIntValue("id");
        }
        return 0;
    }

    static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    // ---------------------------------------------------------------- helpers

    /** A time as the app shows it, e.g. "2026-12-16 06:46:27". */
    static String time(java.time.LocalDateTime t) {
        return t.withNano(0).toString().replace('T', ' ');
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** seed.json is read from the class path (backend/seed.json), where the build copies it. */
    private static JSONObject loadSeed() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read seed.json", e);
        }
    }
}
