// Stand-in for the app's backend server (not the real one): one client connection. Speaks what
// the Smack 3.2.1 client needs with security disabled: stream, SASL PLAIN, stream restart, bind,
// session, presence, messages (routed and recorded in the store) and IQs (given to the handlers
// of Handlers by the query's namespace).
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import standin.IqHandler.Fail;

public class Session implements Runnable {
	static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

	public final Xmpp server;
	public final Store store;
	// Stream id: Smack's connection ID, which dw:user:ext:auth's digest is made with
	public final String id = UUID.randomUUID().toString().substring(0, 8);
	// Signed-in user name (null before SASL or dw:user:ext:auth) and bound resource
	public volatile String user, resource;
	final Socket socket;
	Reader in;
	Writer out;

	Session(Xmpp server, Socket socket) {
		this.server = server;
		this.store = server.store;
		this.socket = socket;
	}

	public String jid() {
		return user + "@" + Xmpp.DOMAIN + (resource == null ? "" : "/" + resource);
	}

	// Signs the session in without SASL (dw:user:ext:auth)
	public void login(String user, String resource) {
		this.user = user;
		this.resource = resource == null || resource.isEmpty() ? "standin" : resource;
	}

	public void run() {
		try {
			// As a real server does, a client silent for longer than Smack's 30 s keep-alive is
			// dropped: a Smack 3.2.1 writer can miss its shutdown and never close its stream, and its
			// disconnect() would wait on the open socket for good
			socket.setSoTimeout(45000);
			in = new InputStreamReader(socket.getInputStream(), UTF_8);
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), UTF_8));
			XmlPullParser p = parser();
			while (true) {
				int ev = p.next();
				if (ev == XmlPullParser.END_DOCUMENT || ev == XmlPullParser.END_TAG && p.getDepth() == 1)
					break;
				if (ev != XmlPullParser.START_TAG)
					continue;
				if (p.getName().equals("stream")) {
					openStream();
					continue;
				}
				Element e = Element.read(p);
				if (e.name.equals("auth") && auth(e))
					p = parser(); // the client opens a new stream after <success/>
				else if (e.name.equals("iq"))
					iq(e);
				else if (e.name.equals("message"))
					message(e);
				else if (e.name.equals("presence") && e.attr("type").equals("unavailable") && e.attr("to").isEmpty())
					break; // signing off (Smack's disconnect): end the stream, so a client writer that missed its own end isn't left waiting
				else if (e.name.equals("presence"))
					presence(e);
			}
		} catch (Exception e) {
			// connection gone or bad XML: drop it
		} finally {
			send("</stream:stream>");
			close();
		}
	}

	private XmlPullParser parser() throws Exception {
		XmlPullParser p = new MXParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in);
		return p;
	}

	private void openStream() {
		send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
				+ " xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + Xmpp.DOMAIN + "\" id=\"" + id
				+ "\" version=\"1.0\"><stream:features>"
				+ (user == null ? "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>"
						+ "<register xmlns=\"http://jabber.org/features/iq-register\"/>"
						: "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>")
				+ "</stream:features>");
	}

	// SASL PLAIN: base64 of authzid \0 user \0 password
	private boolean auth(Element e) {
		String name = "", pass = null;
		try {
			String[] f = new String(Base64.getDecoder().decode(e.text.trim()), UTF_8).split("\0", -1);
			name = f[1].isEmpty() ? f[0] : f[1];
			if (name.contains("@"))
				name = name.substring(0, name.indexOf('@'));
			pass = f[2];
		} catch (RuntimeException x) {
			// not PLAIN
		}
		Map<String, String> u = store.find("user", "username", name);
		if ("PLAIN".equals(e.attr("mechanism")) && u != null && pass != null && pass.equals(u.get("password"))) {
			user = name;
			send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
			return true;
		}
		send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
		return false;
	}

	private void iq(Element e) {
		String type = e.attr("type");
		// An IQ get or set without a child element gets no reply here, while an XMPP server must
		// answer every get or set with a result or an error.
		if (!type.equals("get") && !type.equals("set") || e.children.isEmpty())
			return; // results and errors from the client
		Element q = e.children.get(0);
		String head = " id=\"" + Element.esc(e.attr("id")) + "\"" + (user != null ? " to=\"" + Element.esc(jid()) + "\"" : "") + ">";
		if (q.ns.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
			resource = q.text("resource").isEmpty() ? "standin" : q.text("resource");
			send("<iq type=\"result\"" + head + "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>"
					+ Element.esc(jid()) + "</jid></bind></iq>");
			return;
		}
		if (q.ns.equals("urn:ietf:params:xml:ns:xmpp-session") || q.ns.equals("urn:xmpp:ping")) {
			send("<iq type=\"result\"" + head + "</iq>");
			return;
		}
		IqHandler h = Handlers.HANDLERS.get(q.ns);
		Fail f;
		try {
			if (h == null)
				throw Fail.notImplemented();
			String reply;
			synchronized (store) {
				reply = h.handle(this, q);
			}
			send("<iq type=\"result\"" + head + (reply == null ? "" : reply) + "</iq>");
			return;
		} catch (Fail x) {
			f = x;
		} catch (Exception x) {
			x.printStackTrace();
			f = new Fail(500, "wait", "internal-server-error");
		}
		// the error still carries the (empty) query element, for the app's providers
		send("<iq type=\"error\"" + head + "<" + q.name + " xmlns=\"" + Element.esc(q.ns) + "\"/><error code=\"" + f.code
				+ "\" type=\"" + f.type + "\"><" + f.condition + " xmlns=\"" + STANZAS + "\"/></error></iq>");
	}

	// Every message is recorded (kind "message"), then delivered to the addressee's sessions
	private void message(Element e) {
		if (user != null)
			e.attrs.put("from", jid());
		String to = e.attr("to");
		store.add("message", null, Store.rec("from", e.attr("from"), "to", to, "type", e.attr("type"),
				"subject", e.text("subject"), "body", e.text("body"), "time", String.valueOf(new Date().getTime())));
		if (!to.isEmpty())
			server.deliver(to, e.toXml());
	}

	// Accepted; only a directed presence (subscription) is passed on
	private void presence(Element e) {
		if (user != null && !e.attr("to").isEmpty()) {
			e.attrs.put("from", jid());
			server.deliver(e.attr("to"), e.toXml());
		}
	}

	public synchronized void send(String xml) {
		try {
			out.write(xml);
			out.flush();
		} catch (IOException | RuntimeException e) {
			close();
		}
	}

	void close() {
		server.sessions.remove(this);
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
