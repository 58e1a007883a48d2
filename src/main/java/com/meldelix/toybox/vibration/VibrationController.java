package com.meldelix.toybox.vibration;

import android.content.Context;

/**
 * Interface defining how the game controls the Android Vibrator.
 */
public interface VibrationController
{
    /**
     * Init VibrationController.
     * 
     * @param context Valid Context.
     */
    public abstract void init(Context context);
    
    /**
     * Vibrates the device.
     */
    public abstract void vibrate();
}
