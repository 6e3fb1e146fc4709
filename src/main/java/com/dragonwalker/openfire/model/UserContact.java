/*
 * Pairs an Integer cuid with a phone string and renders them, cuid first, as a <userContact>
 * element through XmlBean.append.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * A phone book contact who is also a user. toString gives the <userContact> element the packets
 * embed; a null property is left out.
 */
public class UserContact implements Serializable {

	private static final long serialVersionUID = -7893788405184598860L;

	private Integer cuid;
	/**
	 * A plain string with no format check or normalization, so two spellings of one number stay
	 * distinct.
	 */
	private String phone;

	public Integer getCuid() {
		return cuid;
	}

	public void setCuid(Integer cuid) {
		this.cuid = cuid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder("<userContact>");
		XmlBean.append(buf, "cuid", cuid);
		XmlBean.append(buf, "phone", phone);
		buf.append("</userContact>");
		return buf.toString();
	}
}
