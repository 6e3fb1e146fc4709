// Stand-in for the app's backend server (not the real one): IQ handlers of the app's dw: namespaces
// that the existing xmpp/ clients send (lists of cards, merchants, prizes, magazines...), answered
// from the store in the XML that the app's providers read.
package standin;

import static standin.Handlers.bean;
import static standin.Handlers.isSet;
import static standin.Handlers.query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Supplier;

import com.dragonwalker.openfire.model.Medal;
import com.dragonwalker.openfire.model.Merchant;
import com.dragonwalker.openfire.model.MerchantCategory;
import com.dragonwalker.openfire.model.MerchantDiscount;
import com.dragonwalker.openfire.model.MerchantHotVip;
import com.dragonwalker.openfire.model.MerchantMagazine;
import com.dragonwalker.openfire.model.Notice;
import com.dragonwalker.openfire.model.Prize;
import com.dragonwalker.openfire.model.Promotion;
import com.dragonwalker.openfire.model.UserPrize;
import com.dragonwalker.openfire.model.UserVip;
import com.dragonwalker.openfire.model.Vip;

import standin.IqHandler.Fail;

public class ListHandlers {
	static final Random RANDOM = new Random();

	static void register(Map<String, IqHandler> h) {
		h.put("dw:merchant:category", (s, q) -> list(q, "merchantCategorys", s.store.all("merchantCategory"), MerchantCategory::new));
		h.put("dw:merchant:vip", ListHandlers::merchantVips);
		h.put("dw:merchant:hot:vip", ListHandlers::hotVips);
		h.put("dw:user:vip", ListHandlers::userVips);
		h.put("dw:user:vip:query:only", (s, q) -> list(q, "userVips",
				s.store.filter("userVip", "uvid", q.text("uvid"), "uid", uid(s, q)), UserVip::new));
		h.put("dw:merchant", ListHandlers::merchants);
		h.put("dw:merchant:details", ListHandlers::merchants);
		h.put("dw:merchant:all:branch", ListHandlers::outlets);
		h.put("dw:vip:union:relation", ListHandlers::unions);
		h.put("dw:union:relation", ListHandlers::credits);
		h.put("dw:merchant:magazine", (s, q) -> list(q, "MerchantMagazines",
				newest(s.store.filter("MerchantMagazine", "mcid", opt(q.text("mcid"))), "recTime"), MerchantMagazine::new));
		h.put("dw:merchant:promotion", (s, q) -> list(q, "promotions", s.store.filter("promotion", "mcid", opt(q.text("mcid"))), Promotion::new));
		h.put("dw:merchant:prize", (s, q) -> list(q, "prizes", s.store.filter("prize", "mcid", opt(q.text("mcid"))), Prize::new));
		h.put("dw:user:prized", (s, q) -> list(q, "userPrizes", newest(s.store.all("userPrize"), "wintime"), UserPrize::new));
		h.put("dw:user:draw:prize", ListHandlers::drawPrize);
		h.put("dw:push:prise:message", ListHandlers::prizePush);
		h.put("dw:merchant:discount", ListHandlers::merchantDiscounts);
		h.put("dw:merchant:pay:discount", (s, q) -> records(q, "merchantPayDiscounts", "merchantPayDiscount", s.store.all("merchantPayDiscount")));
		h.put("dw:merchant:pay:discount:details", (s, q) -> records(q, "merchantPayDiscounts", "merchantPayDiscount",
				s.store.filter("merchantPayDiscount", "pid", q.text("pid"))));
		h.put("dw:system:medal", (s, q) -> list(q, "medals", s.store.all("medal"), Medal::new));
		h.put("dw:address:nearby:notice", (s, q) -> list(q, "notices", near(s.store.all("notice"), q), Notice::new));
		h.put("dw:address:visitor", (s, q) -> list(q, "notices",
				near(Store.search(s.store.all("notice"), q.text("address"), "source"), q), Notice::new));
		h.put("dw:address:dynamic:info", (s, q) -> records(q, "dynamics", "dynamic", near(s.store.all("notice"), q)));
		h.put("dw:cache:date", (s, q) -> query(q.ns, Handlers.record("userCache",
				Store.rec("uid", uid(s, q), "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())))));
		h.put("dw:user:search", (s, q) -> list(q, "users", Store.search(s.store.all("user"), q.text("searchkey"), "username", "name"),
				com.dragonwalker.openfire.model.User::new));
		h.put("dw:user:friends", (s, q) -> list(q, "users", users(s, friendUids(s, uid(s, q))), com.dragonwalker.openfire.model.User::new));
		h.put("dw:user:ext:friends", ListHandlers::extFriends);
		h.put("dw:system:version", (s, q) -> records(q, "versions", "version", s.store.all("version")));
		h.put("dw:system:provider", (s, q) -> records(q, "providers", "provider", s.store.all("provider")));
	}

	// Card offers: category cid, city (the offering merchant's citycode), search key, paging
	static String merchantVips(Session s, Element q) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> v : Store.search(s.store.filter("vip", "cid", opt(q.text("cid"))), q.text("searchkey"),
				"vname", "mname", "advtitle", "description")) {
			Map<String, String> m = s.store.find("merchant", "mcid", v.get("mcid"));
			if (q.text("citycode").isEmpty() || m != null && q.text("citycode").equals(m.get("citycode")))
				out.add(v);
		}
		return list(q, "vips", out, Vip::new);
	}

	// A collection of hot offers: each hotVip row names a card offer, whose fields it shows
	static String hotVips(Session s, Element q) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : s.store.filter("hotVip", "colloctionid", opt(q.text("colloctionid")))) {
			Map<String, String> v = s.store.find("vip", "vid", h.get("vid"));
			if (v != null) {
				Map<String, String> r = Store.rec();
				r.putAll(v);
				r.putAll(h);
				out.add(r);
			}
		}
		return list(q, "merchantHotVips", out, MerchantHotVip::new);
	}

	// The user's cards: category cid, key in name or number, paging
	static String userVips(Session s, Element q) throws Fail {
		return list(q, "userVips", Store.search(s.store.filter("userVip", "uid", uid(s, q), "cid", opt(q.text("cid"))),
				opt(q.text("key")), "vname", "mname", "vnumber"), UserVip::new);
	}

	// One merchant by mcid, or the list: category cid, citycode, search key, paging; nearest
	// first when the query carries the user's coordinates
	static String merchants(Session s, Element q) {
		if (q.child("mcid") != null)
			return list(q, "merchants", s.store.filter("merchant", "mcid", q.text("mcid")), Merchant::new);
		List<Map<String, String>> l = Store.search(s.store.filter("merchant", "cid", opt(q.text("cid")), "citycode", q.text("citycode")),
				opt(q.text("searchkey")), "name", "addressName", "location", "msgdesc");
		return list(q, "merchants", near(l, q), Merchant::new);
	}

	// The merchant's outlets: the head merchant and every branch under it, nearest first; each
	// carries the asked mcid as its pmcid, the group the app files them under
	static String outlets(Session s, Element q) throws Fail {
		Map<String, String> m = s.store.find("merchant", "mcid", q.text("mcid"));
		if (m == null)
			throw Fail.notFound();
		String head = "0".equals(m.get("pmcid")) || m.get("pmcid") == null ? m.get("mcid") : m.get("pmcid");
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : s.store.all("merchant"))
			if (head.equals(r.get("mcid")) || head.equals(r.get("pmcid"))) {
				Map<String, String> o = Store.rec();
				o.putAll(r);
				o.put("pmcid", q.text("mcid"));
				l.add(o);
			}
		return list(q, "merchants", near(l, q), Merchant::new);
	}

	// Union merchants: the other side of each unionRelation the merchant is in
	static String unions(Session s, Element q) {
		String mcid = q.text("mcid");
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : s.store.all("unionRelation")) {
			String other = mcid.equals(r.get("mcid")) ? r.get("umcid") : mcid.equals(r.get("umcid")) ? r.get("mcid") : null;
			Map<String, String> m = other == null ? null : s.store.find("merchant", "mcid", other);
			if (m != null)
				l.add(m);
		}
		return list(q, "merchants", l, Merchant::new);
	}

	// Merchants that take the merchant's points (creditRelation), with the relation's terms as
	// servicedetail
	static String credits(Session s, Element q) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : s.store.filter("creditRelation", "mcid", q.text("mcid"))) {
			Map<String, String> m = s.store.find("merchant", "mcid", r.get("umcid"));
			if (m != null) {
				Map<String, String> c = Store.rec();
				c.putAll(m);
				c.put("servicedetail", r.get("servicedetail"));
				l.add(c);
			}
		}
		return list(q, "merchants", l, Merchant::new);
	}

	// mcdid + uid: that discount when the user holds a card of its merchant; else the merchant's
	// discounts (mcid), paged
	static String merchantDiscounts(Session s, Element q) {
		if (q.child("mcdid") != null)
			return list(q, "merchantDiscounts", heldDiscounts(s.store, q.text("mcdid"), q.text("uid")), MerchantDiscount::new);
		return list(q, "merchantDiscounts", s.store.filter("merchantDiscount", "mcid", opt(q.text("mcid"))), MerchantDiscount::new);
	}

	// A lottery draw for the signed-in user: the given prize (pid) or one drawn from all prizes
	// (of the merchant named by mname, when given); recorded as a new userPrize and returned
	static String drawPrize(Session s, Element q) throws Fail {
		if (!isSet(q))
			throw Fail.badRequest();
		Map<String, String> u = Handlers.user(s);
		Element in = q.child("userPrize") != null ? q.child("userPrize") : q;
		List<Map<String, String>> prizes = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : s.store.filter("prize", "pid", in.text("pid"))) {
			Map<String, String> m = s.store.find("merchant", "mcid", p.get("mcid"));
			if (m != null && (in.text("mname").isEmpty() || in.text("mname").equals(m.get("name"))))
				prizes.add(p);
		}
		if (prizes.isEmpty())
			throw Fail.notFound();
		Map<String, String> w = addUserPrize(s.store, u.get("uid"), prizes.get(RANDOM.nextInt(prizes.size())));
		return query(q.ns, bean(new UserPrize(), w).toXML());
	}

	// A new userPrize of prize p won by uid now, with the merchant's place
	static Map<String, String> addUserPrize(Store store, String uid, Map<String, String> p) {
		Map<String, String> m = store.find("merchant", "mcid", p.get("mcid"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int upid = store.nextId("userPrize", "upid"), days = Handlers.num(p.get("effectiveday"), 30);
		return store.add("userPrize", "upid", Store.rec("upid", String.valueOf(upid), "uid", uid,
				"pid", p.get("pid"), "name", p.get("name"), "mname", m.get("name"), "code", String.format("P%04d", upid),
				"barcodetype", "1", "effectiveday", String.valueOf(days),
				"effectivetime", f.format(new Date(System.currentTimeMillis() + days * 86400000L)), "imagesrc", p.get("imagesrc"),
				"location", m.get("location"), "latitude", m.get("latitude"), "longitude", m.get("longitude"), "status", "0",
				"wintime", f.format(new Date()), "prizedesc", p.get("prizedesc")));
	}

	// Push rule for a won prize (upid of uid, to touid, of a type): kept in the store
	static String prizePush(Session s, Element q) throws Fail {
		if (!isSet(q) || s.store.find("userPrize", "upid", q.text("upid"), "uid", q.text("uid")) == null)
			throw Fail.badRequest();
		s.store.delete("prizePush", "upid", q.text("upid"), "touid", q.text("touid"));
		s.store.add("prizePush", null, Store.rec("upid", q.text("upid"), "uid", q.text("uid"), "touid", q.text("touid"), "type", q.text("type")));
		return null;
	}

	// ---- helpers ----

	// <wrap> + one bean element per record of the page </wrap>
	static String list(Element q, String wrap, List<Map<String, String>> rs, Supplier<Object> bean) {
		return items(q, wrap, rs, r -> bean(bean.get(), r).toString());
	}

	// Same with the records' own fields (for beans that have no properties)
	static String records(Element q, String wrap, String tag, List<Map<String, String>> rs) {
		return items(q, wrap, rs, r -> Handlers.record(tag, r));
	}

	static String items(Element q, String wrap, List<Map<String, String>> rs, Function<Map<String, String>, String> item) {
		StringBuilder b = new StringBuilder("<").append(wrap).append('>');
		for (Map<String, String> r : Store.page(rs, q.num("startRow", 0), q.num("endRow", 9999)))
			b.append(item.apply(r));
		return query(q.ns, b.append("</").append(wrap).append('>').toString());
	}

	// The discount mcdid, when uid holds a card of its merchant
	static List<Map<String, String>> heldDiscounts(Store store, String mcdid, String uid) {
		List<Map<String, String>> l = store.filter("merchantDiscount", "mcdid", mcdid);
		l.removeIf(d -> store.find("userVip", "uid", uid, "mcid", d.get("mcid")) == null);
		return l;
	}

	// The query's uid, else the signed-in user's
	static String uid(Session s, Element q) throws Fail {
		return opt(q.text("uid")).isEmpty() ? Handlers.user(s).get("uid") : q.text("uid");
	}

	// A filter value the clients send for "any": empty, 0 or the text null
	static String opt(String v) {
		return v == null || v.equals("0") || v.equals("null") ? "" : v;
	}

	// Latest first by a date field ("yyyy-MM-dd HH:mm:ss" sorts as text)
	static List<Map<String, String>> newest(List<Map<String, String>> l, String field) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>(l);
		out.sort(Comparator.comparing((Map<String, String> r) -> String.valueOf(r.get(field))).reversed());
		return out;
	}

	// Nearest first when the query carries latitude and longitude, else as is
	static List<Map<String, String>> near(List<Map<String, String>> l, Element q) {
		double lat, lng;
		try {
			lat = Double.parseDouble(q.text("latitude"));
			lng = Double.parseDouble(q.text("longitude"));
		} catch (NumberFormatException e) {
			return l;
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>(l);
		out.sort(Comparator.comparingDouble(r -> distance(r, lat, lng)));
		return out;
	}

	// Metres from (lat, lng) to the record's latitude/longitude (far away when it has none)
	static double distance(Map<String, String> r, double lat, double lng) {
		try {
			double la = Double.parseDouble(r.get("latitude")), lo = Double.parseDouble(r.get("longitude"));
			double x = Math.toRadians(lo - lng) * Math.cos(Math.toRadians((la + lat) / 2)), y = Math.toRadians(la - lat);
			return Math.sqrt(x * x + y * y) * 6371000;
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}

	// ---- friends (kind friend: uid and fuid, friends either way round) ----

	// Friends of the user's friends that are neither the user nor a friend already, paged
	static String extFriends(Session s, Element q) throws Fail {
		String uid = uid(s, q);
		java.util.Set<String> mine = friendUids(s, uid), ext = new java.util.LinkedHashSet<String>();
		for (String f : mine)
			ext.addAll(friendUids(s, f));
		ext.removeAll(mine);
		ext.remove(uid);
		return list(q, "users", users(s, ext), com.dragonwalker.openfire.model.User::new);
	}

	static java.util.Set<String> friendUids(Session s, String uid) {
		java.util.Set<String> out = new java.util.LinkedHashSet<String>();
		for (Map<String, String> f : s.store.all("friend"))
			if (uid.equals(f.get("uid")))
				out.add(f.get("fuid"));
			else if (uid.equals(f.get("fuid")))
				out.add(f.get("uid"));
		return out;
	}

	// The user records of the uids, in their order
	static List<Map<String, String>> users(Session s, java.util.Set<String> uids) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (String id : uids) {
			Map<String, String> u = s.store.find("user", "uid", id);
			if (u != null)
				l.add(u);
		}
		return l;
	}
}
