/*
 * Stores each registered Bean's value in two maps, one keyed by its value type and one by its
 * display name, and answers lookups from them.
 */
package com.torrevio.core.beans.config.factory;

import java.util.HashMap;
import java.util.Map;

import com.torrevio.core.beans.config.Bean;
import org.springframework.beans.factory.BeanFactory;

public final class BeanRegistry implements BeanFactory {
	private Map<Class<?>, Object> beansByType = new HashMap<Class<?>, Object>();
	private Map<String, Object> beansByName = new HashMap<String, Object>();

	public final void register(final Bean bean) {
		// A later bean with the same value type or name replaces the earlier entry; a null value
		// type becomes a HashMap null key.
		beansByType.put(bean.getValueType(), bean.getValue());
		
		if (bean.getDisplayName() != null)
			beansByName.put(bean.getDisplayName(), bean.getValue());
	}
	
	@Override
	public final Object getBean(final String name) {
		return beansByName.get(name);
	}
	
	// Typed lookup by name
	@SuppressWarnings("unchecked")
	@Override
	public final <T> T b(final String key) {
		// The cast is unchecked, so a wrong T shows up as ClassCastException where the caller
		// assigns the result.
		return (T) beansByName.get(key);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final <T> T getBean(final Class<T> type) {
		// Matches the exact class only; a value registered under a subclass is not found by its
		// supertype.
		return (T) beansByType.get(type);
	}
}
