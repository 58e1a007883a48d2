/*
 * Kinds of item the game list can show: general states, account merge steps, and the remaining
 * offers.
 */
package com.meldelix.wfframework.ui.gameslist;

public enum GameListItemType
{
    CreateGame,
    Progress,
    NoNetwork,
    Error,

    Merging,
    MergeConfirm,
    MergeRequest,
    MergeFailure,
    MergeSuccess,

    SuggestedFriend,
    OfferGCLIncrease,
    GCLIncreaseSuccess,
    GCLIncreaseError,
    ;
}
