/*
 * Callbacks for sync progress per item, its end with a Throwable, or cancellation.
 */
package com.jalvono.sync;

public interface ISyncListener {

    public void onSyncProgress(int syncItem, int totalSyncItems, int progress);

    public void onSyncEnd(Throwable throwable);

    public void onSyncCancelled();
}
