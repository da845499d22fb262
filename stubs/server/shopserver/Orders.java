/*
 * Shop server stand-in, orders area: carts, orders and their payment (wallet part now, the rest
 * through a third-party payment that only ShopServer.paid() completes), tickets, wallet recharges
 * and data-plan orders. Part of the test-only stand-in described in ShopServer.
 */
package shopserver;

import static shopserver.ShopServer.fmt;
import static shopserver.ShopServer.obj;
import static shopserver.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Orders {
    /** An unpaid order is cancelled this long after it was made. */
    static final long ORDER_TTL_MS = 15 * 60_000;

    static final class Order {
        String id;
        char kind; // O order, C recharge, F data plan
        int uid, status, ptype; // status: 0 pending, 1 paid, 2 cancelled
        int total, ticketMoney, wallet; // fen; wallet = part taken from the wallet
        long ctime, ptime;
        Accounts.Ticket ticket;
        final List<int[]> lines = new ArrayList<>(); // {issueid, participations}
        final List<Catalog.Rec> got = new ArrayList<>(); // per line once paid; null = period was full
        String phone, fsize;
    }

    private final ShopServer s;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private JSONArray flowsets = new JSONArray();
    private int next = 1001;

    Orders(ShopServer s) {
        this.s = s;
        String bao = "/phone/bao.php#";
        s.route(bao + "addcart", this::addcart);
        s.route(bao + "submitcart", this::submitcart);
        s.route(bao + "delcart", this::delcart);
        s.route(bao + "clearcart", this::clearcart);
        s.route(bao + "addorder", this::addorder);
        s.route(bao + "getpaydata", this::getpaydata);
        s.route(bao + "cancelorder", this::cancelorder);
        s.route(bao + "payresult", this::payresult);
        s.route(bao + "getticket", this::getticket);
        s.route(bao + "chargeorder", this::chargeorder);
        s.route(bao + "chargermb", r -> ok("status", state(r, 'C'), "prmb", mine(r, 'C').total / 100)); // yuan: the result page shows it with 元
        s.route(bao + "chargerecord", this::chargerecord);
        s.route(bao + "flowlist", this::flowlist);
        s.route(bao + "addfloworder", this::addfloworder);
        s.route(bao + "flowpayres", r -> ok("status", state(r, 'F')));
        s.route(bao + "floworderlist", this::floworderlist);
    }

    void load(JSONObject seed) {
        flowsets = seed.optJSONArray("flowsets");
    }

    // ---- cart ----

    /** Participations a cart line may hold now: what is left, and at most maxb when set. */
    private static int cap(Catalog.Period p, int n) {
        int max = p.g.tnum - p.unum;
        if (p.g.maxb > 0) max = Math.min(max, p.g.maxb);
        return Math.min(n, max);
    }

    /** Drops lines whose period is no longer on sale and clamps the rest. */
    private void tidy(Accounts.User u) {
        u.cart.entrySet().removeIf(e -> {
            Catalog.Period p = s.catalog.periods.get(e.getKey());
            return p == null || p.status != 0 || cap(p, e.getValue()) <= 0;
        });
        u.cart.replaceAll((id, n) -> cap(s.catalog.periods.get(id), n));
    }

    /** "issueid*count,issueid*count" */
    private static Map<Integer, Integer> lines(String data) {
        Map<Integer, Integer> out = new LinkedHashMap<>();
        for (String part : data.split(",")) {
            String[] x = part.trim().split("\\*");
            try {
                out.put(Integer.parseInt(x[0].trim()), x.length > 1 ? Integer.parseInt(x[1].trim()) : 0);
            } catch (NumberFormatException e) {
                // not a line
            }
        }
        return out;
    }

    private Object addcart(ShopServer.Req r) {
        Accounts.User u = r.me();
        int added = 0;
        for (Map.Entry<Integer, Integer> e : lines(r.s("data")).entrySet()) {
            Catalog.Period p = s.catalog.periods.get(e.getKey());
            if (p == null || p.status != 0 || e.getValue() <= 0) continue;
            int before = u.cart.getOrDefault(p.issueid, 0);
            int after = cap(p, before + e.getValue());
            if (after > before) {
                u.cart.put(p.issueid, after);
                added += after - before;
            }
        }
        if (added == 0) throw new ShopServer.Fail("商品已满员或已达购买上限");
        return ok("cart_num", u.cart.size(), "num", added, "rmb", added * 100);
    }

    private Object submitcart(ShopServer.Req r) {
        Accounts.User u = r.me();
        for (Map.Entry<Integer, Integer> e : lines(r.s("data")).entrySet()) {
            if (!u.cart.containsKey(e.getKey())) continue;
            if (e.getValue() > 0) u.cart.put(e.getKey(), e.getValue());
            else u.cart.remove(e.getKey());
        }
        tidy(u);
        List<JSONObject> cart = new ArrayList<>();
        int price = 0;
        for (Map.Entry<Integer, Integer> e : u.cart.entrySet()) {
            Catalog.Period p = s.catalog.periods.get(e.getKey());
            Catalog.Gift g = p.g;
            cart.add(obj("issueid", String.valueOf(p.issueid), "giftid", String.valueOf(g.giftid), "name", g.name,
                    "pic", g.pics.get(0), "tnum", g.tnum, "rnum", g.tnum - p.unum, "num", e.getValue(),
                    "maxb", g.maxb, "isten", g.isten));
            price += e.getValue();
        }
        long now = ShopServer.now();
        List<JSONObject> tickets = new ArrayList<>();
        Accounts.Ticket best = null;
        for (Accounts.Ticket t : u.tickets) {
            if (!t.usable(now)) continue;
            boolean match = price > 0 && price * 100 >= t.limit;
            tickets.add(t.json(now, match ? 1 : 0));
            if (match && (best == null || t.money > best.money)) best = t;
        }
        return ok("cart_num", cart.size(), "cart_price", price, "cart", cart, "ticket", tickets,
                "default_ticket", best == null ? "" : best.id);
    }

    private Object delcart(ShopServer.Req r) {
        Accounts.User u = r.me();
        for (int id : lines(r.s("data")).keySet()) u.cart.remove(id);
        return ok("tip", "删除成功");
    }

    private Object clearcart(ShopServer.Req r) {
        r.me().cart.clear();
        return ok("tip", "购物车已清空");
    }

    // ---- orders and payment ----

    private Order create(char kind, Accounts.User u) {
        Order o = new Order();
        o.id = kind + String.valueOf(next++);
        o.kind = kind;
        o.uid = u.uid;
        o.ctime = ShopServer.now();
        orders.put(o.id, o);
        return o;
    }

    private Order mine(ShopServer.Req r, char kind) {
        Order o = orders.get(r.s("orderid"));
        if (o == null || o.uid != r.me().uid || o.kind != kind) throw new ShopServer.Fail("订单不存在");
        return o;
    }

    /** Recharge/data-plan result status: 1 paid, 2 still pending. */
    private int state(ShopServer.Req r, char kind) {
        return mine(r, kind).status == 1 ? 1 : 2;
    }

    private static int ptype(ShopServer.Req r) {
        String t = r.s("ptype");
        if (!t.equals("1") && !t.equals("2")) throw new ShopServer.Fail("请选择支付方式");
        return Integer.parseInt(t);
    }

    private Object addorder(ShopServer.Req r) {
        Accounts.User u = r.me();
        tidy(u);
        if (u.cart.isEmpty()) throw new ShopServer.Fail("购物车中的商品已满员，请重新选择");
        int total = 0;
        for (int n : u.cart.values()) total += n * 100;
        Accounts.Ticket ticket = null;
        if (!r.s("ticket").isEmpty()) {
            for (Accounts.Ticket t : u.tickets) if (t.id.equals(r.s("ticket")) && t.usable(ShopServer.now())) ticket = t;
            if (ticket == null || total < ticket.limit) throw new ShopServer.Fail("该红包不能用于本订单");
        }
        Order o = create('O', u);
        for (Map.Entry<Integer, Integer> e : u.cart.entrySet()) o.lines.add(new int[] {e.getKey(), e.getValue()});
        o.total = total;
        if (ticket != null) {
            ticket.status = 1;
            o.ticket = ticket;
            o.ticketMoney = Math.min(ticket.money, total);
        }
        u.cart.clear();
        int due = o.total - o.ticketMoney;
        if (due == 0) complete(o);
        Catalog.Gift first = s.catalog.periods.get(o.lines.get(0)[0]).g;
        String summary = first.name + " ×" + o.lines.get(0)[1] + "人次"
                + (o.lines.size() > 1 ? " 等" + o.lines.size() + "件商品" : "");
        return ok("orderid", o.id, "oidstr", summary, "ormb", due, "wrmb", u.rmb,
                "ctime", fmt(o.ctime, "yyyy-MM-dd HH:mm:ss"), "etime", ORDER_TTL_MS / 1000);
    }

    /** wflag=1 takes what the wallet can give; the rest goes to the chosen third-party payment. */
    private Object getpaydata(ShopServer.Req r) {
        Accounts.User u = r.me();
        Order o = mine(r, 'O');
        if (o.status != 0) throw new ShopServer.Fail(o.status == 1 ? "订单已支付" : "订单已取消");
        int due = o.total - o.ticketMoney;
        u.rmb += o.wallet;
        o.wallet = r.s("wflag").equals("1") ? Math.min(u.rmb, due) : 0;
        u.rmb -= o.wallet;
        int rest = due - o.wallet;
        if (rest == 0) {
            complete(o);
            return ok("prmb", 0, "paystr", "");
        }
        if (!r.s("ptype").equals("1") && !r.s("ptype").equals("2")) {
            u.rmb += o.wallet;
            o.wallet = 0;
            throw new ShopServer.Fail("余额不足，请选择其他支付方式");
        }
        o.ptype = ptype(r);
        return ok("prmb", rest, "paystr", paystr(o, rest));
    }

    private void cancel(Order o) {
        if (o.status != 0) return;
        o.status = 2;
        s.accounts.byUid(o.uid).rmb += o.wallet;
        o.wallet = 0;
        if (o.ticket != null) o.ticket.status = 0;
    }

    private Object cancelorder(ShopServer.Req r) {
        Order o = mine(r, 'O');
        if (o.status == 1) throw new ShopServer.Fail("订单已支付，无法取消");
        cancel(o);
        return ok();
    }

    /** Called by ShopServer.paid(): the payment service's notify. */
    void paid(String orderid) {
        Order o = orders.get(orderid);
        if (o == null || o.status != 0) {
            System.out.println("[shopserver] paid(" + orderid + "): no such pending order");
            return;
        }
        complete(o);
    }

    /** Marks o paid with its effects: codes for an order, wallet credit for a recharge. */
    private void complete(Order o) {
        Accounts.User u = s.accounts.byUid(o.uid);
        o.status = 1;
        o.ptime = ShopServer.now();
        if (o.kind == 'O') {
            int refund = 0;
            for (int[] line : o.lines) {
                Catalog.Rec got = s.catalog.buy(s.catalog.periods.get(line[0]), u, line[1], o.ptime);
                o.got.add(got);
                refund += (line[1] - (got == null ? 0 : got.num)) * 100;
            }
            if (refund > 0) {
                u.rmb += refund;
                Accounts.notice(u, "订单 " + o.id + " 中部分商品已满员，" + refund / 100 + " 元已退回余额");
            }
        } else if (o.kind == 'C') {
            u.rmb += o.total;
            Accounts.notice(u, "充值成功：" + o.total / 100 + " 元已到账");
        } else {
            Accounts.notice(u, "流量充值成功：" + o.phone + " " + o.fsize);
        }
    }

    void tick(long now) {
        for (Order o : orders.values()) if (o.kind == 'O' && o.status == 0 && now - o.ctime >= ORDER_TTL_MS) cancel(o);
    }

    private Object payresult(ShopServer.Req r) {
        Order o = mine(r, 'O');
        List<JSONObject> issues = new ArrayList<>();
        int bnum = 0;
        for (int i = 0; i < o.lines.size(); i++) {
            Catalog.Rec got = o.status == 1 ? o.got.get(i) : null;
            int n = o.status == 1 ? (got == null ? 0 : got.num) : o.lines.get(i)[1];
            bnum += n;
            List<String> codes = new ArrayList<>();
            for (int c = 0; got != null && c < got.num; c++) codes.add(String.valueOf(got.first + c));
            issues.add(obj("issueid", String.valueOf(o.lines.get(i)[0]),
                    "name", s.catalog.periods.get(o.lines.get(i)[0]).g.name, "issue_bnum", n,
                    "usercode", o.status == 1 ? codes : null));
        }
        return ok("res_flg", o.status == 1 ? 1 : o.status == 2 ? 0 : 2, "inum", o.lines.size(), "bnum", bnum,
                "issue", ShopServer.page(issues, r));
    }

    /** Base64 of what the payment app would be handed: Alipay's order text, WeChat's request. */
    private String paystr(Order o, int fen) {
        String subject = o.kind == 'O' ? "一元夺宝订单" : o.kind == 'C' ? "账户充值" : "流量充值";
        String text;
        if (o.ptype == 1) {
            // Unlike the order string that Alipay's app payment takes, this text has no partner,
            // seller_id, notify_url or service field, and no sign or sign_type, so only the stub's
            // own client can read it.
            text = "out_trade_no=\"" + o.id + "\"&subject=\"" + subject + "\"&total_fee=\""
                    + String.format("%d.%02d", fen / 100, fen % 100) + "\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        } else {
            String ts = String.valueOf(ShopServer.now() / 1000);
            String nonce = md5(o.id + ts).substring(0, 16);
            String prepay = "wx" + o.id + ts;
            // WeChat Pay's own signing appends "&key=" and the merchant key before taking the MD5.
            // This hashes the fields alone, and its appid and partnerid are fixed values, so
            // WeChat Pay itself would not accept the request.
            String sign = md5("appid=wx0000000000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109"
                    + "&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase();
            text = obj("appid", "wx0000000000000000", "partnerid", "1900000109", "prepayid", prepay,
                    "pkg", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign).toString();
        }
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tickets ----

    /** status 0: usable now; 1: ended (used, expired, or not yet active). */
    private Object getticket(ShopServer.Req r) {
        Accounts.User u = r.me();
        long now = ShopServer.now();
        boolean ended = r.s("status").equals("1");
        List<JSONObject> list = new ArrayList<>();
        for (Accounts.Ticket t : u.tickets) if (t.usable(now) != ended) list.add(t.json(now, 0));
        return ok("ticket", ShopServer.page(list, r));
    }

    // ---- recharge and data plans ----

    private Object chargeorder(ShopServer.Req r) {
        Accounts.User u = r.me();
        int fen = r.i("prmb", 0);
        if (fen <= 0) throw new ShopServer.Fail("请选择充值金额");
        int ptype = ptype(r);
        Order o = create('C', u);
        o.total = fen;
        o.ptype = ptype;
        return ok("orderid", o.id, "prmb", fen, "paystr", paystr(o, fen));
    }

    private List<Order> paidOf(Accounts.User u, char kind) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) if (o.uid == u.uid && o.kind == kind && o.status == 1) out.add(0, o);
        return out;
    }

    private Object chargerecord(ShopServer.Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (Order o : ShopServer.page(paidOf(r.me(), 'C'), r))
            list.add(obj("orderid", o.id, "prmb", o.total, "ptype", o.ptype, "ctime", fmt(o.ctime, "yyyy-MM-dd HH:mm")));
        return list.isEmpty() ? ok("charges", list, "tip", "没有更多充值记录了") : ok("charges", list);
    }

    /** Packages exist only for a phone number (11 digits). */
    private Object flowlist(ShopServer.Req r) {
        boolean phone = r.s("phone").matches("\\d{11}");
        String first = phone && flowsets.length() > 0 ? flowsets.optJSONObject(0).optString("setid") : "";
        return ok("phone", r.p.getOrDefault("phone", ""), "default_setid", first, "flowsets", phone ? flowsets : new JSONArray());
    }

    private Object addfloworder(ShopServer.Req r) {
        Accounts.User u = r.me();
        JSONObject set = null;
        for (int i = 0; i < flowsets.length(); i++)
            if (flowsets.optJSONObject(i).optString("setid").equals(r.s("setid"))) set = flowsets.optJSONObject(i);
        if (set == null) throw new ShopServer.Fail("请选择流量套餐");
        if (!r.s("phone").matches("\\d{11}")) throw new ShopServer.Fail("请输入正确的手机号码");
        int ptype = ptype(r);
        Order o = create('F', u);
        o.total = set.optInt("frmb");
        o.ptype = ptype;
        o.phone = r.s("phone");
        o.fsize = set.optString("name");
        return ok("orderid", o.id, "prmb", o.total, "paystr", paystr(o, o.total));
    }

    private Object floworderlist(ShopServer.Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (Order o : ShopServer.page(paidOf(r.me(), 'F'), r))
            list.add(obj("orderid", o.id, "prmb", o.total / 100, "ptype", o.ptype, "phone", o.phone, "fsize", o.fsize,
                    "ptime", fmt(o.ptime, "yyyy-MM-dd HH:mm:ss"), "ctime", fmt(o.ctime, "yyyy-MM-dd HH:mm:ss")));
        return ok("charges", list);
    }
}
