// Stand-in for the app's backend server (not the real one): the IQ handlers, one per query
// namespace, and the helpers they share to read the store and write the reply XML.
package standin;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dragonwalker.openfire.model.User;

import standin.IqHandler.Fail;

public class Handlers {
	public static final Map<String, IqHandler> HANDLERS = new HashMap<String, IqHandler>();
	// Fields never sent, and fields holding markup that is sent as is
	static final Set<String> SECRET = new HashSet<String>(Arrays.asList("password"));
	static final Set<String> RAW = new HashSet<String>(Arrays.asList("showmsg", "showmessage"));

	static {
		registerHandlers();
	}

	// One handler per namespace the app sends; the dw: list handlers are added here
	static void registerHandlers() {
		HANDLERS.put("jabber:iq:register", Handlers::register);
		// In this stub every roster get or set gets back an empty query element and nothing is
		// stored. A standard XMPP server answers a roster get with the user's contact items, and
		// keeps the item that a roster set adds or changes.
		HANDLERS.put("jabber:iq:roster", (s, q) -> query(q.ns, ""));
		HANDLERS.put("dw:user:ext:auth", Handlers::extAuth);
		HANDLERS.put("dw:user:profile", Handlers::profile);
		ListHandlers.register(HANDLERS);
		UserHandlers.register(HANDLERS);
	}

	// get: the form; set unauthenticated: sign-up; set signed in: password change (or remove)
	static String register(Session s, Element q) throws Exception {
		if (!isSet(q))
			return query(q.ns, "<instructions>username, password, name</instructions><username/><password/><name/>");
		if (s.user != null) {
			Map<String, String> u = user(s);
			if (q.child("remove") != null)
				s.store.all("user").remove(u);
			else if (q.text("password").isEmpty())
				throw Fail.notAcceptable();
			else
				u.put("password", q.text("password"));
			return null;
		}
		// user names are kept in lower case, as the XMPP server keeps them and Smack logs in with them
		String name = q.text("username").toLowerCase();
		if (name.isEmpty() || q.text("password").isEmpty())
			throw Fail.notAcceptable();
		if (s.store.find("user", "username", name) != null)
			throw Fail.conflict();
		Map<String, String> u = Store.rec("username", name);
		for (Element c : q.children)
			if (!c.text.trim().isEmpty() && !c.name.equals("instructions"))
				u.put(c.name, c.text.trim());
		u.put("username", name);
		if (q.text("name").isEmpty())
			u.put("name", name);
		// a phone sign-up (the user name a mobile number) takes the code last sent to that number
		// as its password, and keeps the number as its mobile
		if (name.matches("1[0-9]{10}")) {
			List<Map<String, String>> sent = s.store.filter("sms", "mobile", name);
			if (sent.isEmpty() || !sent.get(sent.size() - 1).get("code").equals(q.text("password")))
				throw Fail.notAcceptable();
			u.put("mobile", name);
		}
		s.store.add("user", "uid", u);
		return null;
	}

	// Login by mobile or mail: password, or digest = sha1(stream id + password); signs the session in
	static String extAuth(Session s, Element q) throws Exception {
		String mobile = q.text("mobile"), mail = q.text("mail");
		Map<String, String> u = !mobile.isEmpty() ? s.store.find("user", "mobile", mobile)
				: !mail.isEmpty() ? s.store.find("user", "mail", mail) : null;
		if (u == null || !(q.text("password").equals(u.get("password"))
				|| q.text("digest").equalsIgnoreCase(sha1(s.id + u.get("password")))))
			throw Fail.notAuthorized();
		s.login(u.get("username"), q.text("resource"));
		return query(q.ns, "<username>" + Element.esc(u.get("username")) + "</username><uid>" + u.get("uid") + "</uid>");
	}

	// get: the user by username, mobile, mail or uid (else the session's own); set: edits own fields
	static String profile(Session s, Element q) throws Exception {
		Map<String, String> u = null;
		if (isSet(q)) {
			u = user(s);
			Element src = q.child("user") != null ? q.child("user") : q;
			for (Element c : src.children)
				if (!SECRET.contains(c.name) && !c.name.equals("uid") && !c.name.equals("username"))
					u.put(c.name, c.text.trim());
		} else {
			for (String k : new String[] { "username", "mobile", "mail", "uid" })
				if (u == null && !q.text(k).isEmpty())
					u = s.store.find("user", k, k.equals("username") ? q.text(k).toLowerCase() : q.text(k));
			if (u == null && q.children.isEmpty() && s.user != null)
				u = user(s);
		}
		if (u == null)
			throw Fail.notFound();
		return query(q.ns, bean(new User(), u).toString());
	}

	// ---- helpers for handlers ----

	public static boolean isSet(Element q) {
		return q.parent != null && "set".equals(q.parent.attr("type"));
	}

	// The signed-in user's record, or a 401 error
	public static Map<String, String> user(Session s) throws Fail {
		Map<String, String> u = s.user == null ? null : s.store.find("user", "username", s.user);
		if (u == null)
			throw Fail.notAuthorized();
		return u;
	}

	public static String query(String ns, String inner) {
		return "<query xmlns=\"" + Element.esc(ns) + "\">" + inner + "</query>";
	}

	// <tag><field>text</field>...</tag>, escaped (markup fields as is, secrets left out)
	public static String record(String tag, Map<String, String> r) {
		StringBuilder b = new StringBuilder("<").append(tag).append('>');
		for (Map.Entry<String, String> f : r.entrySet())
			if (!SECRET.contains(f.getKey()))
				b.append('<').append(f.getKey()).append('>')
						.append(RAW.contains(f.getKey()) ? f.getValue() : Element.esc(f.getValue()))
						.append("</").append(f.getKey()).append('>');
		return b.append("</").append(tag).append('>').toString();
	}

	public static String records(String tag, List<Map<String, String>> rs) {
		StringBuilder b = new StringBuilder();
		for (Map<String, String> r : rs)
			b.append(record(tag, r));
		return b.toString();
	}

	// Fills a model bean from a record through its setters (fields it lacks are skipped); the
	// bean's toString() then gives the element the app's providers read
	public static <T> T bean(T bean, Map<String, String> r) {
		for (Map.Entry<String, String> f : r.entrySet()) {
			String v = f.getValue(), set = "set" + Character.toUpperCase(f.getKey().charAt(0)) + f.getKey().substring(1);
			for (Method m : bean.getClass().getMethods())
				if (m.getName().equals(set) && m.getParameterCount() == 1 && !v.isEmpty())
					try {
						m.invoke(bean, convert(v, m.getParameterTypes()[0]));
						break;
					} catch (Exception e) {
						// wrong type: try another overload
					}
		}
		return bean;
	}

	static Object convert(String v, Class<?> t) throws Exception {
		if (t == String.class) return v;
		if (t == int.class || t == Integer.class) return Integer.valueOf(v);
		if (t == long.class || t == Long.class) return Long.valueOf(v);
		if (t == double.class || t == Double.class) return Double.valueOf(v);
		if (t == float.class || t == Float.class) return Float.valueOf(v);
		if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(v);
		if (t == Date.class) return new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(v);
		throw new IllegalArgumentException(t.getName());
	}

	public static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String sha1(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")))
			b.append(String.format("%02x", x));
		return b.toString();
	}
}
