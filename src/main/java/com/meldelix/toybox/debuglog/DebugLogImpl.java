/*
 * Keeps the last 200 debug strings in a lazily created circular array behind one static instance.
 * add, addWithStackTrace and logDeviceInfo each write at nextIndex and advance it, wrapping to 0,
 * while size and getEntries read the same array.
 */
package com.meldelix.toybox.debuglog;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ring buffer holding the most recent debug log entries.
 */
public final class DebugLogImpl implements DebugLog {
	/**
	 * Capacity of the ring, so the 201st entry overwrites slot 0.
	 */
	private static final int BUFFER_SIZE = 200;
	private static final DebugLog INSTANCE = new DebugLogImpl();
    private Map<String, String> metadata = new HashMap<String, String>();
	private String[] buffer = null;
	/**
	 * Stays -1 until the first write allocates the buffer, then holds the slot to overwrite next,
	 * between 0 and 199.
	 */
	private int nextIndex = -1;

	public static DebugLog getInstance() {
		return INSTANCE;
	}

    @Override
    public final void add(String debugString) {
        // Null entries are dropped, so size can count non-null slots as written ones.
        if (debugString == null) {
            return;
        }

        if (buffer == null) {
            buffer = new String[BUFFER_SIZE];
            nextIndex = 0;
        }

        if ((nextIndex < 0) || (nextIndex >= BUFFER_SIZE)) {
            return;
        }

        buffer[nextIndex] = debugString;
        nextIndex++;
        if (nextIndex >= BUFFER_SIZE) {
            nextIndex = 0;
        }
    }

    @Override
    public final void addWithStackTrace(String log) {
        if (log == null) {
            return;
        }

        if (buffer == null) {
            buffer = new String[BUFFER_SIZE];
            nextIndex = 0;
        }

        if ((nextIndex < 0) || (nextIndex >= BUFFER_SIZE)) {
            return;
        }

        // The message is followed by one line per frame, file: method() line: n, for at most the
        // first ten frames getStackTrace returns.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder buf = new StringBuilder();
        buf.append(log).append('\n');

        if (trace != null) {
            int depth = 0;

            for (StackTraceElement el : trace) {
                depth++;

                if (depth > 10) {
                    break;
                }

                buf.append(el.getFileName()).append(": ")
                        .append(el.getMethodName()).append("() line: ").append(el.getLineNumber())
                        .append('\n');
            }
        }

        buffer[nextIndex] = buf.toString();
        nextIndex++;
        if (nextIndex >= BUFFER_SIZE) {
            nextIndex = 0;
        }
    }

	@Override
	public final int size() {
        // Counts non-null slots, so the result grows to 200 and stays there after the ring wraps.
        int result = 0;
        if (buffer != null) {
            for (int i = 0; i < BUFFER_SIZE; i++) {
                if (buffer[i] != null) {
                    result++;
                }
            }
        }
        return result;
	}

	@Override
	public final List<String> getEntries() {
		// Arrays.asList gives a fixed-size view over the live array in slot order, which is not
		// insertion order once wrapped, and it includes null slots. Before any entry is added, a
		// new empty list is returned.
		return buffer == null ? new ArrayList<String>() : Arrays.asList(buffer);
	}

	/**
	 * Add device info to DebugLog.
	 */
	@Override
	public final void logDeviceInfo() {
		// Builds one multi-line entry from the android.os.Build fields and stores it through add,
		// so it takes a single ring slot.
		StringBuilder log = new StringBuilder();
		log.append("OS Version: ").append(Build.VERSION.RELEASE).append("\n");
		log.append("SDK Version: ").append(Build.VERSION.SDK_INT).append("\n");
		log.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
		log.append("Model: ").append(Build.MODEL).append("\n");
		log.append("Product: ").append(Build.PRODUCT).append("\n");
		log.append("Device: ").append(Build.DEVICE).append("\n");
		log.append("Brand: ").append(Build.BRAND).append("\n");

		this.add(log.toString());
	}

}
