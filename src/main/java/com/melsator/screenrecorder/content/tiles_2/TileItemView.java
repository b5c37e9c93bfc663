/*
 * View for one ActionTile: a click first runs the inherited handler, then passes the tile to its
 * listener if one is set.
 */
package com.melsator.screenrecorder.content.tiles_2;

import android.content.Context;
import android.view.View;

public class TileItemView extends TileView {
    private ActionTile tile;

    public TileItemView(Context context, ActionTile tile) {
        super(context);
        this.tile = tile;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (tile.getListener() != null) tile.getListener().onTileClick(tile);
    }
}
