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
        LinearLayout native_ads_container = view.findViewById(R.id.lnNative);
        NativeAdLoader.loadNativeAd(native_ads_container, getActivity(), true);
        // SettingsListFragment is placed into R.id.container with no bundle and no animation.
        replaceFragment(R.id.container, new SettingsListFragment(), null, false);
        return view;
    }


    /**
     * Places f into view mId; a null bundle skips f.setArguments. Both branches run the same steps, so mAnim
     * makes no difference, and the method always returns true.
     */
    protected boolean replaceFragment(int mId, androidx.fragment.app.Fragment f, Bundle mBundle, boolean mAnim) {
        if (mBundle != null) {
            f.setArguments(mBundle);
        }
        if (!mAnim) {
            FragmentTransaction mFT = getActivity().getSupportFragmentManager().beginTransaction();
            mFT.replace(mId, f);
            mFT.commit();
        } else {
            FragmentTransaction mFT = getActivity().getSupportFragmentManager().beginTransaction();
            mFT.replace(mId, f);
            mFT.commit();
        }
        return true;
    }
}
