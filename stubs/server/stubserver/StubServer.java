/*
 * A replacement of the app's server for running and testing the app here (the real server cannot
 * be had). It answers the cp/0201xx and cp/0202xx paths that ApiRequests calls, keeps its state
 * in memory seeded from stubs/server/seed.json, and serves the photo and sound files its orders
 * name under /files/NAME.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Pattern PATH = Pattern.compile("^/cp/(\\d{6})/.*");
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");

    private final HttpServer server;
    private final JSONObject seed;
    private final Map<String, JSONObject> workers = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    // token -> {userId, terminalNo, "replaced" once a later login from another terminal took over}
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();

    public StubServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", this);
            seed = new JSONObject(new String(readAll(new FileInputStream(seedFile())), StandardCharsets.UTF_8));
            long now = System.currentTimeMillis();
            JSONArray ws = seed.getJSONArray("workers");
            for (int i = 0; i < ws.length(); i++) {
                JSONObject w = ws.getJSONObject(i);
                workers.put(w.getString("userId"), w);
                addFile(w.optString("photo"), null);
            }
            JSONArray os = seed.getJSONArray("orders");
            for (int i = 0; i < os.length(); i++) {
                JSONObject o = os.getJSONObject(i);
                long base = now - o.optInt("daysAgo") * DAY;
                o.put("date", format(base, "yyyy-MM-dd HH:mm"));
                if (o.has("appointInDays")) {
                    o.put("appointmentTime", now + o.getInt("appointInDays") * DAY);
                }
                String status = o.getString("status");
                if (status.equals("BEGIN") || status.equals("END") || status.equals("FINISHED")) {
                    o.put("beginTime", base);
                }
                if (status.equals("END") || status.equals("FINISHED")) {
                    o.put("endTime", base);
                }
                o.remove("daysAgo");
                o.remove("appointInDays");
                orders.put(o.getString("no"), o);
                JSONArray photos = o.getJSONArray("photos");
                for (int j = 0; j < photos.length(); j++) {
                    addFile(photos.getString(j), null);
                }
                addFile(o.optString("sound"), null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The order as the app receives it (photo and sound URLs on this server), for tests. */
    public synchronized JSONObject getOrder(String no) throws JSONException {
        return orders.containsKey(no) ? orderView(orders.get(no)) : null;
    }

    /** A copy of the worker's record (password digest, channelId, last location ...), for tests. */
    public synchronized JSONObject getWorker(String userId) throws JSONException {
        return workers.containsKey(userId) ? new JSONObject(workers.get(userId).toString()) : null;
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stub.start();
        System.out.println(stub.base() + "/");
        Thread.currentThread().join();
    }

    private static File seedFile() {
        File file = new File("stubs/server/seed.json");
        if (file.isFile()) {
            return file;
        }
        // not started from the project directory: look upwards from where the class was loaded
        try {
            File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                file = new File(dir, "stubs/server/seed.json");
                if (file.isFile()) {
                    return file;
                }
            }
        } catch (Exception e) {
            // fall through
        }
        throw new IllegalStateException("stubs/server/seed.json not found");
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = readAll(ex.getRequestBody());
            Matcher m = PATH.matcher(path);
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                String name = path.substring(7);
                send(ex, 200, name.endsWith(".wav") ? "audio/wav" : "image/png", files.get(name));
            } else if (m.matches()) {
                JSONObject reply = dispatch(m.group(1), ex.getRequestHeaders().getFirst("Content-Type"), raw);
                send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject dispatch(String code, String contentType, byte[] raw) throws JSONException {
        if (code.equals("020200")) {
            return register(parseMultipart(contentType, raw));
        }
        JSONObject request = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        JSONObject header = request.optJSONObject("header");
        JSONObject body = request.optJSONObject("body");
        header = header == null ? new JSONObject() : header;
        body = body == null ? new JSONObject() : body;

        // paths open without a session
        switch (code) {
            case "020201":
                return login(header, body);
            case "020205":
                return ok(seed.getJSONObject("trades"));
            case "020100":
                return verifyCode(body);
            case "020209":
                return ok(seed.getJSONObject("appVersion"));
            case "020203":
                if ("2".equals(body.optString("type"))) {
                    return resetPassword(header, body);
                }
        }

        String[] session = sessions.get(header.optString("token"));
        if (session == null) {
            return fail("E-MOBILE-000010", "账号认证信息过期，请重新登录");
        }
        if (session[2] != null) {
            return fail("E-MOBILE-000015", "账号在其他设备登录，请重新登录");
        }
        JSONObject me = workers.get(session[0]);
        switch (code) {
            case "020203":
                return changePassword(me, body);
            case "020211":
                return queryOrders(me, header, body);
            case "020202":
                return orderAction(me, body);
            case "020120":
                return prices(body);
            case "020109":
                JSONObject worker = workers.get(body.optString("workerId"));
                return worker == null ? fail("E-MOBILE-000002", "师傅不存在") : ok(workerView(worker));
            case "020206":
                me.put("channelId", body.optString("channelId"));
                return ok(null);
            case "020204":
            case "020208":
                me.put("latitude", body.optDouble("latitude"));
                me.put("longitude", body.optDouble("longitude"));
                me.put("locationTime", System.currentTimeMillis());
                return ok(null);
            case "020210":
                JSONObject profile = workerView(me);
                profile.put("phoneNo", me.optString("phoneNo"));
                profile.put("area", me.optString("area"));
                profile.put("address", me.optString("address"));
                profile.put("channelId", me.optString("channelId"));
                return ok(profile);
            case "020121":
                return ok(seed.getJSONArray("notices"));
            case "020122":
                return ok(seed.getJSONArray("faq"));
            default:
                return fail("E-MOBILE-000001", "未知的功能号：" + code);
        }
    }

    private JSONObject login(JSONObject header, JSONObject body) throws JSONException {
        String userId = header.optString("user");
        JSONObject w = workers.get(userId);
        if (w == null) {
            return fail("E-MOBILE-000003", "该手机号未注册");
        }
        if (!w.getString("password").equals(body.optString("password"))) {
            return fail("E-MOBILE-000004", "密码错误");
        }
        String terminal = header.optString("terminalNo");
        // an earlier session of this worker ends: replaced when it came from another terminal
        for (Iterator<Map.Entry<String, String[]>> it = sessions.entrySet().iterator(); it.hasNext(); ) {
            String[] s = it.next().getValue();
            if (s[0].equals(userId)) {
                if (s[1].equals(terminal)) {
                    it.remove();
                } else {
                    s[2] = "replaced";
                }
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new String[]{userId, terminal, null});
        w.put("latitude", body.optDouble("latitude", w.optDouble("latitude")));
        w.put("longitude", body.optDouble("longitude", w.optDouble("longitude")));
        w.put("citycode", body.optString("citycode"));
        JSONObject reply = new JSONObject();
        reply.put("interval", seed.getInt("interval"));
        reply.put("token", token);
        reply.put("userType", "WORKER");
        return ok(reply);
    }

    private JSONObject register(Map<String, byte[]> parts) throws JSONException {
        String prefix = "body.workerRegInfo.";
        String userId = text(parts, prefix + "userId");
        if (userId.isEmpty()) {
            userId = text(parts, "header.user");
        }
        if (userId.isEmpty() || text(parts, prefix + "password").isEmpty()) {
            return fail("E-MOBILE-000005", "手机号和密码不能为空");
        }
        if (workers.containsKey(userId)) {
            return fail("E-MOBILE-000006", "该手机号已注册");
        }
        JSONObject w = new JSONObject();
        w.put("userId", userId);
        for (String key : new String[]{"password", "name", "phoneNo", "idno", "area", "nativePlace",
                "address", "refereeWorker", "resume"}) {
            w.put(key, text(parts, prefix + key));
        }
        try {
            w.put("yos", Integer.parseInt(text(parts, prefix + "yos").trim()));
        } catch (NumberFormatException e) {
            w.put("yos", 0);
        }
        JSONArray itemNos = new JSONArray();
        for (String name : parts.keySet()) {
            if (name.startsWith(prefix + "itemNos")) {
                itemNos.put(text(parts, name));
            }
        }
        w.put("itemNos", itemNos);
        w.put("rank", 0);
        byte[] photo = parts.get(prefix + "photo");
        if (photo != null && photo.length > 0) {
            w.put("photo", "worker-" + userId + ".png");
            addFile("worker-" + userId + ".png", photo);
        }
        workers.put(userId, w);
        return ok(null);
    }

    private JSONObject verifyCode(JSONObject body) throws JSONException {
        String phone = body.optString("phoneNo");
        if (!workers.containsKey(phone)) {
            return fail("E-MOBILE-000003", "该手机号未注册");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        return reply("true", "", code, null);
    }

    private JSONObject resetPassword(JSONObject header, JSONObject body) throws JSONException {
        String phone = header.optString("user");
        String code = codes.get(phone);
        if (code == null || !workers.containsKey(phone)) {
            return fail("E-MOBILE-000007", "请先获取验证码");
        }
        if (!md5(code).equals(body.optString("oldPassword"))) {
            return fail("E-MOBILE-000008", "验证码错误");
        }
        codes.remove(phone);
        workers.get(phone).put("password", body.optString("newPassword"));
        return ok(null);
    }

    private JSONObject changePassword(JSONObject me, JSONObject body) throws JSONException {
        if (!me.getString("password").equals(body.optString("oldPassword"))) {
            return fail("E-MOBILE-000009", "原密码错误");
        }
        me.put("password", body.optString("newPassword"));
        return ok(null);
    }

    private JSONObject queryOrders(JSONObject me, JSONObject header, JSONObject body) throws JSONException {
        String status = body.optString("status");
        String start = body.optString("start");
        String end = body.optString("end");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (!me.getString("userId").equals(o.optString("workerId"))) {
                continue;
            }
            String s = o.getString("status");
            if (status.equals("UNFINISH") && (s.equals("ACCEPTED") || s.equals("BEGIN") || s.equals("END"))) {
                found.add(o);
            } else if (status.equals("FINISHED") && s.equals("FINISHED")) {
                String day = format(o.optLong("endTime"), "yyyy-MM-dd");
                if ((start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                    found.add(o);
                }
            }
        }
        if (status.equals("FINISHED")) {
            Collections.sort(found, (a, b) -> Long.compare(b.optLong("endTime"), a.optLong("endTime")));
        }
        int from = Math.max(header.optInt("start"), 0);
        int limit = header.optInt("limit");
        int to = limit > 0 ? Math.min(found.size(), from + limit) : found.size();
        JSONArray result = new JSONArray();
        for (int i = from; i < to; i++) {
            result.put(orderView(found.get(i)));
        }
        return ok(result);
    }

    private JSONObject orderAction(JSONObject me, JSONObject body) throws JSONException {
        JSONObject o = orders.get(body.optString("orderNo"));
        if (o == null) {
            return fail("E-MOBILE-000011", "订单不存在");
        }
        String userId = me.getString("userId");
        String holder = o.optString("workerId");
        String status = o.getString("status");
        String action = body.optString("operateType");
        long now = System.currentTimeMillis();
        if (action.equals("ACCEPT")) {
            if (status.endsWith("CANCEL")) {
                return fail("E-MOBILE-000013", "订单已取消");
            }
            if (!holder.isEmpty() && !holder.equals(userId)) {
                return fail("E-MOBILE-000012", "订单已被其他师傅接单");
            }
            if (!status.equals("NEW")) {
                return fail("E-MOBILE-000013", "您已接过此订单");
            }
            o.put("workerId", userId);
            o.put("status", "ACCEPTED");
            return reply("true", "", "接单成功", null);
        }
        if (!holder.equals(userId)) {
            return fail("E-MOBILE-000014", "不是您的订单");
        }
        switch (action) {
            case "REFUSE":
                o.put("workerId", "");
                o.put("specify", false);
                o.put("status", "NEW");
                break;
            case "BEGIN":
                o.put("status", "BEGIN");
                o.put("beginTime", now);
                break;
            case "END":
                o.put("status", "END");
                o.put("endTime", now);
                break;
            case "WORKERCANCEL":
                o.put("status", "WORKERCANCEL");
                o.put("cancelReason", body.optString("description"));
                break;
            case "GATHERING":
                o.put("status", "FINISHED");
                if (o.optLong("endTime") == 0) {
                    o.put("endTime", now);
                }
                break;
            default:
                return fail("E-MOBILE-000001", "未知的操作：" + action);
        }
        return ok(null);
    }

    private JSONObject prices(JSONObject body) throws JSONException {
        JSONObject city = seed.getJSONObject("prices").optJSONObject(body.optString("citycode"));
        JSONArray list = city == null ? null : city.optJSONArray(body.optString("type"));
        String name = body.optString("name");
        JSONArray result = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("name").contains(name)) {
                result.put(list.getJSONObject(i));
            }
        }
        return ok(result);
    }

    private JSONObject workerView(JSONObject w) throws JSONException {
        int count = 0;
        double income = 0;
        for (JSONObject o : orders.values()) {
            if (w.getString("userId").equals(o.optString("workerId")) && o.getString("status").equals("FINISHED")) {
                count++;
                income += o.optDouble("amt", 0);
            }
        }
        JSONArray itemNames = new JSONArray();
        JSONArray itemNos = w.optJSONArray("itemNos");
        JSONObject trades = seed.getJSONObject("trades");
        for (int i = 0; itemNos != null && i < itemNos.length(); i++) {
            for (Iterator<String> groups = trades.keys(); groups.hasNext(); ) {
                JSONArray group = trades.getJSONArray(groups.next());
                for (int j = 0; j < group.length(); j++) {
                    if (group.getJSONObject(j).getString("itemNo").equals(itemNos.getString(i))) {
                        itemNames.put(group.getJSONObject(j).getString("itemName"));
                    }
                }
            }
        }
        JSONObject v = new JSONObject();
        v.put("workerId", w.getString("userId"));
        v.put("workerName", w.optString("name"));
        v.put("latitude", w.optDouble("latitude", 0));
        v.put("longitude", w.optDouble("longitude", 0));
        v.put("nativePlace", w.optString("nativePlace"));
        v.put("numberOfOrder", count);
        v.put("rank", w.optDouble("rank", 0));
        v.put("photoUrl", w.optString("photo").isEmpty() ? "" : base() + "/files/" + w.getString("photo"));
        v.put("itemNames", itemNames);
        v.put("yos", w.optInt("yos"));
        v.put("totalIncome", income);
        return v;
    }

    private JSONObject orderView(JSONObject o) throws JSONException {
        JSONObject v = new JSONObject(o.toString());
        JSONArray photos = new JSONArray();
        for (int i = 0; i < o.getJSONArray("photos").length(); i++) {
            photos.put(base() + "/files/" + o.getJSONArray("photos").getString(i));
        }
        v.put("photos", photos);
        v.put("sound", o.optString("sound").isEmpty() ? "" : base() + "/files/" + o.getString("sound"));
        return v;
    }

    private static JSONObject ok(Object body) throws JSONException {
        return reply("true", "", "成功", body);
    }

    private static JSONObject fail(String msgCode, String msg) throws JSONException {
        return reply("false", msgCode, msg, null);
    }

    private static JSONObject reply(String success, String msgCode, String msg, Object body) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("success", success);
        reply.put("msg", msg);
        reply.put("msgCode", msgCode);
        reply.put("body", body == null ? JSONObject.NULL : body);
        return reply;
    }

    /** Parts by name; the boundary from the Content-Type or, when it names none, the body's first line. */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] raw) {
        String boundary;
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        } else {
            int eol = indexOf(raw, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            boundary = new String(raw, 2, Math.max(eol - 2, 0), StandardCharsets.ISO_8859_1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(raw, delimiter, start);
            int headerEnd = indexOf(raw, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            Matcher m = PART_NAME.matcher(new String(raw, start, headerEnd - start, StandardCharsets.UTF_8));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(raw, headerEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Keeps a file to serve: the given bytes, or a generated placeholder (.wav sound, else PNG). */
    private void addFile(String name, byte[] data) {
        if (!name.isEmpty()) {
            files.put(name, data != null ? data : name.endsWith(".wav") ? wav() : png(name.hashCode()));
        }
    }

    /** A valid 16x16 PNG of one colour. */
    private static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < 16; y++) {
                    z.write(0);
                    for (int x = 0; x < 16; x++) {
                        z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(16);
            d.writeInt(16);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** A valid WAV: half a second of a 440 Hz tone, 8 kHz, 8-bit mono PCM. */
    private static byte[] wav() {
        int n = 4000;
        byte[] w = new byte[44 + n];
        byte[] head = "RIFF....WAVEfmt ....PCMxRATEBYTExxBIdata....".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, w, 0, 44);
        le(w, 4, 36 + n, 4);
        le(w, 16, 16, 4);
        le(w, 20, 1, 2);
        le(w, 22, 1, 2);
        le(w, 24, 8000, 4);
        le(w, 28, 8000, 4);
        le(w, 32, 1, 2);
        le(w, 34, 8, 2);
        le(w, 40, n, 4);
        for (int i = 0; i < n; i++) {
            w[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000));
        }
        return w;
    }

    private static void le(byte[] data, int at, int value, int size) {
        for (int i = 0; i < size; i++) {
            data[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int r; (r = is.read(buf)) != -1; ) {
                out.write(buf, 0, r);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
