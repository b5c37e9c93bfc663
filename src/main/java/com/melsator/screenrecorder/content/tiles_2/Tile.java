/*
 * Data holder for one dashboard tile. It keeps display text and an icon, each given as a resource
 * id or as a direct value, plus an intent, metadata, extras and the view that DashboardFragment
 * attaches. CREATOR rebuilds it from a Parcel by reading the fields in one fixed order.
 */
package com.melsator.screenrecorder.content.tiles_2;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Tile {
    public TileView view;
    public Bundle metaData;
    public Drawable icon;
    public int iconResId;
    public int titleResId;
    public CharSequence title;
    public CharSequence summary;
    public int summaryResId;

    Tile(Parcel in) {
        readFromParcel(in);
    }

    public Tile() {

    }

    /**
     * A non-zero summaryResId takes precedence over summary. With both unset the result is null,
     * which DashboardFragment treats as no summary.
     */
    public CharSequence getSummary(Resources res) {
        if (summaryResId != 0) {
            return res.getText(summaryResId);
        }
        return summary;
    }

    public CharSequence getTitle(Resources res) {
        if (titleResId != 0) {
            return res.getText(titleResId);
        }
        return title;
    }

    public Intent intent;
    public Bundle extras;

    public void readFromParcel(Parcel in) {
        // leading int is read and ignored
        in.readInt();
        titleResId = in.readInt();
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        summaryResId = in.readInt();
        summary = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        iconResId = in.readInt();
        // string entry is read and ignored
        in.readString();
        metaData = in.readBundle();
        // A zero flag means no Intent follows, and intent keeps its earlier value.
        if (in.readInt() != 0) {
            intent = Intent.CREATOR.createFromParcel(in);
        }
        extras = in.readBundle();
    }

    public static final Parcelable.Creator<Tile> CREATOR = new Parcelable.Creator<Tile>() {

        @Override
        public Tile createFromParcel(Parcel source) {
            return new Tile(source);
        }

        @Override
        public Tile[] newArray(int size) {
            return new Tile[size];
        }
    };
}
