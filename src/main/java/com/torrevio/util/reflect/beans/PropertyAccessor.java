/*
 * Reflection helpers that locate public setters and constructors on a class by name and argument
 * shape, returning null when nothing matches.
 */
package com.torrevio.util.reflect.beans;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;

public final class PropertyAccessor {
	public static final String[] accessorPrefixes = new String[] { "get", "set", "is", "add", "has" };
	
	/**
	 * Uppercases the first character with the root locale. An empty name throws
	 * StringIndexOutOfBoundsException.
	 */
	private static String capitalize(final String name) {
		return name == null ? null : new StringBuilder(String.valueOf(name.substring(0, 1).toUpperCase(Locale.ROOT))).append(name.substring(1)).toString();
	}
	
	public static Method findSetter(final Class<?> clazz, final String name, final Class<?> valueClass) {
		Method result;
		final String cn = capitalize(name);
		try {
			// getMethod needs the exact parameter type, so valueClass Integer does not match a
			// setter taking int; public inherited setters are found. For name "port" this looks up
			// setPort.
			result = clazz.getMethod("set" + cn, valueClass);
		} 
	    catch(SecurityException ex) { 
	    	result = null;
	    }
	    catch(NoSuchMethodException ex) {
	    	result = null;
	    }
		
	    return result;
	}

	public static Method findSetterMethod(final Class<?> c, final String name) {
	    Method r = null;
	    
	    final String mName = "set" + capitalize(name);
	    
	    Class<?> clazz = c;
	    while (clazz != null) {
	        try {
	            final Method[] methods = c.getMethods();
	            // The first one-parameter method with the setter name is returned, and getMethods
	            // gives no fixed order, so overloaded setters may yield either.
	            for (Method m : methods) {
	                final String n = m.getName();
	                if (mName.equals(n)) {
	                    if (m.getParameterTypes().length == 1) {
	                       return m;
	                    }
	                }
	            }
	            
	            clazz = clazz.getSuperclass();
	        }
	        catch (SecurityException ex) {
	            r = null;
	            break;
	        }
	    }
	    
	    return r;
	}

	@SuppressWarnings("unchecked")
	public static <T> Constructor<T> findConstructor(final Class<T> clazz, final Integer resolvedArgs) {
		Constructor<T> result = null;
		
		for(Constructor<?> ctor : clazz.getConstructors()) {
			// Only the parameter count is compared, so with two public constructors of the same
			// arity either may be chosen; a null resolvedArgs throws NullPointerException when
			// unboxed.
			if(ctor.getParameterTypes().length == resolvedArgs) {
				result = (Constructor<T>)ctor;
				break;
			}
		}
		
		return result;
	}
}
