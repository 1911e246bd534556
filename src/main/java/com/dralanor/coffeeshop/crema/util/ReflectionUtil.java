/*
 * Wraps reflection lookup, access and invocation, turning checked exceptions into null results or
 * a printed stack trace.
 */
package com.dralanor.coffeeshop.crema.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A utility class containing useful reflection-related functions.
 */
public class ReflectionUtil {

	/**
	 * Only fields declared on clazz itself are searched, not superclasses; returns null when
	 * absent.
	 */
	public static Field getField(Class clazz, String fieldName) {
		Field field = null;
		try {
			field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
		} catch (NoSuchFieldException e) {
		}
		return field;
	}

	/**
	 * Returns null both for a null field value and on IllegalAccessException.
	 */
	public static Object getValue(Field field, Object object) {
		Object result = null;
		try {
			result = field.get(object);
		} catch (IllegalAccessException e) {
		}
		return result;
	}

	public static void setValue(Field field, Object object, Object value) {
		try {
			field.set(object, value);
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * getMethods lists public methods including inherited ones. The first with a matching name is
	 * returned whatever its parameters, or null if none matches.
	 */
	public static Method getMethod(Class clazz, String methodName) {
		Method returnedMethod = null;
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			if (method.getName().equals(methodName)) {
				method.setAccessible(true);
				returnedMethod = method;
				break;
			}
		}

		return returnedMethod;
	}

    /**
     * A null method is skipped, and the invoked method's return value is discarded.
     */
    public static void invokeMethod(Object object, Method method, Object... parameters) {
        if (method != null) {
            try {
                method.invoke(object, parameters);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
