/*
 * Carries no fields: toString always returns the same empty <specialDiscount></specialDiscount>
 * pair, so every instance renders identically.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * An entry of the special discounts reply; the app reads no property of it. toString gives the
 * <specialDiscount> element the packets embed.
 */
public class SpecialDiscount implements Serializable {

	private static final long serialVersionUID = -2009951776492342013L;

	@Override
	public String toString() {
		return "<specialDiscount></specialDiscount>";
	}
}
