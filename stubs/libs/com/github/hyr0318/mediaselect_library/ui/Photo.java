// Stand-in for mediaselect_library's Photo (hyr0318): one picked image or video, by file path.
package com.github.hyr0318.mediaselect_library.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {

    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source.readString());
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
