package com.meldelix.toybox.profiles;

import com.meldelix.toybox.profiler.Profile;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a registry for a game's profile(s). 
 */
public final class ProfileManager implements ProfileRegistry
{
    /** static singleton instance of ProfileManager */
    private static final ProfileManager INSTANCE = new ProfileManager();

    /**
     * Map of profiles keyed by profile name
     */
    private Map<String, Profile> profilesByName;
    
    /**
     * List of all profiles
     */
    private List<Profile> profileList;
    
    /**
     * Gets the singleton instance of ProfileManager
     * 
     * @return instance of ProfileManager
     */
    public static ProfileManager getInstance()
    {
        // Created when the class loads, so every caller shares this one registry.
        return INSTANCE;
    }
    
    /**
     * Private constructor of ProfileManager
     */
    private ProfileManager() {
    	// Both collections exist from construction, so hasProfile never sees null even before init
    	// runs.
    	profilesByName = new HashMap<String, Profile>();
    	profileList = new ArrayList<Profile>();
	};

    /**
     * Initializes ProfileManager
     */
    @Override
    public final synchronized void init()
    {
        // Setup steps live in reset, so init leaves the same state a later reset returns to.
        final String tag = TAG;
        
        reset();
    }
    
    /**
     * Reset to default state
     */
    @Override
    public final synchronized void reset()
    {
    }

    /**
     * Flush all profiles
     */
    private synchronized void flushProfiles()
    {
    }

    /**
     * Releases resources
     */
    @Override
    public final synchronized void release()
    {
    	// Flushing happens while this instance's lock is held, like the other lifecycle methods;
    	// hasProfile does not take that lock.
    	flushProfiles();
    }

    /**
     * Pause the service.
     */
    @Override
    public final synchronized void pause()
    {
    }
    
    //FIXME: thread safe?
    public final boolean hasProfile( String profileName )
    {
    	// Returns false for any name never added.
    	return profilesByName.containsKey( profileName );
    }
        

    /** Times of the marks of the running timing, first mark first. */
    private final List<Long> timingMarks = new ArrayList<Long>();

    @Override
    public final synchronized void beginTiming()
    {
        timingMarks.add(Long.valueOf(System.currentTimeMillis()));
    }

    @Override
    public final synchronized void endTiming()
    {
        if (timingMarks.isEmpty()) {
            return;
        }
        long start = timingMarks.get(0).longValue();
        StringBuilder laps = new StringBuilder();
        for (Long mark : timingMarks) {
            laps.append(mark.longValue() - start).append(' ');
        }
        Log.d(TAG, "timing marks (ms): " + laps + "end: " + (System.currentTimeMillis() - start));
        timingMarks.clear();
    }
}
