package com.meldelix.toybox.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.meldelix.toybox.ServiceLocator;

/**
 * This class is the default implementation of the SoundPlayer interface.
 */
public final class SoundPlayerImpl implements SoundPlayer
{
    /**
     * Singleton instance of SoundPlayer.
     */
    private static final SoundPlayer INSTANCE = new SoundPlayerImpl();

    /**
     * Stream ID.
     */
    private int streamId = -1;

    /**
     * MediaPlayer.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * SoundPool for sound effects.
     */
    private SoundPool soundPool = null;
    
    /**
     * Audio Manager for SoundPool.
     */
    private AudioManager audioManager = null;
    
    /**
     * SparseArray of sound IDs
     */
    private SparseArray<Integer> soundIds;

    /**
     * SparseArray of resource IDs
     */
    private SparseArray<Integer> resourceIds;
    
    /**
     * List of pending sounds
     */
    private final SparseIntArray pendingSounds = new SparseIntArray();
    
    /**
     * Application Context for SoundPlayer.
     */
    private Context context;
 
    /**
     * Gets the singleton instance of SoundPlayer
     * 
     * @return instance of SoundPlayer
     */
    public static SoundPlayer getInstance()
    {
        // init must run before loadSound, playSound or getSoundId, because the pool and both
        // arrays stay null until then.
        return INSTANCE;
    }
    
    /**
     * Initializes SoundPlayer and allocates resources.
     * 
     * @param context Application Context.
     */
    @Override
    public final void init(Context context)
    {
        // setup managers
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        // setup sounds
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        
        // setup sound IDs - Sparse Array - key is local sound ID - value is SoundPool sound ID
        soundIds = new SparseArray<Integer>();
        
        // setup resource IDs - Sparse Array - key is local sound ID - value is Android sound ResourceId
        resourceIds = new SparseArray<Integer>();
        
        // store Application Context
        this.context = context;
    }
   
    /**
     * Gets the resource id loaded for local sound id 921.
     * 
     * @return Resource id of the current sound, or -1.
     */
    @Override
    public final int getSoundId() {
        // Only local sound id 921 is looked at; when nothing was loaded under it the result is -1.
        if (resourceIds.get(921)!=null) {
            return resourceIds.get(921);
        } else {
            return -1;
        }

    }
    
    /**
     * Plays sound.
     * 
     * @param localSoundId Int value of local SoundId
     */
    @Override
    public final void playSound(int localSoundId)
    {
        // Ids never passed to loadSound are ignored without error.
        boolean isSoundLoaded = soundIds.get(localSoundId) != null;
        
        if (isSoundLoaded) {
            // The flag defaults to true, so sounds play unless the reporter turns them off.
            if (ServiceLocator.getReporter().getBoolean("enable_sounds", true)) {
                
                //Play sound if ringer mode set to something other than mute or vibrate
                if ((audioManager) == null || ((audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE))) {
                    
                // When audioManager is null the ringer check above passes, but this check still
                // keeps anything from playing.
                if ((audioManager != null) && (soundPool != null)) {
                    // Volume is the music stream's level as a fraction of its maximum, e.g. 7 of
                    // 15 gives about 0.47, used for both left and right.
                    float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / 
                                           (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Priority 1, no looping (0), normal playback rate 1.0.
                    soundPool.play(soundIds.get(localSoundId), 
                            volume, volume, 1, 0, 1.0f);
                    }
                }
            }
        }
    }    

    
    /**
     * Loads sound.
     * 
     * @param localSoundId Int value of local SoundId
     * @param resId Android resource id of the sound
     */
    @Override
    public final void loadSound(Context context, int localSoundId, int resId)
    {
        //Store local ID and resource ID
        resourceIds.put(localSoundId, resId);
        // SoundPool loads asynchronously, so the id is stored at once but playing it before
        // loading finishes may give no sound. Loading the same local id again overwrites both
        // arrays.
        soundIds.put(localSoundId, soundPool.load(context, resId, 1));
    }
}
