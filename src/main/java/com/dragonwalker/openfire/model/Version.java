/*
 * Renders a property-less <version> element; toString always returns the same constant string.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * An entry of the versions reply; the app reads no property of it. toString gives the <version>
 * element the packets embed.
 */
public class Version implements Serializable {

	/**
	 * Serial version for Java serialization; the class has no fields to keep in step with it.
	 */
	private static final long serialVersionUID = 3332801023218371614L;

	@Override
	public String toString() {
		return "<version></version>";
	}
}
