/*
 * Shows a settings tab: inflates its layout, starts a native ad load into lnNative and places a
 * SettingsListFragment into R.id.container through replaceFragment.
 */
package com.melsator.screenrecorder.content.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melsator.screenrecorder.content.settings.SettingsListFragment;
import com.melsator.screenrecorder.me.NativeAdLoader;
import com.melsator.screenrecorder2.R;

public class SettingFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        LinearLayout nativeAdLayout = view.findViewById(R.id.lnNative);
        NativeAdLoader.loadNativeAd(nativeAdLayout, getActivity(), true);
        // Uses the activity's fragment manager, not this fragment's child manager, with no
        // arguments and animate false.
        replaceFragment(R.id.container, new SettingsListFragment(), null, false);
        return view;
    }


    /**
     * Places fragment into view containerId; null arguments skip fragment.setArguments. Both
     * branches run the same steps, so animate makes no difference, and the method always returns
     * true.
     */
    protected boolean replaceFragment(int containerId, Fragment fragment, Bundle arguments, boolean animate) {
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        if (!animate) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(containerId, fragment);
            // commit is asynchronous; the replacement happens when the manager runs its pending
            // transactions, after onCreateView has returned.
            transaction.commit();
        } else {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(containerId, fragment);
            transaction.commit();
        }
        return true;
    }
}
