package com.meldelix.wfframework.model;

import com.meldelix.toybox.utils.EqualsUtil;
import com.meldelix.toybox.utils.HashUtil;

/**
 * Tracks retry, backoff and registration state.
 */
public final class RetryState
{
    /**
     * Indexed by backoffLevel: level 0 gives 300, level 3 gives 3600, and level 6 gives -1, the
     * last entry. Valid levels are 0 to 6.
     */
    private static final long[] backoffIntervals = {300, 900, 1800, 3600, 21600, 43200, -1};

    private int retryCount;
    private boolean enabled;
    private int failureCount;
    private boolean pending;
    private boolean sent;
    private boolean clicked;
    private int backoffLevel;
    private boolean suspended;
    private String token;
    private boolean registered;
    private boolean acknowledged;
    private long lastSentTime;
    private long lastUpdateTime;
    private int attemptCount;
    private boolean tracked;
    private String errorMessage;

    private long nextRetryTime;
    private long expiryTime;
    private long deadline;

    /**
     * Creates a new instance.
     */
    public RetryState()
    {
        super();
    }

    /**
     * Gets the retryCount value.
     * 
     * @return the retryCount
     */
    public final int getRetryCount()
    {
        return this.retryCount;
    }

    /**
     * Sets the retryCount value.
     * 
     * @param retryCount the retryCount to set
     */
    public final void setRetryCount(final int retryCount)
    {
        this.retryCount = retryCount;
    }

    /**
     * Gets the failureCount value.
     * 
     * @return the failureCount
     */
    public final int getFailureCount()
    {
        return this.failureCount;
    }

    /**
     * Sets the failureCount value.
     * 
     * @param failureCount the failureCount to set
     */
    public final void setFailureCount(final int failureCount)
    {
        this.failureCount = failureCount;
    }

    /**
     * Gets the enabled value.
     * 
     * @return the enabled
     */
    public final boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Sets the enabled value.
     * 
     * @param enabled the enabled to set
     */
    public final void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Gets the pending value.
     * 
     * @return the pending
     */
    public final boolean isPending()
    {
        return this.pending;
    }

    /**
     * Sets the pending value.
     * 
     * @param pending the pending to set
     */
    public final void setPending(final boolean pending)
    {
        this.pending = pending;
    }

    /**
     * Gets the sent value.
     * 
     * @return the sent
     */
    public final boolean isSent()
    {
        return this.sent;
    }

    /**
     * Sets the sent value.
     * 
     * @param sent the sent to set
     */
    public final void setSent(final boolean sent)
    {
        this.sent = sent;
    }

    /**
     * Gets the clicked value.
     * 
     * @return the clicked
     */
    public final boolean isClicked()
    {
        return this.clicked;
    }

    /**
     * Sets the clicked value.
     * 
     * @param clicked the clicked to set
     */
    public final void setClicked(final boolean clicked)
    {
        this.clicked = clicked;
    }

    /**
     * Not range-checked here. A level outside 0 to 6 only fails later, in getBackoffInterval.
     */
    public final void setBackoffLevel(final int backoffLevel)
    {
        this.backoffLevel = backoffLevel;
    }

    public final int getBackoffLevel()
    {
        return this.backoffLevel;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when backoffLevel is below 0 or above 6. The top level
     * returns -1 rather than a positive interval, so callers must test for it.
     */
    public final long getBackoffInterval()
    {
        return RetryState.backoffIntervals[this.backoffLevel];
    }

    public final String getErrorMessage()
    {
        return this.errorMessage;
    }

    public final void setSuspended(final boolean suspended)
    {
        this.suspended = suspended;
    }

    public final boolean isSuspended()
    {
        return this.suspended;
    }

    public final void setLastSentTime(final long lastSentTime)
    {
        this.lastSentTime = lastSentTime;
    }

    public final long getLastSentTime()
    {
        return this.lastSentTime;
    }

    public final long getNextRetryTime()
    {
        return this.nextRetryTime;
    }

    public final long getExpiryTime()
    {
        return this.expiryTime;
    }

    public final long getDeadline()
    {
        return this.deadline;
    }

    /**
     * Sets the acknowledged value.
     * 
     * @param acknowledged the acknowledged to set
     */
    public final void setAcknowledged(final boolean acknowledged)
    {
        this.acknowledged = acknowledged;
    }

    public final boolean isAcknowledged()
    {
        return this.acknowledged;
    }

    /**
     * Sets the tracked value.
     * 
     * @param tracked the tracked to set
     */
    public final void setTracked(final boolean tracked)
    {
        this.tracked = tracked;
    }

    public final boolean isTracked()
    {
        return this.tracked;
    }

    /**
     * Gets the token value.
     * 
     * @return the token
     */
    public final String getToken()
    {
        return this.token;
    }

    /**
     * Sets the token value.
     * 
     * @param token the token to set
     */
    public final void setToken(final String token)
    {
        this.token = token;
    }

    /**
     * Sets the registered value.
     * 
     * @param registered the registered to set
     */
    public final void setRegistered(final boolean registered)
    {
        this.registered = registered;
    }

    public final boolean isRegistered()
    {
        return this.registered;
    }

    public final long getLastUpdateTime()
    {
        return this.lastUpdateTime;
    }

    public final void setLastUpdateTime(final long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }

    public final int getAttemptCount()
    {
        return this.attemptCount;
    }

    public final void setAttemptCount(final int attemptCount)
    {
        this.attemptCount = attemptCount;
    }

    public final void setNextRetryTime(final long nextRetryTime)
    {
        this.nextRetryTime = nextRetryTime;
    }

    public final void setExpiryTime(final long expiryTime)
    {
        this.expiryTime = expiryTime;
    }

    public final void setDeadline(final long deadline)
    {
        this.deadline = deadline;
    }

    public final void setErrorMessage(final String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * {@inheritDoc}
     */
    public final boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (!(obj instanceof RetryState))
        {
            return false;
        }
        final RetryState that = (RetryState) obj;
        // Compares every field. All fields are mutable, so an instance held in a hash set or used
        // as a map key must not change while stored. A new field must be added both here and in
        // hashCode so that equal objects hash alike.
        return EqualsUtil.areEqual(this.retryCount, that.retryCount)
            && EqualsUtil.areEqual(this.failureCount, that.failureCount)
            && EqualsUtil.areEqual(this.enabled, that.enabled)
            && EqualsUtil.areEqual(this.pending, that.pending)
            && EqualsUtil.areEqual(this.sent, that.sent)
            && EqualsUtil.areEqual(this.backoffLevel, that.backoffLevel)
            && EqualsUtil.areEqual(this.clicked, that.clicked)
            && EqualsUtil.areEqual(this.suspended, that.suspended)
            && EqualsUtil.areEqual(this.acknowledged, that.acknowledged)
            && EqualsUtil.areEqual(this.lastSentTime, that.lastSentTime)
            && EqualsUtil.areEqual(this.tracked, that.tracked)
            && EqualsUtil.areEqual(this.registered, that.registered)
            && EqualsUtil.areEqual(this.token, that.token)
            && EqualsUtil.areEqual(this.lastUpdateTime, that.lastUpdateTime)
            && EqualsUtil.areEqual(this.attemptCount, that.attemptCount)
            && EqualsUtil.areEqual(this.nextRetryTime, that.nextRetryTime)
            && EqualsUtil.areEqual(this.expiryTime, that.expiryTime)
            && EqualsUtil.areEqual(this.deadline, that.deadline)
            && EqualsUtil.areEqual(this.errorMessage, that.errorMessage);
    }

    /**
     * {@inheritDoc}
     */
    public final int hashCode()
    {
        // int fields are folded in directly as result * 37 + value
        int result = this.retryCount + 851;

        // 851 = 23 × 37, so the seed 23 is folded with retryCount by the same rule: retryCount 0
        // starts at 851, and 2 starts at 853.
        result = HashUtil.hash(result, this.enabled);
        result = HashUtil.hash(result, this.sent);
        result = result * 37 + this.backoffLevel;
        result = HashUtil.hash(result, this.clicked);
        result = result * 37 + this.failureCount;
        result = HashUtil.hash(result, this.pending);
        result = HashUtil.hash(result, this.suspended);
        result = HashUtil.hash(result, this.lastSentTime);
        result = HashUtil.hash(result, this.acknowledged);
        result = HashUtil.hash(result, this.tracked);
        result = HashUtil.hash(result, this.registered);
        result = HashUtil.hash(result, this.token);
        result = HashUtil.hash(result, this.lastUpdateTime);
        result = result * 37 + this.attemptCount;
        result = HashUtil.hash(result, this.nextRetryTime);
        result = HashUtil.hash(result, this.expiryTime);
        result = HashUtil.hash(result, this.deadline);
        result = HashUtil.hash(result, this.errorMessage);

        // Covers exactly the fields that equals compares.
        return result;
    }
}
