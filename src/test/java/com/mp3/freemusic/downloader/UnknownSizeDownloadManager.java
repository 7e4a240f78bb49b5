package com.mp3.freemusic.downloader;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's DownloadManager as a device's: the total size is -1 until it is known, and the byte
 * counts read as ints too (Robolectric's cursor gives them only as longs).
 */
@Implements(DownloadManager.class)
public class UnknownSizeDownloadManager extends ShadowDownloadManager {
    static long lastId;

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        ((ShadowRequest) Shadow.extract(request)).setTotalSize(-1);
        // Size is set before enqueue so the stored entry reads -1 from the start.
        lastId = super.enqueue(request);
        return lastId;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                // Status keeps Robolectric's int; other columns go through getLong and narrow, so
                // counts above 2147483647 wrap negative.
                return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
            }
        };
    }
}
