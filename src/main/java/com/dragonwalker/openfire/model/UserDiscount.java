/*
 * A mutable record of one discount held by a user: udid and mcdid ids, a type, product texts, a
 * code and barCodeType, prices, a use window and activation fields. toString passes all fifteen
 * fields to XmlBean.append in declaration order inside <userDiscount> tags. Setters may run in any
 * order.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A discount (coupon) the user got. toString gives the <userDiscount> element the packets embed; a
 * null property is left out.
 */
public class UserDiscount implements Serializable {

	private static final long serialVersionUID = -8438801622418779417L;

	private Integer udid;
	/**
	 * Shares its name with the field in MerchantDiscount, but the class holds only the number,
	 * with no reference to such an object.
	 */
	private Integer mcdid;
	private Integer type;
	private String productName;
	private String description;
	private String code;
	/**
	 * code and barCodeType are independent, and nothing checks that the code fits the type.
	 */
	private Integer barCodeType;
	private Double originalPrice;
	/**
	 * Prices are stored as given, and no relation between discountPrice and originalPrice is
	 * enforced.
	 */
	private Double discountPrice;
	private String ruleRequired;
	private String imageSrc;
	/**
	 * The use-window dates are shared with the caller, not copied, and nothing checks their order.
	 */
	private Date useStartTime;
	private Date useEndTime;
	/**
	 * actived and activetime are set separately, so one may be set while the other stays null.
	 * They stay in step only if callers keep them so.
	 */
	private Integer actived;
	private Date activetime;

	public Integer getUdid() {
		return udid;
	}

	public void setUdid(Integer udid) {
		this.udid = udid;
	}

	public Integer getMcdid() {
		return mcdid;
	}

	public void setMcdid(Integer mcdid) {
		this.mcdid = mcdid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getBarCodeType() {
		return barCodeType;
	}

	public void setBarCodeType(Integer barCodeType) {
		this.barCodeType = barCodeType;
	}

	public Double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(Double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public Double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(Double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getRuleRequired() {
		return ruleRequired;
	}

	public void setRuleRequired(String ruleRequired) {
		this.ruleRequired = ruleRequired;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public Date getUseStartTime() {
		return useStartTime;
	}

	public void setUseStartTime(Date useStartTime) {
		this.useStartTime = useStartTime;
	}

	public Date getUseEndTime() {
		return useEndTime;
	}

	public void setUseEndTime(Date useEndTime) {
		this.useEndTime = useEndTime;
	}

	public Integer getActived() {
		return actived;
	}

	public void setActived(Integer actived) {
		this.actived = actived;
	}

	public Date getActivetime() {
		return activetime;
	}

	public void setActivetime(Date activetime) {
		this.activetime = activetime;
	}

	@Override
	public String toString() {
		// A new builder per call, so toString can run any number of times without changing the
		// fields.
		StringBuilder buf = new StringBuilder("<userDiscount>");
		XmlBean.append(buf, "udid", udid);
		XmlBean.append(buf, "mcdid", mcdid);
		XmlBean.append(buf, "type", type);
		XmlBean.append(buf, "productName", productName);
		XmlBean.append(buf, "description", description);
		XmlBean.append(buf, "code", code);
		XmlBean.append(buf, "barCodeType", barCodeType);
		XmlBean.append(buf, "originalPrice", originalPrice);
		XmlBean.append(buf, "discountPrice", discountPrice);
		XmlBean.append(buf, "ruleRequired", ruleRequired);
		XmlBean.append(buf, "imageSrc", imageSrc);
		XmlBean.append(buf, "useStartTime", useStartTime);
		XmlBean.append(buf, "useEndTime", useEndTime);
		XmlBean.append(buf, "actived", actived);
		XmlBean.append(buf, "activetime", activetime);
		buf.append("</userDiscount>");
		return buf.toString();
	}
}
