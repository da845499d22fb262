/*
 * Shop server stand-in, accounts area: users and sessions (quick registration, login, registration,
 * password reset, SMS codes, version check, uploads), the "me" summary, nickname, popups,
 * addresses and the invite info. Part of the test-only stand-in described in ShopServer.
 */
package shopserver;

import static shopserver.ShopServer.fmt;
import static shopserver.ShopServer.obj;
import static shopserver.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Keeps every account in memory, keyed by uid, and answers the account routes it registers on the
 * given ShopServer. Handlers take the parsed ShopServer.Req and return a JSON object built with ok
 * or obj, or a ShopServer.Raw body. They reject a request by throwing ShopServer.Fail with the
 * message to show.
 */
public class Accounts {
    /** The version the stand-in offers; an app below this code is offered the update (a test may lower it, and restores it). */
    public static int CURRENT_VERSION_CODE = 2;
    /**
     * Final, so it does not follow CURRENT_VERSION_CODE when a test lowers that. It names the
     * download file and appears in the placeholder package.
     */
    static final String CURRENT_VERSION = "1.1";
    /**
     * Milliseconds per day; turns the seed's startDays and days into ticket bounds.
     */
    private static final long DAY = 86_400_000L;

    static final class User {
        int uid;
        /**
         * The secret is the part after the dot in the passport. The ugid ties an account to a
         * device for quick login and stays empty otherwise. The "" defaults keep JSON fields from
         * being null.
         */
        String secret, nick = "", logo = "", addr = "", ip = "", ugid = "";
        int rmb; // wallet, fen
        final LinkedHashMap<Integer, Integer> cart = new LinkedHashMap<>(); // issueid -> participations
        final List<Addr> addrs = new ArrayList<>();
        final List<Ticket> tickets = new ArrayList<>();
        /**
         * Issue ids won since the last getusertip, which reports and clears them.
         */
        final List<Integer> newWins = new ArrayList<>();
        /**
         * Set when create gives tickets; cleared by getusertip after it is reported once.
         */
        boolean newTicket;
        final List<String[]> notices = new ArrayList<>(); // {time, text}
        /**
         * myyingbao reports notices.size() minus this count as the unseen notices.
         */
        int seenNotices;

        /**
         * The uid and secret joined by a dot: uid 10101 with secret ab12 gives "10101.ab12".
         * byPassport splits it again at the first dot.
         */
        String passport() {
            return uid + "." + secret;
        }

        /**
         * The first address flagged 1, or null. uaddradd clears the other flags when it sets one,
         * but load keeps seeded flags as they are, so with several flagged the first in list order
         * wins.
         */
        Addr defaultAddr() {
            for (Addr a : addrs) if (a.defaddr == 1) return a;
            return null;
        }
    }

    static final class Addr {
        int addrid, defaddr;
        String name = "", phone = "", province = "", city = "", county = "", addr = "";

        JSONObject json() {
            return obj("addrid", addrid, "name", name, "phone", phone, "province", province, "city", city,
                    "county", county, "addr", addr, "defaddr", defaddr);
        }
    }

    static final class Ticket {
        String id, tid, name, info, infoShort, limitStr, action;
        int money, limit; // fen
        long sdate, edate; // ms; edate exclusive
        int status; // 0 unused, 1 used

        /**
         * Usable only while unused and now is in [sdate, edate).
         */
        boolean usable(long now) {
            return status == 0 && now >= sdate && now < edate;
        }

        JSONObject json(long now, int match) {
            // d_status is 1 when used, 3 when not started yet, otherwise 0. An expired unused
            // ticket therefore has d_status 0 but status 1, since it is no longer usable.
            int d = status == 1 ? 1 : now < sdate ? 3 : 0;
            // The end is formatted 1 ms early, so the shown date is the last day of use. A ticket
            // whose edate falls exactly at midnight shows the day before.
            return obj("ticket", id, "tid", tid, "name", name, "money", money, "limit_str", limitStr,
                    "info", info, "info_short", infoShort, "action", action,
                    "sdate", fmt(sdate, "yyyy-MM-dd"), "edate", fmt(edate - 1, "yyyy-MM-dd"),
                    "status", usable(now) ? 0 : 1, "d_status", d, "match_flag", match);
        }
    }

    private final ShopServer s;
    final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * Uploaded bytes under their path, such as "/up/3.png"; uploaded serves them back.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * Ticket templates copied into every new account; empty until load.
     */
    private JSONArray ticketSeed = new JSONArray();
    private int nextUid = 10101, nextAddr = 1, nextTicket = 5001, nextUpload = 1;
    /**
     * The demo account from the seed, and the latest account made by breg. Login with input
     * returns the latter when there is one, else the demo account.
     */
    private int demoUid, lastRegistered;

    /**
     * Several handlers share one PHP path and are told apart by the part after '#'.
     */
    Accounts(ShopServer s) {
        this.s = s;
        s.route("/phone/bquick.php", this::quick);
        s.route("/phone/blogin.php", this::login);
        s.route("/phone/breg.php", this::register);
        s.route("/phone/breset.php", this::resetPassword);
        s.route("/phone/bsms.php", this::sms);
        s.route("/phone/bupdate.php", this::update);
        s.route("/phone/bupload.php#setlogo", this::setlogo);
        s.route("/phone/bupload.php#sharepic", this::sharepic);
        s.route("/phone/bao.php#myyingbao", this::myyingbao);
        s.route("/phone/bao.php#updatenick", this::updatenick);
        s.route("/phone/bao.php#getusertip", this::getusertip);
        s.route("/phone/bao.php#uaddrlist", this::uaddrlist);
        s.route("/phone/bao.php#uaddradd", this::uaddradd);
        s.route("/phone/bao.php#uaddrdel", this::uaddrdel);
        s.route("/phone/bao.php#appshare", this::appshare);
        // Any path under /up/ is looked up as stored; an unknown one gives null.
        s.route("/up/", r -> uploaded(r.path));
        // Any file name under /download/ gets the same placeholder zip.
        s.route("/download/", r -> new ShopServer.Raw("application/vnd.android.package-archive", apk()));
    }

    void load(JSONObject seed) {
        // Ticket templates and the demo uid are read first, so create already gives each seeded
        // user the seed's tickets.
        ticketSeed = seed.optJSONArray("tickets");
        demoUid = seed.optInt("demo");
        JSONArray list = seed.optJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.optJSONObject(i);
            // The seeded uid is kept; an empty seeded secret gets a random one.
            User u = create(j.optInt("uid"), j.optString("secret"));
            u.nick = j.optString("nick");
            u.logo = j.optString("logo");
            u.addr = j.optString("addr");
            u.ip = j.optString("ip");
            u.rmb = j.optInt("rmb");
            JSONArray addrs = j.optJSONArray("addrs");
            // Addresses are optional. Each one gets a fresh id from nextAddr, and its defaddr is
            // kept as seeded.
            for (int k = 0; addrs != null && k < addrs.length(); k++) {
                JSONObject a = addrs.optJSONObject(k);
                Addr ad = new Addr();
                ad.addrid = nextAddr++;
                ad.name = a.optString("name");
                ad.phone = a.optString("phone");
                ad.province = a.optString("province");
                ad.city = a.optString("city");
                ad.county = a.optString("county");
                ad.addr = a.optString("addr");
                ad.defaddr = a.optInt("defaddr");
                u.addrs.add(ad);
            }
        }
    }

    /** A new account (uid 0 = next free) with the seed's tickets for new accounts. */
    private User create(int uid, String secret) {
        User u = new User();
        // A uid of 0 or below takes the next free one, 10101 upward.
        u.uid = uid > 0 ? uid : nextUid++;
        // An empty secret becomes eight hex digits of a random int; a negative int prints as its
        // two's complement, so -1 gives "ffffffff".
        u.secret = secret.isEmpty() ? String.format("%08x", ThreadLocalRandom.current().nextInt()) : secret;
        // A user with the same uid is replaced.
        users.put(u.uid, u);
        long now = ShopServer.now();
        for (int i = 0; ticketSeed != null && i < ticketSeed.length(); i++) {
            JSONObject j = ticketSeed.optJSONObject(i);
            Ticket t = new Ticket();
            // One counter serves all accounts, so ticket ids TK5001, TK5002 and so on never
            // repeat.
            t.id = "TK" + nextTicket++;
            t.tid = j.optString("tid");
            t.name = j.optString("name");
            t.money = j.optInt("money");
            // The limit is seeded in yuan and stored in fen: limit 10 gives 1000 and "满10元可用",
            // while 0 gives the no-threshold text. The money value is used as seeded.
            t.limit = j.optInt("limit") * 100;
            t.limitStr = t.limit > 0 ? "满" + j.optInt("limit") + "元可用" : "无门槛使用";
            t.info = j.optString("info");
            t.infoShort = j.optString("info_short");
            t.action = j.optString("action");
            // startDays 0 starts the ticket now; days 7 ends it seven days later, exclusive.
            t.sdate = now + j.optInt("startDays") * DAY;
            t.edate = t.sdate + j.optInt("days") * DAY;
            u.tickets.add(t);
        }
        // One notice tells how many tickets the new account got.
        if (!u.tickets.isEmpty()) {
            u.newTicket = true;
            notice(u, "您获得了 " + u.tickets.size() + " 个红包，可在“我的红包”中查看");
        }
        return u;
    }

    User byUid(int uid) {
        return users.get(uid);
    }

    User byPassport(String passport) {
        int dot = passport.indexOf('.');
        // Rejects a passport with no dot or with a leading dot.
        if (dot <= 0) return null;
        try {
            User u = users.get(Integer.parseInt(passport.substring(0, dot)));
            // Everything after the first dot must equal the secret exactly, so "10101.x" matches
            // only if user 10101 has secret "x".
            return u != null && u.secret.equals(passport.substring(dot + 1)) ? u : null;
        } catch (NumberFormatException e) {
            // A uid part that is not a number gives null instead of an exception.
            return null;
        }
    }

    static void notice(User u, String text) {
        // Stamped to the minute.
        u.notices.add(new String[] {fmt(ShopServer.now(), "yyyy-MM-dd HH:mm"), text});
    }

    /** A user as shown beside a period or record: {uid, nick, logo, addr, ip}. */
    JSONObject brief(int uid) {
        User u = users.get(uid);
        // The uid must belong to a known account.
        return obj("uid", String.valueOf(uid), "nick", u.nick, "logo", u.logo, "addr", u.addr, "ip", u.ip);
    }

    private JSONObject session(User u) {
        // The coin is whole yuan, rounded down: 1250 fen gives "12". cart_num counts distinct
        // issues, not participations.
        return ok("uid", String.valueOf(u.uid), "nick", u.nick, "logo", u.logo, "coin", String.valueOf(u.rmb / 100),
                "addr", u.addr, "ip", u.ip, "passport", u.passport(), "cart_num", u.cart.size());
    }

    // ---- sessions ----

    private Object quick(ShopServer.Req r) {
        String ugid = r.s("ugid");
        if (ugid.isEmpty()) throw new ShopServer.Fail("缺少设备标识");
        // Quick login with the same ugid returns the same account and passport; only an unknown
        // ugid creates one.
        for (User u : users.values()) if (ugid.equals(u.ugid)) return session(u);
        User u = create(0, "");
        u.ugid = ugid;
        u.ip = r.ip;
        return session(u);
    }

    private Object login(ShopServer.Req r) {
        if (r.has("input")) {
            // The body is only shape-checked. Any well-formed input logs in as the last registered
            // account, or as the demo account before any registration.
            checkEncrypted(r);
            return session(users.get(lastRegistered > 0 ? lastRegistered : demoUid));
        }
        // Without input, the request's own user is required.
        if (r.user == null) throw new ShopServer.Fail("登录已失效，请重新登录");
        return session(r.user);
    }

    private Object register(ShopServer.Req r) {
        checkEncrypted(r);
        User u = create(0, "");
        u.ip = r.ip;
        // Becomes the account that a later login with input returns.
        lastRegistered = u.uid;
        return session(u);
    }

    private Object resetPassword(ShopServer.Req r) {
        checkEncrypted(r);
        // Nothing changes; only the input check can fail.
        return ok("tip", "密码已重置");
    }

    /**
     * The RSA body cannot be read (the private key is not in the project): only check that `input`
     * is there, decodes from Base64 and is a whole number of 512-byte blocks.
     */
    private static void checkEncrypted(ShopServer.Req r) {
        // Restores '+' signs that form decoding turned into spaces, drops whitespace and padding,
        // then pads again: 10 characters get "==" and 12 get none.
        String b64 = r.p.getOrDefault("input", "").replace(' ', '+').replaceAll("\\s", "").replace("=", "");
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(b64 + "==".substring(0, (4 - b64.length() % 4) % 4));
        } catch (IllegalArgumentException e) {
            raw = new byte[0];
        }
        // For example, 1024 bytes pass, while 1000 fail. Input that does not decode becomes empty
        // and fails too.
        if (raw.length == 0 || raw.length % 512 != 0) throw new ShopServer.Fail("请求数据有误，请重试");
    }

    private Object sms(ShopServer.Req r) {
        String phone = r.s("phone");
        if (!phone.matches("\\d{11}")) throw new ShopServer.Fail("请输入正确的手机号码");
        // The code is only printed; nothing here keeps it for a later check.
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
        System.out.println("[shopserver] SMS " + r.s("act") + " code for " + phone + ": " + code);
        return ok("tip", "验证码已发送");
    }

    private Object update(ShopServer.Req r) {
        // A missing versionCode counts as 0 and is offered the update. With code 1 the reply gives
        // new "1", the url and the note; with code 2 it gives "0" and empty strings. force is
        // always "0".
        boolean newer = r.i("versionCode", 0) < CURRENT_VERSION_CODE;
        return ok("new", newer ? "1" : "0", "force", "0", "ver", CURRENT_VERSION,
                "url", newer ? s.url("/download/duobao-" + CURRENT_VERSION + ".apk") : "",
                "note", newer ? "1. 新增流量充值\n2. 修复已知问题" : "");
    }

    // ---- uploads and downloads ----

    private String store(byte[] data) {
        // Bytes 1 to 3 spelling "PNG" match the start of a PNG file; any other data is labelled
        // jpg.
        boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        // Numbers run across all uploads: /up/1.png, /up/2.jpg and so on.
        String path = "/up/" + nextUpload++ + (png ? ".png" : ".jpg");
        uploads.put(path, data);
        return s.url(path);
    }

    private Object uploaded(String path) {
        byte[] data = uploads.get(path);
        // The content type follows the stored extension.
        return data == null ? null : new ShopServer.Raw(path.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    private Object setlogo(ShopServer.Req r) {
        User u = r.me();
        byte[] logo = r.files.get("logo");
        // A missing or empty part is rejected; otherwise the logo becomes the URL of the stored
        // copy.
        if (logo == null || logo.length == 0) throw new ShopServer.Fail("请选择头像图片");
        u.logo = store(logo);
        return ok();
    }

    private Object sharepic(ShopServer.Req r) {
        r.me();
        List<String> pics = new ArrayList<>();
        // Only pic1 to pic5 are read, and gaps are allowed, so pic3 alone gives one URL.
        for (int i = 1; i <= 5; i++) if (r.files.containsKey("pic" + i)) pics.add(store(r.files.get("pic" + i)));
        if (pics.isEmpty()) throw new ShopServer.Fail("请选择晒单图片");
        return ok("pics", pics);
    }

    /** A small zip standing in for the update package. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Closing the zip stream writes the archive's end records, so the bytes are taken after
        // the try block.
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("README.txt"));
            z.write(("shop server stand-in: placeholder update " + CURRENT_VERSION).getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return b.toByteArray();
    }

    // ---- me, nick, popups ----

    private Object myyingbao(ShopServer.Req r) {
        User u = r.me();
        int going = 0;
        // Counts the caller's joined periods whose status is below 2.
        for (Catalog.Period p : s.catalog.joined(u.uid)) if (p.status < 2) going++;
        return ok("nick", u.nick, "avater", u.logo, "f_coin", String.valueOf(u.rmb / 100), "rmb", u.rmb,
                "jiexiao_num", going, "push_num", u.notices.size() - u.seenNotices);
    }

    private Object updatenick(ShopServer.Req r) {
        User u = r.me();
        // Only an empty nick is rejected; nothing is trimmed.
        if (r.s("nick").isEmpty()) throw new ShopServer.Fail("昵称不能为空");
        u.nick = r.s("nick");
        return ok();
    }

    /** Reports a new win / new ticket once, then clears the flags. */
    private Object getusertip(ShopServer.Req r) {
        User u = r.me();
        List<JSONObject> issues = new ArrayList<>();
        // Looks up each won issue's period to send its goods name.
        for (int id : u.newWins) issues.add(obj("issueid", id, "name", s.catalog.period(id).g.name));
        JSONObject o = ok("winflg", issues.isEmpty() ? 0 : 1, "ticketflg", u.newTicket ? 1 : 0, "win_issue", issues);
        // The flags are cleared after the reply is built, so this reply still carries them and the
        // next one does not.
        u.newWins.clear();
        u.newTicket = false;
        return o;
    }

    // ---- addresses ----

    Addr addr(User u, int addrid) {
        for (Addr a : u.addrs) if (a.addrid == addrid) return a;
        // An unknown id fails the request instead of being ignored.
        throw new ShopServer.Fail("地址不存在");
    }

    private Object uaddrlist(ShopServer.Req r) {
        User u = r.me();
        List<JSONObject> list = new ArrayList<>();
        for (Addr a : u.addrs) list.add(a.json());
        return ok("totalCnt", list.size(), "result", list);
    }

    private Object uaddradd(ShopServer.Req r) {
        User u = r.me();
        int id = r.i("addrid", 0);
        // addrid 0 adds a new address with the next id; any other id edits that address or fails.
        Addr a = id != 0 ? addr(u, id) : new Addr();
        if (id == 0) {
            a.addrid = nextAddr++;
            u.addrs.add(a);
        }
        // Every field is overwritten from the request, including ones it leaves out.
        a.name = r.s("name");
        a.phone = r.s("phone");
        a.province = r.s("province");
        a.city = r.s("city");
        a.county = r.s("county");
        a.addr = r.s("addr");
        a.defaddr = r.i("defaddr", 0) == 1 ? 1 : 0;
        // Setting the default clears the others. For example, with address 1 as the default,
        // saving address 2 with defaddr 1 leaves only 2 flagged.
        if (a.defaddr == 1) for (Addr o : u.addrs) if (o != a) o.defaddr = 0;
        return ok("addrid", a.addrid);
    }

    private Object uaddrdel(ShopServer.Req r) {
        User u = r.me();
        // Ids start at 1, so a missing addrid, read as 0, fails. Deleting the default leaves no
        // address flagged.
        u.addrs.remove(addr(u, r.i("addrid", 0)));
        return ok();
    }

    private Object appshare(ShopServer.Req r) {
        User u = r.me();
        // For example, YB10101; the share URL is the download URL with ?invite= and this code
        // added.
        String code = "YB" + u.uid;
        String download = s.url("/download/duobao-" + CURRENT_VERSION + ".apk");
        return ok("code", code, "download_url", download, "title", "一元夺宝",
                "word", "一元就能夺宝，好礼等你来拿！我的邀请码：" + code,
                "url", download + "?invite=" + code, "pic", s.url("/img/logo.png"));
    }
}
