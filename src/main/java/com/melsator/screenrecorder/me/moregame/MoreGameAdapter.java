/*
 * Binds the more-game list into a RecyclerView. Each row holder caches its icon and name views;
 * binding sets the name, loads the icon through Glide with a default drawable shown while loading
 * and on error, and sets a click listener that opens the store page for the item's package.
 */
package com.melsator.screenrecorder.me.moregame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melsator.screenrecorder.me.ActivityHelper;
import com.melsator.screenrecorder2.R;

import java.util.List;

/**
 * The more-game grid: each app's icon and name; a tap opens its store page.
 */
public class MoreGameAdapter extends RecyclerView.Adapter<MoreGameAdapter.ViewHolder> {
    private final List<MoreGameItem> items;
    private final Context context;

    /** The third argument is passed by the discovery tab; no caller shows its meaning. */
    public MoreGameAdapter(List<MoreGameItem> items, Context context, boolean flag) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row to the parent
        // itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_more_game, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MoreGameItem item = items.get(position);
        holder.name.setText(item.getName());
        Glide.with(context).load(item.getPathImage())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_moregame_default).error(R.drawable.ic_moregame_default))
                .into(holder.icon);
        // The listener is set on every bind because holders are reused for other positions; it
        // must capture the item just bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityHelper.openStorePage(context, item.getPackageName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgMoreGame);
            name = itemView.findViewById(R.id.tvNameMoreGame);
        }
    }
}
