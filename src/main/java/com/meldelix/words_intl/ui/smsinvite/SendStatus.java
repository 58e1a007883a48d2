package com.meldelix.words_intl.ui.smsinvite;

/**
 * Send outcome: in progress, all succeeded, some succeeded, or an SMS error.
 */
public enum SendStatus { Sending, SuccessAll, SuccessSome, SMSError };
