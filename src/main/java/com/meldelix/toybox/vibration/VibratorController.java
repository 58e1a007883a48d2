package com.meldelix.toybox.vibration;

import android.content.Context;
import android.os.Vibrator;

import com.meldelix.toybox.ServiceLocator;

/**
 * This class handles device Vibrator functionality.
 */
public final class VibratorController implements VibrationController
{
    /**
     * VibrationController Singleton
     */
    private static final VibratorController INSTANCE = new VibratorController();
    
    private Vibrator vibrator = null;

    /**
     * Get the VibratorController instance.
     * 
     * @return VibratorController instance.
     */
    public static VibratorController getInstance()
    {
        return INSTANCE;
    }

    /**
     * Private constructor for this singleton.
     */
    private VibratorController()
    {
    }

    /**
     * Pulls System Service for Vibrator.
     * 
     * @param context Application Context.
     */
    @Override
    public final void init(Context context)
    {
        // Must be called before vibrate, which uses this field without a null check.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    /**
     * Vibrates for 500 ms if vibration is enabled.
     */
    @Override
    public final void vibrate()
    {
        // The flag defaults to true, so vibration is on unless the reporter turns it off.
        if (ServiceLocator.getReporter().getBoolean("enable_vibration", true)) {
            // Fixed 500 ms pulse.
            vibrator.vibrate(500);
        }
    }
}
