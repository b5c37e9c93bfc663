package com.melsator.screenrecorder.content.tiles_2;

import android.content.res.Resources;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of tiles with an optional summary, which the user can dismiss.
 */
public class TileCategory {
    private final CharSequence title;
    private CharSequence summary;
    private TextView summaryView;
    private final List<Tile> tiles = new ArrayList<>();

    public TileCategory(CharSequence title, CharSequence summary) {
        this.title = title;
        this.summary = summary;
    }

    public CharSequence getTitle(Resources res) {
        return title;
    }

    public CharSequence getSummary(Resources res) {
        return summary;
    }

    public void setSummaryView(TextView summaryView) {
        this.summaryView = summaryView;
    }

    /** The summary, once dismissed, does not come back when the tiles are repopulated. */
    public void onDismiss() {
        summary = null;
    }

    public void addTile(Tile tile) {
        tiles.add(tile);
    }

    public int getTileCount() {
        return tiles.size();
    }

    public Tile getTile(int index) {
        return tiles.get(index);
    }
}
