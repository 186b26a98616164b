/*
 * Download error with an integer code that can cross process boundaries as a Parcelable. Only the
 * code and the message string are written, in that order, and they are read back in the same
 * order.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.socialbase.downloader.utils.DownloadUtils;

public class DownloadException extends Exception implements Parcelable {

    public static final Parcelable.Creator<DownloadException> CREATOR = new Parcelable.Creator<DownloadException>() {
        @Override
        public final DownloadException createFromParcel(Parcel parcel) {
            return new DownloadException(parcel);
        }

        @Override
        public final DownloadException[] newArray(int size) {
            return new DownloadException[size];
        }
    };
    private int errorCode;
    private String errorMessage;

    public DownloadException() {
    }

    public DownloadException(int errorCode, String message) {
        // The message gets a prefix, so new DownloadException(1000, "timeout") gives a
        // getErrorMessage() of "[d-ex]:timeout".
        super("[d-ex]:" + message);
        this.errorMessage = "[d-ex]:" + message;
        this.errorCode = errorCode;
    }

    public DownloadException(int code, Throwable throwable) {
        this(code, DownloadUtils.getThrowableMsg(throwable));
    }

    /**
     * Restores only errorCode and errorMessage; the Throwable detail message is left unset, so
     * read the text through getErrorMessage.
     */
    protected DownloadException(Parcel parcel) {
        this.errorCode = parcel.readInt();
        this.errorMessage = parcel.readString();
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Changes only the field that getErrorMessage returns, not the exception's detail message.
     */
    public final void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.errorCode);
        parcel.writeString(this.errorMessage);
    }

}
