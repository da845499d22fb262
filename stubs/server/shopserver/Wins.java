/*
 * Shop server stand-in, wins area: participation records, wins and their delivery (address
 * confirmed -> shipped by the stand-in itself SHIP_DELAY_MS later -> received) and share posts.
 * Part of the test-only stand-in described in ShopServer.
 */
package shopserver;

import static shopserver.ShopServer.fmt;
import static shopserver.ShopServer.obj;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Wins {
    static final class Post {
        int uid, issueid;
        String title, content;
        final List<String> pics = new ArrayList<>();
        long ctime;
    }

    private final ShopServer s;
    private final List<Post> posts = new ArrayList<>(); // newest first

    Wins(ShopServer s) {
        this.s = s;
        String bao = "/phone/bao.php#";
        s.route(bao + "mybetrecord", r -> records(r.me(), r, r.s("status")));
        s.route(bao + "userbetrecord", r -> records(user(r), r, "0"));
        s.route(bao + "userwinrecord", r -> winList(user(r), r));
        s.route(bao + "mywrlist", r -> winList(r.me(), r));
        s.route(bao + "mywrdetail", r -> put(win(myWin(r), true), "ret", "succ"));
        s.route(bao + "confirmaddr", this::confirmaddr);
        s.route(bao + "confirmreceipt", this::confirmreceipt);
        s.route(bao + "ordersharelist", this::ordersharelist);
        s.route(bao + "shareinfo", this::shareinfo);
        s.route(bao + "cansharelist", this::cansharelist);
        s.route(bao + "ordershare", this::ordershare);
    }

    /** Delivery state and share posts of the seed's history periods; seed users start with nothing unread. */
    void load(JSONObject seed) {
        JSONArray hist = seed.optJSONArray("history");
        for (int i = 0; i < hist.length(); i++) {
            JSONObject j = hist.optJSONObject(i);
            Catalog.Period p = s.catalog.history.get(i);
            if (p.status != 2) continue;
            p.flag = j.optInt("flag", 2);
            if (p.flag >= 3) {
                p.addr = s.accounts.byUid(p.winner).defaultAddr().json();
                p.confirmtime = p.drawAt + 10 * 60_000;
            }
            if (p.flag >= 4) p.sendtime = p.drawAt + 30 * 60_000;
            if (p.flag == 6) p.rtime = p.drawAt + 50 * 60_000;
            JSONObject share = j.optJSONObject("share");
            if (share != null) {
                Post post = new Post();
                post.uid = p.winner;
                post.issueid = p.issueid;
                post.title = share.optString("title");
                post.content = share.optString("content");
                JSONArray pics = share.optJSONArray("pics");
                for (int k = 0; k < pics.length(); k++) post.pics.add(pics.optString(k));
                post.ctime = p.drawAt + 55 * 60_000;
                posts.add(post);
            }
        }
        posts.sort((a, b) -> Long.compare(b.ctime, a.ctime));
        for (Accounts.User u : s.accounts.users.values()) {
            u.newWins.clear();
            u.newTicket = false;
            u.seenNotices = u.notices.size();
        }
    }

    /** Called when a period is drawn: the winner's address is to be confirmed. */
    void won(Catalog.Period p) {
        p.flag = 2;
        p.stime = p.drawAt;
        Accounts.User u = s.accounts.byUid(p.winner);
        u.newWins.add(p.issueid);
        Accounts.notice(u, "恭喜您获得第" + p.seq + "期 " + p.g.name + "，请确认收货地址");
    }

    /** A confirmed win ships SHIP_DELAY_MS after its address was confirmed. */
    void tick(long now) {
        for (Catalog.Period p : s.catalog.periods.values()) {
            if (p.status == 2 && p.flag == 3 && now >= p.confirmtime + ShopServer.SHIP_DELAY_MS) {
                p.flag = 4;
                p.sendtime = now;
                Accounts.notice(s.accounts.byUid(p.winner), "您获得的 " + p.g.name + " 已发货");
            }
        }
    }

    private Accounts.User user(ShopServer.Req r) {
        Accounts.User u = s.accounts.byUid(r.i("userid", 0));
        if (u == null) throw new ShopServer.Fail("用户不存在");
        return u;
    }

    // ---- participation records ----

    /** status "1": in progress (buying or counting down); "2": drawn; else all. */
    private Object records(Accounts.User u, ShopServer.Req r, String status) {
        List<Catalog.Period> list = s.catalog.joined(u.uid);
        if (status.equals("1")) list.removeIf(p -> p.status == 2);
        if (status.equals("2")) list.removeIf(p -> p.status != 2);
        List<JSONObject> out = new ArrayList<>();
        for (Catalog.Period p : ShopServer.page(list, r)) out.add(s.catalog.bean(p, u.uid));
        return ok("uid", u.uid, "uname", u.nick, "ulogo", u.logo, "totalCnt", list.size(), "record", out);
    }

    // ---- wins and delivery ----

    private List<Catalog.Period> wonBy(int uid) {
        List<Catalog.Period> out = s.catalog.drawnLatestFirst();
        out.removeIf(p -> p.winner != uid);
        return out;
    }

    private static int sec(long ms) {
        return (int) (ms / 1000);
    }

    /** A won period as VentureSuccBean; the detail adds the address and logistics. */
    private JSONObject win(Catalog.Period p, boolean detail) {
        JSONObject o = s.catalog.bean(p, p.winner);
        put(o, "flag", p.flag);
        put(o, "stime", sec(p.stime));
        if (p.confirmtime > 0) put(o, "confirmtime", sec(p.confirmtime));
        if (p.sendtime > 0) put(o, "sendtime", sec(p.sendtime));
        if (p.rtime > 0) put(o, "rtime", sec(p.rtime));
        if (!detail) return o;
        Accounts.Addr def = s.accounts.byUid(p.winner).defaultAddr();
        put(o, "defaddr", p.addr != null ? p.addr : def == null ? null : def.json());
        if (p.flag >= 4) {
            put(o, "logistics", obj("name", "顺丰速运", "postid", "SF" + (1300000000L + p.issueid * 7919L), "poster", "95338"));
        }
        return o;
    }

    private Object winList(Accounts.User u, ShopServer.Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (Catalog.Period p : ShopServer.page(wonBy(u.uid), r)) out.add(win(p, false));
        return ok("uid", u.uid, "uname", u.nick, "ulogo", u.logo, "record", out);
    }

    private Catalog.Period myWin(ShopServer.Req r) {
        Catalog.Period p = s.catalog.period(r.i("issueid", 0));
        if (p.status != 2 || p.winner != r.me().uid) throw new ShopServer.Fail("没有找到该中奖记录");
        return p;
    }

    private Object confirmaddr(ShopServer.Req r) {
        Catalog.Period p = myWin(r);
        if (p.flag != 2) throw new ShopServer.Fail("收货地址已确认");
        p.addr = s.accounts.addr(r.me(), r.i("addrid", 0)).json();
        p.flag = 3;
        p.confirmtime = ShopServer.now();
        return ok("tip", "地址已确认，我们会尽快发货");
    }

    private Object confirmreceipt(ShopServer.Req r) {
        Catalog.Period p = myWin(r);
        if (p.flag != 4 && p.flag != 5) throw new ShopServer.Fail("奖品尚未发货");
        p.flag = 6;
        p.rtime = ShopServer.now();
        return ok("tip", "已确认收货");
    }

    // ---- share posts ----

    private Post postOf(int issueid) {
        for (Post x : posts) if (x.issueid == issueid) return x;
        return null;
    }

    private JSONObject post(Post x) {
        Catalog.Period p = s.catalog.period(x.issueid);
        Accounts.User u = s.accounts.byUid(x.uid);
        return obj("uid", String.valueOf(x.uid), "nick", u.nick, "logo", u.logo, "issueid", String.valueOf(x.issueid),
                "giftid", String.valueOf(p.g.giftid), "gname", p.g.name, "title", x.title, "content", x.content,
                "pic", x.pics, "coder", String.valueOf(p.coder), "otime", fmt(p.drawAt, "yyyy-MM-dd HH:mm:ss"),
                "ctime", fmt(x.ctime, "yyyy-MM-dd HH:mm"), "status", "1", "wnum", p.wnum);
    }

    /** All posts, or one gift's (giftid), or one user's (uid). */
    private Object ordersharelist(ShopServer.Req r) {
        List<Post> list = new ArrayList<>(posts);
        if (!r.s("giftid").isEmpty()) list.removeIf(x -> s.catalog.period(x.issueid).g.giftid != r.i("giftid", 0));
        if (!r.s("uid").isEmpty()) list.removeIf(x -> x.uid != r.i("uid", 0));
        List<JSONObject> out = new ArrayList<>();
        for (Post x : ShopServer.page(list, r)) out.add(post(x));
        return ok("list", out);
    }

    private Object shareinfo(ShopServer.Req r) {
        Post x = postOf(r.i("issueid", 0));
        if (x == null || (!r.s("uid").isEmpty() && x.uid != r.i("uid", 0))) throw new ShopServer.Fail("晒单不存在");
        return put(post(x), "ret", "succ");
    }

    private Object cansharelist(ShopServer.Req r) {
        List<Catalog.Period> list = wonBy(r.me().uid);
        list.removeIf(p -> postOf(p.issueid) != null);
        List<JSONObject> out = new ArrayList<>();
        for (Catalog.Period p : ShopServer.page(list, r)) out.add(s.catalog.bean(p, p.winner));
        return ok("data", out);
    }

    private Object ordershare(ShopServer.Req r) {
        Catalog.Period p = myWin(r);
        if (postOf(p.issueid) != null) throw new ShopServer.Fail("该奖品已晒单");
        if (r.s("title").isEmpty() || r.s("content").isEmpty()) throw new ShopServer.Fail("请填写标题和内容");
        Post x = new Post();
        x.uid = p.winner;
        x.issueid = p.issueid;
        x.title = r.s("title");
        x.content = r.s("content");
        for (int i = 1; r.has("pic" + i); i++) x.pics.add(r.s("pic" + i));
        x.ctime = ShopServer.now();
        posts.add(0, x);
        return ok("tip", "晒单成功");
    }
}
