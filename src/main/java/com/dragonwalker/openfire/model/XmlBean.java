/*
 * Shared by every bean's toString to write one child element per property, keeping null handling,
 * escaping and the date format in one place.
 */
package com.dragonwalker.openfire.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Writes one child element of a bean's XML: <name>text</name> with the text escaped and a Date
 * as "yyyy-MM-dd HH:mm:ss". A null value writes nothing.
 */
final class XmlBean {

	private XmlBean() {
	}

	static void append(StringBuilder buf, String name, Object value) {
		if (value == null) {
			return;
		}
		// Creates a new SimpleDateFormat on each call, since that class is not thread-safe. Dates
		// use the default time zone; every other value uses its own toString.
		String text = value instanceof Date
				? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value)
				: value.toString();
		buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(text));
		buf.append("</").append(name).append('>');
	}
}
