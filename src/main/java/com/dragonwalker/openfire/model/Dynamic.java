/*
 * Carries no state: every instance renders the same empty <dynamic></dynamic> pair, so any two
 * instances produce identical output.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * An entry of the address dynamics reply; the app reads no property of it. toString gives the
 * <dynamic> element the packets embed.
 */
public class Dynamic implements Serializable {

	private static final long serialVersionUID = -8606986518227412831L;

	@Override
	public String toString() {
		return "<dynamic></dynamic>";
	}
}
