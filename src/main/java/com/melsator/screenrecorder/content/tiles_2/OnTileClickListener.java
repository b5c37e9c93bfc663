/*
 * Callback that TileItemView calls with its ActionTile when clicked.
 */
package com.melsator.screenrecorder.content.tiles_2;

import androidx.annotation.NonNull;

public interface OnTileClickListener {
  void onTileClick(@NonNull ActionTile tile);
}
