// Stand-in for the app's backend server (not the real one): starts, on 127.0.0.1, the XMPP
// server (5222), HTTP (80) and FTP (21) that the app's host names (see stubs/hosts) point at.
//
// Layout of stubs/backend/:
//   seed.xml      the store's first data (Store)
//   http/image/   files served at http://<host>/image/... (config/city.xml, config/vip_<cid>.xml,
//                 placeholder images); the version XML (DWConstants.UPDATEURL) is made from the
//                 store's releases (kind version), so a test can publish a newer one
//   java/standin/ this code; IQ handlers are registered in Handlers.registerHandlers()
// Uploads over FTP land in target/ftp. Run alone: java -cp <test class path> standin.Backend
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.prilaria.zkungfu.util.DWConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Backend {
	public static final File DIR = new File(System.getProperty("standin.dir", "stubs/backend"));
	static Backend running;

	public final Store store;
	Xmpp xmpp;
	HttpServer http;
	FtpServer ftp;

	private Backend() throws Exception {
		store = new Store(new File(DIR, "seed.xml"));
	}

	// Starts the three servers once; later calls return the running instance
	public static synchronized Backend start() throws Exception {
		if (running != null)
			return running;
		// A port a stopped instance just let go of can take a moment to be free again
		for (int tries = 1;; tries++) {
			Backend b = new Backend();
			// started from a daemon thread, so the servers' own threads are daemons too
			Exception[] err = new Exception[1];
			Thread t = new Thread(() -> {
				try {
					b.xmpp = new Xmpp(b.store, 5222);
					b.startHttp();
					b.startFtp();
				} catch (Exception e) {
					err[0] = e;
				}
			});
			t.setDaemon(true);
			t.start();
			t.join();
			if (err[0] == null)
				return running = b;
			b.stop();
			Throwable cause = err[0];
			while (cause.getCause() != null && !(cause instanceof java.net.BindException))
				cause = cause.getCause();
			if (tries == 50 || !(cause instanceof java.net.BindException))
				throw err[0];
			Thread.sleep(100);
		}
	}

	public synchronized void stop() {
		if (xmpp != null)
			xmpp.close();
		if (http != null)
			http.stop(0);
		if (ftp != null)
			ftp.stop();
		synchronized (Backend.class) {
			if (running == this)
				running = null;
		}
	}

	// Closes every client's connection, as a server does when it drops its clients
	public void dropClients() {
		for (Session s : xmpp.sessions)
			s.close();
	}

	void startHttp() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::http);
		http.start();
	}

	private void http(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), q = x.getRequestURI().getRawQuery();
		try {
			if (path.equals(new URL(DWConstants.UPDATEURL).getPath())) {
				reply(x, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><versions>"
						+ Handlers.records("version", store.all("version")) + "</versions>").getBytes("UTF-8"));
				return;
			} else if (path.startsWith("/image/") && !path.contains("..")) {
				File f = new File(DIR, "http" + path);
				if (f.isFile()) {
					reply(x, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
					return;
				}
			} else if (path.equals("/sendSMSService")) {
				// DWConstants.PHONE_REGISTER: a code for each mobile, kept in the store (kind "sms")
				String mobiles = q == null || !q.startsWith("mobiles=") ? "" : URLDecoder.decode(q.substring(8), "UTF-8");
				String code = String.format("%06d", new Random().nextInt(1000000));
				synchronized (store) {
					for (String m : mobiles.split(","))
						if (!m.trim().isEmpty())
							store.add("sms", null, Store.rec("mobile", m.trim(), "code", code, "time", String.valueOf(new Date().getTime())));
				}
				reply(x, 200, "text/plain; charset=UTF-8", (mobiles.isEmpty() ? "1" : "0").getBytes("UTF-8"));
				return;
			} else if (path.equals("/maps")) {
				reply(x, 200, "application/vnd.google-earth.kml+xml; charset=UTF-8", kml(q).getBytes("UTF-8"));
				return;
			}
			reply(x, 404, "text/plain", "not found".getBytes("UTF-8"));
		} finally {
			x.close();
		}
	}

	// GoogleMapProvider's search (near=lat,lng&q=..&start=n): the store's merchants within 5 km whose
	// name or address holds q, nearest first, ten a page, as KML placemarks
	private String kml(String rawQuery) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : String.valueOf(rawQuery).split("&"))
			if (kv.indexOf('=') > 0)
				p.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
		String[] ll = (p.getOrDefault("near", "0,0") + ",0").split(",");
		double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : Store.search(store.filter("merchant"), p.get("q"), "name", "addressName", "location"))
			if (ListHandlers.distance(m, lat, lng) <= 5000)
				found.add(m);
		found.sort(Comparator.comparingDouble(m -> ListHandlers.distance(m, lat, lng)));
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Folder>");
		int start = Handlers.num(p.getOrDefault("start", "0"), 0);
		for (Map<String, String> m : Store.page(found, start, start + 9))
			b.append("<Placemark><name>").append(Element.esc(m.get("name") + m.get("addressName"))).append("</name><address>")
					.append(Element.esc(m.get("location"))).append("</address><Point><coordinates>").append(m.get("longitude"))
					.append(',').append(m.get("latitude")).append(",0</coordinates></Point></Placemark>");
		return b.append("</Folder></kml>").toString();
	}

	private static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	private static String type(String name) {
		return name.endsWith(".xml") ? "text/xml; charset=UTF-8" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}

	void startFtp() throws Exception {
		File home = new File("target/ftp").getAbsoluteFile();
		home.mkdirs();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(21);
		sf.addListener("default", lf.createListener());
		List<Authority> write = new ArrayList<Authority>();
		write.add(new WritePermission());
		// FTPUtil logs in with its own literal pair; DWConstants names another one
		String[][] logins = { { "FTP_USER", "FTP_PASSWORD" }, { DWConstants.FTP_LOGINNAME, DWConstants.FTP_LOGINPASS } };
		for (String[] l : logins) {
			BaseUser u = new BaseUser();
			u.setName(l[0]);
			u.setPassword(l[1]);
			u.setHomeDirectory(home.getPath());
			u.setAuthorities(write);
			sf.getUserManager().save(u);
		}
		ftp = sf.createServer();
		ftp.start();
	}

	public static void main(String[] args) throws Exception {
		Backend b = start();
		System.out.println("stand-in backend on 127.0.0.1: xmpp 5222, http 80, ftp 21 (" + DIR + ")");
		System.out.print(b.store);
		Thread.currentThread().join();
	}

	// ---- pushes: the messages the server sends a signed-in user when it changes the store ----

	// The account system messages come from (MessageService tells them from users' chat by it)
	public static final String SYSTEM = "dragonwalker";

	// A message from the system account: the body the notification shows, and an extension in the
	// namespace MessageService tells the kind by, the fields as its child elements. Recorded (kind
	// "message") as routed messages are; returns how many of the user's sessions got it
	public int push(String username, String kind, String body, Map<String, String> fields) {
		String to = username + "@" + Xmpp.DOMAIN, from = SYSTEM + "@" + Xmpp.DOMAIN;
		StringBuilder b = new StringBuilder("<message to=\"").append(Element.esc(to)).append("\" from=\"").append(from)
				.append("\" type=\"normal\"><body>").append(Element.esc(body)).append("</body><x xmlns=\"").append(Element.esc(kind)).append("\">");
		for (Map.Entry<String, String> f : fields.entrySet())
			b.append('<').append(f.getKey()).append('>').append(Element.esc(f.getValue())).append("</").append(f.getKey()).append('>');
		store.add("message", null, Store.rec("from", from, "to", to, "type", "normal", "subject", kind, "body", body,
				"time", String.valueOf(new Date().getTime())));
		return xmpp.deliver(to, b.append("</x></message>").toString());
	}

	// A card application audited: passed, the card is active with a new number (as an apply
	// without audit gets one); refused, it is marked R with the reason. Its holder is told
	// (auditPassVip / rejectAuditMsgdesc)
	public int auditCard(String uvid, boolean pass, String msgdesc) {
		synchronized (store) {
			Map<String, String> c = store.find("userVip", "uvid", uvid), u = store.find("user", "uid", c.get("uid"));
			c.put("recStatus", pass ? "A" : "R");
			c.put("msgdesc", msgdesc);
			if (pass)
				UserHandlers.number(c, c.get("vid"));
			return push(u.get("username"), pass ? "auditPassVip" : "rejectAuditMsgdesc",
					"您申请的" + c.get("vname") + (pass ? "已通过审核" : "未通过审核：" + msgdesc), Store.rec("uvid", uvid,
							"vid", c.get("vid"), "vnumber", c.get("vnumber"), "barCode", c.get("barCode"), "msgdesc", msgdesc));
		}
	}

	// A prize given to a user (as a lottery draw gives one): a new userPrize of prize pid, and the
	// user told (deliverPrise) with the fields the app keeps
	public int givePrize(String username, String pid) {
		synchronized (store) {
			Map<String, String> u = store.find("user", "username", username), p = store.find("prize", "pid", pid);
			Map<String, String> m = store.find("merchant", "mcid", p.get("mcid"));
			Map<String, String> w = ListHandlers.addUserPrize(store, u.get("uid"), p);
			Map<String, String> fields = Store.rec();
			for (String k : new String[] { "upid", "uid", "pid", "name", "code", "barcodetype", "effectiveday", "imagesrc",
					"wintime", "latitude", "longitude", "location" })
				fields.put(k, w.get(k));
			return push(username, "deliverPrise", "恭喜您获得" + m.get("name") + "的" + p.get("name"), fields);
		}
	}

	// A merchant's promotion published (a promotion record with its mcid): stored, and each user
	// holding an active card of the merchant told (pushPromotion), so the app drops the
	// promotions it keeps of that merchant
	public int publishPromotion(Map<String, String> promotion) {
		synchronized (store) {
			String mcid = promotion.get("mcid");
			store.add("promotion", "mpid", promotion);
			int n = 0;
			for (Map<String, String> c : store.filter("userVip", "mcid", mcid, "recStatus", "A")) {
				Map<String, String> u = store.find("user", "uid", c.get("uid"));
				if (u != null)
					n += push(u.get("username"), "pushPromotion", promotion.get("mname") + "：" + promotion.get("productName"),
							Store.rec("mcid", mcid, "mpid", promotion.get("mpid")));
			}
			return n;
		}
	}
}
