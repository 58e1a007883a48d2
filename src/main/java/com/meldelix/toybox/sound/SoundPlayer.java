package com.meldelix.toybox.sound;

import android.content.Context;

/**
 * Interface defining how sound effects are played for a provided game.
 */
public interface SoundPlayer
{
    /**
     * Init the SoundPlayer by providing it the application's Context.
     * 
     * @param context Application's Context.
     */
    public abstract void init(Context context);

    /**
     * Plays the provided soundId as long as its in the list of available sounds that the
     * game has setup and the enable_sounds Reporter variable is set to true.
     * 
     * @param soundId
     *            Integer id for the sound to play.
     */
    public abstract void playSound(int soundId);
    
    /**
     * Return the Android resource id loaded for the current sound.
     * 
     * @return Resource id of the current sound, or -1 if none is loaded.
     */
    public abstract int getSoundId();
    
    /**
     * Load a sound resource into the SoundPlayer by providing it a competent context and
     * the Android resourcId (not to be confused with the local API soundResourceId) for 
     * the sound which needs to be associated with a provided localSoundId.
     * 
     * @param context Valid Context object.
     * @param localSoundId Int value of local SoundId.
     * @param resourceId Android resource ID.
     */
    public abstract void loadSound(Context context, int localSoundId, int resourceId);
}
