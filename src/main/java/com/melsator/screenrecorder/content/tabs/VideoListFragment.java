/*
 * Shows the recorded videos as a list and drives the record button above it. reloadVideos reads
 * the videos on a new thread and hands them, on the main thread, to the inner adapter. The adapter
 * binds rows grouped under date headers and offers play, share, rename and delete through dialogs
 * and a popup menu. The recording flag is set by the service callbacks registered in onStart; it
 * picks the button icon, what a button press does, and which hint shows while the list is empty.
 * Recording starts from the button's confirm dialog or from a "start_record" broadcast, and both
 * paths end in startRecording. bindViews must run first, because the reload and the hint code use
 * the adapter and hint views it sets up.
 */
package com.melsator.screenrecorder.content.tabs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melsator.screenrecorder.util.FileHelper;
import com.melsator.screenrecorder.util.RecorderSettings;
import com.melsator.screenrecorder.util.VideoLoader;
import com.melsator.screenrecorder.cast.ScreencastControl;
import com.melsator.screenrecorder.cast.ScreencastProxy;
import com.melsator.screenrecorder.cast.Threads;
import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder.me.ActivityHelper;
import com.melsator.screenrecorder.me.StartScreencastActivity;
import com.melsator.screenrecorder.model.VideoItem;
import com.melsator.screenrecorder2.R;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Video list fragment
 */
public class VideoListFragment extends Fragment implements View.OnClickListener {

    /**
     * Found in bindViews. setRecording and startRecording check it for null, so a service callback
     * that arrives before the view exists does not fail.
     */
    private FloatingActionButton recordButton;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * True between the service's onStarted and onStopped callbacks. onClick uses it to choose
     * between stopping the capture and asking to start one.
     */
    private boolean recording;

    /**
     * hintText and hintArea are filled in bindViews and used only by updateHintVisibility, which
     * shows them while the list is empty.
     */
    TextView hintText;
    CardView hintArea;

    /**
     * Created and registered in onCreateView and unregistered in onDestroyView, so each created
     * view has exactly one registration.
     */
    BroadcastReceiver receiver;

    /**
     * The "start recording?" dialog. It is stored in this field before it is shown, so the Cancel
     * and Start listeners can dismiss it when clicked.
     */
    androidx.appcompat.app.AlertDialog playDialog;

    // Countdown remaining time
    int remainingSeconds = 0;

    /**
     * Records the mode, swaps the button between the stop and dot icons, and refreshes the hint,
     * so an empty list tells the user whether to start or stop.
     */
    private void setRecording(boolean mode) {
        recording = mode;

        if (recording) {
            if (recordButton != null) {
                recordButton.setImageResource(R.drawable.ic_stop_record);
            }
        } else {
            if (recordButton != null) {
                recordButton.setImageResource(R.drawable.ic_dot);
            }
        }

        // Update hint text
        updateHintVisibility();
    }

    private void stopScreencast() {
        // Only asks the capture service to stop. The flag and icon change later, when the service
        // reports onStopped to the listener set in onStart.
        ScreencastProxy.stopCapture(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView. The null check covers a view that was
        // destroyed before the receiver was created.
        super.onDestroyView();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so files added, renamed or removed while the fragment was
        // hidden appear in the list.
        reloadVideos();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listen to the service event, e.g. recording started
        ScreencastProxy.watchInBackground(getActivity(), new ScreencastControl.ScreencastListener() {
            @Override
            public void onStarted() {
                setRecording(true);
            }

            @Override
            public void onStopped() {
                setRecording(false);

                // Waits one second on the main handler before reloading after a stop, instead of
                // reloading inside the callback.
                Threads.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadVideos();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Reload the video list
     */
    void reloadVideos() {
        // The list is read on a new thread and reaches the adapter only through a post to the
        // main handler, so the adapter and the hint are changed on the main thread.
        Threads.newThread(new Runnable() {
            @Override
            public void run() {

                // Runs on the new thread, so reading the storage does not block the UI.
                final List<VideoItem> videos = new VideoLoader(getActivity()).load();
                // Only the main-thread post touches the adapter and hint views. Both the list swap
                // and the hint update happen there.
                Threads.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.replaceVideos(videos);
                        // Update hint text
                        updateHintVisibility();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Only the record button is handled. Any other view that uses this listener is ignored.
        if (view.getId() == R.id.fab) {
            if (recording) {
                stopScreencast();
            } else {
                try {
                    // The Unity ad is a fallback. It is shown only when showInterstitial returns
                    // false, Unity is initialized, and the placement named by INTER_UNI is ready.
                    if (!MainActivity.showInterstitial()) {
                        if (UnityAds.isInitialized()) {
                            if (UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                UnityAds.show(getActivity(), getString(R.string.INTER_UNI));
                            }
                        }
                    }

                    // new Handler() binds to the looper of the calling thread, which is the main
                    // thread here. The dialog therefore appears 300 ms later on the UI thread,
                    // after any ad show call.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                                builder.setIcon(R.drawable.icon);
                                builder.setTitle("Do you want to start record screen?");
                                LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Reuses the play-video dialog layout. The name and length rows
                                // are hidden, the play button is relabelled Start, and the preview
                                // shows the splash image.
                                View convertView = mInflater.inflate(R.layout.dialog_play_video, null);
                                ImageView imageView = convertView.findViewById(R.id.imgPreviewVideo);
                                Button btnCancel = convertView.findViewById(R.id.btCancelVideo);
                                Button btnPlay = convertView.findViewById(R.id.btViewVideo);

                                TextView tvName = convertView.findViewById(R.id.tvNameVideo);
                                TextView tvLength = convertView.findViewById(R.id.tvLengthVideo);
                                btnPlay.setText("Start");
                                tvName.setVisibility(View.GONE);
                                tvLength.setVisibility(View.GONE);

                                Glide.with(getActivity())
                                        .load(R.drawable.splash_image).into(imageView);

                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the field when clicked, not when the listener is
                                        // built. The field is assigned before show, so it holds
                                        // this dialog.
                                        playDialog.dismiss();
                                    }
                                });

                                btnPlay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // startRecording runs before the dismiss, so the capture
                                        // activity is already requested when the dialog closes.
                                        startRecording();
                                        playDialog.dismiss();
                                    }
                                });
                                builder.setView(convertView);
                                // The dialog cannot be cancelled by back or an outside touch. Only
                                // Cancel or Start close it.
                                builder.setCancelable(false);
                                playDialog = builder.create();
                                playDialog.show();
                            } catch (Exception e) {
                                // Any failure while building the dialog is printed and the click
                                // does nothing more.
                                e.printStackTrace();
                            }


                        }
                    }, 300);


                } catch (Exception e) {
                    // Catches failures from the ad calls and from posting the delayed dialog.
                    // Nothing is shown in that case.
                    e.printStackTrace();
                }


            }


        }
    }

    protected void setupRecycler() {
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Starts with an empty list. bindViews calls this method before any reload, so
        // reloadVideos and updateHintVisibility find an adapter.
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void startRecording() {
        // NEW_TASK lets the capture activity start in its own task.
        Intent startCapture = new Intent(getActivity(), StartScreencastActivity.class);
        startCapture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startCapture);
        // With a countdown set, getActivity().finish() waits until the timer ends. With no countdown it runs
        // at once, if the settings ask for it.
        if (RecorderSettings.getInstance().getCountdownMillis() > 0) {
            if (recordButton != null) {
                recordButton.hide();
            }

            // Update the counter and start record
            long millis = RecorderSettings.getInstance().getCountdownMillis();
            // Converts to whole seconds and takes one off at once. For 3000 ms this gives 3, then
            // 2 before the first tick.
            remainingSeconds = (int) (millis / 1000L);
            --remainingSeconds;

            try {
                // Ticks every 1000 ms. Each tick decrements remainingSeconds, and onFinish forces
                // it to 0 whatever count was reached.
                CountDownTimer countDownTimer = new CountDownTimer(millis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        --remainingSeconds;
                    }

                    @Override
                    public void onFinish() {
                        remainingSeconds = 0;

                        if (recordButton != null) {
                            // The button hidden at the start of the countdown comes back only
                            // here, when the timer finishes.
                            recordButton.show();
                        }

                        // Whether the activity closes is decided by the settings when the timer
                        // ends, not when it starts.
                        if (RecorderSettings.getInstance().shouldFinishActivity()) {
                            getActivity().finish();
                        }
                    }
                };
                countDownTimer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                // If the timer cannot be built or started, the error message is also shown to the
                // user. In that case the hidden button is not shown again here.
                ActivityHelper.showError(ex.getMessage());
            }

        } else {
            // No countdown
            if (RecorderSettings.getInstance().shouldFinishActivity()) {
                getActivity().finish();
            }
        }
    }

    /**
     * Update visibility of hint text
     */
    void updateHintVisibility() {
        // Counts as empty when there is no adapter yet or it has no items. In that case the hint
        // text follows the recording flag.
        boolean hasVideos = adapter != null && adapter.getItemCount() > 0;
        if (!hasVideos) {
            if (!recording) {
                hintText.setText(R.string.start_description);
            } else {
                hintText.setText(R.string.stop_description);
            }
        }
        // The hint area is visible exactly when the list is empty. When videos exist, the text is
        // left unchanged.
        hintArea.setVisibility(hasVideos ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds VideoItems to rows and owns the row dialogs and the popup actions. Its list is
     * replaced in place by reloadVideos.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
        /**
         * The play dialog of the row clicked most recently. It is separate from the fragment's
         * record dialog field of the same name.
         */
        androidx.appcompat.app.AlertDialog playDialog;
        /**
         * Final and shared with the caller of the one-argument constructor. replaceVideos edits
         * this same list, so the reference never changes.
         */
        private final List<VideoItem> videos;
        String yesterdayDate;
        SimpleDateFormat dateFormat;
        String todayDate;

        public VideoAdapter() {
            this(new ArrayList<VideoItem>());
        }

        /**
         * Computes today's and yesterday's dates once, as yyyy-MM-dd strings, so the labels are
         * fixed to the day the adapter was created. Calendar.add rolls across months: on the first
         * of a month, yesterday becomes the last day of the previous month.
         */
        public VideoAdapter(List<VideoItem> videos) {
            super();
            this.videos = videos;
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            todayDate = dateFormat.format(calendar.getTime());
            calendar.add(Calendar.DATE, -1);
            yesterdayDate = dateFormat.format(calendar.getTime());
        }

        /**
         * Replace videos and notify change set
         */
        public void replaceVideos(List<VideoItem> newVideos) {
            // Clears and refills the existing list instead of swapping it, then redraws every row,
            // because row positions may all have changed.
            videos.clear();
            videos.addAll(newVideos);
            notifyDataSetChanged();
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflates against the parent for layout parameters but does not attach; RecyclerView
            // attaches the row itself.
            LayoutInflater inflater = LayoutInflater.from(VideoListFragment.this.getActivity());
            View itemView = inflater.inflate(R.layout.item_video, viewGroup, false);
            return new VideoViewHolder(itemView);
        }

        /**
         * Rename the video
         */
        void renameVideo(final VideoItem video) {
            // Show file name as content
            LayoutInflater inflater = LayoutInflater.from(VideoListFragment.this.getActivity());
            // Builds a rename dialog around an edit box that starts with the current title. On OK,
            // the file work runs on the worker handler.
            View view = inflater.inflate(R.layout.dialog_edit_text, null, false);
            final EditText input = view.findViewById(R.id.edit_text);
            input.setText(video.getTitle());

            new AlertDialog.Builder(VideoListFragment.this.getActivity())
                    .setView(view)
                    .setTitle(R.string.action_rename)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Threads.getWorkerHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // An empty name is refused with a toast and the file is
                                        // left alone.
                                        if (!input.getText().toString().equals("")) {
                                            File videoFile = new File(video.getPath());
                                            File parentFolder = videoFile.getParentFile();
                                            // The new file sits in the same folder with ".mp4"
                                            // appended. For example, typing "clip" gives
                                            // parentFolder/clip.mp4.
                                            File renamedFile = new File(parentFolder, input.getText().toString() + ".mp4");
                                            // A name that another video already has is refused,
                                            // so that video is not replaced.
                                            if (renamedFile.exists()) {
                                                Toast.makeText(VideoListFragment.this.getActivity(), "Video name already exists! Please try again.", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Do rename
                                            videoFile.renameTo(renamedFile);
                                            // Notify scanner
                                            MediaScannerConnection.scanFile(VideoListFragment.this.getActivity(),
                                                    new String[]{renamedFile.getAbsolutePath()},
                                                    null,
                                                    new MediaScannerConnection.OnScanCompletedListener() {
                                                        @Override
                                                        public void onScanCompleted(String path, Uri uri) {
                                                            // Reload videos
                                                            reloadVideos();
                                                        }
                                                    });
                                        } else {
                                            Toast.makeText(VideoListFragment.this.getActivity(), "Video name is not empty! Please try again.", Toast.LENGTH_SHORT).show();

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, final int position) {
            // The position is final because the click listeners below capture this row's video.
            final VideoItem video = videos.get(position);

            holder.titleText.setText(video.getTitle());
            holder.lengthText.setText(video.getDuration());
            holder.dateText.setText(video.getDate());

            // The date string is compared with the two strings computed in the constructor. A
            // match replaces the date with "Today" or "Yesterday"; any other date is shown as it
            // is.
            if (video.getDate().equals(todayDate)) {
                holder.dateText.setText("Today");
            } else if (video.getDate().equals(yesterdayDate)) {
                holder.dateText.setText("Yesterday");
            }

            // A row tap follows the same flow as the record button: an optional ad, then, 300 ms
            // later on the main thread, a dialog that previews this video and opens it.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!MainActivity.showInterstitial()) {
                            if (UnityAds.isInitialized()) {
                                if (UnityAds.isReady(VideoListFragment.this.getString(R.string.INTER_UNI))) {
                                    UnityAds.show(VideoListFragment.this.getActivity(), VideoListFragment.this.getString(R.string.INTER_UNI));
                                }
                            }
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VideoListFragment.this.getActivity());
                                builder.setIcon(R.drawable.icon);
                                builder.setTitle("Do you want to play this video");
                                LayoutInflater mInflater = (LayoutInflater) VideoListFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View convertView = mInflater.inflate(R.layout.dialog_play_video, null);
                                ImageView imageView = convertView.findViewById(R.id.imgPreviewVideo);
                                Button btnCancel = convertView.findViewById(R.id.btCancelVideo);
                                Button btnPlay = convertView.findViewById(R.id.btViewVideo);

                                TextView tvName = convertView.findViewById(R.id.tvNameVideo);
                                TextView tvLength = convertView.findViewById(R.id.tvLengthVideo);
                                tvName.setText(video.getTitle());
                                tvLength.setText(video.getDuration());

                                // Glide loads a frame from the video file path as the dialog
                                // preview.
                                Glide.with(VideoListFragment.this.getActivity())
                                        .load(video.getPath()).into(imageView);

                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        playDialog.dismiss();
                                    }
                                });

                                btnPlay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the file in a player and then closes the dialog.
                                        // The adapter's playDialog field holds the dialog this
                                        // click created.
                                        FileHelper.openVideo(VideoListFragment.this.getActivity(), video.getPath());
                                        playDialog.dismiss();
                                    }
                                });
                                builder.setView(convertView);
                                builder.setCancelable(false);
                                playDialog = builder.create();
                                playDialog.show();
                            }
                        }, 300);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Popup menu
            holder.moreButton.setOnClickListener(new MoreButtonListener(this, holder, video));

            // Load album art
            Glide.with(VideoListFragment.this.getActivity())
                    .load(video.getPath()).into(holder.thumbnail);
            // The date header shows on the first row and on any row whose date differs from the
            // row above. For dates A, A, B, headers appear on rows 0 and 2.
            if (position > 0) {
                VideoItem lastvideo = videos.get(position - 1);
                String prevDate = lastvideo.getDate();
                String currentDate = video.getDate();
                if (currentDate.equals(prevDate)) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            // Resets the divider and background first, because recycled holders keep the look of
            // their previous row.
            holder.divider.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackgroundResource(R.drawable.button_item_diary_2);
            // A single row gets the diary_4 background and no divider. The early return stops the
            // last-row rule below from overwriting it.
            if (videos.size() == 1) {
                holder.itemLayout.setBackgroundResource(R.drawable.button_item_diary_4);
                holder.divider.setVisibility(View.GONE);
                return;
            } else if (position == 0) {
                // With several rows, the first gets diary_1, middle rows keep diary_2, and the
                // last gets diary_3 with no divider.
                holder.itemLayout.setBackgroundResource(R.drawable.button_item_diary_1);
            }
            if (position == videos.size() - 1) {
                holder.itemLayout.setBackgroundResource(R.drawable.button_item_diary_3);
                holder.divider.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        /**
         * Opens the row's action menu. It holds the adapter, holder and video so the nested
         * listeners can reach them.
         */
        class MoreButtonListener implements View.OnClickListener {

            final VideoAdapter adapter;
            final VideoViewHolder holder;
            final VideoItem video;

            MoreButtonListener(VideoAdapter adapter, VideoViewHolder holder, VideoItem video) {
                this.adapter = adapter;
                this.holder = holder;
                this.video = video;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
            public void onClick(View view) {
                // Open popup menu
                PopupMenu popupMenu = new PopupMenu(VideoListFragment.this.getActivity(), holder.moreButton);
                popupMenu.inflate(R.menu.actions);
                popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(this));
                popupMenu.show();
            }

            class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {
                final MoreButtonListener moreButtonListener;

                PopupItemClickListener(MoreButtonListener moreButtonListener) {
                    this.moreButtonListener = moreButtonListener;
                }

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Returns true for every menu item, including ids that no case matches.
                    switch (menuItem.getItemId()) {
                        case R.id.action_share:
                            FileHelper.shareVideo(VideoListFragment.this.getActivity(), moreButtonListener.video.getPath());
                            break;
                        case R.id.action_rename:
                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    moreButtonListener.adapter.renameVideo(moreButtonListener.video);
                                }
                            };
                            // Rename is posted to the main handler, so its dialog is built after
                            // this menu callback has returned.
                            Threads.getMainHandler().post(runnable);
                            break;


                        case R.id.action_remove:

                            // Delete asks for confirmation first. Only the accept button reaches
                            // DeleteClickListener, and Cancel just closes the dialog.
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VideoListFragment.this.getActivity());
                            builder.setIcon(R.drawable.icon);
                            builder.setTitle("Are you sure?");
                            builder.setMessage("Delete this video will not be restored!");
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setPositiveButton(R.string.app_accept, new DeleteClickListener(this));

                            builder.show();
                            break;
                    }
                    return true;
                }

                /**
                 * Deletes the file of the row whose popup was opened, reached through the chain of
                 * listeners.
                 */
                class DeleteClickListener implements DialogInterface.OnClickListener {
                    final PopupItemClickListener popupListener;

                    DeleteClickListener(PopupItemClickListener popupListener) {
                        this.popupListener = popupListener;
                    }

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            // The delete, the toast that tells its result and the reload run on
                            // the worker handler.
                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Do remove
                                    File file = new File(popupListener.moreButtonListener.video.getPath());
                                    // The delete result picks the toast text. The list is reloaded
                                    // whether or not the delete worked.
                                    boolean deleted = file.delete();
                                    Toast.makeText(VideoListFragment.this.getActivity(), deleted ? "Video Deleted!!!" : "Video could not be deleted", Toast.LENGTH_SHORT).show();

                                    // Reload videos
                                    reloadVideos();
                                }
                            };

                            // The delete itself runs later on the worker handler. This click only
                            // posts it.
                            Threads.getWorkerHandler().post(runnable);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Runs after the post whether or not posting threw, so the dialog always
                        // closes.
                        dialogInterface.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Looks up each row's views once, when the row is created, so binding does not search the view
     * tree again.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView lengthText;
        TextView dateText, divider;
        ImageView moreButton;
        ImageView thumbnail;
        LinearLayout itemLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.tvTitleItem);
            this.lengthText = itemView.findViewById(R.id.tvLengthItem);
            this.dateText = itemView.findViewById(R.id.tvDateItemDiary);
            this.divider = itemView.findViewById(R.id.tvLine);
            this.moreButton = itemView.findViewById(R.id.imgMoreItem);
            this.thumbnail = itemView.findViewById(R.id.imgAvatar);
            this.itemLayout = itemView.findViewById(R.id.lnItem);
        }
    }


    /**
     * Finds the views, then creates the adapter, then wires the button. The adapter must exist
     * before any reload or hint update.
     */
    private void bindViews(View view) {
        this.recordButton = view.findViewById(R.id.fab);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.hintText = view.findViewById(R.id.hint_text);
        this.hintArea = view.findViewById(R.id.hint_area);
        setupRecycler();
        this.recordButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        // Bind views
        bindViews(view);
        // Any broadcast that matches the filter starts recording directly, without the confirm
        // dialog.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startRecording();
            }
        };
        // The "start_record" action is the only one this receiver accepts.
        IntentFilter filter = new IntentFilter("start_record");
        // On TIRAMISU and later, RECEIVER_NOT_EXPORTED limits delivery to this app's own
        // broadcasts. Earlier versions instead require the sender to hold the package's
        // START_RECORD permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, getActivity().getPackageName() + ".permission.START_RECORD", null);
        }
        return view;
    }
}
