/*
 * Stateless: toString always returns the same empty <userCache></userCache> pair, and default
 * serialization has no instance fields to write.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * The entry of the cache dates query (dw:cache:date); the app reads no property of it. toString
 * gives the <userCache> element the packets embed.
 */
public class UserCache implements Serializable {

	private static final long serialVersionUID = -6890707648131396650L;

	@Override
	public String toString() {
		return "<userCache></userCache>";
	}
}
