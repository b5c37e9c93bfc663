/*
 * One dashboard tile view, inflated from its layout, that hands its icon, title and summary views
 * to the code that fills them in, and listens for clicks on itself.
 */
package com.melsator.screenrecorder.content.tiles_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsator.screenrecorder2.R;

/**
 * The view of one tile: an icon, a title and a summary line. It handles its own clicks.
 */
public class TileView extends LinearLayout implements View.OnClickListener {
    private final ImageView imageView;
    private final TextView titleTextView;
    private final TextView summaryTextView;

    public TileView(Context context) {
        super(context);
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.dashboard_tile, this, true);
        imageView = findViewById(R.id.tile_icon);
        titleTextView = findViewById(R.id.tile_title);
        summaryTextView = findViewById(R.id.tile_summary);
        setOnClickListener(this);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getSummaryTextView() {
        return summaryTextView;
    }

    @Override
    public void onClick(View v) {
    }
}
