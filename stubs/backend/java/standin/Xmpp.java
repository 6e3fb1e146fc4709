// Stand-in for the app's backend server (not the real one): the XMPP listener on plain sockets,
// one thread per connection, and message routing between the connected users.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Xmpp {
	public static final String DOMAIN = "deals-portal.example";

	final Store store;
	final ServerSocket server;
	final List<Session> sessions = new CopyOnWriteArrayList<Session>();

	Xmpp(Store store, int port) throws IOException {
		this.store = store;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "standin-xmpp");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Session session = new Session(this, s);
				// listed before it runs, so a close() that comes meanwhile closes it too
				sessions.add(session);
				if (server.isClosed())
					session.close();
				Thread t = new Thread(session, "standin-xmpp-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	// Sends xml to the sessions of the JID's user (only that resource when one is given)
	int deliver(String to, String xml) {
		String user = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
		String res = to.contains("/") ? to.substring(to.indexOf('/') + 1) : null;
		int n = 0;
		for (Session s : sessions)
			if (user.equals(s.user) && (res == null || res.equals(s.resource))) {
				s.send(xml);
				n++;
			}
		if (n == 0 && res != null)
			return deliver(to.substring(0, to.indexOf('/')), xml);
		return n;
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Session s : sessions)
			s.close();
	}
}
