// Stand-in for the app's backend server (not the real one): IQ handlers of the app's user
// namespaces: the vCard avatar, deletes, card info, apply, bind, mail/phone binding, the house
// card, share and recommend points, contacts, statistics, uploaded cards, the user's prizes and
// discounts. Answers come from the store, in the XML that the app's providers read; writes
// change the store.
package standin;

import static standin.Handlers.isSet;
import static standin.Handlers.query;
import static standin.Handlers.record;
import static standin.Handlers.user;
import static standin.ListHandlers.heldDiscounts;
import static standin.ListHandlers.opt;
import static standin.ListHandlers.records;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.IqHandler.Fail;

public class UserHandlers {
	// Points a share or a recommendation earns
	static final int SHARE_POINTS = 5, RECOMMEND_POINTS = 10;
	static final Random RANDOM = new Random();

	static void register(Map<String, IqHandler> h) {
		h.put("vcard-temp", UserHandlers::vCard);
		h.put("dw:data:del", UserHandlers::delete);
		h.put("dw:vip:info", UserHandlers::vipInfo);
		h.put("dw:user:vip:apply", UserHandlers::apply);
		h.put("dw:user:bind:vip", UserHandlers::bindVip);
		h.put("dw:user:binding", UserHandlers::binding);
		h.put("dw:user:thirdparty:vip", UserHandlers::thirdparty);
		h.put("dw:user:share", UserHandlers::share);
		h.put("dw:user:recommend", UserHandlers::recommend);
		h.put("dw:user:contact", UserHandlers::contacts);
		h.put("dw:user:stats", UserHandlers::stats);
		h.put("dw:user:upload:vip", UserHandlers::uploadVips);
		h.put("dw:user:prize", (s, q) -> records(q, "userPrizes", "userPrize", s.store.filter("userPrize", "uid", q.text("uid"),
				"upid", !q.text("upid").isEmpty() ? q.text("upid") : q.text("mcid"))));
		h.put("dw:user:discount", UserHandlers::userDiscounts);
		h.put("dw:merchant:special:discount", (s, q) -> records(q, "specialDiscounts", "specialDiscount",
				s.store.filter("specialDiscount", "mcid", q.text("mcid"))));
		h.put("dw:user:pay:discount", (s, q) -> records(q, "userPayDiscounts", "userPayDiscount",
				s.store.filter("userPayDiscount", "pid", q.text("pid"), "uid", user(s).get("uid"))));
	}

	// The avatar (kind avatar: username, image in base64) of the JID the iq is sent to, else the
	// session's own; a vCard without PHOTO when there is none
	static String vCard(Session s, Element q) throws Fail {
		// The iq type is never read, so a vCard set is answered like a get and stores nothing,
		// while a vcard-temp server saves the sent vCard and replies with an empty result.
		String to = q.parent.attr("to"), name = to.isEmpty() ? user(s).get("username") : to.split("@")[0];
		Map<String, String> a = s.store.find("avatar", "username", name);
		return "<vCard xmlns=\"vcard-temp\">" + (a == null ? "" : "<PHOTO><BINVAL>" + a.get("image") + "</BINVAL></PHOTO>") + "</vCard>";
	}

	// Deletes one record of the signed-in user by type and id
	static String delete(Session s, Element q) throws Fail {
		String uid = user(s).get("uid"), id = q.text("id"), type = q.text("type");
		int n;
		if (type.equals("UserVip"))
			n = s.store.delete("userVip", "uvid", id, "uid", uid);
		else if (type.equals("DeleteUserPrize"))
			n = s.store.delete("userPrize", "upid", id, "uid", uid);
		else if (type.equals("DeleteUserUploadVip"))
			n = s.store.delete("userUploadVip", "upvid", id, "uid", uid);
		else if (type.equals("DeleteRecommend"))
			n = s.store.delete("recommend", "rid", id, "ouid", uid) + s.store.delete("recommend", "rid", id, "uid", uid);
		else
			throw Fail.badRequest();
		if (n == 0)
			throw Fail.notFound();
		return query(q.ns, "");
	}

	// One card offer, with uvid set to the signed-in user's card of it (0 when none)
	static String vipInfo(Session s, Element q) throws Fail {
		Map<String, String> v = s.store.find("vip", "vid", q.text("vid"));
		if (v == null)
			throw Fail.notFound();
		Map<String, String> r = Store.rec();
		r.putAll(v);
		Map<String, String> own = s.user == null ? null : s.store.find("userVip", "uid", user(s).get("uid"), "vid", v.get("vid"));
		r.put("uvid", own == null ? "0" : own.get("uvid"));
		return query(q.ns, record("vip", r));
	}

	// Applies for a card: a new userVip (or the user's refused one, again), active with a new
	// number, or waiting ("D") without one when the offer is audited; 409 when already held
	static String apply(Session s, Element q) throws Fail {
		Map<String, String> u = user(s), v = s.store.find("vip", "vid", q.text("vid"));
		if (v == null)
			throw Fail.notFound();
		Map<String, String> c = q.text("uvid").isEmpty() ? null : s.store.find("userVip", "uvid", q.text("uvid"), "uid", u.get("uid"));
		Map<String, String> held = s.store.find("userVip", "uid", u.get("uid"), "vid", v.get("vid"));
		if (c == null && held != null && !"R".equals(held.get("recStatus")))
			throw Fail.conflict();
		if (c == null)
			c = held != null ? held : newCard(s, u, v, "");
		boolean audit = "1".equals(v.get("isAudit"));
		c.put("recStatus", audit ? "D" : "A");
		c.put("showmessage", inner(q.child("showmessage")));
		if (!audit)
			number(c, v.get("vid"));
		return query(q.ns, "<userVips><uvid>" + c.get("uvid") + "</uvid>" + (audit ? "" : "<vnumber>" + Element.esc(c.get("vnumber"))
				+ "</vnumber>") + "</userVips>");
	}

	// Binds a card the merchant issued (kind vipCard: vid, vnumber, code, uid): 407 when the
	// number and code are not the merchant's, 503 when it or the user's card of the offer is
	// already bound; else the card is marked with the user and returned as a new userVip
	static String bindVip(Session s, Element q) throws Fail {
		Map<String, String> u = user(s), v = s.store.find("vip", "vid", q.text("vid"));
		Map<String, String> card = s.store.find("vipCard", "vid", q.text("vid"), "vnumber", q.text("vnumber"));
		if (v == null || card == null || !card.get("code").equals(q.text("code")))
			throw new Fail(407, "auth", "not-authorized");
		Map<String, String> held = s.store.find("userVip", "uid", u.get("uid"), "vid", v.get("vid"));
		if (!card.get("uid").isEmpty() || held != null && !"R".equals(held.get("recStatus")))
			throw new Fail(503, "cancel", "service-unavailable");
		card.put("uid", u.get("uid"));
		Map<String, String> c = newCard(s, u, v, card.get("vnumber"));
		c.put("recStatus", "A");
		return query(q.ns, "<userVips>" + record("userVip", c) + "</userVips>");
	}

	// Mail/phone binding. type 1: a new code for the mail or mobile (kind binding), returned;
	// 5/6: the code checked, then the mobile/mail set on the user; 3: the given one removed
	static String binding(Session s, Element q) throws Fail {
		Map<String, String> u = user(s);
		String type = q.text("type"), field = !q.text("mobile").isEmpty() && !type.equals("6") ? "mobile" : "mail", value = q.text(field);
		if (type.equals("1")) {
			Map<String, String> other = s.store.find("user", field, value);
			if (value.isEmpty() || other != null && other != u)
				throw Fail.conflict();
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.store.delete("binding", "uid", u.get("uid"), "field", field);
			s.store.add("binding", null, Store.rec("uid", u.get("uid"), "field", field, field, value, "code", code));
			return query(q.ns, "<userBinding><" + field + ">" + Element.esc(value) + "</" + field + "><code>" + code + "</code></userBinding>");
		}
		if (type.equals("5") || type.equals("6")) {
			Map<String, String> b = s.store.find("binding", "uid", u.get("uid"), "field", field);
			if (b == null || !b.get(field).equals(value) || !b.get("code").equals(q.text("code")))
				throw Fail.notAcceptable();
			s.store.all("binding").remove(b);
			u.put(field, value);
		} else if (type.equals("3")) {
			u.put(field, "");
		} else {
			throw Fail.badRequest();
		}
		return query(q.ns, "");
	}

	// The house card of a partner (kind thirdparty: name, vid): the user's own cards of it, else
	// the offer itself (no uvid)
	static String thirdparty(Session s, Element q) throws Fail {
		Map<String, String> t = s.store.find("thirdparty", "name", q.text("thirdparty"));
		Map<String, String> v = t == null ? null : s.store.find("vip", "vid", t.get("vid"));
		if (v == null)
			throw Fail.notFound();
		String uid = q.text("uid").isEmpty() ? user(s).get("uid") : q.text("uid");
		List<Map<String, String>> own = s.store.filter("userVip", "uid", uid, "vid", v.get("vid"));
		return query(q.ns, "<userVips>" + (own.isEmpty() ? record("userVip", v) : Handlers.records("userVip", own)) + "</userVips>");
	}

	// A share is recorded and earns the user points, which are returned
	static String share(Session s, Element q) throws Fail {
		Map<String, String> u = user(s), r = fields(q);
		r.put("time", now());
		s.store.add("share", null, r);
		return award(q, u, SHARE_POINTS);
	}

	// set: a recommendation (kind recommend: uid the sender, ouid the friend) earns the sender
	// points; a prize (type 8) or card (type 2) passed to a friend with an account becomes the
	// friend's; a card offer (type 1) is only named; a friend with an account is told by a push.
	// get: the recommendations the user got
	static String recommend(Session s, Element q) throws Fail {
		Map<String, String> u = user(s);
		if (!isSet(q))
			return records(q, "recommends", "recommend", s.store.filter("recommend", "ouid", u.get("uid")));
		String cuid = opt(q.text("cuid")), type = q.text("type"), upid = q.text("upid");
		Map<String, String> r = s.store.add("recommend", "rid", Store.rec("type", type, "oid", upid, "status", "0", "uid", u.get("uid"),
				"phone", q.text("phone"), "ouid", cuid, "username", u.get("username"), "recTime", now()));
		Map<String, String> offer = type.equals("8") ? s.store.find("userPrize", "upid", upid, "uid", u.get("uid"))
				: type.equals("2") ? s.store.find("userVip", "uvid", upid, "uid", u.get("uid")) : null;
		// a friend with an account is given the offer, and told (MessageService's recommendMessage)
		Map<String, String> friend = cuid.isEmpty() ? null : s.store.find("user", "uid", cuid);
		if (offer != null && friend != null)
			offer.put("uid", cuid);
		// named after what was passed on, the card offer recommended (type 1) or the sender's own card shared (type 3)
		Map<String, String> named = offer != null ? offer : type.equals("1") ? s.store.find("vip", "vid", upid)
				: type.equals("3") ? s.store.find("userVip", "uvid", upid, "uid", u.get("uid")) : null;
		if (named != null) {
			r.put("name", named.containsKey("vname") ? named.get("vname") : named.get("name"));
			r.put("imagesrc", named.containsKey("imageSrc") ? named.get("imageSrc") : named.get("imagesrc"));
		}
		if (friend != null && Backend.running != null)
			Backend.running.push(friend.get("username"), "recommendMessage", u.get("username") + "向您推荐了"
					+ (r.get("name") != null ? r.get("name") : "优惠"), Store.rec("rid", r.get("rid"), "type", type, "oid", upid,
							"uid", u.get("uid"), "username", u.get("username")));
		return award(q, u, RECOMMEND_POINTS);
	}

	// Users with a mobile number, other than the asking one: cuid and phone, paged
	static String contacts(Session s, Element q) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : s.store.all("user"))
			if (u.get("mobile") != null && !u.get("mobile").isEmpty() && !u.get("uid").equals(q.text("uid")))
				l.add(Store.rec("cuid", u.get("uid"), "phone", u.get("mobile")));
		return records(q, "userContacts", "userContact", l);
	}

	// A usage record (kind userStats: uid, type, oid, count, time) is stored
	static String stats(Session s, Element q) throws Fail {
		Element st = q.child("userStats");
		if (st == null)
			throw Fail.badRequest();
		Map<String, String> r = fields(st);
		r.put("time", q.text("time").isEmpty() ? now() : q.text("time"));
		s.store.add("userStats", null, r);
		return query(q.ns, "");
	}

	// get: the user's uploaded cards (category cid), paged; set: a userUploadVip is added,
	// waiting for audit, and returned with its upvid
	static String uploadVips(Session s, Element q) throws Fail {
		if (!isSet(q))
			return records(q, "userUploadVips", "userUploadVip", s.store.filter("userUploadVip", "uid",
					q.text("uid").isEmpty() ? user(s).get("uid") : q.text("uid"), "cid", opt(q.text("cid"))));
		Element in = q.child("userUploadVip");
		if (in == null)
			throw Fail.badRequest();
		Map<String, String> r = fields(in);
		r.remove("upvid");
		r.put("uid", user(s).get("uid"));
		r.put("recStatus", "D");
		r.put("recTime", now());
		s.store.add("userUploadVip", "upvid", r);
		return query(q.ns, "<userUploadVips>" + record("userUploadVip", r) + "</userUploadVips>");
	}

	// The merchant discount mcdid, when the user holds a card of its merchant
	static String userDiscounts(Session s, Element q) throws Fail {
		String uid = q.text("uid").isEmpty() ? user(s).get("uid") : q.text("uid");
		return records(q, "merchantDiscounts", "merchantDiscount", heldDiscounts(s.store, q.text("mcdid"), uid));
	}

	// ---- helpers ----

	// A new card of offer v for user u, with the offer's fields the card shows
	static Map<String, String> newCard(Session s, Map<String, String> u, Map<String, String> v, String vnumber) {
		Map<String, String> c = Store.rec("uid", u.get("uid"), "vid", v.get("vid"), "vname", v.get("vname"), "vnumber", vnumber,
				"mcid", v.get("mcid"), "mname", v.get("mname"), "cid", v.get("cid"), "aid", v.get("aid"), "imageSrc", v.get("imageSrc"),
				"location", v.get("location"), "latitude", v.get("latitude"), "longitude", v.get("longitude"),
				"relationmobile", v.get("relationmobile"), "balance", "0", "integral", "0",
				"starttime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "barCode", vnumber,
				"barCodeType", v.get("barCodeType"), "vcardtype", v.get("vcardtype"), "share", v.get("share"),
				"description", v.get("description"), "isAudit", v.get("isAudit"), "vipxml", v.get("xmlPath"), "vway", v.get("vway"),
				"showmsg", v.get("showmsg"));
		return s.store.add("userVip", "uvid", c);
	}

	// An approved card without a number gets one from its offer (vid) and its uvid, also as its barcode
	static void number(Map<String, String> c, String vid) {
		if (c.get("vnumber") == null || c.get("vnumber").isEmpty()) {
			c.put("vnumber", String.format("%d%05d", Handlers.num(vid, 0), Handlers.num(c.get("uvid"), 0)));
			c.put("barCode", c.get("vnumber"));
		}
	}

	// Adds points to the user's levelPoint; the reply's award
	static String award(Element q, Map<String, String> u, int points) {
		u.put("levelPoint", String.valueOf(Handlers.num(u.get("levelPoint"), 0) + points));
		return query(q.ns, "<award><integral>" + points + "</integral></award>");
	}

	// The element's children as a record
	static Map<String, String> fields(Element e) {
		Map<String, String> r = Store.rec();
		for (Element c : e.children)
			r.put(c.name, c.text.trim());
		return r;
	}

	// Markup held by an element (the apply form's answers), as text
	static String inner(Element e) {
		if (e == null)
			return "";
		StringBuilder b = new StringBuilder(Element.esc(e.text.trim()));
		for (Element c : e.children)
			b.append('<').append(c.name).append('>').append(inner(c)).append("</").append(c.name).append('>');
		return b.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
