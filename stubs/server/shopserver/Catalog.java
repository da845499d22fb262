/*
 * Shop server stand-in, catalogue area: categories, goods and their periods (filling, drawing,
 * drawn), the lists and banners of the home screens, the web pages under /bao/ and the placeholder
 * pictures under /img/. Part of the test-only stand-in described in ShopServer.
 *
 * Draw rule: take the purchase times (epoch ms) of the period's last up-to-50 participation
 * records and add them up; that sum mod tnum, plus 10000001, is the lucky code.
 */
package shopserver;

import static shopserver.ShopServer.esc;
import static shopserver.ShopServer.fmt;
import static shopserver.ShopServer.obj;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.html;
import static shopserver.ShopServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Catalog {
    /**
     * Codes of a period run from this value upward, one per participation, so a period with tnum
     * 100 uses 10000001 to 10000100.
     */
    static final int FIRST_CODE = 10000001;
    /**
     * How many of the latest records the draw rule sums; the rule page's text quotes this same
     * value.
     */
    static final int RULE_RECORDS = 50;

    static final class Gift {
        /**
         * current is the issueid of the gift's newest period and periods counts the periods opened
         * so far, which gives each new period its seq.
         */
        int giftid, typeid, tnum, isten, maxb, periods, current;
        String name, rtip, desc;
        final List<String> pics = new ArrayList<>();
    }

    static final class Period {
        /**
         * status is 0 while on sale, 1 once full and counting down to drawAt, 2 once drawn; next
         * is the issueid opened when this one filled, and coder, winner and wnum are set by draw.
         */
        int issueid, seq, status, unum, coder, winner, wnum, next;
        Gift g;
        long drawAt;
        final List<Rec> recs = new ArrayList<>();
        // delivery of the win, kept by Wins
        int flag;
        JSONObject addr;
        long stime, confirmtime, sendtime, rtime;
    }

    /** One paid purchase: num codes from `first`, bought at `ms`. */
    static final class Rec {
        /**
         * first is the first code of this purchase, so it holds first up to first + num - 1.
         */
        int uid, num, first;
        long ms;
        String ip, addr;
    }

    private final ShopServer s;
    private JSONObject seed;
    final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    final Map<Integer, Period> periods = new LinkedHashMap<>();
    /** The periods the seed's "history" entries became, in order. */
    final List<Period> history = new ArrayList<>();
    /**
     * Issue ids are handed out from this value upward across all gifts, in the order periods open.
     */
    private int nextIssue = 1001;
    /**
     * Shared by every instance and filled lazily by picture, so a path's PNG is built once per
     * process.
     */
    private static final Map<String, byte[]> pictures = new HashMap<>();

    Catalog(ShopServer s) {
        this.s = s;
        String bao = "/phone/bao.php#";
        // These handlers read seed when a request arrives, so load must have run before the first
        // request is served.
        s.route(bao + "gifttype", r -> ok("result", seed.optJSONArray("categories")));
        s.route(bao + "giftlist", this::giftlist);
        s.route(bao + "typeofgift", this::typeofgift);
        s.route(bao + "searchhotgifts", r -> ok("skey", seed.optJSONArray("hotwords")));
        s.route(bao + "searchgifts", this::searchgifts);
        // Unknown issue ids end in the Fail thrown by period; the viewer decides whether the bean
        // carries the caller's own codes.
        s.route(bao + "issuegift", r -> put(bean(period(r), viewer(r)), "ret", "succ"));
        s.route(bao + "issueuserlist", this::issueuserlist);
        s.route(bao + "beforebetlist", this::beforebetlist);
        s.route(bao + "latestbetlist", this::latestbetlist);
        s.route(bao + "topbanner", this::topbanner);
        s.route(bao + "topicon", this::topicon);
        s.route(bao + "latestwinlist", this::latestwinlist);
        s.route(bao + "guessgiftlist", this::guessgiftlist);
        s.route(bao + "startlogo", r -> ok("pics", seed.optJSONArray("startlogos")));
        s.route(bao + "chargebanner", r -> ok("pics", seed.optJSONArray("chargebanners"), "words", seed.optJSONArray("chargewords")));
        s.route("/bao/giftdetail.php", this::giftdetailPage);
        s.route("/bao/ruleinfo.php", this::rulePage);
        s.route("/bao/question.php", this::questionPage);
        s.route("/bao/notice.php", this::noticePage);
        s.route("/bao/discover.php", this::discoverPage);
        s.route("/img/", r -> new ShopServer.Raw("image/png", picture(r.path)));
    }

    /**
     * The seed must hold goods and history arrays and every goods entry a pics array, since they
     * are read without null checks; buys rows are [uid, count, offset].
     */
    void load(JSONObject seed) {
        this.seed = seed;
        JSONArray goods = seed.optJSONArray("goods");
        for (int i = 0; i < goods.length(); i++) {
            JSONObject j = goods.optJSONObject(i);
            Gift g = new Gift();
            g.giftid = j.optInt("giftid");
            g.typeid = j.optInt("typeid");
            g.name = j.optString("name");
            g.tnum = j.optInt("tnum");
            g.isten = j.optInt("isten");
            g.maxb = j.optInt("maxb");
            g.rtip = j.optString("rtip");
            g.desc = j.optString("desc");
            JSONArray pics = j.optJSONArray("pics");
            for (int k = 0; k < pics.length(); k++) g.pics.add(pics.optString(k));
            gifts.put(g.giftid, g);
        }
        // History: past periods bought full at fixed offsets from a whole minute, so that their
        // draws come out the same on every load (the seed's tnums divide 60000).
        long now = ShopServer.now();
        long minute = now - now % 60_000;
        JSONArray hist = seed.optJSONArray("history");
        for (int i = 0; i < hist.length(); i++) {
            JSONObject j = hist.optJSONObject(i);
            Gift g = gifts.get(j.optInt("giftid"));
            // When an earlier history entry filled this gift's period, buy already opened the next
            // one, so the entry fills that one instead of opening a second.
            Period p = g.current > 0 ? periods.get(g.current) : open(g);
            long base = minute - j.optLong("agoMin") * 60_000;
            JSONArray buys = j.optJSONArray("buys");
            for (int k = 0; k < buys.length(); k++) {
                JSONArray b = buys.optJSONArray(k);
                // Each buy is timed at the entry's minute, agoMin minutes back, plus the row's
                // offset in ms.
                buy(p, s.accounts.byUid(b.optInt(0)), b.optInt(1), base + b.optLong(2));
            }
            history.add(p);
        }
        // Gifts that had no history entry get their first period here, so every gift has a current
        // period before live buys are placed.
        for (Gift g : gifts.values()) if (g.current == 0) open(g);
        for (int i = 0; i < goods.length(); i++) {
            JSONArray buys = goods.optJSONObject(i).optJSONArray("buys");
            Period p = periods.get(gifts.get(goods.optJSONObject(i).optInt("giftid")).current);
            for (int k = 0; buys != null && k < buys.length(); k++) {
                JSONArray b = buys.optJSONArray(k);
                // Live buys are spaced 97 s apart ending 97 s before now: with three rows they
                // land 291, 194 and 97 s ago, oldest first.
                buy(p, s.accounts.byUid(b.optInt(0)), b.optInt(1), now - (buys.length() - k) * 97_000L);
            }
        }
        // Draws any history period whose countdown has already passed, so those periods come out
        // drawn right after loading.
        tick(now);
    }

    // ---- periods ----

    private Period open(Gift g) {
        // Opening always makes the new period the gift's current one, which onSale and banners
        // then point at.
        Period p = new Period();
        p.issueid = nextIssue++;
        p.seq = ++g.periods;
        p.g = g;
        periods.put(p.issueid, p);
        g.current = p.issueid;
        return p;
    }

    Period period(int issueid) {
        Period p = periods.get(issueid);
        if (p == null) throw new ShopServer.Fail("该期商品不存在");
        return p;
    }

    private Period period(ShopServer.Req r) {
        return period(r.i("issueid", 0));
    }

    /**
     * Gives `num` participations of an open period to u (fewer if fewer are left): the next codes
     * in order. A period that fills up starts its draw countdown and the gift's next period opens.
     * Returns the record, or null when nothing was left.
     */
    Rec buy(Period p, Accounts.User u, int num, long ms) {
        // The count is clipped to what is left: tnum 100, unum 95 and num 10 give n = 5 with codes
        // 10000096 to 10000100, filling the period.
        int n = Math.min(num, p.g.tnum - p.unum);
        // Closed periods and full ones give null without touching anything, so callers must handle
        // a null record.
        if (p.status != 0 || n <= 0) return null;
        Rec rec = new Rec();
        rec.uid = u.uid;
        rec.num = n;
        rec.first = FIRST_CODE + p.unum;
        rec.ms = ms;
        rec.ip = u.ip;
        rec.addr = u.addr;
        p.recs.add(rec);
        p.unum += n;
        if (p.unum == p.g.tnum) {
            p.status = 1;
            p.drawAt = ms + ShopServer.DRAW_DELAY_MS;
            // The next period opens at the moment of filling, so a gift always has a period on
            // sale while this one counts down.
            p.next = open(p.g).issueid;
        }
        return rec;
    }

    void tick(long now) {
        // Works on a snapshot of the periods; only full periods whose drawAt has come are drawn,
        // each once since draw moves status to 2.
        for (Period p : new ArrayList<>(periods.values())) if (p.status == 1 && p.drawAt <= now) draw(p);
    }

    private static List<Rec> ruleRecords(Period p) {
        // A view of the last up-to-50 records, in purchase order; fewer records give all of them.
        return p.recs.subList(Math.max(0, p.recs.size() - RULE_RECORDS), p.recs.size());
    }

    private static long ruleSum(Period p) {
        long sum = 0;
        for (Rec r : ruleRecords(p)) sum += r.ms;
        return sum;
    }

    private void draw(Period p) {
        // Example: records timed 1000, 2000 and 3000 ms with tnum 7 give 6000 % 7 = 1, so the code
        // is 10000002.
        p.coder = (int) (ruleSum(p) % p.g.tnum) + FIRST_CODE;
        // The winner is the uid whose purchase range holds the code; ranges do not overlap, so
        // exactly one record matches when the period is full.
        for (Rec r : p.recs) if (p.coder >= r.first && p.coder < r.first + r.num) p.winner = r.uid;
        // wnum counts every code the winner holds in this period, across all of their purchases.
        p.wnum = codes(p, p.winner).size();
        p.status = 2;
        // Hands the drawn period to Wins, which keeps the delivery fields of the win.
        s.wins.won(p);
    }

    static List<String> codes(Period p, int uid) {
        List<String> out = new ArrayList<>();
        // Codes come out as strings in purchase order; a uid with no purchase gets an empty list.
        for (Rec r : p.recs) if (r.uid == uid) for (int c = r.first; c < r.first + r.num; c++) out.add(String.valueOf(c));
        return out;
    }

    /** Periods uid took part in, latest purchase first. */
    List<Period> joined(int uid) {
        List<Period> out = new ArrayList<>();
        for (Period p : periods.values()) if (!codes(p, uid).isEmpty()) out.add(p);
        // Sorts by the viewer's latest purchase time, newest first, with the higher issueid first
        // on equal times.
        out.sort(Comparator.comparingLong((Period p) -> -lastBuy(p, uid)).thenComparingInt(p -> -p.issueid));
        return out;
    }

    private static long lastBuy(Period p, int uid) {
        long t = 0;
        for (Rec r : p.recs) if (r.uid == uid) t = Math.max(t, r.ms);
        return t;
    }

    /** One period as DuobaoBean; curunum/code are the viewer's (uid 0: none). */
    JSONObject bean(Period p, int viewer) {
        Gift g = p.g;
        // pic takes the first picture, so every gift needs at least one entry in pics.
        JSONObject o = obj("issueid", p.issueid, "giftid", g.giftid, "name", g.name, "pic", g.pics.get(0),
                "pics", g.pics, "tnum", g.tnum, "unum", p.unum, "status", p.status, "isten", g.isten);
        if (p.next > 0) put(o, "nissueid", p.next);
        if (!g.rtip.isEmpty()) put(o, "rtip", g.rtip);
        // otime is the draw time in seconds and ofs the remaining countdown in ms, clamped to 0
        // once passed but not yet drawn by tick.
        if (p.status > 0) put(o, "otime", p.drawAt / 1000);
        if (p.status == 1) put(o, "ofs", Math.max(0, p.drawAt - ShopServer.now()));
        if (p.status == 2) put(put(put(o, "win", s.accounts.brief(p.winner)), "wnum", p.wnum), "coder", p.coder);
        List<String> mine = viewer == 0 ? List.of() : codes(p, viewer);
        // curunum is the number of the viewer's codes, sent as a string, next to the codes
        // themselves.
        if (!mine.isEmpty()) put(put(o, "curunum", String.valueOf(mine.size())), "code", mine);
        return o;
    }

    private static int viewer(ShopServer.Req r) {
        return r.user == null ? 0 : r.user.uid;
    }

    private List<JSONObject> beans(List<Period> list, ShopServer.Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (Period p : list) out.add(bean(p, viewer(r)));
        return out;
    }

    /** The periods on sale now, one per gift. */
    List<Period> onSale() {
        List<Period> out = new ArrayList<>();
        // Normally the current period is open, since filling opens the next; a current period that
        // is not open leaves its gift out.
        for (Gift g : gifts.values()) if (periods.get(g.current).status == 0) out.add(periods.get(g.current));
        return out;
    }

    // ---- catalogue acts ----

    /** od: 1 most bought, 2 newest period, 3 nearest to full, 4 cheapest, 5 dearest. */
    private Object giftlist(ShopServer.Req r) {
        List<Period> list = onSale();
        // isten=1 keeps only ten-unit gifts; any other value keeps all.
        if (r.s("isten").equals("1")) list.removeIf(p -> p.g.isten != 1);
        Comparator<Period> c;
        switch (r.i("od", 1)) {
            case 2: c = Comparator.comparingInt(p -> -p.issueid); break;
            // Sorts by fill ratio in millionths, highest first: 30 of 50 gives 600000 and ranks
            // above 90 of 200 at 450000.
            case 3: c = Comparator.comparingLong(p -> -(long) p.unum * 1_000_000 / p.g.tnum); break;
            case 4: c = Comparator.comparingInt(p -> p.g.tnum); break;
            case 5: c = Comparator.comparingInt(p -> -p.g.tnum); break;
            default: c = Comparator.comparingInt(p -> -p.unum);
        }
        list.sort(c);
        // totalCnt counts all matching periods while gifts holds only the requested page.
        return ok("totalCnt", list.size(), "gifts", beans(ShopServer.page(list, r), r));
    }

    private Object typeofgift(ShopServer.Req r) {
        int type = r.i("typeid", 0);
        List<Period> list = onSale();
        // typeid 0 or absent lists every gift on sale.
        if (type != 0) list.removeIf(p -> p.g.typeid != type);
        return ok("totalCnt", list.size(), "gifts", beans(ShopServer.page(list, r), r));
    }

    private Object searchgifts(ShopServer.Req r) {
        String key = r.s("skey").toLowerCase();
        if (key.isEmpty()) throw new ShopServer.Fail("请输入搜索关键词");
        List<Period> list = onSale();
        list.removeIf(p -> !p.g.name.toLowerCase().contains(key));
        // Matches case-insensitively as a substring of the name and returns every match without
        // paging.
        return ok("totalCnt", list.size(), "gifts", beans(list, r));
    }

    private Object issueuserlist(ShopServer.Req r) {
        Period p = period(r);
        List<JSONObject> list = new ArrayList<>();
        // Walks newest first, skipping the `start` newest records: with 10 records and start 3 it
        // returns indices 6 down to 0, seven entries.
        for (int i = p.recs.size() - 1 - Math.max(0, r.i("start", 0)); i >= 0; i--) {
            Rec x = p.recs.get(i);
            Accounts.User u = s.accounts.byUid(x.uid);
            list.add(obj("uid", String.valueOf(x.uid), "nick", u.nick, "logo", u.logo, "addr", x.addr, "ip", x.ip,
                    "bnum", (long) x.num, "ctime", fmt(x.ms, "yyyy-MM-dd HH:mm:ss.SSS")));
        }
        // The remainder is returned as one page, so pageSize is simply the number of entries sent.
        return ok("totalCnt", p.recs.size(), "pageNum", 1, "pageSize", list.size(), "result", list);
    }

    private Object beforebetlist(ShopServer.Req r) {
        List<Period> list = new ArrayList<>();
        // Inserting at the front reverses the map's opening order, so the gift's latest period
        // comes first; periods still on sale are left out.
        for (Period p : periods.values()) if (p.g.giftid == r.i("gid", 0) && p.status > 0) list.add(0, p);
        return ok("totalCnt", list.size(), "gifts", beans(ShopServer.page(list, r), r));
    }

    /** Counting down first (soonest first), then drawn (latest first). */
    private Object latestbetlist(ShopServer.Req r) {
        List<Period> list = new ArrayList<>();
        for (Period p : periods.values()) if (p.status > 0) list.add(p);
        // status 1 sorts before 2; within 1 the soonest drawAt comes first, within 2 the negated
        // drawAt puts the latest draw first.
        list.sort(Comparator.comparingInt((Period p) -> p.status)
                .thenComparingLong(p -> p.status == 1 ? p.drawAt : -p.drawAt));
        return ok("totalCnt", list.size(), "gifts", beans(ShopServer.page(list, r), r));
    }

    List<Period> drawnLatestFirst() {
        List<Period> list = new ArrayList<>();
        for (Period p : periods.values()) if (p.status == 2) list.add(p);
        list.sort(Comparator.comparingLong(p -> -p.drawAt));
        return list;
    }

    private Object latestwinlist(ShopServer.Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (Period p : drawnLatestFirst()) {
            // The list stops at the ten latest draws.
            if (out.size() == 10) break;
            out.add(obj("nick", s.accounts.byUid(p.winner).nick, "giftid", p.g.giftid, "name", p.g.name,
                    "issueid", p.issueid, "otime", fmt(p.drawAt, "yyyy-MM-dd HH:mm:ss")));
        }
        return ok("result", out);
    }

    private Object guessgiftlist(ShopServer.Req r) {
        List<Period> list = onSale();
        // Fewest participations left come first, and at most twelve are sent while totalCnt counts
        // all periods on sale.
        list.sort(Comparator.comparingInt(p -> p.g.tnum - p.unum));
        List<JSONObject> out = new ArrayList<>();
        for (Period p : list.subList(0, Math.min(12, list.size())))
            out.add(obj("issueid", String.valueOf(p.issueid), "name", p.g.name, "pic", p.g.pics.get(0),
                    "unum", p.unum, "tnum", p.g.tnum));
        return ok("totalCnt", list.size(), "gifts", out);
    }

    /** A banner with a giftid points at that gift's current period. */
    private Object topbanner(ShopServer.Req r) {
        JSONArray seeds = seed.optJSONArray("banners");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject b = seeds.optJSONObject(i);
            // A banner with a giftid links to the current period's issueid at request time, so it
            // follows the gift as periods fill.
            String url = b.has("giftid") ? "DkJsScheme://detailpage?gid=" + gifts.get(b.optInt("giftid")).current
                    : b.optString("url");
            out.add(obj("name", b.optString("pic"), "url", url, "title", b.optString("title")));
        }
        return ok("promotShow", out);
    }

    private Object topicon(ShopServer.Req r) {
        JSONArray seeds = seed.optJSONArray("topicons");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject t = seeds.optJSONObject(i);
            out.add(obj("image", t.optString("image"), "text", t.optString("text"), "url", t.optString("url"),
                    "start_time", t.optLong("start_time"), "end_time", t.optLong("end_time"),
                    "now", ShopServer.now() / 1000, "useDefault", false));
        }
        return ok("quickitems", out);
    }

    // ---- web pages ----

    private Object giftdetailPage(ShopServer.Req r) {
        Gift g = gifts.get(r.i("giftid", 0));
        // Unknown gift ids give a page saying the item does not exist rather than a failure.
        if (g == null) return html("商品详情", "<p>商品不存在</p>");
        StringBuilder b = new StringBuilder();
        // Seed text goes through esc before entering the HTML.
        for (String pic : g.pics) b.append("<p><img src=\"").append(esc(pic)).append("\" width=\"100%\"></p>");
        b.append("<p>").append(esc(g.desc)).append("</p><p>总需 ").append(g.tnum).append(" 人次")
                .append(g.isten == 1 ? "（十元专区，每次 10 人次起）" : "").append("</p>");
        return html(g.name, b.toString());
    }

    private Object rulePage(ShopServer.Req r) {
        Period p = periods.get(r.i("issueid", 0));
        String rule = "<p>计算规则：取该期满员时最后 " + RULE_RECORDS + " 条参与记录（不足 " + RULE_RECORDS
                + " 条取全部）的购买时间，换算成毫秒数相加得数值 A；A 除以该期总需人次取余数，再加 " + FIRST_CODE
                + "，即为幸运号码。</p>";
        if (p == null) return html("计算详情", rule);
        StringBuilder b = new StringBuilder(rule);
        b.append("<p>").append(esc(p.g.name)).append(" 第 ").append(p.seq).append(" 期，总需 ").append(p.g.tnum)
                .append(" 人次</p><table border=\"1\"><tr><th>购买时间</th><th>毫秒数</th><th>用户</th><th>人次</th></tr>");
        // A period still on sale lists all its records; a full or drawn one lists only the records
        // the rule uses.
        for (Rec x : p.status == 0 ? p.recs : ruleRecords(p)) {
            b.append("<tr><td>").append(fmt(x.ms, "yyyy-MM-dd HH:mm:ss.SSS")).append("</td><td>").append(x.ms)
                    .append("</td><td>").append(esc(s.accounts.byUid(x.uid).nick)).append("</td><td>")
                    .append(x.num).append("</td></tr>");
        }
        b.append("</table>");
        if (p.status == 0) {
            b.append("<p>尚未满员：已参与 ").append(p.unum).append(" / ").append(p.g.tnum).append(" 人次</p>");
        } else if (p.status == 1) {
            b.append("<p>已满员，等待揭晓，揭晓时间 ").append(fmt(p.drawAt, "yyyy-MM-dd HH:mm:ss")).append("</p>");
        } else {
            // The page recomputes the sum and remainder from the same records the draw used, so
            // the shown steps end at the stored coder.
            long sum = ruleSum(p);
            b.append("<p>A = ").append(sum).append("</p><p>A % ").append(p.g.tnum).append(" = ")
                    .append(sum % p.g.tnum).append("</p><p>幸运号码 = ").append(sum % p.g.tnum).append(" + ")
                    .append(FIRST_CODE).append(" = <b>").append(p.coder).append("</b></p>");
        }
        return html("计算详情", b.toString());
    }

    private Object questionPage(ShopServer.Req r) {
        String[][] qa = {
                {"什么是一元夺宝？", "每件商品按总需人次分成若干份，每份 1 元，参与一次得一个夺宝号码。"},
                {"怎样揭晓？", "一期满员后倒计时 " + ShopServer.DRAW_DELAY_MS / 1000 + " 秒揭晓，由计算规则算出幸运号码，持有者获得该商品。"},
                {"中奖后怎样领取？", "在“中奖记录”里确认收货地址，商品发货后可查看物流并确认收货。"},
                {"红包怎么用？", "下单时选择满足条件的红包，直接抵扣订单金额。"}};
        StringBuilder b = new StringBuilder();
        for (String[] x : qa) b.append("<h4>").append(esc(x[0])).append("</h4><p>").append(esc(x[1])).append("</p>");
        return html("常见问题", b.toString());
    }

    /** The caller's notices (passport in the query); opening the page marks them read. */
    private Object noticePage(ShopServer.Req r) {
        StringBuilder b = new StringBuilder();
        if (r.user != null) {
            List<String[]> list = r.user.notices;
            // Notices are shown newest first.
            for (int i = list.size() - 1; i >= 0; i--)
                b.append("<p>").append(esc(list.get(i)[0])).append("<br>").append(esc(list.get(i)[1])).append("</p>");
            // Marks as seen the count of notices shown, so notices added later count as unseen.
            r.user.seenNotices = list.size();
        }
        // No caller or no notices both give the empty-notice text.
        return html("通知", b.length() == 0 ? "<p>暂无通知</p>" : b.toString());
    }

    private Object discoverPage(ShopServer.Req r) {
        List<Period> hot = onSale();
        // The five on-sale periods with the most participations are listed, with their remaining
        // counts.
        hot.sort(Comparator.comparingInt(p -> -p.unum));
        StringBuilder b = new StringBuilder("<h4>热门商品</h4><ul>");
        for (Period p : hot.subList(0, Math.min(5, hot.size())))
            b.append("<li><a href=\"DkJsScheme://detailpage?gid=").append(p.issueid).append("\">")
                    .append(esc(p.g.name)).append("</a> 剩余 ").append(p.g.tnum - p.unum).append(" 人次</li>");
        b.append("</ul><h4>更多</h4><ul>")
                .append("<li><a href=\"DkJsScheme://tencategory\">十元专区</a></li>")
                .append("<li><a href=\"DkJsScheme://shareprize\">晒单分享</a></li>")
                .append("<li><a href=\"DkJsScheme://flowcharge\">流量充值</a></li>")
                .append("<li><a href=\"DkJsScheme://invite\">邀请好友</a></li></ul>");
        return html("发现", b.toString());
    }

    // ---- placeholder pictures ----

    private static final int[] COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};

    /** One solid-colour PNG per path (banners wide, splash tall, the rest square). */
    static synchronized byte[] picture(String path) throws IOException {
        byte[] png = pictures.get(path);
        if (png == null) {
            // banner is checked before splash: banner paths give 640x260, splash paths 480x800 and
            // all others 240x240.
            int w = path.contains("banner") ? 640 : path.contains("splash") ? 480 : 240;
            int h = path.contains("banner") ? 260 : path.contains("splash") ? 800 : 240;
            // floorMod keeps the index in range even for a negative hashCode, so the same path
            // always gets the same colour.
            png = png(w, h, COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)]);
            pictures.put(path, png);
        }
        return png;
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            // Each scanline starts with filter byte 0 followed by RGB triples; all rows are the
            // same, so one row is written h times.
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(head);
        d.writeInt(w);
        d.writeInt(h);
        // Bit depth 8, colour type 2 for truecolour RGB, then compression, filter and interlace
        // methods 0, as PNG's IHDR requires.
        d.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature opens the file, before the IHDR, IDAT and IEND
        // chunks.
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", head.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        // The CRC covers the type and data but not the length, as PNG chunks need; the cast keeps
        // the low 32 bits.
        d.writeInt((int) crc.getValue());
    }
}
