package com.meldelix.toybox.profiles;

/**
 * This class represents a parent-level of a registry for a
 * game's profile(s).
 */
public interface ProfileRegistry
{
    /**
     * Simple class name used as tag
     */
    static final String TAG = ProfileRegistry.class.getSimpleName();
    
    /**
     * Initializes ProfileRegistry
     */
    public abstract void init();
    
    /**
     * Reset to default state
     */
    public abstract void reset();
        
    /**
     * Releases resources
     */
    public abstract void release();
    
    /**
     * Pause the service.
     */
    public abstract void pause();
    
    //FIXME: thread safe?
    public abstract boolean hasProfile( String profileName );

    /**
     * Marks a point in the running timing; the first mark starts it.
     */
    public abstract void beginTiming();

    /**
     * Ends the running timing and logs the time from its start to each mark and to the end.
     */
    public abstract void endTiming();
}
