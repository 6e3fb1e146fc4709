/*
 * Reflection helper the IQ parsers use to copy element text into model beans. setProperty finds a
 * public one-argument method by name, converts the text to that method's parameter type and
 * invokes it. Lookups are cached per bean class in a static map guarded by its own lock, and
 * clearBeanMap empties that cache.
 */
package com.prilaria.zkungfu.util.xml;

import com.prilaria.zkungfu.util.SystemUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名称：XMLBeanUtil
 * 类描述：把XML元素的文本按setter的参数类型写入bean，供IQ解析器使用
 */
public class XMLBeanUtil {

	/**
	 * Setters already looked up, by bean class and method name. A name the class lacks is kept
	 * as null so it is not searched again. Cleared by clearBeanMap after each parse.
	 */
	private static final Map<Class<?>, Map<String, Method>> beanMap = new HashMap<Class<?>, Map<String, Method>>();

	/**
	 * Calls the bean's public one-argument method methodName with text converted to its
	 * parameter type: int/Integer, double/Double, long/Long, Date ("yyyy-MM-dd HH:mm:ss", else
	 * "yyyy-MM-dd") or String. Nothing is thrown: a null bean, a missing method, another
	 * parameter type or text that does not convert leaves the property unset, so one odd element
	 * does not turn the whole reply into an error packet.
	 */
	public static void setProperty(Object bean, String methodName, String text) {
		if (bean == null || methodName == null || text == null) {
			return;
		}
		Method method;
		// The lock covers only the cache lookup; conversion and the call itself run outside it.
		synchronized (beanMap) {
			Map<String, Method> methods = beanMap.get(bean.getClass());
			if (methods == null) {
				methods = new HashMap<String, Method>();
				beanMap.put(bean.getClass(), methods);
			}
			if (methods.containsKey(methodName)) {
				method = methods.get(methodName);
			} else {
				method = null;
				// getMethods lists public methods, inherited ones included, in no fixed order, so
				// with overloads such as setX(int) and setX(String) the one chosen is not defined.
				for (Method m : bean.getClass().getMethods()) {
					if (m.getName().equals(methodName) && m.getParameterTypes().length == 1) {
						method = m;
						break;
					}
				}
				// null is stored as well, which is why containsKey, not get, tells a known miss
				// from a name not yet looked up.
				methods.put(methodName, method);
			}
		}
		if (method == null) {
			return;
		}
		Class<?> type = method.getParameterTypes()[0];
		String value = text.trim();
		Object arg;
		try {
			if (type == String.class) {
				// String setters get the untrimmed text while numbers and dates are parsed from
				// the trimmed value: " 5 " sets " 5 " on a String setter and 5 on an int one.
				arg = text;
			} else if (type == int.class || type == Integer.class) {
				arg = Integer.valueOf(value);
			} else if (type == double.class || type == Double.class) {
				arg = Double.valueOf(value);
			} else if (type == long.class || type == Long.class) {
				arg = Long.valueOf(value);
			} else if (type == Date.class) {
				arg = SystemUtil.getDate(value);
				// getDate returns null instead of throwing, so an unparsable date is caught here
				// instead.
				if (arg == null) {
					return;
				}
			} else {
				return;
			}
		} catch (NumberFormatException e) {
			// Text that does not fit the number type ends here; "12.0" for an int setter leaves
			// the property unset.
			return;
		}
		try {
			// Exceptions thrown by the setter come wrapped by invoke; they are logged, not
			// rethrown.
			method.invoke(bean, arg);
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Forgets every setter looked up so far.
	 */
	public static void clearBeanMap() {
		synchronized (beanMap) {
			beanMap.clear();
		}
	}
}
