/*
 * Maps the error codes a C2DM registration result can carry to two things: whether retries back
 * off exponentially, and the base delay. The delay is one minute for an unavailable service and
 * seven days for every other code.
 */
package com.meldelix.wfframework.c2dm;

enum RegistrationError {
    SERVICE_NOT_AVAILABLE("SERVICE_NOT_AVAILABLE", true, 60000L),
    ACCOUNT_MISSING("ACCOUNT_MISSING", false, 604800000L),
    AUTHENTICATION_FAILED("AUTHENTICATION_FAILED", false, 604800000L),
    TOO_MANY_REGISTRATIONS("TOO_MANY_REGISTRATIONS", false, 604800000L),
    INVALID_SENDER("INVALID_SENDER", false, 604800000L),
    PHONE_REGISTRATION_ERROR("PHONE_REGISTRATION_ERROR", false, 604800000L);

    private final String code;
    private final boolean retryable;
    private final long backoffMillis;

    private RegistrationError(final String code, final boolean retryable, final long backoffMillis) {
        this.code = code;
        this.retryable = retryable;
        this.backoffMillis = backoffMillis;
    }

    public final boolean isRetryable() {
        return retryable;
    }

    public final long getBackoffMillis() {
        return backoffMillis;
    }

    /**
     * Codes are matched exactly and case-sensitively; a null or unknown code returns null, which
     * C2dmReceiver treats as nothing to record.
     */
    public static RegistrationError fromCode(final String code) {
        for (final RegistrationError error : values()) {
            if (error.code.equals(code)) {
                return error;
            }
        }
        return null;
    }
}
