package com.meldelix.sdk.mobileads.mraid;

public enum MraidAction {

    
    REDIRECT(MraidConstants.REDIRECT);

    
    private final String action;
    private final String url;

    MraidAction(final String action) {
        this.action = action;
        this.url = String.format("%s://%s", MraidConstants.MOBILEADS_SCHEME, action);
    }

    
    public final String getUrl() {
        return url;
    }

    
    
    /**
     * Exact, case-sensitive match. A null action returns false.
     */
    public final boolean matches(final String action) {
        return this.action.equals(action);
    }
}
