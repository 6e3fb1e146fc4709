/*
 * No state: every instance's toString yields the identical empty pair <provider></provider>,
 * however the instance was built.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * An entry of the providers reply; the app reads no property of it. toString gives the <provider>
 * element the packets embed.
 */
public class Provider implements Serializable {

	private static final long serialVersionUID = -7281574073434817715L;

	@Override
	public String toString() {
		return "<provider></provider>";
	}
}
