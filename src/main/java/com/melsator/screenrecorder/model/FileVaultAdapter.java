/*
 * Binds a list of screenshot entries to grid rows and tracks which of them the user has picked.
 * The adapter reads the caller's list in place and keeps the picked entries in a set. It reports
 * each change to that set with a broadcast limited to this app's package, so a listening screen
 * can read getSelectedCount or getSelectedFiles. Only setSelectionMode changes the selectionMode
 * flag. A long-press does not switch it on, so until a listener calls setSelectionMode(true), taps
 * open photos and further long-presses keep toggling.
 */
package com.melsator.screenrecorder.model;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melsator.screenrecorder.me.PhotoDetailActivity;
import com.melsator.screenrecorder2.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The screenshot grid. A long-press starts selection mode by broadcasting longClickAction with
 * longClickExtra set; in selection mode a tap selects or deselects and broadcasts longClickAction
 * alone so the count refreshes; otherwise a tap opens the photo.
 */
public class FileVaultAdapter extends RecyclerView.Adapter<FileVaultAdapter.ViewHolder> {
    private final ArrayList<FileVault> files;
    private final Context context;
    private final String longClickAction;
    private final String longClickExtra;
    /**
     * Membership uses FileVault's equals and hashCode, which FileVault does not override, so
     * identity decides: an entry counts as selected only while that same object is in files.
     */
    private final Set<FileVault> selected = new HashSet<>();
    private boolean selectionMode;

    public FileVaultAdapter(ArrayList<FileVault> files, Context context, String longClickAction, String longClickExtra) {
        this.files = files;
        this.context = context;
        this.longClickAction = longClickAction;
        this.longClickExtra = longClickExtra;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Clearing first means selectAll(false) empties the set and selectAll(true) holds exactly the
     * current list. The broadcast has no longClickExtra, the same as a tap's.
     */
    public void selectAll(boolean select) {
        selected.clear();
        if (select) selected.addAll(files);
        notifyDataSetChanged();
        broadcast(new Intent(longClickAction));
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Walks the list rather than the set so the result keeps grid order: picking rows 3 then 1
     * returns row 1 first. Entries no longer in the list are left out even if still in the set.
     */
    public ArrayList<FileVault> getSelectedFiles() {
        ArrayList<FileVault> result = new ArrayList<>();
        for (FileVault file : files) {
            if (selected.contains(file)) result.add(file);
        }
        return result;
    }

    /**
     * remove returns false when the entry was not selected, so one call flips its state. Only the
     * touched row is rebound, to show or hide its check mark.
     */
    private void toggle(FileVault file, int position) {
        if (!selected.remove(file)) selected.add(file);
        notifyItemChanged(position);
    }

    /**
     * Setting the package keeps the broadcast inside this app.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_vault, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FileVault file = files.get(position);
        Glide.with(context).load(file.getPath()).into(holder.thumbnail);
        holder.check.setVisibility(selected.contains(file) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selectionMode) {
                    // The position is read when the press happens, not taken from the bind,
                    // because rows can move after binding.
                    toggle(file, holder.getAdapterPosition());
                    broadcast(new Intent(longClickAction).putExtra(longClickExtra, true));
                }
                // Returning true consumes the long-press, so no tap is delivered after it.
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    toggle(file, holder.getAdapterPosition());
                    broadcast(new Intent(longClickAction));
                } else {
                    // FileVault is Serializable, so the whole entry travels in the "id" extra.
                    context.startActivity(new Intent(context, PhotoDetailActivity.class).putExtra("id", file));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final ImageView check;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgThumbFile);
            check = itemView.findViewById(R.id.imgCheckFile);
        }
    }
}
