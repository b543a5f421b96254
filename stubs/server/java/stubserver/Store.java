// Local stand-in for the app's API server: in-memory state loaded from seed.json, plus the
// helpers (prices, times, distances, order status changes) the endpoints share.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubserver.Model.*;

/** All state of one server run. Callers hold the Store's monitor while they read or change it. */
final class Store {
    static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    /** Time zone of the date strings the app sends and gets; -Dstub.tz overrides the JVM's. */
    static final TimeZone TZ = System.getProperty("stub.tz") != null
            ? TimeZone.getTimeZone(System.getProperty("stub.tz")) : TimeZone.getDefault();

    final File dir;
    final String base;
    Settings settings;
    List<Member> members;
    List<RenterAuth> renterAuths;
    List<City> cities;
    List<Banner> banners;
    List<Brand> brands;
    List<CarModel> models;
    List<Named> carLevels, transmissions, caps, seats, banks, driveTypes;
    List<Merchant> merchants;
    List<Level> levels;
    List<Car> cars;
    List<Favorite> favorites;
    List<Order> orders;
    List<Comment> comments;
    List<Record> records;
    final Map<String, String> tokens = new HashMap<>();          // AppToken -> MemberID
    final Map<String, VerifyCode> codes = new HashMap<>();       // mobile -> last code sent
    final Map<String, Payment> payments = new LinkedHashMap<>(); // trade number -> payment
    final Map<String, Recharge> recharges = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();         // uploaded image name -> bytes
    private long lastNumber;
    private int seq = 1000;

    private Store(File dir, String base) {
        this.dir = dir;
        this.base = base;
    }

    static Store load(File dir, String base) throws IOException {
        byte[] raw = Files.readAllBytes(new File(dir, "seed.json").toPath());
        JSONObject seed = JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
        Store s = new Store(dir, base);
        s.settings = seed.getObject("settings", Settings.class);
        s.members = list(seed, "members", Member.class);
        s.renterAuths = list(seed, "renterAuths", RenterAuth.class);
        s.cities = list(seed, "cities", City.class);
        s.banners = list(seed, "banners", Banner.class);
        s.brands = list(seed, "brands", Brand.class);
        s.models = list(seed, "models", CarModel.class);
        s.carLevels = list(seed, "carLevels", Named.class);
        s.transmissions = list(seed, "transmissions", Named.class);
        s.caps = list(seed, "caps", Named.class);
        s.seats = list(seed, "seats", Named.class);
        s.banks = list(seed, "banks", Named.class);
        s.driveTypes = list(seed, "driveTypes", Named.class);
        s.merchants = list(seed, "merchants", Merchant.class);
        s.levels = list(seed, "memberLevels", Level.class);
        s.cars = list(seed, "cars", Car.class);
        s.favorites = list(seed, "favorites", Favorite.class);
        s.orders = list(seed, "orders", Order.class);
        s.comments = list(seed, "comments", Comment.class);
        s.records = list(seed, "accountRecords", Record.class);
        s.settle(now());
        return s;
    }

    private static <T> List<T> list(JSONObject seed, String key, Class<T> type) {
        JSONArray a = seed.getJSONArray(key);
        return a == null ? new ArrayList<T>() : new ArrayList<>(a.toJavaList(type));
    }

    /** Turns the seed's relative times into real ones and fills what follows from them. */
    private void settle(long now) {
        for (Car c : cars) {
            c.deadline = endOfDay(now + c.RentDeadlineDays * DAY);
        }
        for (RenterAuth a : renterAuths) {
            a.created = now - 30 * DAY;
            Member m = member(a.MemberID);
            a.audited = m != null && m.RenterAuthStatus >= 3 ? now - 29 * DAY : 0;
        }
        for (Order o : orders) {
            Car c = car(o.CarID);
            o.start = now + Math.round(o.StartInHours * HOUR);
            o.end = o.start + Math.round(o.Hours * HOUR);
            o.created = Math.min(now - 30 * MIN, o.start - 2 * HOUR);
            fillFromCar(o, c);
            int target = o.Status;
            int[] path = o.Status == 12 ? new int[]{2, 12} : new int[]{2, 3, 4, 5, 6, 9, 10, 11};
            for (int s : path) {
                long t = s == 2 ? o.created : s == 3 ? o.created + 10 * MIN : s == 4 ? o.created + 20 * MIN
                        : s == 5 ? o.start : s == 6 ? o.end : s == 9 ? o.end + 10 * MIN : s == 10 ? o.end + 40 * MIN
                        : s == 11 ? o.end + DAY : o.created + 30 * MIN;
                trace(o, s, null, Math.min(t, now));
                if (s == target) {
                    break;
                }
            }
            if (o.Status >= 5 && o.Status != 12) {
                o.pickedUp = o.start;
                o.imagesBefore.addAll(c.Images);
            }
            if (o.Status >= 6 && o.Status != 12) {
                o.returned = o.end;
                o.returnAddress = o.takeAddress;
                o.returnLat = o.takeLat;
                o.returnLng = o.takeLng;
                o.parkingNo = "B1-" + o.CarID;
            }
            if (o.Status >= 9 && o.Status != 12) {
                o.imagesAfter.addAll(c.Images);
                o.totalRent = rent(o, o.returned - o.pickedUp);
                o.payable = o.totalRent;
            }
        }
        int id = 1;
        for (Comment cm : comments) {
            Order o = order(cm.OrderNo);
            cm.ID = id++;
            cm.MemberID = o.MemberID;
            cm.CarID = o.CarID;
            cm.time = Math.min(now, o.end + DAY);
        }
        for (Favorite f : favorites) {
            f.time = now - 7 * DAY;
        }
        for (Record r : records) {
            r.time = now - r.MinutesAgo * MIN;
        }
        Collections.sort(records, new Comparator<Record>() {
            public int compare(Record a, Record b) {
                return Long.compare(a.time, b.time);
            }
        });
        Map<String, Double> running = new HashMap<>();
        for (Member m : members) {
            double sum = 0;
            for (Record r : records) {
                sum += m.ID.equals(r.MemberID) ? r.Money : 0;
            }
            running.put(m.ID, round(m.Balance - sum));
        }
        for (Record r : records) {
            r.ID = String.valueOf(++seq);
            r.balanceAfter = round(running.get(r.MemberID) + r.Money);
            running.put(r.MemberID, r.balanceAfter);
        }
    }

    /** Copies the car's prices, deposits and place into a new order. */
    void fillFromCar(Order o, Car c) {
        o.hourPrice = c.HourPrice;
        o.dayPrice = c.DayPrice;
        o.rentDeposit = c.RentDepositPrice;
        o.illegalDeposit = c.IllegalDepositPrice;
        if (o.takeAddress == null) {
            o.takeAddress = c.TakeCarAddress;
            o.takeLat = c.Latitude;
            o.takeLng = c.Longitude;
        }
        o.totalRent = rent(o, o.end - o.start);
    }

    // ---- lookups ----

    Member member(String id) {
        for (Member m : members) {
            if (m.ID.equals(id)) {
                return m;
            }
        }
        return null;
    }

    Member memberByMobile(String mobile) {
        for (Member m : members) {
            if (m.MobileNo.equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    /** The member's invite link, which the member's QR code holds. */
    String inviteUrl(Member m) {
        return base + "/files/invite.html?ref=" + m.MobileNo;
    }

    Car car(String id) {
        for (Car c : cars) {
            if (c.ID.equals(id)) {
                return c;
            }
        }
        return null;
    }

    Order order(String no) {
        for (Order o : orders) {
            if (o.OrderNo.equals(no)) {
                return o;
            }
        }
        return null;
    }

    Level level(String id) {
        for (Level l : levels) {
            if (l.ID.equals(id)) {
                return l;
            }
        }
        return levels.get(0);
    }

    Brand brand(String id) {
        for (Brand b : brands) {
            if (b.ID.equals(id)) {
                return b;
            }
        }
        return null;
    }

    CarModel model(String id) {
        for (CarModel m : models) {
            if (m.ID.equals(id)) {
                return m;
            }
        }
        return null;
    }

    Merchant merchant(String id) {
        for (Merchant m : merchants) {
            if (m.MerchantID.equals(id)) {
                return m;
            }
        }
        return null;
    }

    RenterAuth renterAuth(String memberId) {
        for (RenterAuth a : renterAuths) {
            if (a.MemberID.equals(memberId)) {
                return a;
            }
        }
        return null;
    }

    static String name(List<Named> list, String id) {
        for (Named n : list) {
            if (n.ID.equals(id)) {
                return n.Name;
            }
        }
        return "";
    }

    boolean isFavorite(Member m, int type, String target) {
        if (m == null) {
            return false;
        }
        for (Favorite f : favorites) {
            if (f.MemberID.equals(m.ID) && f.Type == type && f.TargetID.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /** Average of the car's comments, or its seeded star when nobody has commented yet. */
    double star(Car c) {
        double sum = 0;
        int n = 0;
        for (Comment cm : comments) {
            if (cm.CarID.equals(c.ID)) {
                sum += cm.Star;
                n++;
            }
        }
        return n == 0 ? c.Star : round(sum / n);
    }

    /** True when an order that holds the car (not finished, not cancelled) overlaps [from, to]. */
    boolean carBusy(String carId, long from, long to, String exceptOrderNo) {
        long now = now();
        for (Order o : orders) {
            if (!o.CarID.equals(carId) || o.OrderNo.equals(exceptOrderNo) || !holdsCar(o.Status)) {
                continue;
            }
            long end = o.Status >= 5 ? Math.max(o.end, now) : o.end; // a car in use is busy until it is back
            if (o.start < to && from < end) {
                return true;
            }
        }
        return false;
    }

    static boolean holdsCar(int status) {
        return status >= 2 && status <= 6 || status == 71;
    }

    // ---- orders ----

    static String statusName(int s) {
        switch (s) {
            case 2: return "待付押金";
            case 3: return "待付违章押金";
            case 4: return "待取车";
            case 5: return "用车中";
            case 6: return "待上传还车照片";
            case 71: return "异地还车待上传照片";
            case 9: return "待付尾款";
            case 10: return "待评价";
            case 11: return "已完成";
            case 12: return "已取消";
            default: return "未知状态";
        }
    }

    private static String defaultTip(int s) {
        switch (s) {
            case 2: return "订单已提交，请支付租车押金";
            case 3: return "租车押金已支付，请支付违章押金";
            case 4: return "押金已付清，请前往取车";
            case 5: return "已上传取车照片，开始用车";
            case 6: return "已提交还车地点，请上传还车照片";
            case 71: return "已提交异地还车地点，请上传还车照片";
            case 9: return "还车完成，请支付剩余租金";
            case 10: return "租金已付清，欢迎评价";
            case 11: return "评价完成，订单结束";
            case 12: return "订单已取消";
            default: return statusName(s);
        }
    }

    /** Moves the order to status s and writes the step into its trace (tip null = the usual text). */
    void trace(Order o, int s, String tip, long time) {
        o.Status = s;
        Trace t = new Trace();
        t.Status = s;
        t.StatusTip = tip == null ? defaultTip(s) : tip;
        t.time = time;
        o.trace.add(t);
    }

    /** Rent for a span at the order's prices: whole hours (at least one), full days at the day price. */
    static double rent(Order o, long span) {
        long hours = Math.max(1, (span + HOUR - 1) / HOUR);
        return round(hours / 24 * o.dayPrice + Math.min(hours % 24 * o.hourPrice, o.dayPrice));
    }

    /** A new 18-digit number: yyyyMMddHHmmss + 4 digits, unique within this run. */
    String newNumber() {
        long n = Long.parseLong(format("yyyyMMddHHmmss", now()) + "0000");
        lastNumber = Math.max(n, lastNumber + 1);
        return String.valueOf(lastNumber);
    }

    int nextSeq() {
        return ++seq;
    }

    void addRecord(Member m, double money, String remark) {
        m.Balance = round(m.Balance + money);
        Record r = new Record();
        r.ID = String.valueOf(nextSeq());
        r.MemberID = m.ID;
        r.Money = money;
        r.Remark = remark;
        r.balanceAfter = m.Balance;
        r.time = now();
        records.add(r);
    }

    // ---- formats ----

    static long now() {
        return System.currentTimeMillis() / MIN * MIN;
    }

    static String format(String pattern, long t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TZ);
        return f.format(t);
    }

    static String minute(long t) {
        return t == 0 ? "" : format("yyyy-MM-dd HH:mm", t);
    }

    static String second(long t) {
        return t == 0 ? "" : format("yyyy-MM-dd HH:mm:ss", t);
    }

    /** Parses the app's date strings ("yyyy-MM-dd HH:mm", also with seconds or date only); -1 if not a date. */
    static long parse(String s) {
        if (s == null) {
            return -1;
        }
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setTimeZone(TZ);
            f.setLenient(false);
            try {
                if (s.trim().length() == p.length()) {
                    return f.parse(s.trim()).getTime();
                }
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return -1;
    }

    static long endOfDay(long t) {
        Calendar c = Calendar.getInstance(TZ);
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** Prices: always two decimals, e.g. "25.00". */
    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** Balances: no trailing zeros, so an empty account reads "0" as the screens test. */
    static String balance(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    /** Great-circle distance in km; -1 when either point is unknown (0,0). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        if (lat1 == 0 && lng1 == 0 || lat2 == 0 && lng2 == 0) {
            return -1;
        }
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distance(double km) {
        if (km < 0) {
            return "未知";
        }
        return km < 1 ? Math.round(km * 1000) + "m" : BigDecimal.valueOf(km).setScale(1, BigDecimal.ROUND_HALF_UP) + "km";
    }

    /** A seeded file name becomes a URL on this server; full URLs (uploads) stay as they are. */
    String url(String file) {
        if (file == null || file.isEmpty()) {
            return "";
        }
        return file.startsWith("http://") || file.startsWith("https://") ? file : base + "/files/" + file;
    }
}
