/*
 * App-level failure reasons passed to Callback.onError, separate from the request package's
 * ErrorCode. DefaultChatCenter translates the request-level InvalidMessage into this
 * InvalidMessage, and BaseManager reports UnknownServerFailure when there is no current user.
 */
package com.meldelix.wfframework.appmodel;

public enum ErrorCode
{
  UnexpectedFailure,
  Cancelled,
  TimedOut,
  NoConnection,
  UnknownServerFailure,
  UnauthorizedAccess,
  AccountMergeInProgress,
  UserNotFound,
  UsernameAlreadyExists,
  UsernameTooLong,
  IncorrectPassword,
  UserEmailAlreadyExists,
  InvalidMessage,
  ValidationError,
  TooManyGames,
  TooManyGamesInvite,
  CouldntMakeGameCurrent,
  InvalidMove,
  InvalidOpponent,
  RandomGameAlreadyPending,
  UnactivatedAccount,
  PasswordNotSet,
  MergingAccountsTimedOut,
  FacebookUserNotFound,
  FacebookAttachFailed,
  FacebookAlreadyAttached,
  TooManyTweets,
  UnauthorizedTwitterAccess,
  ErrorFetchingLeaderboard,
  CouldntIdentifyPurchaseUser,
  RemoteContentFetchFailed
}
