/*
 * Builds a discovery tab with three independent parts: a native ad slot, a grid of promoted apps
 * read from a JSON config string, and a five-star rating row. onCreateView inflates the layout and
 * starts the ad load. It then calls initViews, which sets up the grid and the upgrade button, and
 * initRating, which finds the stars before binding their clicks. The star handlers share the
 * rateEnabled flag with the delayed runnables they post, so one tap locks the row until its
 * follow-up has run. Chosen ratings are stored through AppConfigHelper and read back by
 * updateStars to redraw the row.
 */
package com.melsator.screenrecorder.content.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.screenrecorder.me.ActivityHelper;
import com.melsator.screenrecorder.me.AppConfigHelper;
import com.melsator.screenrecorder.me.NativeAdLoader;
import com.melsator.screenrecorder.me.VipActivity;
import com.melsator.screenrecorder.me.moregame.MoreGameAdapter;
import com.melsator.screenrecorder.me.moregame.MoreGameItem;
import com.melsator.screenrecorder2.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryFragment extends Fragment {
    /**
     * Assigned in initRating before bindRatingClicks runs; updateStars also reads them, and it is
     * only reached from a star click.
     */
    ImageView star1, star2, star3, star4, star5;
    LinearLayout moreGameLayout;
    TextView moreGameLabel, upgradeButton;
    TextView hideMoreGameButton;
    RecyclerView moreGameList;
    /**
     * Built fresh from the config on each initMoreGame call; each item's id is its index in the
     * JSON array.
     */
    ArrayList<MoreGameItem> moreGameItems;
    MoreGameAdapter moreGameAdapter;

    /**
     * Shared by all five star handlers: a tap clears it and the runnable posted 1000 ms later sets
     * it again, so taps in between are ignored. Example: tap star 2, then star 5 after 400 ms; the
     * second tap finds false and does nothing.
     */
    boolean rateEnabled = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        LinearLayout nativeAdLayout = view.findViewById(R.id.lnNative);
        NativeAdLoader.loadNativeAd(nativeAdLayout, getActivity(), false);
        initViews(view);
        // Only binds the stars; the row keeps the images from the layout until a click calls
        // updateStars.
        initRating(view);
        return view;
    }


    private void initMoreGame(View view) {
        moreGameLayout = view.findViewById(R.id.lnMoregame);
        moreGameLabel = view.findViewById(R.id.tvMoreGame);
        hideMoreGameButton = view.findViewById(R.id.tvHideMoreGame);
        moreGameList = view.findViewById(R.id.rvListMoregame);
        // Declares that adapter changes don't alter the RecyclerView's own size, so it can skip a
        // full relayout when items change.
        moreGameList.setHasFixedSize(true);
        // Three columns: seven items fill rows of 3, 3 and 1.
        moreGameList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // With nested scrolling off, an enclosing scrolling container handles the scroll instead
        // of the grid.
        moreGameList.setNestedScrollingEnabled(false);


        // Only the exact string false, compared case-sensitively, turns the section off. Any other
        // value is parsed as a JSON array, so "False" or malformed text throws and the catch hides
        // the section. An input of [] parses to an empty array and is hidden by the size check
        // below.
        if (!AppConfigHelper.getMoreGameConfig(getActivity()).equals("false")) {
            try {
                moreGameItems = new ArrayList<>();
                // Each entry must have name, pathImage, packageName, stateInstall and isLive. A
                // missing key or a wrong type throws, and the catch below hides the section.
                JSONArray moreGameResult = new JSONArray(AppConfigHelper.getMoreGameConfig(getActivity()));
                // The loop index doubles as the item id: the third entry gets id 2.
                for (int i = 0; i < moreGameResult.length(); i++) {
                    JSONObject jsonObject = moreGameResult.getJSONObject(i);
                    //Create object MoreGameItem to save information
                    MoreGameItem moregameItem = new MoreGameItem();
                    //Set data
                    moregameItem.setId(i);
                    moregameItem.setName(jsonObject.getString("name"));
                    moregameItem.setPathImage(jsonObject.getString("pathImage"));
                    moregameItem.setPackageName(jsonObject.getString("packageName"));
                    moregameItem.setStateInstall(jsonObject.getString("stateInstall"));
                    moregameItem.setLive(jsonObject.getBoolean("isLive"));
                    //Add object above into arrayList

                    moreGameItems.add(moregameItem);
                }

                // A non-empty list gets an adapter; an empty array leaves nothing to show, so the
                // whole section is hidden.
                if (moreGameItems != null && moreGameItems.size() > 0) {
                    moreGameAdapter = new MoreGameAdapter(moreGameItems, getActivity(), false);
                    moreGameList.setAdapter(moreGameAdapter);

                } else {
                    moreGameLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A parse or key error is only logged. Items parsed before the failing entry are
                // dropped too, since no adapter has been set yet.
                e.printStackTrace();
                moreGameLayout.setVisibility(View.GONE);
            }
        } else {
            moreGameLayout.setVisibility(View.GONE);
        }
        // Runs on every path, including the ones that just hid the section.
        hideMoreGameButton.setVisibility(View.VISIBLE);

        moreGameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("myLog", "click moregame");
                // The developer name comes from a string resource, so the label opens the
                // developer page whether or not the grid has items.
                String devName = getString(R.string.PLAY_STORE_DEV_NAME);
                ActivityHelper.openDeveloperPage(getActivity(), devName);
            }
        });
        hideMoreGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle is keyed on the button's own text. Lowercased "hide" collapses the
                // grid and relabels it Expand; any other text, Expand included, shows the grid and
                // relabels it Hide. The layout's initial text therefore decides what the first tap
                // does.
                if (hideMoreGameButton.getText().toString().toLowerCase().equals("hide")) {
                    moreGameList.setVisibility(View.GONE);
                    hideMoreGameButton.setText("Expand");
                } else {
                    moreGameList.setVisibility(View.VISIBLE);
                    hideMoreGameButton.setText("Hide");
                }
            }
        });
    }


    private void initRating(View view) {
        star1 = view.findViewById(R.id.imgStarLight1Rate);
        star2 = view.findViewById(R.id.imgStarLight2Rate);
        star3 = view.findViewById(R.id.imgStarLight3Rate);
        star4 = view.findViewById(R.id.imgStarLight4Rate);
        star5 = view.findViewById(R.id.imgStarLight5Rate);
        bindRatingClicks();
    }


    private void initViews(View view) {
        initMoreGame(view);
        upgradeButton = view.findViewById(R.id.tvUpgradeNowMain);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens VipActivity with the boolean extra "id" set to true; a failure to
                    // start is logged and the tap has no other effect.
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    intent.putExtra("id", true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Each star stores its own value from 1 to 5, redraws the row, then runs a follow-up after
     * 1000 ms, skipped once the fragment has left its activity. Stars 1 to 3 call sendFeedback;
     * stars 4 and 5 open the store page for this app's package. The five handlers differ only in
     * the value and the follow-up.
     */
    private void bindRatingClicks() {
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is closed before the rating is stored, so another tap on any star
                // during the next 1000 ms is dropped.
                if (rateEnabled) {
                    rateEnabled = false;
                    // Stored before updateStars, which reads the value back through getRating to
                    // choose the images.
                    AppConfigHelper.setRating(getActivity(), 1);
                    updateStars();
                    try {
                        // A Handler built with no arguments uses the current thread's Looper.
                        // onClick runs on the main thread, so the runnable also runs there and can
                        // touch the fragment and the flag.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded turns false once the fragment has left its activity, and
                                // getActivity would then return null, so the follow-up is skipped.
                                if (isAdded()) {
                                    ActivityHelper.sendFeedback(getActivity());
                                }
                                // Reset whether or not the follow-up ran, so the row unlocks even
                                // after a skip.
                                rateEnabled = true;
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateEnabled) {
                    rateEnabled = false;
                    AppConfigHelper.setRating(getActivity(), 2);
                    updateStars();
                    try {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    ActivityHelper.sendFeedback(getActivity());
                                }
                                rateEnabled = true;
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateEnabled) {
                    rateEnabled = false;
                    AppConfigHelper.setRating(getActivity(), 3);
                    updateStars();
                    try {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    ActivityHelper.sendFeedback(getActivity());
                                }
                                rateEnabled = true;
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateEnabled) {
                    rateEnabled = false;
                    AppConfigHelper.setRating(getActivity(), 4);
                    updateStars();
                    try {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    // The activity's own package name is passed, so the store page
                                    // opened is this app's.
                                    ActivityHelper.openStorePage(getActivity(), getActivity().getPackageName());
                                }
                                rateEnabled = true;
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateEnabled) {
                    rateEnabled = false;
                    // Five lights every star in updateStars, the only branch with no dimmed star.
                    AppConfigHelper.setRating(getActivity(), 5);
                    updateStars();
                    try {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    ActivityHelper.openStorePage(getActivity(), getActivity().getPackageName());
                                }
                                rateEnabled = true;
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Lights stars 1 through the stored rating and dims the rest; for a rating of 3, stars 1 to 3
     * are selected and 4 and 5 are unselected. A value outside 0 to 5 matches no branch and leaves
     * every image as it was. getRating is called again by each else-if, so one redraw can read it
     * up to six times.
     */
    private void updateStars() {

        if (AppConfigHelper.getRating(getActivity()) == 0) {
            star1.setImageResource(R.drawable.ic_star_un_selected);
            star2.setImageResource(R.drawable.ic_star_un_selected);
            star3.setImageResource(R.drawable.ic_star_un_selected);
            star4.setImageResource(R.drawable.ic_star_un_selected);
            star5.setImageResource(R.drawable.ic_star_un_selected);
        } else if (AppConfigHelper.getRating(getActivity()) == 1) {
            star1.setImageResource(R.drawable.ic_star_selected);
            star2.setImageResource(R.drawable.ic_star_un_selected);
            star3.setImageResource(R.drawable.ic_star_un_selected);
            star4.setImageResource(R.drawable.ic_star_un_selected);
            star5.setImageResource(R.drawable.ic_star_un_selected);
        } else if (AppConfigHelper.getRating(getActivity()) == 2) {
            star1.setImageResource(R.drawable.ic_star_selected);
            star2.setImageResource(R.drawable.ic_star_selected);
            star3.setImageResource(R.drawable.ic_star_un_selected);
            star4.setImageResource(R.drawable.ic_star_un_selected);
            star5.setImageResource(R.drawable.ic_star_un_selected);
        } else if (AppConfigHelper.getRating(getActivity()) == 3) {
            star1.setImageResource(R.drawable.ic_star_selected);
            star2.setImageResource(R.drawable.ic_star_selected);
            star3.setImageResource(R.drawable.ic_star_selected);
            star4.setImageResource(R.drawable.ic_star_un_selected);
            star5.setImageResource(R.drawable.ic_star_un_selected);
        } else if (AppConfigHelper.getRating(getActivity()) == 4) {
            star1.setImageResource(R.drawable.ic_star_selected);
            star2.setImageResource(R.drawable.ic_star_selected);
            star3.setImageResource(R.drawable.ic_star_selected);
            star4.setImageResource(R.drawable.ic_star_selected);
            star5.setImageResource(R.drawable.ic_star_un_selected);

        } else if (AppConfigHelper.getRating(getActivity()) == 5) {
            star1.setImageResource(R.drawable.ic_star_selected);
            star2.setImageResource(R.drawable.ic_star_selected);
            star3.setImageResource(R.drawable.ic_star_selected);
            star4.setImageResource(R.drawable.ic_star_selected);
            star5.setImageResource(R.drawable.ic_star_selected);
        }
    }
}
