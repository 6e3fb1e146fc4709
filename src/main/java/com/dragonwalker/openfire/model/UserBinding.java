/*
 * Holds mail, mobile and code, and renders them in that order as a <userBinding> element through
 * XmlBean.append.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * The mail and phone bound to the account, with the confirmation code. toString gives the
 * <userBinding> element the packets embed; a null property is left out.
 */
public class UserBinding implements Serializable {

	private static final long serialVersionUID = 2572024171614735723L;

	private String mail;
	private String mobile;
	/**
	 * The code is emitted in the element along with mail and mobile, and nothing here compares or
	 * checks it.
	 */
	private String code;

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		// A new builder on each call keeps results independent.
		StringBuilder buf = new StringBuilder("<userBinding>");
		XmlBean.append(buf, "mail", mail);
		XmlBean.append(buf, "mobile", mobile);
		XmlBean.append(buf, "code", code);
		buf.append("</userBinding>");
		return buf.toString();
	}
}
