/*
 * Stands in for the app's web API, a server that can't be had: a small working replacement on the
 * JDK's HTTP server. It listens on this machine on port 80, and on 443 and 9801 (the call
 * heartbeat's) for the https URLs with the self-signed certificate in tls.p12 (stubs/hosts points the
 * example hosts here; the tests' JVM trusts that file), routes each request by its path to one
 * handler, and answers from what it has stored and from seed.json.
 *
 * Tests and the start command run it in-process: BackendServer.start() (once per JVM, later calls
 * do nothing), BackendServer.reset() between tests. The static methods below let a test set and
 * read the server's state.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    /** One handler per endpoint: takes the request, returns the JSON answer text. */
    public interface Endpoint {
        String handle(Request request) throws Exception;
    }

    /** The port of the URLs the endpoints serve (they name none). */
    static final int PORT = 80;
    static final int TLS_PORT = 443;

    /** Student API paths all start with this. */
    static final String IOS = "/api/app/student/ios/";

    /** Pictures are served under this path, e.g. the seed's banner posters from media/. */
    static final String MEDIA = "/media/";

    private static final Map<String, Endpoint> ROUTES = new HashMap<>();
    private static final Object LOCK = new Object();
    private static Store store = new Store();
    private static boolean started;

    static {
        UserEndpoints.addTo(ROUTES);
        TeacherEndpoints.addTo(ROUTES);
        SystemEndpoints.addTo(ROUTES);
        MessageEndpoints.addTo(ROUTES);
        HomeEndpoints.addTo(ROUTES);
        ProfileEndpoints.addTo(ROUTES);
        UploadEndpoints.addTo(ROUTES);
        QuestionEndpoints.addTo(ROUTES);
        QuestionBookEndpoints.addTo(ROUTES);
        CourseEndpoints.addTo(ROUTES);
        WalletEndpoints.addTo(ROUTES);
        CallEndpoints.addTo(ROUTES);
    }

    private BackendServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        // The app's HTTP client keeps its connections for reuse across tests; the JDK server would
        // close them after 30 idle seconds, and the client retries a request that finds its
        // connection closed only after 30 more. The server keeps them open instead.
        System.setProperty("sun.net.httpserver.idleInterval", "86400");
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-worker");
            t.setDaemon(true);
            return t;
        });
        // The JDK server's dispatcher thread takes the daemon flag of the thread that starts it,
        // so it is started from a daemon thread: the server never keeps the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                HttpsServer tls = HttpsServer.create(
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), TLS_PORT), 50);
                tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
                HttpsServer heartBeat = HttpsServer.create(
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), CallEndpoints.HEART_BEAT_PORT), 50);
                heartBeat.setHttpsConfigurator(tls.getHttpsConfigurator());
                for (HttpServer server : new HttpServer[]{HttpServer.create(
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50), tls, heartBeat}) {
                    server.createContext("/", BackendServer::dispatch);
                    server.createContext(MEDIA, BackendServer::media);
                    server.setExecutor(pool);
                    server.start();
                }
                WhiteboardRoom.start();
            } catch (Exception e) {
                throw new IllegalStateException("backend: cannot listen on ports " + PORT + ", " + TLS_PORT + ", " + CallEndpoints.HEART_BEAT_PORT
                        + " and " + WhiteboardRoom.PORT, e);
            }
        }, "backend-start");
        starter.setDaemon(true);
        final Throwable[] failure = new Throwable[1];
        starter.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException(failure[0].getMessage(), failure[0]);
        }
        started = true;
    }

    /** The server side of https: the key and certificate in tls.p12 (password "backend"). */
    private static SSLContext tlsContext() throws Exception {
        char[] password = "backend".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = BackendServer.class.getResourceAsStream("tls.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Forgets everything stored (users, tokens, codes, follows, settings) and reloads the seed. */
    public static void reset() {
        synchronized (LOCK) {
            store = new Store();
        }
        WhiteboardRoom.reset();
    }

    // ---------------------------------------------------------------- state for tests

    /** The enforce-login setting answered at enforce_login (data.enforce 1 or 0). */
    public static void setEnforceLogin(boolean enforce) {
        synchronized (LOCK) {
            store.config.put("enforce_login", enforce ? 1 : 0);
        }
    }

    /** The latest release the server offers (the app's own is 201711281, 2.5.2). */
    public static void setLatestVersion(int versionCode, String versionName, boolean enforce) {
        synchronized (LOCK) {
            JSONObject latest = store.config.getJSONObject("latest_version");
            latest.put("version_code", versionCode);
            latest.put("version_name", versionName);
            latest.put("enforce", enforce ? 1 : 0);
        }
    }

    /** The seed notice the home page pops up as its activity; 0 for none. */
    public static void setHomeActivity(int noticeId) {
        synchronized (LOCK) {
            store.config.put("home_activity_id", noticeId);
        }
    }

    /** The banner shares reported so far, as "notice_id:channel" in order. */
    public static List<String> noticeShares() {
        synchronized (LOCK) {
            List<String> shares = new ArrayList<>();
            for (JSONObject share : store.noticeShares) {
                shares.add(share.getIntValue("notice_id") + ":" + share.getIntValue("channel"));
            }
            return shares;
        }
    }

    /**
     * A notification to a student, as the server makes one when a teacher or the system acts
     * (category: 1 question, 3 plain, 5 course, 6/8/9 web page, 7 invitation; others open the
     * detail screen). Returns its notify_id.
     */
    public static int addNotification(int stuId, int category, int teacherId, int targetId, String content) {
        synchronized (LOCK) {
            JSONObject notice = new JSONObject(true);
            notice.put("id", store.nextNoticeId++);
            notice.put("stu_id", stuId);
            notice.put("category", category);
            notice.put("teacher_id", teacherId);
            notice.put("target_id", targetId);
            notice.put("content", content);
            notice.put("read", false);
            notice.put("create_time", java.time.LocalDate.now().toString());
            store.notices.add(notice);
            return notice.getIntValue("id");
        }
    }

    /** A system message to every student; returns its id, the newest max_sys_msg_id. */
    public static int addSystemMessage(String content) {
        synchronized (LOCK) {
            JSONObject message = new JSONObject(true);
            message.put("id", store.systemMessages.size() + 1);
            message.put("content", content);
            store.systemMessages.add(message);
            return message.getIntValue("id");
        }
    }

    /** One more unread custom-service message for the student, until the chat page is opened. */
    public static void addServiceMessage(int stuId) {
        synchronized (LOCK) {
            store.serviceUnread.merge(stuId, 1, Integer::sum);
        }
    }

    /** The student's notifications the server holds, as "notify_id:read" (read 1 or 0), oldest first. */
    public static List<String> notifications(int stuId) {
        synchronized (LOCK) {
            List<String> found = new ArrayList<>();
            for (JSONObject notice : store.notices) {
                if (notice.getIntValue("stu_id") == stuId) {
                    found.add(notice.getIntValue("id") + ":" + (notice.getBooleanValue("read") ? 1 : 0));
                }
            }
            return found;
        }
    }

    /** Copies of the stored items of the student's, in their order. */
    private static List<JSONObject> ownedBy(int stuId, java.util.function.Function<Store, List<JSONObject>> items) {
        synchronized (LOCK) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject item : items.apply(store)) {
                if (item.getIntValue("stu_id") == stuId) {
                    found.add((JSONObject) item.clone());
                }
            }
            return found;
        }
    }

    /** The questions the student asked, as the server stores them, oldest first. */
    public static List<JSONObject> questions(int stuId) {
        return ownedBy(stuId, st -> st.questions);
    }

    /** The student's question book entries as the server stores them, oldest first. */
    public static List<JSONObject> questionBooks(int stuId) {
        return ownedBy(stuId, st -> st.questionBooks);
    }

    /** An entry in the student's question book, with text only, last changed at modified; returns its ep_id. */
    public static int addQuestionBook(int stuId, int subject, String text, java.time.LocalDateTime modified) {
        synchronized (LOCK) {
            JSONObject b = QuestionBookEndpoints.newBook(store, stuId,
                    String.valueOf(modified.atZone(java.time.ZoneId.systemDefault()).toEpochSecond()));
            b.put("subject", subject);
            b.put("text", text);
            return b.getIntValue("ep_id");
        }
    }

    /**
     * A question the student asked with this text, stored and charged as the ask request does
     * (coins may go below 0 here); returns its sqid.
     */
    public static int addQuestion(int stuId, int answerType, int subject, String text) {
        synchronized (LOCK) {
            Student s = store.students.get(stuId);
            int price = QuestionEndpoints.askPrice(store, answerType);
            WalletEndpoints.addTrade(store, s, "coin", -price, "提问");
            JSONObject q = QuestionEndpoints.newQuestion(store, s, answerType, price, subject, 0);
            QuestionEndpoints.addStudentTurn(store, q, s, text, new com.alibaba.fastjson.JSONArray(), new com.alibaba.fastjson.JSONArray());
            return q.getIntValue("id");
        }
    }

    /**
     * The question's teacher accepts or declines the student's call invite; returns the push the
     * app's push receiver gets (its data holds the call's room_token when accepted), or null when
     * no invite waits.
     */
    public static String answerCall(int sqid, boolean accept) {
        synchronized (LOCK) {
            for (JSONObject q : store.questions) {
                if (q.getIntValue("id") == sqid) {
                    return CallEndpoints.answer(store, q, accept);
                }
            }
            return null;
        }
    }

    /** The teacher answers the question, with text or, when audioUrl is given, a voice note. */
    public static void answer(int sqid, int teacherId, String text, String audioUrl) {
        synchronized (LOCK) {
            for (JSONObject q : store.questions) {
                if (q.getIntValue("id") == sqid) {
                    QuestionEndpoints.addTeacherAnswer(store, q, teacherId, text, audioUrl);
                }
            }
        }
    }

    /**
     * A course the teacher holds for the student, as the server arranges one (course_type 1
     * one-to-one or 2 class; type 1 or 2 lesson, 4 voice call), with the recordings of its class;
     * returns its id.
     */
    public static int addCourse(int stuId, int teacherId, int courseType, int type, int subject, String desc,
                                java.time.LocalDateTime start, int minutes, String... videos) {
        synchronized (LOCK) {
            JSONObject c = CourseEndpoints.newCourse(store, stuId, teacherId, courseType, type, subject, desc, start, minutes);
            c.getJSONArray("course_videos").addAll(java.util.Arrays.asList(videos));
            return c.getIntValue("id");
        }
    }

    /** The teacher's reply to the student's rating of the course, with its tags. */
    public static void replyCourse(int courseId, String text, String... tags) {
        synchronized (LOCK) {
            for (JSONObject c : store.courses) {
                if (c.getIntValue("id") == courseId) {
                    c.put("response_content", text);
                    c.put("response_time", java.time.LocalDate.now().toString());
                    c.put("response_tags", java.util.Arrays.asList(tags));
                }
            }
        }
    }

    /** The courses as the server stores them, with the rating the student gave. */
    public static List<JSONObject> courses(int stuId) {
        return ownedBy(stuId, st -> st.courses);
    }

    /**
     * What the recharge page links to once the student chose an amount (kind balance: yuan, coin:
     * coins, o2o: lesson hours): the app's pay link with the stored order's Alipay order string.
     */
    public static String payLink(int stuId, String kind, int amount) {
        synchronized (LOCK) {
            String info = WalletEndpoints.newOrder(store, store.students.get(stuId), kind, amount);
            return "dypay:{\"Param\":{\"PayType\":\"Alipay\",\"PayStr\":{\"info\":\"" + info + "\"}}}";
        }
    }

    /** The complaints about teachers, and the question and teacher shares reported, as stored. */
    public static List<JSONObject> reports() {
        synchronized (LOCK) {
            return new ArrayList<>(store.reports);
        }
    }

    public static List<JSONObject> questionShares() {
        synchronized (LOCK) {
            return new ArrayList<>(store.questionShares);
        }
    }

    /** The paths of the API requests that came in over plain http, oldest first. */
    public static List<String> plainRequests() {
        synchronized (LOCK) {
            return new ArrayList<>(store.plainRequests);
        }
    }

    /** The verify code last "sent" to this phone (the SMS stand-in), or null if none is unused. */
    public static String lastVerifyCode(String phone) {
        synchronized (LOCK) {
            return store.verifyCodes.get(phone);
        }
    }

    /** Stores a student account, as a finished registration would; returns its stu_id. */
    public static int addStudent(String phone, String password, String nick, int grade) {
        synchronized (LOCK) {
            Store s = store;
            if (s.studentByPhone(phone) != null) {
                throw new IllegalArgumentException("backend: phone already registered: " + phone);
            }
            Student student = s.newStudent();
            student.phone = phone;
            student.password = password;
            student.nick = nick;
            student.grade = grade;
            WalletEndpoints.addTrade(s, student, "coin", s.config.getIntValue("register_award_coin"), "注册奖励");
            return student.id;
        }
    }

    /** A new valid user_token for the student with this phone, as a login would give. */
    public static String tokenFor(String phone) {
        synchronized (LOCK) {
            Student student = store.studentByPhone(phone);
            if (student == null) {
                throw new IllegalArgumentException("backend: no student with phone " + phone);
            }
            return store.issueToken(student);
        }
    }

    /** The stored student with this phone, or null. */
    public static Student student(String phone) {
        synchronized (LOCK) {
            return store.studentByPhone(phone);
        }
    }

    public static boolean isTokenValid(String token) {
        synchronized (LOCK) {
            return store.studentByToken(token) != null;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private static void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Endpoint endpoint = ROUTES.get(normalize(path));
            if (endpoint == null) {
                System.err.println("backend: no handler for " + exchange.getRequestMethod() + " "
                        + exchange.getRequestHeaders().getFirst("Host") + path);
                status = 404;
                answer = Reply.fail("not found: " + path);
            } else {
                synchronized (LOCK) {
                    if (!(exchange instanceof HttpsExchange)) {
                        store.plainRequests.add(path);
                    }
                    Request request = new Request(exchange, store);
                    answer = endpoint.handle(request);
                }
            }
        } catch (Exception e) {
            System.err.println("backend: error in " + exchange.getRequestURI());
            e.printStackTrace();
            status = 500;
            answer = Reply.fail("server error");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers a picture under MEDIA from the files beside the seed or those uploaded, or 404. */
    private static void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(MEDIA.length());
        byte[] bytes = null;
        if (name.matches("[\\w.-]+")) {
            synchronized (LOCK) {
                bytes = store.media.get(name);
            }
            try (InputStream in = BackendServer.class.getResourceAsStream("media/" + name)) {
                bytes = in == null ? bytes : in.readAllBytes();
            }
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Paths are matched with one trailing slash, so "/x" and "/x/" name the same endpoint. */
    static String normalize(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    static void route(Map<String, Endpoint> routes, String path, Endpoint endpoint) {
        routes.put(normalize(path), endpoint);
    }
}
