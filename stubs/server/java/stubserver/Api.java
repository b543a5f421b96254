// Local stand-in for the app's API server: the JSON endpoints (/api/...) the app's screens call,
// the payment notify and the renter-review step. Replies are worked out from the request and state.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.Model.*;

final class Api {
    static final String OK = "10000", CODE_SENT = "10002";
    static final String BAD_INPUT = "20001", NO_LOGIN = "20002", NOT_FOUND = "20003", REFUSED = "20004";
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern BANK_NO = Pattern.compile("\\d{12,19}");
    private static final String[][] COMMANDS = {{"1001", "车辆断油"}, {"1002", "恢复油路"}, {"1003", "开门"},
            {"1004", "关门"}, {"1005", "车辆设防"}, {"1006", "解除防盗"}, {"1007", "开后备箱"}, {"1008", "关后备箱"},
            {"1009", "寻车"}, {"1010", "熄火"}, {"1011", "启动"}};

    /** A refused request: becomes IsOk false with this code and readable reason. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Store s;
    private final SecureRandom random = new SecureRandom();

    Api(Store store) {
        this.s = store;
    }

    /** Answers one /api call; null when the path is not an endpoint of the app. */
    JSONObject call(String path, JSONObject q) {
        synchronized (s) {
            try {
                return route(path, q);
            } catch (Refusal r) {
                return reply(false, r.code, r.getMessage(), null);
            } catch (JSONException | NumberFormatException e) {
                return reply(false, BAD_INPUT, "参数格式不正确", null);
            }
        }
    }

    private JSONObject route(String path, JSONObject q) {
        switch (path) {
            // members
            case "/api/Member/SendVerifyCodeForRegister": return sendCode(q, "register");
            case "/api/Member/SendVerifyCodeForResetPwd": return sendCode(q, "reset");
            case "/api/Member/Register": return register(q);
            case "/api/Member/Login": return login(q);
            case "/api/Member/ResetPassword": return resetPassword(q);
            case "/api/Member/UpdatePassword": return updatePassword(q);
            case "/api/Member/UpdateMemberInfo": return updateMemberInfo(q);
            case "/api/Member/GetMemberHomeData": return homeData(q);
            case "/api/Member/GetMemberAuthStatus": return authStatus(q);
            case "/api/Member/SubmitRenterAuth": return submitRenterAuth(q);
            case "/api/Member/GetMemberRenterAuthInfo": return renterAuthInfo(q);
            case "/api/Member/GetMerchantList": return merchantList();
            case "/api/Member/GetRecommendMemberList": return recommendList(q);
            case "/api/Member/GetMemberLevelList": return levelList(q);
            case "/api/Member/GetMemberAccountBalance": return ok(Store.balance(me(q).Balance), "查询成功");
            case "/api/Member/GetMemberAccountList": return accountList(q);
            case "/api/Member/SubmitCashApply": return cashApply(q);
            case "/api/Member/AddFavorite": return addFavorite(q);
            case "/api/Member/CancelFavorite": return cancelFavorite(q);
            case "/api/Member/GetCarFavoriteList": return favoriteList(q);
            case "/api/Member/SubmitComment": return submitComment(q);
            case "/api/Member/GetMemberCommentList": return commentList(q);
            // common lists and cars
            case "/api/Common/GetCityList": return cityList(q);
            case "/api/Common/GetBankList": return namedList(s.banks);
            case "/api/Common/GetDriveTypeList": return namedList(s.driveTypes);
            case "/api/Content/GetAdBannerList": return bannerList(q);
            case "/api/Car/GetCarBrandList": return brandList();
            case "/api/Car/GetCarModelList": return modelList(q);
            case "/api/Car/GetCarList": return carList(q);
            case "/api/Car/GetCarDetail": return carDetail(q);
            case "/api/Car/SendCommandToCar": return sendCommand(q);
            // orders
            case "/api/Order/SubmitCarOrder": return submitOrder(q);
            case "/api/Order/SubmitCarAppointmentOrder": return appointmentOrder(q);
            case "/api/Order/CancelCarOrder": return cancelOrder(q);
            case "/api/Order/GetCarOrderList": return orderList(q);
            case "/api/Order/GetCarOrderDetail": return orderDetail(q);
            case "/api/Order/SubmitImageBeforeUseCar": return beforeUse(q);
            case "/api/Order/RenewCarOrder": return renew(q);
            case "/api/Order/SumbitReturnCarAddress": return returnAddress(q);
            case "/api/Order/SumbitImageAfterUseCar": return afterUse(q);
            case "/api/Order/SubmitRechargeOrder": return submitRecharge(q);
            // payment parameters
            case "/api/Pay/GetWeixinPayParameter": return payParameters(q, "weixin");
            case "/api/Pay/GetAlipayPayParameter": return payParameters(q, "alipay");
            case "/api/Pay/GetUnionpayPrePayParameter": return payParameters(q, "unionpay");
            case "/api/Pay/GetYeePayParameter": return payParameters(q, "yeepay");
            default: return null;
        }
    }

    // ---- replies and request fields ----

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static JSONObject reply(boolean ok, String code, String message, Object data) {
        return obj("IsOk", ok, "MsgCode", code, "MsgContent", message, "ReturnData", data);
    }

    private static JSONObject ok(Object data, String message) {
        return reply(true, OK, message, data);
    }

    private static String str(JSONObject q, String key) {
        String v = q.getString(key);
        return v == null ? "" : v.trim();
    }

    private static String need(JSONObject q, String key, String label) {
        String v = str(q, key);
        if (v.isEmpty()) {
            throw new Refusal(BAD_INPUT, label + "不能为空");
        }
        return v;
    }

    private static double number(String v, double otherwise) {
        try {
            return v == null || v.trim().isEmpty() ? otherwise : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The calling member: MemberID and the AppToken its Login gave must match. */
    private Member me(JSONObject q) {
        String id = str(q, "MemberID"), token = str(q, "AppToken");
        if (id.isEmpty() || token.isEmpty()) {
            throw new Refusal(NO_LOGIN, "请先登录");
        }
        if (!id.equals(s.tokens.get(token)) || s.member(id) == null) {
            throw new Refusal(NO_LOGIN, "登录已失效，请重新登录");
        }
        return s.member(id);
    }

    /** For lists anyone may see: the member when the token is good, otherwise null. */
    private Member maybeMe(JSONObject q) {
        String id = str(q, "MemberID");
        return !id.isEmpty() && id.equals(s.tokens.get(str(q, "AppToken"))) ? s.member(id) : null;
    }

    /** Pages are counted from 1 as the screens send them (0 is taken as the first page too). */
    private static <T> List<T> page(List<T> all, JSONObject q) {
        int size = q.getIntValue("PageSize");
        size = size <= 0 ? 20 : Math.min(size, 1000);
        int from = (Math.max(1, q.getIntValue("PageIndex")) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private void checkPassword(String pw) {
        if (pw.length() < 6 || pw.length() > 20) {
            throw new Refusal(BAD_INPUT, "密码长度应为6-20位");
        }
    }

    // ---- members ----

    private JSONObject sendCode(JSONObject q, String purpose) {
        String mobile = need(q, "MobileNo", "手机号");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Refusal(BAD_INPUT, "手机号格式不正确");
        }
        boolean known = s.memberByMobile(mobile) != null;
        if (purpose.equals("register") && known) {
            throw new Refusal(REFUSED, "该手机号已注册，请直接登录");
        }
        if (purpose.equals("reset") && !known) {
            throw new Refusal(NOT_FOUND, "该手机号未注册");
        }
        VerifyCode vc = new VerifyCode();
        vc.code = String.format("%06d", random.nextInt(1_000_000));
        vc.purpose = purpose;
        vc.expires = System.currentTimeMillis() + s.settings.VerifyCodeMinutes * Store.MIN;
        s.codes.put(mobile, vc);
        System.out.println("[stub-sms] " + purpose + " verify code for " + mobile + ": " + vc.code);
        return reply(true, CODE_SENT, "验证码已发送", null);
    }

    private void useCode(String mobile, String code, String purpose) {
        VerifyCode vc = s.codes.get(mobile);
        if (vc == null || !vc.purpose.equals(purpose) || !vc.code.equals(code)
                || vc.expires < System.currentTimeMillis()) {
            throw new Refusal(REFUSED, "验证码错误或已过期");
        }
        s.codes.remove(mobile);
    }

    private JSONObject register(JSONObject q) {
        String mobile = need(q, "MobileNo", "手机号"), nick = need(q, "NickName", "昵称");
        String pw = need(q, "Password", "密码"), code = need(q, "VerifyCode", "验证码");
        String referrer = str(q, "RecommendMobileNo"), merchant = str(q, "MerchantID");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Refusal(BAD_INPUT, "手机号格式不正确");
        }
        if (s.memberByMobile(mobile) != null) {
            throw new Refusal(REFUSED, "该手机号已注册，请直接登录");
        }
        checkPassword(pw);
        Member ref = referrer.isEmpty() ? null : s.memberByMobile(referrer);
        if (!referrer.isEmpty() && (ref == null || referrer.equals(mobile))) {
            throw new Refusal(NOT_FOUND, "推荐人手机号不存在");
        }
        if (!merchant.isEmpty() && s.merchant(merchant) == null) {
            throw new Refusal(NOT_FOUND, "所选运营商不存在");
        }
        useCode(mobile, code, "register");
        Member m = new Member();
        int max = 0;
        for (Member x : s.members) {
            max = Math.max(max, Integer.parseInt(x.ID));
        }
        m.ID = String.valueOf(max + 1);
        m.MobileNo = mobile;
        m.NickName = nick;
        m.Password = pw;
        m.Name = "";
        m.Avatar = "";
        m.LevelID = s.levels.get(0).ID;
        m.RecommendMobileNo = referrer;
        m.MerchantID = merchant;
        s.members.add(m);
        if (ref != null && s.settings.InviteReward > 0) {
            s.addRecord(ref, s.settings.InviteReward, "邀请好友注册奖励（" + mask(mobile) + "）");
        }
        return ok(null, "注册成功");
    }

    private JSONObject login(JSONObject q) {
        Member m = s.memberByMobile(need(q, "MobileNo", "手机号"));
        if (m == null || !m.Password.equals(need(q, "Password", "密码"))) {
            throw new Refusal(REFUSED, "手机号或密码错误");
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        s.tokens.put(token.toString(), m.ID);
        Level l = s.level(m.LevelID);
        return ok(obj("MemberID", m.ID, "Name", m.Name, "NickName", m.NickName, "MobileNo", m.MobileNo,
                "Avatar", s.url(m.Avatar), "LevelID", l.ID, "LevelName", l.Name, "RenterAuthStatus", m.RenterAuthStatus,
                "CarOwnerAuthStatus", m.CarOwnerAuthStatus, "AppToken", token.toString(), "Sex", m.Sex), "登录成功");
    }

    /** A changed password ends every session of the member; the screens log in again. */
    private void dropTokens(Member m) {
        s.tokens.values().removeAll(Collections.singleton(m.ID));
    }

    private JSONObject resetPassword(JSONObject q) {
        String mobile = need(q, "MobileNo", "手机号"), code = need(q, "VerifyCode", "验证码");
        String pw = need(q, "Password", "新密码");
        Member m = s.memberByMobile(mobile);
        if (m == null) {
            throw new Refusal(NOT_FOUND, "该手机号未注册");
        }
        checkPassword(pw);
        useCode(mobile, code, "reset");
        m.Password = pw;
        dropTokens(m);
        return ok(null, "密码已重置");
    }

    private JSONObject updatePassword(JSONObject q) {
        Member m = me(q);
        String old = need(q, "OldPassword", "原密码"), pw = need(q, "NewPassword", "新密码");
        if (!m.Password.equals(old)) {
            throw new Refusal(REFUSED, "原密码错误");
        }
        checkPassword(pw);
        m.Password = pw;
        dropTokens(m);
        return ok(null, "密码修改成功");
    }

    private JSONObject updateMemberInfo(JSONObject q) {
        Member m = me(q);
        String nick = str(q, "NickName"), avatar = str(q, "Avatar");
        if (nick.isEmpty() && avatar.isEmpty()) {
            throw new Refusal(BAD_INPUT, "没有需要修改的资料");
        }
        if (nick.length() > 20) {
            throw new Refusal(BAD_INPUT, "昵称不能超过20个字");
        }
        if (!nick.isEmpty()) {
            m.NickName = nick;
        }
        if (!avatar.isEmpty()) {
            m.Avatar = avatar;
        }
        return ok(null, "资料已更新");
    }

    private JSONObject homeData(JSONObject q) {
        Member m = maybeMe(q);
        JSONObject d = obj("MemberCreditUrl", s.base + "/files/credit.html", "RentCarTipsUrl", s.base + "/files/tips.html",
                "ContactPhone", s.settings.ContactPhone, "MemberBalance", "0", "WaitCommentCount", 0);
        if (m != null) {
            int waiting = 0;
            for (Order o : s.orders) {
                waiting += o.MemberID.equals(m.ID) && o.Status == 10 ? 1 : 0;
            }
            d.put("MemberBalance", Store.balance(m.Balance));
            d.put("WaitCommentCount", waiting);
            d.put("RecommendMemberUrl", s.inviteUrl(m));
            d.put("RecommendMemberQrCodeImage", s.base + "/files/qrcode.png?ref=" + m.MobileNo);
        }
        return ok(d, "查询成功");
    }

    private JSONObject authStatus(JSONObject q) {
        Member m = me(q);
        return ok(obj("CarOwnerAuthStatus", m.CarOwnerAuthStatus, "RenterAuthStatus", m.RenterAuthStatus), "查询成功");
    }

    private static String authStatusName(int status) {
        return status == 2 ? "审核中" : status == 3 ? "已认证" : status == 4 ? "未通过" : "未认证";
    }

    private JSONObject submitRenterAuth(JSONObject q) {
        Member m = me(q);
        if (m.RenterAuthStatus == 2) {
            throw new Refusal(REFUSED, "资料审核中，请耐心等待");
        }
        RenterAuth a = new RenterAuth();
        a.Name = need(q, "Name", "真实姓名");
        a.IDCard = need(q, "IDCard", "身份证号");
        a.LicenseNo = need(q, "LicenseNo", "驾驶证号");
        a.IssueDate = need(q, "IssueDate", "初次领证日期");
        a.CarClass = need(q, "CarClass", "准驾车型");
        a.MerchantID = need(q, "MerchantID", "运营商");
        a.IDCardImage_Front = need(q, "IDCardImage_Front", "身份证正面照片");
        a.IDCardImage_Back = need(q, "IDCardImage_Back", "身份证背面照片");
        a.IDCardImage_Hand = need(q, "IDCardImage_Hand", "手持身份证照片");
        a.DriverLicenseImage_Front = need(q, "DriverLicenseImage_Front", "驾驶证正面照片");
        a.DriverLicenseImage_Back = need(q, "DriverLicenseImage_Back", "驾驶证副页照片");
        a.DriverLicenseImage_Hand = need(q, "DriverLicenseImage_Hand", "手持驾驶证照片");
        if (!ID_CARD.matcher(a.IDCard).matches()) {
            throw new Refusal(BAD_INPUT, "身份证号格式不正确");
        }
        long issued = Store.parse(a.IssueDate);
        if (issued < 0 || issued > Store.now()) {
            throw new Refusal(BAD_INPUT, "初次领证日期不正确");
        }
        if (Store.name(s.driveTypes, a.CarClass).isEmpty()) {
            throw new Refusal(NOT_FOUND, "准驾车型不存在");
        }
        if (s.merchant(a.MerchantID) == null) {
            throw new Refusal(NOT_FOUND, "所选运营商不存在");
        }
        RenterAuth old = s.renterAuth(m.ID);
        s.renterAuths.remove(old);
        a.ID = old != null ? old.ID : String.valueOf(s.nextSeq());
        a.MemberID = m.ID;
        a.created = Store.now();
        s.renterAuths.add(a);
        m.RenterAuthStatus = 2;
        m.Name = a.Name;
        return ok(null, "资料已提交，请等待审核");
    }

    private JSONObject renterAuthInfo(JSONObject q) {
        Member m = me(q);
        RenterAuth a = s.renterAuth(m.ID);
        if (a == null) {
            throw new Refusal(NOT_FOUND, "您还未提交认证资料");
        }
        Merchant mer = s.merchant(a.MerchantID);
        return ok(obj("ID", a.ID, "MemberID", a.MemberID, "MerchantID", a.MerchantID,
                "MerchantName", mer == null ? "" : mer.MerchantName, "Name", a.Name, "IDCard", a.IDCard,
                "LicenseNo", a.LicenseNo, "IssueDate", a.IssueDate, "CarClass", a.CarClass,
                "CarClassName", Store.name(s.driveTypes, a.CarClass), "IDCardImage_Front", s.url(a.IDCardImage_Front),
                "IDCardImage_Back", s.url(a.IDCardImage_Back), "IDCardImage_Hand", s.url(a.IDCardImage_Hand),
                "DriverLicenseImage_Front", s.url(a.DriverLicenseImage_Front),
                "DriverLicenseImage_Back", s.url(a.DriverLicenseImage_Back),
                "DriverLicenseImage_Hand", s.url(a.DriverLicenseImage_Hand), "CreateTime", Store.second(a.created),
                "Status", m.RenterAuthStatus, "StatusName", authStatusName(m.RenterAuthStatus),
                "AuditBy", a.AuditBy == null ? "" : a.AuditBy, "AuditTime", Store.second(a.audited),
                "AuditRemark", a.AuditRemark == null ? "" : a.AuditRemark), "查询成功");
    }

    /** The back-office review of a renter authentication in review (2 -> 3 passed or 4 refused). */
    JSONObject review(String mobile, boolean pass, String remark) {
        synchronized (s) {
            Member m = s.memberByMobile(mobile == null ? "" : mobile);
            RenterAuth a = m == null ? null : s.renterAuth(m.ID);
            if (a == null || m.RenterAuthStatus != 2) {
                return reply(false, REFUSED, "没有待审核的认证资料", null);
            }
            m.RenterAuthStatus = pass ? 3 : 4;
            a.AuditBy = "审核员";
            a.audited = System.currentTimeMillis();
            a.AuditRemark = remark != null && !remark.isEmpty() ? remark : pass ? "审核通过" : "资料不清晰，请重新提交";
            return reply(true, OK, "审核完成：" + authStatusName(m.RenterAuthStatus), m.RenterAuthStatus);
        }
    }

    private JSONObject merchantList() {
        JSONArray a = new JSONArray();
        for (Merchant m : s.merchants) {
            a.add(obj("MerchantID", m.MerchantID, "MerchantName", m.MerchantName));
        }
        return ok(a, "查询成功");
    }

    private JSONObject recommendList(JSONObject q) {
        Member me = me(q);
        List<Member> invited = new ArrayList<>();
        for (Member m : s.members) {
            if (me.MobileNo.equals(m.RecommendMobileNo)) {
                invited.add(m);
            }
        }
        JSONArray a = new JSONArray();
        for (Member m : page(invited, q)) {
            a.add(obj("MemberID", m.ID, "MemberName", m.NickName, "LevelName", s.level(m.LevelID).Name,
                    "MobileNo", mask(m.MobileNo)));
        }
        return ok(a, "查询成功");
    }

    private JSONObject levelList(JSONObject q) {
        int rank = s.level(me(q).LevelID).Rank;
        JSONArray a = new JSONArray();
        for (Level l : s.levels) {
            a.add(obj("ID", l.ID, "Name", l.Name, "Price", Store.money(l.Price), "AllowChoose", l.Rank >= rank));
        }
        return ok(a, "查询成功");
    }

    private JSONObject submitRecharge(JSONObject q) {
        Member m = me(q);
        String levelId = need(q, "LevelID", "会员等级");
        Level l = null;
        for (Level x : s.levels) {
            l = x.ID.equals(levelId) ? x : l;
        }
        if (l == null) {
            throw new Refusal(NOT_FOUND, "会员等级不存在");
        }
        if (l.Rank < s.level(m.LevelID).Rank) {
            throw new Refusal(REFUSED, "您不能选择低于当前等级");
        }
        if (l.Price <= 0) {
            throw new Refusal(REFUSED, "该等级无需充值");
        }
        Recharge r = new Recharge();
        r.rechargeNo = s.newNumber();
        r.memberId = m.ID;
        r.levelId = l.ID;
        r.amount = l.Price;
        r.created = Store.now();
        s.recharges.put(r.rechargeNo, r);
        return ok(r.rechargeNo, "充值订单已创建");
    }

    private JSONObject accountList(JSONObject q) {
        Member m = me(q);
        long from = optTime(q, "StartTime", 0), to = optTime(q, "EndTime", Long.MAX_VALUE);
        if (to != Long.MAX_VALUE && str(q, "EndTime").length() == 10) {
            to += Store.DAY - 1; // a date-only end means the whole day
        }
        long today = Store.endOfDay(Store.now()) - Store.DAY + Store.MIN;
        double total = 0, todays = 0;
        List<Record> mine = new ArrayList<>();
        for (Record r : s.records) {
            if (!r.MemberID.equals(m.ID)) {
                continue;
            }
            total += Math.max(0, r.Money);
            todays += r.time >= today ? Math.max(0, r.Money) : 0;
            if (r.time >= from && r.time <= to) {
                mine.add(0, r); // newest first
            }
        }
        JSONArray list = new JSONArray();
        for (Record r : page(mine, q)) {
            list.add(obj("ID", r.ID, "CreateTime", Store.second(r.time), "Money", (r.Money > 0 ? "+" : "") + Store.money(r.Money),
                    "Balance", Store.money(r.balanceAfter), "Remark", r.Remark));
        }
        return ok(obj("TotalIncome", Store.money(total), "TodayIncome", Store.money(todays),
                "Balance", Store.balance(m.Balance), "MemberAccountList", list), "查询成功");
    }

    private static long optTime(JSONObject q, String key, long otherwise) {
        String v = str(q, key);
        if (v.isEmpty()) {
            return otherwise;
        }
        long t = Store.parse(v);
        if (t < 0) {
            throw new Refusal(BAD_INPUT, "查询时间格式不正确");
        }
        return t;
    }

    private JSONObject cashApply(JSONObject q) {
        Member m = me(q);
        String bankNo = need(q, "BankNo", "银行卡号"), bank = Store.name(s.banks, str(q, "BankType"));
        String realName = need(q, "RealName", "真实姓名"), money = need(q, "ApplyMoney", "提现金额");
        if (!BANK_NO.matcher(bankNo).matches()) {
            throw new Refusal(BAD_INPUT, "银行卡号格式不正确");
        }
        if (bank.isEmpty()) {
            throw new Refusal(BAD_INPUT, "请选择所属银行");
        }
        double amount = number(money, -1);
        if (amount <= 0 || BigDecimal.valueOf(amount).scale() > 2) {
            throw new Refusal(BAD_INPUT, "提现金额不正确");
        }
        if (amount > m.Balance) {
            throw new Refusal(REFUSED, "提现金额超过可提现余额" + Store.balance(m.Balance) + "元");
        }
        String remark = str(q, "Remark");
        s.addRecord(m, -amount, "提现申请（" + bank + " 尾号" + bankNo.substring(bankNo.length() - 4) + "，" + realName + "）"
                + (remark.isEmpty() ? "" : " " + remark));
        return ok(null, "提现申请已提交，预计1-3个工作日到账");
    }

    // ---- favourites ----

    private JSONObject addFavorite(JSONObject q) {
        Member m = me(q);
        int type = q.getIntValue("Type") == 0 ? 1 : q.getIntValue("Type");
        String target = need(q, "TargetID", "收藏对象");
        if (type == 1 ? s.car(target) == null : type == 2 ? s.merchant(target) == null : true) {
            throw new Refusal(NOT_FOUND, type == 1 || type == 2 ? "收藏对象不存在" : "收藏类型不正确");
        }
        if (!s.isFavorite(m, type, target)) {
            Favorite f = new Favorite();
            f.MemberID = m.ID;
            f.Type = type;
            f.TargetID = target;
            f.time = System.currentTimeMillis();
            s.favorites.add(f);
        }
        return ok(null, "收藏成功");
    }

    private JSONObject cancelFavorite(JSONObject q) {
        Member m = me(q);
        int type = q.getIntValue("Type") == 0 ? 1 : q.getIntValue("Type");
        String target = need(q, "TargetID", "收藏对象");
        for (Iterator<Favorite> it = s.favorites.iterator(); it.hasNext(); ) {
            Favorite f = it.next();
            if (f.MemberID.equals(m.ID) && f.Type == type && f.TargetID.equals(target)) {
                it.remove();
                return ok(null, "已取消收藏");
            }
        }
        throw new Refusal(NOT_FOUND, "尚未收藏");
    }

    private JSONObject favoriteList(JSONObject q) {
        Member m = me(q);
        List<Car> cars = new ArrayList<>();
        for (int i = s.favorites.size() - 1; i >= 0; i--) {
            Favorite f = s.favorites.get(i);
            if (f.MemberID.equals(m.ID) && f.Type == 1 && s.car(f.TargetID) != null) {
                cars.add(s.car(f.TargetID));
            }
        }
        double lat = q.getDoubleValue("Latitude"), lng = q.getDoubleValue("Longitude");
        JSONArray a = new JSONArray();
        for (Car c : page(cars, q)) {
            a.add(obj("ID", c.ID, "CarID", c.ID, "Name", c.Name, "RentPrice", Store.money(c.HourPrice),
                    "ImageUrl", s.url(c.Images.isEmpty() ? "" : c.Images.get(0)), "IsRecommend", c.IsRecommend,
                    "CarModelName", modelName(c), "CarBrandName", brandName(c),
                    "CarTransmissionName", Store.name(s.transmissions, c.CarTransmissionID), "TakeCarAddress", c.TakeCarAddress,
                    "Distance", Store.distance(Store.km(lat, lng, c.Latitude, c.Longitude))));
        }
        return ok(a, "查询成功");
    }

    // ---- common lists ----

    private JSONObject namedList(List<Named> list) {
        JSONArray a = new JSONArray();
        for (Named n : list) {
            a.add(obj("ID", n.ID, "Name", n.Name));
        }
        return ok(a, "查询成功");
    }

    private JSONObject cityList(JSONObject q) {
        String province = str(q, "ProvinceID");
        List<City> list = new ArrayList<>();
        for (City c : s.cities) {
            if (province.isEmpty() || province.equals(String.valueOf(c.ProvinceID))) {
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<City>() {
            public int compare(City a, City b) {
                int c = a.FirstLetter.compareTo(b.FirstLetter);
                return c != 0 ? c : a.Spell.compareTo(b.Spell);
            }
        });
        JSONArray a = new JSONArray();
        for (City c : list) {
            a.add(obj("ID", c.ID, "CityName", c.CityName, "Spell", c.Spell, "ZipCode", c.ZipCode, "IsHot", c.IsHot,
                    "IsOpen", c.IsOpen, "FirstLetter", c.FirstLetter, "ProvinceID", c.ProvinceID));
        }
        return ok(a, "查询成功");
    }

    private JSONObject bannerList(JSONObject q) {
        int type = q.getIntValue("Type");
        JSONArray a = new JSONArray();
        for (Banner b : s.banners) {
            if (type == 0 || b.Type == type) {
                a.add(obj("Title", b.Title, "ImageUrl", s.url(b.Image), "JumpType", b.JumpType, "LinkUrl", s.url(b.Link)));
            }
        }
        return ok(a, "查询成功");
    }

    private JSONObject brandList() {
        List<Brand> list = new ArrayList<>(s.brands);
        Collections.sort(list, new Comparator<Brand>() {
            public int compare(Brand a, Brand b) {
                return a.FirstLetter.compareTo(b.FirstLetter);
            }
        });
        JSONArray a = new JSONArray();
        for (Brand b : list) {
            a.add(obj("ID", b.ID, "Name", b.Name, "Logo", s.url(b.Logo), "IsHot", b.IsHot, "FirstLetter", b.FirstLetter));
        }
        return ok(a, "查询成功");
    }

    private JSONObject modelList(JSONObject q) {
        String brand = need(q, "BrandID", "品牌");
        if (s.brand(brand) == null) {
            throw new Refusal(NOT_FOUND, "品牌不存在");
        }
        JSONArray a = new JSONArray();
        for (CarModel m : s.models) {
            if (m.CarBrandID.equals(brand)) {
                a.add(obj("ID", m.ID, "CarBrandID", m.CarBrandID, "Name", m.Name));
            }
        }
        return ok(a, "查询成功");
    }

    // ---- cars ----

    private String brandName(Car c) {
        Brand b = s.brand(c.CarBrandID);
        return b == null ? "" : b.Name;
    }

    private String modelName(Car c) {
        CarModel m = s.model(c.CarModelID);
        return m == null ? "" : m.Name;
    }

    private JSONObject carList(JSONObject q) {
        Member m = maybeMe(q);
        double lat = number(q.getString("TakeCarLat"), 0), lng = number(q.getString("TakeCarLng"), 0);
        if (lat == 0 && lng == 0) {
            lat = q.getDoubleValue("Latitude");
            lng = q.getDoubleValue("Longitude");
        }
        Set<String> levels = new HashSet<>();
        for (String l : str(q, "CarLevelID").split(",")) {
            if (!l.trim().isEmpty()) {
                levels.add(l.trim());
            }
        }
        double min = number(q.getString("MinPrice"), 0), max = number(q.getString("MaxPrice"), Double.MAX_VALUE);
        int gearbox = q.getIntValue("CarTransmissionID"), seats = q.getIntValue("CarSeatsID");
        int offer = q.getIntValue("PreferentialType"), within = q.getIntValue("Distance");
        String brand = str(q, "CarBrandID"), model = str(q, "CarModelID"), cap = str(q, "CarCapID");
        long now = Store.now(), returnAt = Store.parse(str(q, "ReturnCarTime")); // unreadable text: no time filter
        final List<Car> found = new ArrayList<>();
        final List<Double> kms = new ArrayList<>();
        for (Car c : s.cars) {
            double km = Store.km(lat, lng, c.Latitude, c.Longitude);
            boolean keep = c.Status == 1
                    && (q.getIntValue("IsRecommend") != 1 || c.IsRecommend == 1)
                    && (offer <= 0 || c.PreferentialType == offer)
                    && (gearbox <= 0 || String.valueOf(gearbox).equals(c.CarTransmissionID))
                    && (seats <= 0 || String.valueOf(seats).equals(c.CarSeatsID))
                    && (levels.isEmpty() || levels.contains(c.CarLevelID))
                    && (brand.isEmpty() || brand.equals(c.CarBrandID))
                    && (model.isEmpty() || model.equals(c.CarModelID))
                    && (cap.isEmpty() || cap.equals(c.CarCapID))
                    && c.HourPrice >= min && c.HourPrice <= max
                    && (within <= 0 || km < 0 || km <= within)
                    && (returnAt <= now || c.deadline >= returnAt && !s.carBusy(c.ID, now, returnAt, null));
            if (keep) {
                found.add(c);
                kms.add(km);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() { // nearest first, by id when the position is unknown
            public int compare(Integer a, Integer b) {
                int byKm = Double.compare(kms.get(a), kms.get(b));
                return byKm != 0 ? byKm
                        : Integer.compare(Integer.parseInt(found.get(a).ID), Integer.parseInt(found.get(b).ID));
            }
        });
        JSONArray a = new JSONArray();
        for (int i : page(order, q)) {
            Car c = found.get(i);
            a.add(obj("ID", c.ID, "Name", c.Name, "RentPrice", Store.money(c.HourPrice),
                    "ImageUrl", s.url(c.Images.isEmpty() ? "" : c.Images.get(0)), "IsFavorite", s.isFavorite(m, 1, c.ID),
                    "IsRecommend", c.IsRecommend, "Latitude", c.Latitude, "Longitude", c.Longitude,
                    "CarModelName", modelName(c), "CarBrandName", brandName(c),
                    "CarTransmissionName", Store.name(s.transmissions, c.CarTransmissionID),
                    "Distance", Store.distance(kms.get(i)), "TakeCarAddress", c.TakeCarAddress));
        }
        return ok(a, "查询成功");
    }

    private JSONObject carDetail(JSONObject q) {
        Member m = maybeMe(q);
        String id = str(q, "CarID"), qr = str(q, "QrCode");
        if (id.isEmpty() && qr.isEmpty()) {
            throw new Refusal(BAD_INPUT, "请提供车辆编号或二维码");
        }
        Car c = null;
        for (Car x : s.cars) { // a scanned code may be the bare code or a link ending with it
            if (id.isEmpty() ? qr.equals(x.QrCode) || qr.endsWith("=" + x.QrCode) || qr.endsWith("/" + x.QrCode)
                    : id.equals(x.ID)) {
                c = x;
            }
        }
        if (c == null) {
            throw new Refusal(NOT_FOUND, "未找到该车辆");
        }
        long now = Store.now();
        int status = c.Status != 1 ? c.Status : s.carBusy(c.ID, now, now + Store.MIN, null) ? 3 : 1;
        int registered = Integer.parseInt(c.CarRegisterTime.substring(0, 4));
        int age = Math.max(0, Integer.parseInt(Store.format("yyyy", now)) - registered);
        List<String> images = new ArrayList<>();
        for (String i : c.Images) {
            images.add(s.url(i));
        }
        return ok(obj("ID", c.ID, "Name", c.Name, "Description", c.Description, "RentPrice", Store.money(c.HourPrice),
                "RentDepositPrice", Store.money(c.RentDepositPrice), "InsurancePrice", Store.money(c.InsurancePrice),
                "IllegalDepositPrice", Store.money(c.IllegalDepositPrice), "Star", String.valueOf(s.star(c)),
                "CarNo", c.CarNo, "CarColor", c.CarColor, "CarRegisterTime", c.CarRegisterTime, "CarAge", age,
                "Mileage", c.Mileage, "IsRecommend", c.IsRecommend, "CarCapID", c.CarCapID,
                "CarCapName", Store.name(s.caps, c.CarCapID), "CarLevelID", c.CarLevelID,
                "CarLevelName", Store.name(s.carLevels, c.CarLevelID), "CarSeatsID", c.CarSeatsID,
                "CarSeatsName", Store.name(s.seats, c.CarSeatsID), "CarTransmissionID", c.CarTransmissionID,
                "CarTransmissionName", Store.name(s.transmissions, c.CarTransmissionID), "CarBrandName", brandName(c),
                "CarModelName", modelName(c), "IsFavorite", s.isFavorite(m, 1, c.ID), "IsMp3", c.IsMp3, "IsGps", c.IsGps,
                "ShareUrl", s.base + "/share/car/" + c.ID, "TakeCarAddress", c.TakeCarAddress,
                "Longitude", c.Longitude, "Latitude", c.Latitude,
                "Distance", Store.distance(Store.km(q.getDoubleValue("Latitude"), q.getDoubleValue("Longitude"), c.Latitude, c.Longitude)),
                "Status", status, "StatusName", status == 1 ? "可租用" : status == 3 ? "已租出" : "维修中",
                "RentDeadline", Store.minute(c.deadline), "IsSelfTakeCar", c.IsSelfTakeCar,
                "InsuranceTips", s.settings.InsuranceTips, "TakeCarTips", s.settings.TakeCarTips, "ImageList", images),
                "查询成功");
    }

    private JSONObject sendCommand(JSONObject q) {
        Member m = me(q);
        Order o = myOrder(q, m);
        String command = need(q, "Command", "指令"), name = null;
        for (String[] c : COMMANDS) {
            name = c[0].equals(command) ? c[1] : name;
        }
        if (name == null) {
            throw new Refusal(BAD_INPUT, "不支持的指令");
        }
        if (o.Status != 5) {
            throw new Refusal(REFUSED, "仅用车中的订单可以控制车辆");
        }
        s.car(o.CarID).lastCommand = command;
        return ok(null, "「" + name + "」指令已发送");
    }

    // ---- orders ----

    private Order myOrder(JSONObject q, Member m) {
        Order o = s.order(need(q, "OrderNo", "订单号"));
        if (o == null || !o.MemberID.equals(m.ID)) {
            throw new Refusal(NOT_FOUND, "订单不存在");
        }
        return o;
    }

    private static void checkRenter(Member m) {
        switch (m.RenterAuthStatus) {
            case 3: return;
            case 2: throw new Refusal(REFUSED, "认证资料审核中，审核通过后才能租车");
            case 4: throw new Refusal(REFUSED, "认证未通过，请重新提交认证资料");
            default: throw new Refusal(REFUSED, "请先完成租客认证");
        }
    }

    /** Reads and checks a rental span: app format "yyyy-MM-dd HH:mm", at least one hour, not in the past. */
    private static long[] span(JSONObject q) {
        long start = Store.parse(str(q, "RentStartTime")), end = Store.parse(str(q, "RentEndTime"));
        if (start < 0 || end < 0) {
            throw new Refusal(BAD_INPUT, "请选择正确的取车和还车时间");
        }
        if (end - start < Store.HOUR) {
            throw new Refusal(BAD_INPUT, "租车时间最少一个小时");
        }
        if (start < Store.now() - 15 * Store.MIN) {
            throw new Refusal(BAD_INPUT, "取车时间不能早于当前时间");
        }
        return new long[]{start, end};
    }

    private void checkCarFree(Car c, long start, long end, String exceptOrderNo) {
        if (end > c.deadline) {
            throw new Refusal(REFUSED, "该车辆最晚可租至" + Store.minute(c.deadline));
        }
        if (s.carBusy(c.ID, start, end, exceptOrderNo)) {
            throw new Refusal(REFUSED, "该时段车辆已被预订，请选择其他时间");
        }
    }

    private Order newOrder(Member m, Car c, long[] span, JSONObject q) {
        Order o = new Order();
        o.OrderNo = s.newNumber();
        o.MemberID = m.ID;
        o.CarID = c.ID;
        o.start = span[0];
        o.end = span[1];
        o.created = System.currentTimeMillis();
        o.ElsePlaceReturn = q.getBooleanValue("ElsePlaceReturn");
        o.AppointmentCode = str(q, "AppointmentCode");
        return o;
    }

    private JSONObject submitOrder(JSONObject q) {
        Member m = me(q);
        checkRenter(m);
        Car c = s.car(need(q, "CarID", "车辆"));
        if (c == null || c.Status != 1) {
            throw new Refusal(REFUSED, "该车辆暂不可租");
        }
        long[] span = span(q);
        checkCarFree(c, span[0], span[1], null);
        Order o = newOrder(m, c, span, q);
        s.fillFromCar(o, c);
        s.trace(o, 2, null, Store.now());
        s.orders.add(o);
        return ok(o.OrderNo, "下单成功，请支付押金");
    }

    /** Books a car matching the wish list (brand, model, gearbox, price) nearest to the pickup place. */
    private JSONObject appointmentOrder(JSONObject q) {
        Member m = me(q);
        checkRenter(m);
        String address = need(q, "TakeCarAddress", "取车地点");
        long[] span = span(q);
        double lat = number(q.getString("Latitude"), 0), lng = number(q.getString("Longitude"), 0);
        double min = number(q.getString("MinPrice"), 0), max = number(q.getString("MaxPrice"), Double.MAX_VALUE);
        String brand = str(q, "CarBrandID"), model = str(q, "CarModelID");
        int gearbox = q.getIntValue("CarTransmissionID");
        Car best = null;
        double bestScore = 0;
        for (Car c : s.cars) {
            boolean fits = c.Status == 1 && (brand.isEmpty() || brand.equals(c.CarBrandID))
                    && (model.isEmpty() || model.equals(c.CarModelID))
                    && (gearbox <= 0 || String.valueOf(gearbox).equals(c.CarTransmissionID))
                    && c.HourPrice >= min && c.HourPrice <= max && c.deadline >= span[1]
                    && !s.carBusy(c.ID, span[0], span[1], null);
            double km = Store.km(lat, lng, c.Latitude, c.Longitude);
            double score = km >= 0 ? km : c.HourPrice;
            if (fits && (best == null || score < bestScore)) {
                best = c;
                bestScore = score;
            }
        }
        if (best == null) {
            throw new Refusal(NOT_FOUND, "暂无符合条件的车辆，请调整条件");
        }
        Order o = newOrder(m, best, span, q);
        o.Appointment = true;
        o.takeAddress = address;
        o.takeLat = lat != 0 ? lat : best.Latitude;
        o.takeLng = lng != 0 ? lng : best.Longitude;
        s.fillFromCar(o, best);
        s.trace(o, 2, "预约成功，已为您安排" + best.Name + "，请支付租车押金", Store.now());
        s.orders.add(o);
        return ok(o.OrderNo, "预约成功，已为您安排" + best.Name);
    }

    private JSONObject cancelOrder(JSONObject q) {
        Order o = myOrder(q, me(q));
        if (o.Status < 2 || o.Status > 4) {
            throw new Refusal(REFUSED, o.Status == 12 ? "订单已取消" : "订单已开始用车，不能取消");
        }
        s.trace(o, 12, o.Status > 2 ? "订单已取消，已付押金将原路退回" : null, Store.now());
        return ok(null, "订单已取消");
    }

    /** OrderStatus filter of the list. The one list screen sends 0 and shows every order, so 0 and 4 mean all. */
    private static boolean listed(Order o, int filter) {
        switch (filter) {
            case 1: return o.Appointment && Store.holdsCar(o.Status);
            case 2: return o.Status >= 2 && o.Status <= 4;
            case 3: return o.Status == 5 || o.Status == 6 || o.Status == 71 || o.Status == 9;
            case 5: return o.Status == 12;
            case 6: case 7: return false; // no rejected or timed-out orders here
            default: return true;
        }
    }

    private JSONObject orderList(JSONObject q) {
        Member m = me(q);
        int filter = q.getIntValue("OrderStatus");
        List<Order> mine = new ArrayList<>();
        for (Order o : s.orders) {
            if (o.MemberID.equals(m.ID) && listed(o, filter)) {
                mine.add(o);
            }
        }
        Collections.sort(mine, new Comparator<Order>() {
            public int compare(Order a, Order b) {
                return Long.compare(b.created, a.created);
            }
        });
        JSONArray a = new JSONArray();
        for (Order o : page(mine, q)) {
            Car c = s.car(o.CarID);
            a.add(obj("OrderStatus", o.Status, "OrderStatusName", Store.statusName(o.Status),
                    "CarImage", s.url(c.Images.isEmpty() ? "" : c.Images.get(0)), "OrderNo", o.OrderNo, "CarName", c.Name,
                    "RentStartTime", Store.minute(o.start), "RentEndTime", Store.minute(o.end),
                    "TotalRentPrice", Store.money(o.totalRent + o.extraFee)));
        }
        return ok(a, "查询成功");
    }

    private JSONObject orderDetail(JSONObject q) {
        Order o = myOrder(q, me(q));
        Car c = s.car(o.CarID);
        long now = Store.now();
        int left = o.Status == 4 || o.Status == 5 ? (int) Math.max(0, (o.end - now) / Store.MIN) : 0;
        JSONArray trace = new JSONArray();
        for (Trace t : o.trace) {
            trace.add(obj("Status", t.Status, "StatusTip", t.StatusTip, "CreateTime", Store.second(t.time)));
        }
        Obd d = c.Obd;
        JSONObject obd = obj("BlueCarsig", d.BlueCarsig, "Voltage", d.Voltage, "Devicetype", d.Devicetype,
                "BluetoothId", d.BluetoothId, "BluetoothName", d.BluetoothName, "IsBindBluetooth", d.IsBindBluetooth,
                "Gps", d.Gps, "Network", d.Network, "DeviceNo", d.DeviceNo, "EndTime", Store.minute(o.end));
        boolean done = o.Status == 10 || o.Status == 11;
        return ok(obj("OrderStatus", o.Status, "OrderStatusName", Store.statusName(o.Status), "LeftTime", left,
                "CarID", c.ID, "CarName", c.Name, "CarImageUrl", s.url(c.Images.isEmpty() ? "" : c.Images.get(0)),
                "OrderNo", o.OrderNo, "CarTransmissionID", c.CarTransmissionID,
                "CarTransmissionName", Store.name(s.transmissions, c.CarTransmissionID), "CarCapID", c.CarCapID,
                "CarCapName", Store.name(s.caps, c.CarCapID), "CarLevelID", c.CarLevelID,
                "CarLevelName", Store.name(s.carLevels, c.CarLevelID), "CarBrandName", brandName(c),
                "CarModelName", modelName(c), "RentStartTime", Store.minute(o.start), "RentEndTime", Store.minute(o.end),
                "TakeCarAddress", o.takeAddress, "TakeCarLongitude", o.takeLng, "TakeCarLatitude", o.takeLat,
                "Distance", Store.distance(Store.km(q.getDoubleValue("Latitude"), q.getDoubleValue("Longitude"), o.takeLat, o.takeLng)),
                "IllegalDepositPrice", Store.money(o.illegalDeposit), "RentDepositPrice", Store.money(o.rentDeposit),
                "RentPrice", Store.money(o.hourPrice), "TotalRentPrice", Store.money(o.totalRent), "DiscountPrice", "0.00",
                "RefundPrice", done ? (int) o.rentDeposit : 0, "TotalPrice", Store.money(o.totalRent + o.extraFee),
                "TotalOilPrice", "0.00", "PayablePrice", Store.money(o.Status == 9 ? o.payable : 0),
                "ElsePlaceReturn", o.ElsePlaceReturn, "OdbData", obd, "OrderTrace", trace), "查询成功");
    }

    private static List<String> images(JSONObject q) {
        List<String> list = new ArrayList<>();
        JSONArray a = q.getJSONArray("ImageList");
        for (int i = 0; a != null && i < a.size(); i++) {
            String v = a.getString(i);
            if (v != null && !v.trim().isEmpty()) {
                list.add(v.trim());
            }
        }
        return list;
    }

    private JSONObject beforeUse(JSONObject q) {
        Order o = myOrder(q, me(q));
        List<String> imgs = images(q);
        if (o.Status != 4) {
            throw new Refusal(REFUSED, o.Status < 4 ? "请先付清押金" : "该订单已取车");
        }
        if (imgs.isEmpty()) {
            throw new Refusal(BAD_INPUT, "请上传取车照片");
        }
        if (Store.now() < o.start - Store.HOUR) {
            throw new Refusal(REFUSED, "未到取车时间，" + Store.minute(o.start - Store.HOUR) + "后可取车");
        }
        o.imagesBefore = imgs;
        o.pickedUp = Store.now();
        s.trace(o, 5, null, o.pickedUp);
        return ok(true, "取车成功，祝您用车愉快");
    }

    private JSONObject renew(JSONObject q) {
        Order o = myOrder(q, me(q));
        if (o.Status < 2 || o.Status > 5) {
            throw new Refusal(REFUSED, "当前订单状态不能续租");
        }
        long end = Store.parse(need(q, "RentEndTime", "还车时间"));
        if (end < 0) {
            throw new Refusal(BAD_INPUT, "还车时间格式不正确");
        }
        if (end <= o.end || end <= Store.now()) {
            throw new Refusal(BAD_INPUT, "续租后的还车时间需晚于" + Store.minute(Math.max(o.end, Store.now())));
        }
        checkCarFree(s.car(o.CarID), o.end, end, o.OrderNo);
        o.end = end;
        o.totalRent = Store.rent(o, o.end - o.start);
        s.trace(o, o.Status, "已续租至" + Store.minute(end) + "，租金" + Store.money(o.totalRent) + "元", Store.now());
        return ok(null, "续租成功");
    }

    /**
     * Return place: ElsePlaceReturn true is a return elsewhere (71), at the address sent; false is
     * a return at the pickup place (6).
     */
    private JSONObject returnAddress(JSONObject q) {
        Order o = myOrder(q, me(q));
        if (o.Status != 5) {
            throw new Refusal(REFUSED, "当前订单不在用车中");
        }
        double lat = q.getDoubleValue("Latitude"), lng = q.getDoubleValue("Longitude");
        String address = str(q, "ReturnAddress");
        boolean elsewhere = q.getBooleanValue("ElsePlaceReturn");
        if (elsewhere && address.isEmpty()) {
            throw new Refusal(BAD_INPUT, "请选择还车地点");
        }
        o.elsewhere = elsewhere;
        o.ElsePlaceReturn = elsewhere;
        o.returnAddress = elsewhere ? address : o.takeAddress;
        o.returnLat = elsewhere && lat != 0 ? lat : o.takeLat;
        o.returnLng = elsewhere && lng != 0 ? lng : o.takeLng;
        o.parkingNo = str(q, "ParkingNo");
        o.environmentImage = str(q, "EnvironmentImage");
        o.returned = Store.now();
        s.trace(o, elsewhere ? 71 : 6, elsewhere ? "已在" + address + "异地还车，请上传还车照片" : null, o.returned);
        return ok(true, "还车地点已提交，请上传还车照片");
    }

    private JSONObject afterUse(JSONObject q) {
        Order o = myOrder(q, me(q));
        List<String> imgs = images(q);
        if (o.Status != 6 && o.Status != 71) {
            throw new Refusal(REFUSED, o.Status == 5 ? "请先提交还车地点" : "当前订单状态不能上传还车照片");
        }
        if (imgs.isEmpty()) {
            throw new Refusal(BAD_INPUT, "请上传还车照片");
        }
        o.imagesAfter = imgs;
        long used = o.returned - (o.pickedUp > 0 ? o.pickedUp : o.start);
        o.totalRent = Store.rent(o, used);
        o.extraFee = o.elsewhere ? s.settings.ElsePlaceReturnFee : 0;
        o.payable = Store.round(o.totalRent + o.extraFee);
        if (o.elsewhere) { // the car now stands where it was left
            Car c = s.car(o.CarID);
            c.TakeCarAddress = o.returnAddress;
            c.Latitude = o.returnLat;
            c.Longitude = o.returnLng;
        }
        long hours = Math.max(1, (used + Store.HOUR - 1) / Store.HOUR);
        s.trace(o, 9, "还车完成，用车" + hours + "小时，请支付" + Store.money(o.payable) + "元"
                + (o.elsewhere ? "（含异地还车费" + Store.money(o.extraFee) + "元）" : ""), Store.now());
        if (o.payable <= 0) {
            s.trace(o, 10, null, Store.now());
        }
        return ok(true, "还车成功，请支付" + Store.money(o.payable) + "元");
    }

    private JSONObject submitComment(JSONObject q) {
        Member m = me(q);
        Order o = myOrder(q, m);
        String content = need(q, "Content", "评价内容");
        float star = q.getFloatValue("Star");
        if (o.Status != 10) {
            throw new Refusal(REFUSED, o.Status == 11 ? "该订单已评价" : "订单完成后才能评价");
        }
        if (star < 1 || star > 5) {
            throw new Refusal(BAD_INPUT, "请选择1-5星评分");
        }
        Comment c = new Comment();
        c.ID = s.comments.size() + 1;
        c.OrderNo = o.OrderNo;
        c.MemberID = m.ID;
        c.CarID = o.CarID;
        c.Content = content;
        c.Star = star;
        c.time = System.currentTimeMillis();
        s.comments.add(c);
        s.trace(o, 11, null, Store.now());
        return ok(null, "评价成功，感谢您的反馈");
    }

    /** The member's comments plus the finished orders still waiting for one (IsComment false), newest first. */
    private JSONObject commentList(JSONObject q) {
        Member m = me(q);
        List<Object[]> rows = new ArrayList<>(); // {time, order, comment or null}
        for (Comment c : s.comments) {
            if (c.MemberID.equals(m.ID)) {
                rows.add(new Object[]{c.time, s.order(c.OrderNo), c});
            }
        }
        for (Order o : s.orders) {
            if (o.MemberID.equals(m.ID) && o.Status == 10) {
                rows.add(new Object[]{o.trace.get(o.trace.size() - 1).time, o, null});
            }
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[0], (Long) a[0]);
            }
        });
        JSONArray a = new JSONArray();
        for (Object[] r : page(rows, q)) {
            Order o = (Order) r[1];
            Comment c = (Comment) r[2];
            Car car = s.car(o.CarID);
            a.add(obj("ID", c == null ? 0 : c.ID, "Content", c == null ? "" : c.Content, "Star", c == null ? 0 : c.Star,
                    "IsComment", c != null, "CarID", car.ID, "CarName", car.Name,
                    "CarImage", s.url(car.Images.isEmpty() ? "" : car.Images.get(0)), "CarBrandName", brandName(car),
                    "CarLevelName", Store.name(s.carLevels, car.CarLevelID), "CarCapName", Store.name(s.caps, car.CarCapID),
                    "RentStartTime", Store.minute(o.start), "RentEndTime", Store.minute(o.end),
                    "RentPrice", Store.money(o.totalRent + o.extraFee), "OrderNo", o.OrderNo,
                    "CreateTime", Store.second((Long) r[0]), "MemberID", m.ID));
        }
        return ok(a, "查询成功");
    }

    // ---- payments ----

    /**
     * What a payment for this number settles now: a recharge, or the order's next step (2: rent
     * deposit, 3: violation deposit, 9: the rest of the rent). PayType 1/2 (from the deposit
     * buttons) must match the step; 4 is a recharge; anything else takes whatever is due.
     */
    private Payment due(String number, int payType, Member owner) {
        Payment p = new Payment();
        p.number = number;
        Recharge r = s.recharges.get(number);
        if (r != null || payType == 4) {
            if (r == null || owner != null && !r.memberId.equals(owner.ID)) {
                throw new Refusal(NOT_FOUND, "充值订单不存在");
            }
            if (r.paid) {
                throw new Refusal(REFUSED, "该订单已支付");
            }
            p.kind = "recharge";
            p.amount = r.amount;
            return p;
        }
        Order o = s.order(number);
        if (o == null || owner != null && !o.MemberID.equals(owner.ID)) {
            throw new Refusal(NOT_FOUND, "订单不存在");
        }
        if (o.Status == 2 && payType != 2) {
            p.kind = "rentDeposit";
            p.amount = o.rentDeposit;
        } else if (o.Status == 3 && payType != 1) {
            p.kind = "illegalDeposit";
            p.amount = o.illegalDeposit;
        } else if (o.Status == 9) {
            p.kind = "balance";
            p.amount = o.payable;
        } else {
            throw new Refusal(REFUSED, o.Status == 2 ? "请先支付租车押金" : o.Status == 3 ? "租车押金已支付" : "该订单当前无需支付");
        }
        return p;
    }

    private String subject(Payment p) {
        if (p.kind.equals("recharge")) {
            return "会员充值（" + s.level(s.recharges.get(p.number).levelId).Name + "）";
        }
        String car = s.car(s.order(p.number).CarID).Name;
        return (p.kind.equals("rentDeposit") ? "租车押金" : p.kind.equals("illegalDeposit") ? "违章押金" : "租金") + "（" + car + "）";
    }

    /** Pay parameters for the provider's SDK; the money counts only when the provider notifies /pay/notify. */
    private JSONObject payParameters(JSONObject q, String channel) {
        Member m = me(q);
        Payment p = due(need(q, "OrderNo", "订单号"), q.getIntValue("PayType"), m);
        p.tradeNo = s.newNumber();
        p.channel = channel;
        s.payments.put(p.tradeNo, p);
        String amount = Store.money(p.amount), notifyUrl = s.base + "/pay/notify";
        long seconds = System.currentTimeMillis() / 1000;
        switch (channel) {
            case "weixin": {
                String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                // The prepayid here is built locally from the trade number. In WeChat Pay's APP
                // flow, the prepayid is issued by WeChat's unified order API, so the WeChat SDK
                // would not start a real payment with this one.
                JSONObject d = obj("appid", s.settings.WxAppId, "partnerid", s.settings.WxPartnerId,
                        "prepayid", "wx" + p.tradeNo, "package", "Sign=WXPay", "noncestr", nonce,
                        "timestamp", String.valueOf(seconds));
                StringBuilder plain = new StringBuilder();
                for (String k : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
                    plain.append(k).append('=').append(d.getString(k)).append('&');
                }
                d.put("sign", hex(digest("MD5", plain + "key=" + s.settings.PayKey)).toUpperCase());
                return ok(d, "支付参数已生成");
            }
            case "alipay": {
                String biz = obj("out_trade_no", p.tradeNo, "total_amount", amount, "subject", subject(p),
                        "product_code", "QUICK_MSECURITY_PAY").toJSONString();
                // The sign type here is HMAC-SHA256, keyed with the shared PayKey. Alipay's app
                // payment signs with RSA2 or RSA using the merchant's private key, so the Alipay
                // SDK would not accept this order string for a live payment.
                String[][] kv = {{"app_id", s.settings.AlipayAppId}, {"biz_content", biz}, {"charset", "utf-8"},
                        {"method", "alipay.trade.app.pay"}, {"notify_url", notifyUrl}, {"sign_type", "HMAC-SHA256"},
                        {"timestamp", Store.second(System.currentTimeMillis())}, {"version", "1.0"}};
                StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
                for (String[] e : kv) {
                    plain.append(plain.length() > 0 ? "&" : "").append(e[0]).append('=').append(e[1]);
                    encoded.append(encoded.length() > 0 ? "&" : "").append(e[0]).append('=').append(enc(e[1]));
                }
                return ok(encoded + "&sign=" + enc(hmac(plain.toString())), "支付参数已生成");
            }
            case "unionpay": // the transaction number (tn) the UnionPay control starts with
                // The tn returned here is the local trade number. With UnionPay, the tn is issued
                // by UnionPay's backend when the order is placed there, so the real UnionPay
                // control would not start a payment with this value.
                return ok(p.tradeNo, "支付参数已生成");
            default: // YeePay: a pay page on this server
                return ok(s.base + "/pay/yeepay?trade=" + p.tradeNo, "支付参数已生成");
        }
    }

    Payment payment(String tradeNo) {
        synchronized (s) {
            return s.payments.get(tradeNo);
        }
    }

    String describe(Payment p) {
        synchronized (s) {
            return subject(p);
        }
    }

    /**
     * The provider's notice that a payment went through. Identified by trade number, or by the
     * order/recharge number alone (then the latest open payment for it, or whatever is due now).
     * A paid deposit moves 2 -> 3 -> 4, the paid rest 9 -> 10, a paid recharge raises the level.
     */
    JSONObject notifyPaid(String tradeNo, String number, String amount) {
        synchronized (s) {
            try {
                Payment p = tradeNo == null || tradeNo.isEmpty() ? null : s.payments.get(tradeNo);
                if (p == null && tradeNo != null && !tradeNo.isEmpty()) {
                    throw new Refusal(NOT_FOUND, "交易不存在");
                }
                if (p == null) {
                    if (number == null || number.isEmpty()) {
                        throw new Refusal(BAD_INPUT, "订单号不能为空");
                    }
                    for (Payment x : s.payments.values()) {
                        p = x.number.equals(number) && !x.paid ? x : p;
                    }
                    if (p == null) {
                        p = due(number, 0, null);
                        p.tradeNo = s.newNumber();
                        p.channel = "notify";
                        s.payments.put(p.tradeNo, p);
                    }
                }
                if (p.paid) {
                    return reply(true, OK, "该笔支付已入账", paidData(p));
                }
                if (amount != null && !amount.isEmpty() && Math.abs(number(amount, -1) - p.amount) > 0.001) {
                    throw new Refusal(REFUSED, "支付金额与订单金额不符");
                }
                settle(p);
                p.paid = true;
                return reply(true, OK, "支付成功：" + subject(p) + " " + Store.money(p.amount) + "元", paidData(p));
            } catch (Refusal r) {
                return reply(false, r.code, r.getMessage(), null);
            }
        }
    }

    private void settle(Payment p) {
        long now = Store.now();
        if (p.kind.equals("recharge")) {
            Recharge r = s.recharges.get(p.number);
            Member m = s.member(r.memberId);
            Level l = s.level(r.levelId);
            r.paid = true;
            if (l.Rank > s.level(m.LevelID).Rank) {
                m.LevelID = l.ID;
            }
            s.addRecord(m, r.amount, "充值（升级为" + l.Name + "）");
            return;
        }
        Order o = s.order(p.number);
        int from = p.kind.equals("rentDeposit") ? 2 : p.kind.equals("illegalDeposit") ? 3 : 9;
        if (o.Status != from) {
            throw new Refusal(REFUSED, "订单状态已变化，该笔支付未入账");
        }
        s.trace(o, from == 2 ? 3 : from == 3 ? 4 : 10, null, now);
    }

    private JSONObject paidData(Payment p) {
        Order o = s.order(p.number);
        return obj("TradeNo", p.tradeNo, "OrderNo", p.number, "Amount", Store.money(p.amount), "Kind", p.kind,
                "OrderStatus", o == null ? null : o.Status);
    }

    // ---- signing (stand-in signatures over the stand-in key) ----

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(s.settings.PayKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }
}
