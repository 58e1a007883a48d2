package com.meldelix.toybox.perf;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base network and communication observed counter utility.  Sessions listen for specified calls
 * from client code in the same order they were defined.  Data captured in between the collected
 * samples will be collected into a common object returned through virtual methods.
 * 
 * Implementing classes report the data once all stages have been observed; the object state is
 * then reset.
 * 
 * @see  PerfTracker
 * @see  PerfCounter
 * @see  PerfManager
 */
public abstract class PerfSession {
	protected int id;
	protected int stage;
	protected List<Integer> stageIds;
	protected List<Long> timestamps;
	protected Map<Object, Object> extras;
	protected int sampleCount;
	protected long totalSent;
	protected long totalReceived;
	protected long totalLatency;
	
	public PerfSession(int _id, List<Integer> _stages) {
		id = _id;
		// Needs at least one stage id, because onStage() reads stageIds.get(stage).
		stageIds = _stages;
		
		timestamps = new ArrayList<Long>(stageIds.size());
		extras = new HashMap<Object, Object>();
		
		// stage stays in 0..size-1, since it is reset to 0 as soon as it reaches the size.
		reset();
	}
	
	protected abstract void report(Context context);
	
	protected final void reset() {
		stage = 0;
		timestamps.clear();
		extras.clear();

		totalSent = 0;
		totalReceived = 0;
		totalLatency = 0;
		sampleCount = 0;
	}
	
	/**
	 * @return  The session's Id.
	 */
	protected final int getId() {
		return id;
	}

	/**
	 * @return  The difference between the first and last timestamps in the group.
	 */
	protected final long getDuration() {
		long duration = 0;
		if (timestamps.size() > 0) {
			// Example: stages hit at 1000 ms and 1450 ms give 450; a single timestamp gives 0.
			duration = timestamps.get(timestamps.size() - 1) - timestamps.get(0);
		}
		return duration;
	}
	
	/**
	 * @return  Extra data collected along the way.
	 */
	protected final Map<Object, Object> getExtras() {
		return extras;
	}
	
	/**
	 * @return  The total amount of data sent by the operation, or 0 if no data was collected.
	 */
	protected final long getTotalSent() {
		return totalSent;
	}
	
	/**
	 * @return  The total amount of data received by the operation, or 0 if no data was collected.
	 */
	protected final long getTotalReceived() {
		return totalReceived;
	}
	
	/**
	 * @return  The amount of time the session was waiting for the server.
	 */
	protected final long getTotalLatency() {
		return totalLatency;
	}
	
	/**
	 * @return  The average latency of collected samples; 0 if no data was collected.
	 */
	protected final long getAverageLatency() {
		// Integer division: samples totaling 31 over 3 give 10.
		return sampleCount > 0 ? totalLatency / sampleCount : 0;
	}
	
	final void addSample(long lastTime, long _sent, long _received) {
		// Samples count only after the first stage has been seen, so traffic before a session
		// starts is ignored.
		if (stage > 0) {
			totalSent += _sent;
			totalReceived += _received;
			totalLatency += lastTime;
			sampleCount++;
		}
	}
	
	final void onStage(Context context, int key, Map<Object, Object> _extras) {
		// Keys other than the next expected stage are ignored, so stages must arrive in order.
		// Example: with stages [2, 3], a 3 arriving first is dropped, and 2 followed by 3
		// completes the session.
		if (key == stageIds.get(stage)) {
			if (_extras != null) {
				// Extras accumulate across stages; a later value for the same key overwrites an
				// earlier one.
				extras.putAll(_extras);
			}
			timestamps.add(System.currentTimeMillis());
			stage++;
			
			if (stage >= stageIds.size()) {
				// Reports before reset so that report() can still read the duration, extras and
				// totals.
				report(context);
				reset();
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuffer data = new StringBuffer();
		data.append(id + " [");
		for (int i = 0; i < stageIds.size(); i++) {
			// stages not reached yet have no timestamp
			Long timestamp = i < timestamps.size() ? timestamps.get(i) : null;
			data.append("(").append(stageIds.get(i)).append("=").append(timestamp).append(")");
		}
		data.append("] ").append(extras);
		return data.toString();
	}
}
