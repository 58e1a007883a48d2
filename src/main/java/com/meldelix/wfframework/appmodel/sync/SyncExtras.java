/*
 * Intent extra keys read and written by the scheduler, the alarm receiver and the sync service.
 */
package com.meldelix.wfframework.appmodel.sync;

public final class SyncExtras {
    public static  String pollTypeKey = "PollType";
    public static  String gameIdKey = "GameId";
}
