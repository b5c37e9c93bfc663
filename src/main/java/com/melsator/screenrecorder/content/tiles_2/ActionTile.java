/*
 * Abstract tile that holds a Context and a click listener, which may be null; TileItemView reads
 * the listener through the package-private getter when clicked.
 */
package com.melsator.screenrecorder.content.tiles_2;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class ActionTile extends Tile {
    private OnTileClickListener listener;
    private Context context;

    public ActionTile(@NonNull Context context, OnTileClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    OnTileClickListener getListener() {
        return listener;
    }
}
