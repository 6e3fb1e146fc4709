/*
 * A mutable profile of eighteen optional fields, from uid and username to contact details,
 * counters and an image string. Callers set whatever they know and call toString, which runs every
 * field through XmlBean.append in declaration order inside <user> tags, so one class serves any
 * subset of the profile. No setter validates or normalizes its input, and no field depends on
 * another.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's profile, also used for contacts and rosters. toString gives the <user> element the
 * packets embed; a null property is left out.
 */
public class User implements Serializable {

	private static final long serialVersionUID = -2806351219169253942L;

	private Integer uid;
	private String username;
	private String name;
	/**
	 * A bare Integer code: the class gives no meaning to its values and accepts any, null
	 * included.
	 */
	private Integer sex;
	/**
	 * The setter and getter share the birthday Date rather than copying it, so a caller that
	 * mutates it changes this profile too.
	 */
	private Date birthday;
	private String astro;
	private String city;
	private String address;
	private String home;
	private String introduction;
	/**
	 * There are two pairs of contact fields, mail/mobile and personMail/personMobile. They are set
	 * and emitted independently, and nothing copies one pair into the other.
	 */
	private String mail;
	private String mobile;
	private String personMail;
	private String personMobile;
	/**
	 * levelPoint, medal and manor are plain Integers. No arithmetic happens here, so any value,
	 * negative or null, is stored and emitted as given.
	 */
	private Integer levelPoint;
	private Integer medal;
	private Integer manor;
	/**
	 * A single string that the class neither decodes nor checks; toString emits it last.
	 */
	private String imageString;

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getAstro() {
		return astro;
	}

	public void setAstro(String astro) {
		this.astro = astro;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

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

	public String getPersonMail() {
		return personMail;
	}

	public void setPersonMail(String personMail) {
		this.personMail = personMail;
	}

	public String getPersonMobile() {
		return personMobile;
	}

	public void setPersonMobile(String personMobile) {
		this.personMobile = personMobile;
	}

	public Integer getLevelPoint() {
		return levelPoint;
	}

	public void setLevelPoint(Integer levelPoint) {
		this.levelPoint = levelPoint;
	}

	public Integer getMedal() {
		return medal;
	}

	public void setMedal(Integer medal) {
		this.medal = medal;
	}

	public Integer getManor() {
		return manor;
	}

	public void setManor(Integer manor) {
		this.manor = manor;
	}

	public String getImageString() {
		return imageString;
	}

	public void setImageString(String imageString) {
		this.imageString = imageString;
	}

	@Override
	public String toString() {
		// A fresh builder per call keeps each rendering independent.
		StringBuilder buf = new StringBuilder("<user>");
		XmlBean.append(buf, "uid", uid);
		XmlBean.append(buf, "username", username);
		XmlBean.append(buf, "name", name);
		XmlBean.append(buf, "sex", sex);
		XmlBean.append(buf, "birthday", birthday);
		XmlBean.append(buf, "astro", astro);
		XmlBean.append(buf, "city", city);
		XmlBean.append(buf, "address", address);
		XmlBean.append(buf, "home", home);
		XmlBean.append(buf, "introduction", introduction);
		XmlBean.append(buf, "mail", mail);
		XmlBean.append(buf, "mobile", mobile);
		XmlBean.append(buf, "personMail", personMail);
		XmlBean.append(buf, "personMobile", personMobile);
		XmlBean.append(buf, "levelPoint", levelPoint);
		XmlBean.append(buf, "medal", medal);
		XmlBean.append(buf, "manor", manor);
		XmlBean.append(buf, "imageString", imageString);
		buf.append("</user>");
		return buf.toString();
	}
}
