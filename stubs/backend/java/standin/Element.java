// Stand-in for the app's backend server (not the real one): a small XML element tree read from
// the XMPP stream, so a handler can read an IQ's query (children, attributes, text).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class Element {
	public final String name;
	public final String ns;
	public final Map<String, String> attrs = new LinkedHashMap<String, String>();
	public final List<Element> children = new ArrayList<Element>();
	public String text = "";
	public Element parent;

	public Element(String name, String ns) {
		this.name = name;
		this.ns = ns == null ? "" : ns;
	}

	// Reads the element the parser stands on (START_TAG) up to its END_TAG
	public static Element read(XmlPullParser p) throws Exception {
		Element e = new Element(p.getName(), p.getNamespace());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			String pre = p.getAttributePrefix(i);
			e.attrs.put(pre == null ? p.getAttributeName(i) : pre + ":" + p.getAttributeName(i), p.getAttributeValue(i));
		}
		StringBuilder t = new StringBuilder();
		for (int ev = p.next(); ev != XmlPullParser.END_TAG; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG) {
				Element c = read(p);
				c.parent = e;
				e.children.add(c);
			} else if (ev == XmlPullParser.TEXT) {
				t.append(p.getText());
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new java.io.EOFException();
			}
		}
		e.text = t.toString();
		return e;
	}

	public Element child(String n) {
		for (Element c : children)
			if (c.name.equals(n))
				return c;
		return null;
	}

	// Trimmed text of the first child named n, "" when absent
	public String text(String n) {
		Element c = child(n);
		return c == null ? "" : c.text.trim();
	}

	public int num(String n, int def) {
		return Handlers.num(text(n), def);
	}

	public String attr(String n) {
		String v = attrs.get(n);
		return v == null ? "" : v;
	}

	public String toXml() {
		StringBuilder b = new StringBuilder();
		write(b, parent == null ? "jabber:client" : parent.ns);
		return b.toString();
	}

	private void write(StringBuilder b, String outerNs) {
		b.append('<').append(name);
		if (!ns.equals(outerNs))
			b.append(" xmlns=\"").append(esc(ns)).append('"');
		for (Map.Entry<String, String> a : attrs.entrySet())
			b.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
		if (children.isEmpty() && text.isEmpty()) {
			b.append("/>");
			return;
		}
		b.append('>').append(esc(text));
		for (Element c : children)
			c.write(b, ns);
		b.append("</").append(name).append('>');
	}

	public static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
