package com.meldelix.wfframework;

import java.util.HashMap;
import java.util.Map;

public final class ResourceValues {

	private static final ResourceValues instance = new ResourceValues();
	
	public static ResourceValues getInstance()
	{
		return instance;
	}
	
	private Map<ResourceKey, Integer> values;
	
	private ResourceValues()
	{
		this.values = new HashMap<ResourceKey, Integer>();
	}
	
	public final void putValue(ResourceKey resourceKey, int resourceValue)
	{
		this.values.put(resourceKey, resourceValue);
	}
	
	/**
	 * Returns -1 both when the key is missing and when -1 was stored, so use hasValue to tell the
	 * two apart.
	 */
	public final int getValue(ResourceKey resourceKey)
	{
		Integer resourceValue = this.values.get(resourceKey);
		
		if(resourceValue == null) {
			// -1 is those resources that have not been set/overridden yet.
			resourceValue = -1;
		}
		
		return resourceValue;
	}
	
	/**
	 * Gets the value of <code>resourceKey</code>, returning <code>defaultValue</code> if the <code>resourceKey</code> has not been set.
	 * @param resourceKey The key used to set or get a value of a resource.
	 * @param defaultValue The default value of a resource.
	 * @return <code>resourceKey</code> value if it has been set, otherwise <code>defaultValue</code>
	 */
	public final int getValueOrDefault(ResourceKey resourceKey, int defaultValue)
	{
		int resourceValue = defaultValue;
		
		if(resourceKey != null) {
			Integer foundValue = this.getValue(resourceKey);
			// A stored -1 counts as unset: after putValue(k, -1), getValueOrDefault(k, 5) returns
			// 5. A null key also yields the default.
			if(foundValue != -1) {
				resourceValue = foundValue;
			}
		}
		
		return resourceValue;
	}
	
	public final boolean hasValue(ResourceKey resourceKey)
	{
		return this.values.containsKey(resourceKey);
	}
}
