/*
 * ApiServer: a stand-in for the coach app's API server, for tests and the start command.
 * It serves the routes the app's API classes call (relative to baseUrl()), keeps all state in
 * memory, seeded from the classpath resource /stub_seed.json, and prints SMS codes to System.out
 * instead of sending them. JSON shapes follow the team conventions (ids as strings, amounts as
 * ints, errors as non-2xx {"code","message"}).
 */
package com.melnolix.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class ApiServer {

    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter REQUEST_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // ---- in-memory model (field names are the seed file's keys) ----

    static class User { String id, cell_phone, password, name, coach_id; }

    static class CoachGroup { String field_id; int training_cost; }

    static class Coach {
        String id, name, bio, avatar, city_id, license_type, service_type, consultant;
        List<String> images;
        CoachGroup coach_group;
    }

    static class Stage { String stage_number, stage_name, paid_at; int stage_amount; }

    static class Service { String paid_at, order_no; int total_amount; List<Stage> payment_stages; }

    static class Student {
        String id, coach_id, name, avatar, cell_phone, city_id, current_course, phase;
        boolean active;
        List<Service> purchased_services;
    }

    static class Event {
        String id, coach_id, service_type;
        int day, start, end;                 // seed only: day offset from today, start/end hour
        int student_phase, max_st_count;
        Map<String, String> registered;      // student id -> reviewed "0"/"1"
        transient LocalDateTime startTime, endTime;

        boolean finished() { return endTime.isBefore(LocalDateTime.now()); }

        boolean pendingReview() { return finished() && registered.containsValue("0"); }
    }

    static class Seed { List<User> users; List<Coach> coaches; List<Student> students; List<Event> events; }

    static class Session { String id, accessToken, userId; }

    /** Thrown by route handlers; turned into a non-2xx {"code","message"} reply. */
    static class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiException(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: method, path segments, query and (lazily parsed) JSON body. */
    static class Request {
        final HttpExchange exchange;
        final String method;
        final String[] path;
        final Map<String, String> query;
        final List<String> vars = new ArrayList<>();
        boolean pathMatched;
        Map<String, String> body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String p = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            this.path = p.isEmpty() ? new String[0] : p.split("/");
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
        }

        /** True when method and path match the pattern; "*" segments are captured in vars. */
        boolean is(String method, String pattern) {
            String[] parts = pattern.split("/");
            if (parts.length != path.length) return false;
            List<String> captured = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) captured.add(path[i]);
                else if (!parts[i].equals(path[i])) return false;
            }
            pathMatched = true;
            if (!this.method.equalsIgnoreCase(method)) return false;
            vars.clear();
            vars.addAll(captured);
            return true;
        }

        String var(int i) { return vars.get(i); }

        String param(String name) {
            if (body == null) body = parseBody(exchange);
            String v = body.get(name);
            return v == null ? "" : v;
        }

        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }
    }

    // ---- state ----

    private final int port;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Coach> coaches = new LinkedHashMap<>();
    private final Map<String, Student> students = new LinkedHashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, Session> sessionsByToken = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();   // cell phone -> last SMS code sent
    private final Map<String, String> liveCodes = new HashMap<>();   // cell phone -> code not used yet
    private final byte[] placeholderPng;
    private int nextEventId;
    private HttpServer server;

    public ApiServer(int port) {
        this.port = port;
        this.placeholderPng = makePlaceholderPng();
        loadSeed();
    }

    public synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind stub API server to port " + port, e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        HttpServer s = server;
        return "http://localhost:" + (s != null ? s.getAddress().getPort() : port) + "/";
    }

    /** The SMS stand-in: the last code sent to this phone (null if none), used or not. */
    public synchronized String lastAuthCode(String cellPhone) {
        return lastCodes.get(cellPhone);
    }

    // ---- seed ----

    private void loadSeed() {
        InputStream in = ApiServer.class.getResourceAsStream("/stub_seed.json");
        if (in == null) throw new IllegalStateException("classpath resource /stub_seed.json not found");
        Seed seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seed.users.forEach(u -> users.put(u.id, u));
        seed.coaches.forEach(c -> coaches.put(c.id, c));
        seed.students.forEach(s -> students.put(s.id, s));
        LocalDate today = LocalDate.now();
        for (Event e : seed.events) {
            e.startTime = today.plusDays(e.day).atTime(e.start, 0);
            e.endTime = today.plusDays(e.day).atTime(e.end, 0);
            events.put(e.id, e);
            nextEventId = Math.max(nextEventId, Integer.parseInt(e.id));
        }
    }

    private static byte[] makePlaceholderPng() {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(0x60, 0x7D, 0x8B).getRGB();   // blue-gray, apart from the app's orange
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex);
            if (r.is("GET", "images/placeholder.png")) {
                send(ex, 200, "image/png", placeholderPng);
                return;
            }
            JsonElement reply;
            synchronized (this) {
                reply = route(r);
            }
            sendJson(ex, 200, reply);
        } catch (ApiException e) {
            sendJson(ex, e.status, error(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, error("50000", "internal error: " + e));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(Request r) {
        if (r.is("POST", "send_auth_token")) return sendAuthToken(r);
        if (r.is("POST", "sessions")) return login(r);
        if (r.is("POST", "users/reset_password")) return resetPassword(r);
        if (r.is("POST", "sessions/access_token/valid")) { auth(r); return new JsonObject(); }
        if (r.is("DELETE", "sessions/*")) return logout(r);
        if (r.is("GET", "coaches/*")) return coachJson(coach(r.var(0)));
        if (r.is("GET", "coaches/*/students")) return studentList(r);
        if (r.is("GET", "coaches/*/schedule_events")) return eventList(r);
        if (r.is("POST", "coaches/*/schedule_event")) return createEvent(r);
        if (r.is("PUT", "coaches/*/*/student_phase")) return upgradeStudent(r);
        if (r.is("GET", "students/*")) { auth(r); return studentJson(student(r.var(0))); }
        if (r.is("GET", "students/*/course_status")) return courseStatus(r);
        if (r.pathMatched) throw new ApiException(405, "40500", "method not allowed");
        throw new ApiException(404, "40400", "no such route");
    }

    // ---- sessions ----

    private JsonElement sendAuthToken(Request r) {
        String phone = userByPhone(r.param("cell_phone")).cell_phone;
        String type = r.param("type");
        if (!type.equals("login") && !type.equals("reset")) {
            throw new ApiException(400, "40002", "type must be login or reset");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(phone, code);
        liveCodes.put(phone, code);
        System.out.println("[ApiServer] SMS " + type + " code for " + phone + ": " + code);
        return new JsonObject();
    }

    private JsonElement login(Request r) {
        User user = userByPhone(r.param("cell_phone"));
        String authToken = r.param("auth_token");
        if (!authToken.isEmpty()) {
            consumeCode(user.cell_phone, authToken);
        } else if (r.param("password").isEmpty() || !r.param("password").equals(user.password)) {
            throw new ApiException(400, "40001", "wrong password");
        }
        Session s = new Session();
        s.id = UUID.randomUUID().toString();
        s.accessToken = UUID.randomUUID().toString().replace("-", "");
        s.userId = user.id;
        sessionsByToken.put(s.accessToken, s);

        JsonObject session = new JsonObject();
        session.addProperty("id", s.id);
        session.addProperty("access_token", s.accessToken);
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("cell_phone", user.cell_phone);
        o.addProperty("name", user.name);
        o.add("session", session);
        o.add("coach", user.coach_id == null ? null : coachJson(coach(user.coach_id)));
        return o;
    }

    private JsonElement resetPassword(Request r) {
        User user = userByPhone(r.param("cell_phone"));
        String password = r.param("password");
        if (password.length() < 6 || password.length() > 20) {
            throw new ApiException(400, "40002", "password must have 6 to 20 characters");
        }
        if (!password.equals(r.param("password_confirmation"))) {
            throw new ApiException(400, "40002", "password confirmation does not match");
        }
        consumeCode(user.cell_phone, r.param("auth_token"));
        user.password = password;
        return new JsonObject();
    }

    private JsonElement logout(Request r) {
        Session s = auth(r);
        if (!s.id.equals(r.var(0))) throw new ApiException(401, "40101", "token does not belong to this session");
        sessionsByToken.remove(s.accessToken);
        return new JsonObject();
    }

    private void consumeCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(liveCodes.get(phone))) {
            throw new ApiException(400, "40001", "wrong auth code");
        }
        liveCodes.remove(phone);
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.cell_phone.equals(phone)) return u;
        }
        throw new ApiException(404, "40044", "cell phone not registered");
    }

    /** The live session for the X-Access-Token header, or 401 40101. */
    private Session auth(Request r) {
        Session s = sessionsByToken.get(r.header("X-Access-Token"));
        if (s == null) throw new ApiException(401, "40101", "missing or invalid access token");
        return s;
    }

    /** The path's coach, which must be the one the token's user belongs to. */
    private Coach ownCoach(Request r) {
        Session s = auth(r);
        Coach c = coach(r.var(0));
        if (!c.id.equals(users.get(s.userId).coach_id)) {
            throw new ApiException(403, "40301", "access token belongs to another coach");
        }
        return c;
    }

    // ---- coaches ----

    private JsonElement studentList(Request r) {
        Coach c = ownCoach(r);
        String active = r.query.getOrDefault("active_student", "");
        if (!active.isEmpty() && !active.equals("0") && !active.equals("1")) {
            throw new ApiException(400, "40002", "active_student must be 0 or 1");
        }
        List<JsonElement> list = studentsOf(c.id).stream()
                .filter(s -> active.isEmpty() || s.active == active.equals("1"))
                .map(this::studentJson).collect(Collectors.toList());
        return page(r, list, "active_student");
    }

    private JsonElement eventList(Request r) {
        Coach c = ownCoach(r);
        String pending = r.query.getOrDefault("pending_review", "");
        if (!pending.isEmpty() && !pending.equals("0") && !pending.equals("1")) {
            throw new ApiException(400, "40002", "pending_review must be 0 or 1");
        }
        List<JsonElement> list = eventsOf(c.id).stream()
                .filter(e -> !pending.equals("1") || e.pendingReview())
                .map(this::eventJson).collect(Collectors.toList());
        return page(r, list, "pending_review");
    }

    private JsonElement createEvent(Request r) {
        Coach c = ownCoach(r);
        String course = r.param("course");
        int phase = intParam(r.param("student_phase"), "student_phase", 1, 3);
        int max = intParam(r.param("max_students"), "max_students", 1, 99);
        LocalDateTime start = timeParam(r.param("start_date_time"), "start_date_time");
        LocalDateTime end = timeParam(r.param("end_date_time"), "end_date_time");
        if (course.isEmpty()) throw new ApiException(400, "40002", "course is required");
        if (!end.isAfter(start)) throw new ApiException(400, "40002", "end must be after start");
        List<Event> own = eventsOf(c.id);
        if (own.stream().anyMatch(Event::pendingReview)) {
            throw new ApiException(400, "40005", "review the students of finished events first");
        }
        if (own.stream().anyMatch(e -> start.isBefore(e.endTime) && e.startTime.isBefore(end))) {
            throw new ApiException(400, "400003", "time overlaps another event");
        }
        Event e = new Event();
        e.id = String.valueOf(++nextEventId);
        e.coach_id = c.id;
        e.service_type = course;
        e.student_phase = phase;
        e.max_st_count = max;
        e.registered = new LinkedHashMap<>();
        e.startTime = start;
        e.endTime = end;
        events.put(e.id, e);
        return eventJson(e);
    }

    private JsonElement upgradeStudent(Request r) {
        Coach c = ownCoach(r);
        Student s = students.get(r.var(1));
        if (s == null || !c.id.equals(s.coach_id)) throw new ApiException(404, "40400", "no such student of this coach");
        String upgrade = r.param("upgrade");
        if (!upgrade.equals("0") && !upgrade.equals("1")) throw new ApiException(400, "40002", "upgrade must be 0 or 1");
        if (upgrade.equals("1") && !s.active) throw new ApiException(400, "40002", "student has already passed");
        for (Event e : eventsOf(c.id)) {
            if (e.finished() && e.registered.containsKey(s.id)) e.registered.put(s.id, "1");
        }
        if (upgrade.equals("1")) {
            int phase = Integer.parseInt(s.phase);
            if (phase >= 3) s.active = false;
            else s.phase = String.valueOf(phase + 1);
        }
        return studentJson(s);
    }

    // ---- students ----

    private JsonElement courseStatus(Request r) {
        Student s = student(r.var(0));
        String phase = r.query.getOrDefault("student_phase", "");
        String course = r.query.getOrDefault("course", "");
        long count = events.values().stream()
                .filter(e -> e.finished() && e.registered.containsKey(s.id))
                .filter(e -> phase.isEmpty() || String.valueOf(e.student_phase).equals(phase))
                .filter(e -> course.isEmpty() || e.service_type.equals(course))
                .count();
        JsonObject o = new JsonObject();
        o.addProperty("count", String.valueOf(count));
        return o;
    }

    // ---- lookups ----

    private Coach coach(String id) {
        Coach c = coaches.get(id);
        if (c == null) throw new ApiException(404, "40400", "no such coach");
        return c;
    }

    private Student student(String id) {
        Student s = students.get(id);
        if (s == null) throw new ApiException(404, "40400", "no such student");
        return s;
    }

    private List<Student> studentsOf(String coachId) {
        return students.values().stream().filter(s -> coachId.equals(s.coach_id)).collect(Collectors.toList());
    }

    /** The coach's events sorted by start time. */
    private List<Event> eventsOf(String coachId) {
        return events.values().stream().filter(e -> coachId.equals(e.coach_id))
                .sorted(Comparator.comparing((Event e) -> e.startTime)).collect(Collectors.toList());
    }

    // ---- JSON views ----

    private String url(String relativeOrAbsolute) {
        if (relativeOrAbsolute == null || relativeOrAbsolute.startsWith("http")) return relativeOrAbsolute;
        return baseUrl() + relativeOrAbsolute;
    }

    private JsonObject coachJson(Coach c) {
        List<Student> own = studentsOf(c.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("bio", c.bio);
        o.addProperty("avatar", url(c.avatar));
        JsonArray images = new JsonArray();
        c.images.forEach(i -> images.add(url(i)));
        o.add("images", images);
        o.addProperty("city_id", c.city_id);
        o.addProperty("license_type", c.license_type);
        o.addProperty("service_type", c.service_type);
        o.addProperty("consultant", c.consultant);
        o.addProperty("active_student_count", String.valueOf(own.stream().filter(s -> s.active).count()));
        o.addProperty("total_student_count", String.valueOf(own.size()));
        o.add("coach_group", GSON.toJsonTree(c.coach_group));
        return o;
    }

    private JsonObject studentJson(Student s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("name", s.name);
        o.addProperty("avatar", url(s.avatar));
        o.addProperty("cell_phone", s.cell_phone);
        o.addProperty("city_id", s.city_id);
        o.addProperty("current_course", s.current_course);
        o.addProperty("phase", s.phase);
        JsonArray services = new JsonArray();
        for (Service p : s.purchased_services) {
            JsonObject so = new JsonObject();
            int paid = p.payment_stages.stream().filter(st -> st.paid_at != null).mapToInt(st -> st.stage_amount).sum();
            String current = p.payment_stages.stream().filter(st -> st.paid_at == null).map(st -> st.stage_number)
                    .findFirst().orElse(p.payment_stages.get(p.payment_stages.size() - 1).stage_number);
            so.addProperty("paid_at", p.paid_at);
            so.addProperty("order_no", p.order_no);
            so.addProperty("total_amount", p.total_amount);
            so.addProperty("paid_amount", paid);
            so.addProperty("unpaid_amount", p.total_amount - paid);
            so.addProperty("current_payment_stage", current);
            so.add("payment_stages", GSON.toJsonTree(p.payment_stages));
            services.add(so);
        }
        o.add("purchased_services", services);
        return o;
    }

    private JsonObject eventJson(Event e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("start_time", EVENT_TIME.format(e.startTime));
        o.addProperty("end_time", EVENT_TIME.format(e.endTime));
        o.addProperty("service_type", e.service_type);
        o.addProperty("student_phase", e.student_phase);
        o.addProperty("max_st_count", e.max_st_count);
        o.addProperty("registered_st_count", e.registered.size());
        o.addProperty("reviewed_st_count", e.registered.values().stream().filter("1"::equals).count());
        JsonArray registered = new JsonArray();
        e.registered.forEach((id, reviewed) -> {
            JsonObject so = studentJson(student(id));
            so.addProperty("reviewed", reviewed);
            registered.add(so);
        });
        o.add("registered_students", registered);
        o.add("coach", coachJson(coach(e.coach_id)));
        return o;
    }

    /** {data, links} for one page; links are absolute and keep the list's filter parameter. */
    private JsonObject page(Request r, List<JsonElement> all, String filterName) {
        int page = intParam(r.query.getOrDefault("page", "1"), "page", 1, Integer.MAX_VALUE);
        int perPage = intParam(r.query.getOrDefault("per_page", "10"), "per_page", 1, 1000);
        String filter = r.query.getOrDefault(filterName, "");
        IntFunction<String> link = p -> baseUrl() + String.join("/", r.path) + "?page=" + p + "&per_page=" + perPage
                + (filter.isEmpty() ? "" : "&" + filterName + "=" + filter);
        int from = (int) Math.min((long) (page - 1) * perPage, all.size());
        int to = Math.min(from + perPage, all.size());
        JsonArray data = new JsonArray();
        all.subList(from, to).forEach(data::add);
        JsonObject links = new JsonObject();
        links.addProperty("self", link.apply(page));
        links.addProperty("next", (long) page * perPage < all.size() ? link.apply(page + 1) : "");
        links.addProperty("previous", page > 1 ? link.apply(page - 1) : "");
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("links", links);
        return o;
    }

    // ---- parsing and replies ----

    private static int intParam(String value, String name, int min, int max) {
        try {
            int v = Integer.parseInt(value.trim());
            if (v >= min && v <= max) return v;
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new ApiException(400, "40002", name + " must be a number from " + min + " to " + max);
    }

    private static LocalDateTime timeParam(String value, String name) {
        try {
            return LocalDateTime.parse(value.trim(), REQUEST_TIME);
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "40002", name + " must look like yyyy-MM-dd HH:mm");
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new ApiException(400, "40002", "bad query string");
        }
    }

    /** The JSON body as a map of strings; an empty body or "null" (as sent for no params) is empty. */
    private static Map<String, String> parseBody(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String text;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (text.isEmpty() || text.equals("null")) return map;
        JsonElement json;
        try {
            json = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new ApiException(400, "40002", "body is not JSON");
        }
        if (!json.isJsonObject()) throw new ApiException(400, "40002", "body must be a JSON object");
        json.getAsJsonObject().entrySet().forEach(en -> {
            if (en.getValue().isJsonPrimitive()) map.put(en.getKey(), en.getValue().getAsString());
        });
        return map;
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
