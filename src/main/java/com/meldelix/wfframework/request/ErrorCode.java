/*
 * Lists the failure kinds a service request reports to ResponseCallback.onError, next to the query
 * id and message text; the constants carry no fields or behavior of their own.
 */
package com.meldelix.wfframework.request;

/**
 * Error codes of service requests
 */
public enum ErrorCode {
    Unrecognized,
    NoConnection,
    TimedOut,
    InternalServerError,
    InternalClientError,
    UnauthorizedAccess,
    EmailAlreadyExists,
    IncorrectPassword,
    UserNotFound,
    UsernameAlreadyExists,
    UsernameTooLong,
    UnactivatedAccount,
    LoginFailed,
    InvalidMessage,
    ValidationFailed,
    TooManyGames,
    ServiceTooManyGames,
    InvalidMove,
    PasswordNotSet,
    AccountMergeInProgress,
    TooManyTweets,
    UnauthorizedTwitterAccess,
    PreconditionFailed,
}
