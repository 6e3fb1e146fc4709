// Stand-in for the app's backend server (not the real one): its data, in memory, seeded from
// stubs/backend/seed.xml. Each record is a map of bean property name -> text, kept in a list
// per kind; the kind is the record's element name in the seed (user, vip, userVip, ...).
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

public class Store {
	final Map<String, List<Map<String, String>>> kinds = new TreeMap<String, List<Map<String, String>>>();

	public Store(File seed) throws Exception {
		// <seed><users><user><username>..</username>..</user></users>..</seed>
		Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
		for (Node list = root.getFirstChild(); list != null; list = list.getNextSibling())
			for (Node r = list.getFirstChild(); r != null; r = r.getNextSibling()) {
				if (r.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Map<String, String> rec = new LinkedHashMap<String, String>();
				for (Node f = r.getFirstChild(); f != null; f = f.getNextSibling())
					if (f.getNodeType() == Node.ELEMENT_NODE)
						rec.put(f.getNodeName(), hasElements(f) ? inner(f) : f.getTextContent().trim());
				all(r.getNodeName()).add(rec);
			}
	}

	private static boolean hasElements(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c.getNodeType() == Node.ELEMENT_NODE)
				return true;
		return false;
	}

	// Markup held by a field (showmsg), written back without attributes
	private static String inner(Node n) {
		StringBuilder b = new StringBuilder();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.ELEMENT_NODE)
				b.append('<').append(c.getNodeName()).append('>').append(inner(c)).append("</").append(c.getNodeName()).append('>');
			else if (c.getNodeType() == Node.TEXT_NODE)
				b.append(Element.esc(c.getNodeValue().trim()));
		}
		return b.toString();
	}

	// The live list of a kind (created when missing)
	public synchronized List<Map<String, String>> all(String kind) {
		List<Map<String, String>> l = kinds.get(kind);
		if (l == null)
			kinds.put(kind, l = new ArrayList<Map<String, String>>());
		return l;
	}

	// First record whose fields equal all the given field/value pairs, or null
	public synchronized Map<String, String> find(String kind, String... kv) {
		for (Map<String, String> r : all(kind))
			if (matches(r, kv, false))
				return r;
		return null;
	}

	// Records matching the field/value pairs; a pair with an empty value is no filter
	public synchronized List<Map<String, String>> filter(String kind, String... kv) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : all(kind))
			if (matches(r, kv, true))
				out.add(r);
		return out;
	}

	private static boolean matches(Map<String, String> r, String[] kv, boolean skipEmpty) {
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (skipEmpty && (kv[i + 1] == null || kv[i + 1].isEmpty()))
				continue;
			if (!String.valueOf(kv[i + 1]).equals(r.get(kv[i])))
				return false;
		}
		return true;
	}

	// Records of the list whose given fields contain key (all when key is empty)
	public static List<Map<String, String>> search(List<Map<String, String>> in, String key, String... fields) {
		if (key == null || key.trim().isEmpty())
			return in;
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : in)
			for (String f : fields)
				if (r.get(f) != null && r.get(f).contains(key.trim())) {
					out.add(r);
					break;
				}
		return out;
	}

	// Rows startRow..endRow, both inclusive, as the app's lists ask them (0..9 is ten rows)
	public static <T> List<T> page(List<T> l, int startRow, int endRow) {
		int from = Math.max(0, Math.min(startRow, l.size()));
		int to = Math.max(from, Math.min(endRow + 1, l.size()));
		return new ArrayList<T>(l.subList(from, to));
	}

	public synchronized int nextId(String kind, String idField) {
		int max = 0;
		for (Map<String, String> r : all(kind))
			try {
				max = Math.max(max, Integer.parseInt(r.get(idField)));
			} catch (NumberFormatException e) {
			}
		return max + 1;
	}

	// Adds a record, giving it the next id in idField (when idField is set and not given)
	public synchronized Map<String, String> add(String kind, String idField, Map<String, String> rec) {
		if (idField != null && (rec.get(idField) == null || rec.get(idField).isEmpty()))
			rec.put(idField, String.valueOf(nextId(kind, idField)));
		all(kind).add(rec);
		return rec;
	}

	public synchronized int delete(String kind, String... kv) {
		List<Map<String, String>> l = all(kind);
		int n = l.size();
		l.removeIf(r -> matches(r, kv, false));
		return n - l.size();
	}

	// rec("username", "u1", "password", "p1") -> an ordered record
	public static Map<String, String> rec(String... kv) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return r;
	}

	public synchronized String toString() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, List<Map<String, String>>> e : kinds.entrySet())
			b.append(e.getKey()).append(": ").append(e.getValue().size()).append('\n');
		return b.toString();
	}
}
