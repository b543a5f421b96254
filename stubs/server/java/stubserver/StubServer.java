// Local stand-in for the app's API server: the HTTP side (JDK HttpServer on 127.0.0.1), the files
// and uploaded images it serves, the payment notify endpoint, and accessors for tests.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.Model.Member;
import stubserver.Model.Order;
import stubserver.Model.Payment;

/**
 * A working stand-in for the app's API server. Routes:
 * <ul>
 * <li>POST /api/... - the app's JSON endpoints (see {@link Api}); always HTTP 200 with IsOk/MsgCode/MsgContent/ReturnData</li>
 * <li>POST /image/upload - multipart (imageType, file); ReturnData is the image URL, served by GET /image/NAME</li>
 * <li>GET /files/qrcode.png?ref=MOBILE - the QR code of that member's invite link</li>
 * <li>GET /files/NAME - placeholder images and pages under stubs/server/files</li>
 * <li>POST /pay/notify - the payment provider's notice (TradeNo and/or OrderNo, optional Amount; JSON or form)</li>
 * <li>GET /pay/yeepay?trade=T - the YeePay pay page handed out by GetYeePayParameter</li>
 * <li>GET /share/car/ID - the car page behind ShareUrl</li>
 * </ul>
 */
public final class StubServer {
    private static final int MAX_BODY = 10 * 1024 * 1024;
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("[a-z0-9]{1,20}");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;

    private StubServer(int port, File dir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        store = Store.load(dir, "http://127.0.0.1:" + http.getAddress().getPort());
        api = new Api(store);
        pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with a fresh copy of seed.json. */
    public static StubServer start(int port) {
        return start(port, defaultDir());
    }

    /** As {@link #start(int)}, with seed.json and files/ taken from dir. */
    public static StubServer start(int port, File dir) {
        try {
            return new StubServer(port, dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Listens on 127.0.0.1, port from -Dstub.port (default 8089), until killed. */
    public static void main(String[] args) throws InterruptedException {
        final StubServer s = start(Integer.getInteger("stub.port", 8089));
        System.out.println("Stand-in API server at " + s.baseUrl() + " (data: " + s.store.dir.getAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                s.stop();
            }
        });
        new CountDownLatch(1).await();
    }

    /** -Dstub.dir, else stubs/server (or a folder holding seed.json) above the working directory or the classes. */
    static File defaultDir() {
        if (System.getProperty("stub.dir") != null) {
            return new File(System.getProperty("stub.dir"));
        }
        List<File> starts = new ArrayList<>(Arrays.asList(new File("").getAbsoluteFile()));
        try {
            starts.add(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | SecurityException | NullPointerException ignored) {
            // only the working directory then
        }
        for (File start : starts) {
            for (File d = start; d != null; d = d.getParentFile()) {
                if (new File(d, "stubs/server/seed.json").isFile()) {
                    return new File(d, "stubs/server");
                }
                if (new File(d, "seed.json").isFile() && new File(d, "files").isDirectory()) {
                    return d;
                }
            }
        }
        throw new IllegalStateException("seed.json not found: set -Dstub.dir to the stubs/server folder");
    }

    // ---- accessors for tests ----

    /** The last verify code "sent" to this number (also printed on the console), or null. */
    public String lastVerifyCode(String mobile) {
        synchronized (store) {
            Model.VerifyCode vc = store.codes.get(mobile);
            return vc == null ? null : vc.code;
        }
    }

    /** The order's status (see tools/OrderState), or null for an unknown number. */
    public Integer orderStatus(String orderNo) {
        synchronized (store) {
            Order o = store.order(orderNo);
            return o == null ? null : o.Status;
        }
    }

    /** Order numbers of the member with this mobile, oldest first. */
    public List<String> orderNumbers(String mobile) {
        synchronized (store) {
            List<String> list = new ArrayList<>();
            Member m = store.memberByMobile(mobile);
            for (Order o : store.orders) {
                if (m != null && o.MemberID.equals(m.ID)) {
                    list.add(o.OrderNo);
                }
            }
            return list;
        }
    }

    /** Same as POST /pay/notify with TradeNo (the prepayid/tn/out_trade_no a pay-parameter call gave). */
    public JSONObject payNotifyTrade(String tradeNo) {
        return api.notifyPaid(tradeNo, null, null);
    }

    /** Balance as GetMemberAccountBalance gives it ("0", "820", "12.5"), or null. */
    public String memberBalance(String mobile) {
        synchronized (store) {
            Member m = store.memberByMobile(mobile);
            return m == null ? null : Store.balance(m.Balance);
        }
    }

    public String memberLevelId(String mobile) {
        synchronized (store) {
            Member m = store.memberByMobile(mobile);
            return m == null ? null : m.LevelID;
        }
    }

    public Integer renterAuthStatus(String mobile) {
        synchronized (store) {
            Member m = store.memberByMobile(mobile);
            return m == null ? null : m.RenterAuthStatus;
        }
    }

    /** Back-office review of a submitted renter authentication: 2 -> 3 (pass) or 4. */
    public JSONObject reviewRenterAuth(String mobile, boolean pass) {
        return api.review(mobile, pass, null);
    }

    /** The last command code sent to the car through SendCommandToCar, or null. */
    public String lastCarCommand(String carId) {
        synchronized (store) {
            Model.Car c = store.car(carId);
            return c == null ? null : c.lastCommand;
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            boolean post = method.equals("POST"), get = method.equals("GET") || method.equals("HEAD");
            if (path.startsWith("/api/") && post) {
                JSONObject reply = api.call(path, body(ex));
                send(ex, reply == null ? 404 : 200, reply == null
                        ? Api.reply(false, Api.NOT_FOUND, "接口不存在：" + path, null) : reply);
            } else if (path.equals("/image/upload") && post) {
                send(ex, 200, upload(ex));
            } else if (path.startsWith("/image/") && get) {
                byte[] img;
                synchronized (store) {
                    img = store.uploads.get(path.substring(7));
                }
                sendBytes(ex, img == null ? 404 : 200, img == null ? "text/plain" : imageType(img),
                        img == null ? "not found".getBytes(StandardCharsets.UTF_8) : img);
            } else if (path.equals("/files/qrcode.png") && get) {
                inviteQrCode(ex, form(ex.getRequestURI().getRawQuery()).get("ref"));
            } else if (path.startsWith("/files/") && get) {
                file(ex, path.substring(7));
            } else if (path.equals("/pay/notify") && post) {
                payNotify(ex);
            } else if (path.equals("/pay/yeepay") && get) {
                yeePage(ex, form(ex.getRequestURI().getRawQuery()).get("trade"));
            } else if (path.startsWith("/share/car/") && get) {
                sharePage(ex, path.substring(11));
            } else {
                send(ex, 404, Api.reply(false, Api.NOT_FOUND, "没有这个地址：" + method + " " + path, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, Api.reply(false, "50000", "服务器内部错误", null));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) {
                throw new IOException("request body over " + MAX_BODY + " bytes");
            }
        }
        return out.toByteArray();
    }

    /** The JSON body of an /api call; an empty or unreadable body counts as {}. */
    private static JSONObject body(HttpExchange ex) throws IOException {
        String text = new String(read(ex), StandardCharsets.UTF_8).trim();
        try {
            JSONObject o = text.isEmpty() ? null : JSON.parseObject(text);
            return o == null ? new JSONObject() : o;
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    /** Fields of a JSON or form body, plus the query string. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(read(ex), StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{")) {
            try {
                for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet()) {
                    f.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                }
            } catch (RuntimeException ignored) {
                // not JSON after all: no fields
            }
        } else {
            f.putAll(form(text));
        }
        return f;
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static void send(HttpExchange ex, int status, JSONObject reply) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void sendHtml(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
        sendBytes(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(new File(store.dir, "files"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        sendBytes(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length > 11 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B') {
            return "image/webp";
        }
        return null;
    }

    /** Multipart upload (fields imageType and file), as MyApp.UploadImage sends it. */
    private JSONObject upload(HttpExchange ex) throws IOException {
        Matcher b = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) {
            return Api.reply(false, Api.BAD_INPUT, "请使用 multipart/form-data 上传", null);
        }
        Map<String, byte[]> parts = multipart(read(ex), b.group(1) != null ? b.group(1) : b.group(2));
        byte[] file = parts.get("file");
        String kind = parts.containsKey("imageType") ? new String(parts.get("imageType"), StandardCharsets.UTF_8).trim() : "img";
        if (file == null || file.length == 0) {
            return Api.reply(false, Api.BAD_INPUT, "请选择要上传的图片", null);
        }
        String type = imageType(file);
        if (type == null) {
            return Api.reply(false, Api.BAD_INPUT, "仅支持 PNG、JPEG、GIF、WebP 图片", null);
        }
        if (!PART_TYPE.matcher(kind).matches()) {
            return Api.reply(false, Api.BAD_INPUT, "图片类型不正确", null);
        }
        String name;
        synchronized (store) {
            name = kind + "-" + store.nextSeq() + "." + type.substring(6).replace("jpeg", "jpg");
            store.uploads.put(name, file);
        }
        return Api.reply(true, Api.OK, "上传成功", store.base + "/image/" + name);
    }

    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the delimiter and its CRLF ("--" ends the body)
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            Matcher n = PART_NAME.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (n.find()) {
                parts.put(n.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The provider's notice, which only the payment provider (in tests, the test) sends. */
    private void payNotify(HttpExchange ex) throws IOException {
        Map<String, String> f = params(ex);
        send(ex, 200, api.notifyPaid(f.get("TradeNo"), f.get("OrderNo"), f.get("Amount")));
    }

    private void yeePage(HttpExchange ex, String trade) throws IOException {
        Payment p = trade == null ? null : api.payment(trade);
        if (p == null) {
            sendHtml(ex, 404, "支付", "<p>交易不存在</p>");
            return;
        }
        // Unlike a real YeePay checkout, this page takes no money and changes no state: it only
        // shows the trade's description, amount, number and paid flag, and payNotify and
        // payNotifyTrade are the routes in this class that report a payment.
        sendHtml(ex, 200, "易宝支付", "<h2>易宝支付（本地模拟）</h2><p>" + esc(api.describe(p)) + "</p><p>金额：<b>"
                + Store.money(p.amount) + "</b> 元</p><p>交易号：" + esc(p.tradeNo) + "</p>"
                + (p.paid ? "<p>该笔已支付</p>" : "<p>支付未完成：本地替身不收款</p>"));
    }

    /** The QR code of the invite link of the member whose mobile is ref, drawn for each request. */
    private void inviteQrCode(HttpExchange ex, String ref) throws IOException, WriterException {
        String link;
        synchronized (store) {
            Member m = ref == null ? null : store.memberByMobile(ref);
            link = m == null ? null : store.inviteUrl(m);
        }
        if (link == null) {
            sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                img.setRGB(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        sendBytes(ex, 200, "image/png", png.toByteArray());
    }

    private void sharePage(HttpExchange ex, String id) throws IOException {
        Model.Car c;
        synchronized (store) {
            c = store.car(id);
        }
        if (c == null) {
            sendHtml(ex, 404, "车辆", "<p>未找到该车辆</p>");
            return;
        }
        String img = c.Images.isEmpty() ? "" : "<img src=\"" + esc(store.url(c.Images.get(0))) + "\" style=\"width:100%\">";
        sendHtml(ex, 200, c.Name, img + "<h2>" + esc(c.Name) + "</h2><p>¥" + Store.money(c.HourPrice) + "/小时，¥"
                + Store.money(c.DayPrice) + "/天</p><p>取车地点：" + esc(c.TakeCarAddress) + "</p>" + c.Description);
    }
}
