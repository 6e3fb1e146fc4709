/*
 * Has no fields to set: toString ignores instance state and always returns the same empty
 * <merchantPayDiscount> element pair.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * An entry of the merchant pay discounts reply; the app reads no property of it. toString gives
 * the <merchantPayDiscount> element the packets embed.
 */
public class MerchantPayDiscount implements Serializable {

	private static final long serialVersionUID = -5207602715383977941L;

	@Override
	public String toString() {
		return "<merchantPayDiscount></merchantPayDiscount>";
	}
}
