/*
 * Source-only field annotation that tags a constant with one of five SdkConstantType kinds. The
 * compiler discards it, so it cannot be read at runtime.
 */
package com.prilaria.zkungfu.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface SdkConstant {
	SdkConstantType value();
    public enum SdkConstantType {
    	ACTIVITY_INTENT_ACTION,
    	BROADCAST_INTENT_ACTION,
    	SERVICE_ACTION,
    	INTENT_CATEGORY,
    	FEATURE;
    }
}
