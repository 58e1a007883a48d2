package com.meldelix.wfframework;

/**
 * Interface used to designate classes that are refreshable.
 * 
 */
public interface Refreshable {
	
    /**
     * Interface methods are implicitly public and abstract; these modifiers change nothing.
     */
    public abstract void refresh();
    
}
