/*
 * Checks that each binder Proxy and Stub pair carries calls faithfully. Every Stub overrides
 * queryLocalInterface to return null, so asInterface wraps it in a Proxy, and each call is written
 * to and read from Parcels although both sides share one process. The cases cover a DownloadInfo
 * passed and null, return values in both directions, call order, and a DownloadException surviving
 * writeToParcel and CREATOR.
 */
package com.ss.android.socialbase.downloader.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.IInterface;
import android.os.Parcel;

import com.ss.android.socialbase.downloader.cache.ProcessCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.common.core.download.impl.model.DownloadInfo;

/**
 * Each Proxy is driven against its Stub through a binder that is not local, so every call
 * crosses as Parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcTest {

    /**
     * Records what each Stub received, in call order; JUnit builds a new instance for each test,
     * so it starts empty every time.
     */
    private final List<Object> seen = new ArrayList<>();

    private static String describe(DownloadInfo info) {
        return info == null ? null : info.getId() + " " + info.getUrl() + " " + info.getName() + " " + info.getStatus();
    }

    @Test
    public void notificationClicksCrossWithInfoOrNull() throws Exception {
        NotificationClickCallback remote = NotificationClickCallback.Stub.asInterface(new NotificationClickCallback.Stub() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null makes asInterface build a Proxy instead of returning the Stub
                // itself.
                return null;
            }

            @Override
            public boolean handleClick(DownloadInfo info) {
                seen.add("click " + describe(info));
                // The boolean answer travels back through the reply: true for an info, false for
                // null.
                return info != null;
            }

            @Override
            public boolean handleDismiss(DownloadInfo info) {
                seen.add("dismiss " + describe(info));
                return false;
            }

            @Override
            public boolean handleAction(DownloadInfo info) {
                seen.add("action " + describe(info));
                return true;
            }
        });
        DownloadInfo info = new DownloadInfo(7, "http://a/7", "seven", 1);

        assertTrue(remote.handleClick(info));
        // A null info crosses as null, and the Stub answers false.
        assertFalse(remote.handleClick(null));
        assertFalse(remote.handleDismiss(info));
        assertTrue(remote.handleAction(null));
        assertEquals(List.of("click 7 http://a/7 seven 1", "click null", "dismiss 7 http://a/7 seven 1", "action null"), seen);
    }

    @Test
    public void notificationEventsCrossInOrder() throws Exception {
        NotificationEventListener remote = NotificationEventListener.Stub.asInterface(new NotificationEventListener.Stub() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            public void onEvent(int type, DownloadInfo info, String event, String extra) {
                seen.add(type + " " + describe(info) + " " + event + " " + extra);
            }

            @Override
            public boolean requestEnable(boolean enable) {
                // Inverts the argument, so both values of the boolean reply are checked.
                return !enable;
            }

            @Override
            public String getTag() {
                // Null before any event and "tag" after one, so both a null and a non-null string
                // cross back.
                return seen.isEmpty() ? null : "tag";
            }
        });

        assertNull(remote.getTag());
        remote.onEvent(2, new DownloadInfo(3, "http://a/3", "three", 3), "start", "x");
        // A null info and a null extra both arrive as null.
        remote.onEvent(5, null, "stop", null);
        assertEquals(List.of("2 3 http://a/3 three 3 start x", "5 null stop null"), seen);
        assertTrue(remote.requestEnable(false));
        assertFalse(remote.requestEnable(true));
        assertEquals("tag", remote.getTag());
    }

    @Test
    public void processUpdatesCrossInOrder() throws Exception {
        ProcessCallback remote = ProcessCallback.Stub.asInterface(new ProcessCallback.Stub() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            public void onUpdate(int type, int value) {
                seen.add(type + "," + value);
            }
        });

        // Both ints arrive in order, as type then value.
        remote.onUpdate(4, 9);
        assertEquals(List.of("4,9"), seen);
    }

    @Test
    public void downloadExceptionKeepsCodeAndMessageAcrossParcel() {
        DownloadException fromThrowable = new DownloadException(2, new IOException("disk full"));
        // A message built from a throwable is a fixed prefix followed by the throwable's class and
        // message.
        assertEquals("[d-ex]:java.io.IOException: disk full", fromThrowable.getMessage());

        Parcel parcel = Parcel.obtain();
        new DownloadException(1, "timeout").writeToParcel(parcel, 0);
        // The position must return to zero before reading, or CREATOR would start reading past the
        // written data.
        parcel.setDataPosition(0);
        DownloadException copy = DownloadException.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The code and message survive the Parcel, and the message keeps the same prefix.
        assertEquals(1, copy.getErrorCode());
        assertEquals("[d-ex]:timeout", copy.getErrorMessage());
    }

}
