/*
 * Builds a dashboard of tile categories inside a fragment. onCreateView inflates the layout and
 * keeps the inflater and container. onActivityCreated then calls populateTiles, which clears the
 * container, asks the addCategories hook for categories, and inflates one category view per entry.
 * Each category view holds every tile's own view after bindTile has filled in its icon, title and
 * summary. Subclasses supply content by overriding addCategories and can react in
 * onTilesPopulated, which runs once every view is attached.
 */
package com.melsator.screenrecorder.content.tiles_2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melsator.screenrecorder2.R;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends Fragment {
    /**
     * Set in onCreateView. populateTiles clears it and appends one category view per category, so
     * populateTiles needs the fragment's view to exist.
     */
    private ViewGroup dashboardContainer;
    /**
     * The inflater given to onCreateView, kept so populateTiles can inflate category layouts
     * later.
     */
    private LayoutInflater layoutInflater;

    /**
     * Builds a new list on every call by letting addCategories fill it. If that hook is not
     * overridden, the list stays empty and the dashboard shows nothing.
     */
    private List<TileCategory> buildCategories() {
        List<TileCategory> categories = new ArrayList<>();
        addCategories(categories);
        return categories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View rootView = inflater.inflate(R.layout.dashboard, container, false);
        dashboardContainer = rootView.findViewById(R.id.dashboard_container);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Build the tile views on the UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populateTiles(getActivity());
            }
        });
    }

    /**
     * Hook called at the end of populateTiles after every category view has been added; it is
     * empty by default.
     */
    protected void onTilesPopulated() {

    }

    /**
     * Subclasses append their categories here; the list passed in starts empty each time
     * populateTiles runs.
     */
    protected void addCategories(List<TileCategory> categories) {

    }

    /**
     * Icon choice: a positive iconResId wins, then a non-null Drawable, and otherwise both image
     * and background are cleared. setBackground needs API 16, hence the target annotation. A null
     * or empty summary sets the summary view to GONE, so it takes no space.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindTile(Context context, Resources res, final Tile tile, ImageView tileIcon, TextView tileTextView, TextView statusTextView) {
        if (tile.iconResId > 0) {
            tileIcon.setImageResource(tile.iconResId);
        } else if (tile.icon != null) {
            tileIcon.setImageDrawable(tile.icon);
        } else {
            tileIcon.setImageDrawable(null);
            tileIcon.setBackground(null);
        }
        tileTextView.setText(tile.getTitle(res));
        CharSequence summary = tile.getSummary(res);
        if (!TextUtils.isEmpty(summary)) {
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setText(summary);
        } else {
            statusTextView.setVisibility(View.GONE);
        }
    }

    protected void populateTiles(final Context context) {
        // Throws when isAdded() returns false, before any view is touched.
        if (!isAdded()) {
            throw new IllegalStateException("Fragment not added yet.");
        }

        Resources res = getResources();
        // Clearing first lets a repeated call rebuild the dashboard instead of adding a second
        // copy of every category.
        dashboardContainer.removeAllViews();
        List<TileCategory> categories = buildCategories();
        int categoriesCount = categories.size();

        for (int i = 0; i < categoriesCount; ++i) {
            final TileCategory category = categories.get(i);
            View categoryView = layoutInflater.inflate(R.layout.dashboard_category, dashboardContainer, false);
            TextView categoryTitle = categoryView.findViewById(R.id.category_title);
            // Only a null title hides the title view; an empty string keeps it visible but blank.
            if (category.getTitle(res) != null) {
                categoryTitle.setText(category.getTitle(res));
            } else {
                categoryTitle.setVisibility(View.GONE);
            }

            final TextView summaryView = categoryView.findViewById(R.id.category_summary);
            final Button gotItButton = categoryView.findViewById(R.id.btn_got);
            // The view is handed over whether or not the summary is shown, so the category holds
            // it even when it is GONE.
            category.setSummaryView(summaryView);
            if (category.getSummary(res) != null) {
                summaryView.setText(category.getSummary(res));
                gotItButton.setVisibility(View.VISIBLE);
                // Dismissing hides both the summary and the button and then calls onDismiss; the
                // category and its tiles stay on screen.
                gotItButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        summaryView.setVisibility(View.GONE);
                        gotItButton.setVisibility(View.GONE);
                        category.onDismiss();
                    }
                });
            } else {
                summaryView.setVisibility(View.GONE);
                gotItButton.setVisibility(View.GONE);
            }

            ViewGroup categoryContent = categoryView.findViewById(R.id.category_content);
            int tilesCount = category.getTileCount();

            for (int j = 0; j < tilesCount; ++j) {
                Tile tile = category.getTile(j);
                // Each tile brings its own view, so tile.view must be set before this runs, or the
                // bind call fails with a NullPointerException.
                TileView tileView = tile.view;
                bindTile(context, res, tile, tileView.getImageView(), tileView.getTitleTextView(), tileView.getSummaryTextView());
                categoryContent.addView(tileView);
            }
            // The category view is attached only after all of its tiles have been added to it.
            dashboardContainer.addView(categoryView);
        }
        onTilesPopulated();
    }
}
