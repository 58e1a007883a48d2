package com.meldelix.words_intl;

import com.meldelix.wfframework.ResourceKey;

/**
 * Resource keys of the phone login buttons' backgrounds, kept apart from LoginImages' keys of the
 * same names.
 */
public enum LoginButtonStyle implements ResourceKey
{
    LoginFacebookButtonBackground,
    LoginGwfButtonBackground
}
