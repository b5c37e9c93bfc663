/*
 * Lists files from a fixed screenshot folder on external storage in a three-column grid and lets
 * the user select, share or delete them. LoadScreenshotsTask shows a progress dialog, reads the
 * folder off the main thread and builds a new FileVaultAdapter from the result. initMenu gives the
 * selection broadcast's action and extra names a random suffix. The same strings go to the
 * adapter, and the menu buttons send them to menuReceiver, which switches selection mode on and
 * off. A second receiver reloads the list on the "update_data" action, which a delete also sends.
 */
package com.melsator.screenrecorder.content.tabs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.screenrecorder.me.ActivityHelper;
import com.melsator.screenrecorder.me.NativeAdLoader;
import com.melsator.screenrecorder.model.FileVault;
import com.melsator.screenrecorder.model.FileVaultAdapter;
import com.melsator.screenrecorder2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class ScreenshotFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<FileVault> screenshots;
    /**
     * Replaced after every load that finds files, so a selection lasts only until the next reload;
     * null until then.
     */
    FileVaultAdapter adapter;
    CardView noDataCard;

    CardView menuCard;
    ImageView backButton, shareButton, selectAllButton, deleteButton;
    TextView selectedCountText;
    ProgressDialog loadingDialog;

    /**
     * Resolved once, when the fragment object is created, from the external storage root plus a
     * fixed relative path.
     */
    public String screenshotDir = new File(Environment.getExternalStorageDirectory().getPath(), "iScreenRecorder/screenshot").getPath();

    public String longClickAction = "long_click_";
    public String longClickExtra = "long_click_show_";

    BroadcastReceiver updateReceiver;
    BroadcastReceiver menuReceiver;
    /**
     * Records what the select-all button last applied; menuReceiver resets it on leaving selection
     * mode, so the next tap selects everything again.
     */
    boolean allSelected = false;


    @Override
    public void onResume() {
        super.onResume();
        // Skips reloading while a selection is in progress, because a reload replaces the adapter
        // and drops the selection. On the first resume the adapter is null, so the list always
        // loads; onCreateView has already run, so recyclerView is set.
        if (adapter == null || !adapter.isSelectionMode()) {
            loadScreenshots();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the two receivers registered in onCreateView and initMenu, and dismisses a
        // loading dialog still showing. The null checks cover a call that comes before they were
        // created.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }

        if (menuReceiver != null) {
            getActivity().unregisterReceiver(menuReceiver);
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_screenshot, container, false);
        LinearLayout nativeAdLayout = view.findViewById(R.id.lnNative);
        NativeAdLoader.loadNativeAd(nativeAdLayout, getActivity(), true);
        initRecycler(view);
        initMenu(view);


        // Reloads through a new task directly, without loadScreenshots' selection check, so an
        // update_data broadcast rebuilds the list even mid-selection.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new LoadScreenshotsTask().execute("");
            }
        };
        IntentFilter updateFilter = new IntentFilter("update_data");
        // Registered on the activity rather than the view, so it keeps receiving until
        // onDestroyView unregisters it.
        getActivity().registerReceiver(updateReceiver, updateFilter);

        return view;
    }

    private void loadScreenshots() {
        if (adapter != null) {
            if (adapter.isSelectionMode()) return;
        }
        // Each load sets a new three-column grid manager; the adapter itself is attached later in
        // onPostExecute.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        try {
            // An AsyncTask instance can run only once, so each load creates a new task.
            new LoadScreenshotsTask().execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initRecycler(View view) {
        noDataCard = view.findViewById(R.id.lnNodataHistory);
        recyclerView = view.findViewById(R.id.rvList);
        recyclerView.setHasFixedSize(true);
    }

    private void initMenu(View view) {
        Random random = new Random();
        // nextInt(10000) gives 0 to 9999, and the same n is appended to both names: 4821 gives
        // long_click_4821 and long_click_show_4821. Because += changes the fields, a later
        // onCreateView on the same instance appends another number. Adapters built afterwards read
        // the current values.
        int n = random.nextInt(10000);
        longClickAction += n;
        longClickExtra += n;
        menuCard = view.findViewById(R.id.cvMenuOption);
        backButton = view.findViewById(R.id.imgBackMenuOption);
        deleteButton = view.findViewById(R.id.imgDeleteMenuOption);
        shareButton = view.findViewById(R.id.imgShareMenuOption);
        selectAllButton = view.findViewById(R.id.imgSelectAllMenuOption);
        selectedCountText = view.findViewById(R.id.tvNumberFileSelectedMenuOption);
        // Starts hidden; only menuReceiver shows it.
        menuCard.setVisibility(View.GONE);

        menuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without the extra changes no mode but still refreshes the count. The
                // default true passed to getBooleanExtra is never used, because hasExtra was
                // checked first.
                if (intent.hasExtra(longClickExtra)) {
                    if (intent.getBooleanExtra(longClickExtra, true)) {
                        // Dereferences adapter without a null check; it exists once a load has
                        // found at least one file.
                        adapter.setSelectionMode(true);
                        if (menuCard.getVisibility() == View.GONE) {
                            menuCard.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Exiting acts only while the menu is visible, so a repeated false
                        // broadcast just refreshes the count.
                        if (menuCard.getVisibility() == View.VISIBLE) {
                            adapter.setSelectionMode(false);
                            menuCard.setVisibility(View.GONE);
                            adapter.selectAll(false);
                            allSelected = false;
                        }
                    }
                }
                //Update selected count
                selectedCountText.setText("" + adapter.getSelectedCount());

            }
        };

        IntentFilter intentFilter = new IntentFilter(longClickAction);
        getActivity().registerReceiver(menuReceiver, intentFilter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back changes nothing itself; it sends the exit broadcast, so menuReceiver does
                // the whole reset in one place.
                getActivity().sendBroadcast(new Intent(longClickAction).putExtra(longClickExtra, false));
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips then applies the flag: the first tap selects all, the next clears all.
                allSelected = !allSelected;
                adapter.selectAll(allSelected);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareSelectedFiles();
            }

            private void shareSelectedFiles() {
                if (adapter.getSelectedCount() > 0) {
                    try {
                        ArrayList<File> fileArrayList = new ArrayList<>();
                        ArrayList<FileVault> fileVaultArrayList = adapter.getSelectedFiles();
                        for (int i = 0; i < fileVaultArrayList.size(); i++) {
                            File f = new File(fileVaultArrayList.get(i).getPath());
                            // A selected directory is replaced by the files
                            // ActivityHelper.listFiles returns for it; plain files are added as
                            // they are.
                            if (f.isDirectory()) {
                                fileArrayList.addAll(ActivityHelper.listFiles(f));
                            } else {
                                fileArrayList.add(f);
                            }
                        }
                        ActivityHelper.shareFiles(getActivity(), fileArrayList);
                        // Once the files are handed over, the menu is closed through the same exit
                        // broadcast.
                        getActivity().sendBroadcast(new Intent(longClickAction).putExtra(longClickExtra, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "0 file selected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected only a toast appears; otherwise deletion waits for OK in
                // the confirmation dialog.
                if (adapter.getSelectedCount() > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(R.drawable.icon);
                    builder.setTitle("Are you sure?");
                    builder.setMessage("Delete these files will not be restored!");
                    //Set yes button
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                ArrayList<FileVault> fileVaultArrayList = adapter.getSelectedFiles();
                                boolean deleted = true;
                                for (int i = 0; i < fileVaultArrayList.size(); i++) {
                                    File f = new File(fileVaultArrayList.get(i).getPath());
                                    // &= still calls delete on every file after one fails: results
                                    // true, false, true give false and the partial-failure toast.
                                    // Directories are not expanded here, and File.delete returns
                                    // false for a non-empty one.
                                    deleted &= f.delete();
                                }
                                Toast.makeText(getActivity(), deleted ? "Deleted!!!" : "Some files could not be deleted", Toast.LENGTH_SHORT).show();
                                // update_data makes updateReceiver reload the list, then the exit
                                // broadcast closes the menu and clears the selection.
                                getActivity().sendBroadcast(new Intent("update_data"));
                                getActivity().sendBroadcast(new Intent(longClickAction).putExtra(longClickExtra, false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    //Set no button
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else {
                    Toast.makeText(getActivity(), "0 file selected", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * An inner class, so it reads and writes the fragment's screenshotDir, loadingDialog,
     * screenshots and adapter fields.
     */
    public class LoadScreenshotsTask extends AsyncTask<String, Void, ArrayList<FileVault>> {


        /**
         * Runs on a worker thread; the arguments given to execute are passed on to loadFiles
         * unchanged.
         */
        @Override
        protected ArrayList<FileVault> doInBackground(String... filters) {
            //Load screenshot folder
            return ActivityHelper.loadFiles(getActivity(), screenshotDir, filters);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Dismisses a dialog left by an earlier load before making a new one, so
                // overlapping loads don't stack dialogs; the field keeps only the newest.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                loadingDialog = new ProgressDialog(getActivity());
                loadingDialog.setIcon(R.drawable.icon);
                loadingDialog.setTitle("Loading data");
                loadingDialog.setMessage("Please wait ...");
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FileVault> fileVaults) {
            super.onPostExecute(fileVaults);
            try {
                screenshots = fileVaults;
                // A null or empty result shows the no-data card instead of the grid.
                if (screenshots != null && screenshots.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataCard.setVisibility(View.GONE);
                    // The adapter gets the current action and extra names, the same strings
                    // menuReceiver was registered with.
                    adapter = new FileVaultAdapter(screenshots, getActivity(), longClickAction, longClickExtra);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noDataCard.setVisibility(View.VISIBLE);
                }
                try {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
