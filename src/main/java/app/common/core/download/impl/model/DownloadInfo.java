/*
 * An immutable download record of id, url, name and status that crosses process boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order, and CREATOR
 * is what receivers use to rebuild records, one per element of a typed list.
 */
package app.common.core.download.impl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download record as the cache service stores it and the IPC callbacks carry it.
 */
public class DownloadInfo implements Parcelable {

    /** Status of a download that has finished; every other status counts as not yet finished. */
    public static final int STATUS_FINISHED = 3;

    /**
     * Parcel.createTypedArrayList in the cache Proxy calls createFromParcel once for each record
     * in the reply.
     */
    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel parcel) {
            return new DownloadInfo(parcel);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
    private final int id;
    private final String url;
    private final String name;
    private final int status;

    public DownloadInfo(int id, String url, String name, int status) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.status = status;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected DownloadInfo(Parcel parcel) {
        this.id = parcel.readInt();
        this.url = parcel.readString();
        this.name = parcel.readString();
        this.status = parcel.readInt();
    }

    public int getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here is the wire format: int, string, string, int. A new field must be
        // added at the same place in the Parcel constructor, or the reader will take the wrong
        // types from the stream.
        parcel.writeInt(this.id);
        parcel.writeString(this.url);
        parcel.writeString(this.name);
        parcel.writeInt(this.status);
    }

}
