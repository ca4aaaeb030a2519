/*
 * Shows the app's version name and code, read from the package manager, under a back title whose
 * click finishes the hosting activity.
 */
package com.jalvono.cloud.activities.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvono.cloud.R;

/**
 * The about page: the app name and its version.
 */
public class AboutFragment extends Fragment {

    /**
     * Both arguments are ignored; every call returns a plain new fragment.
     */
    public static AboutFragment newInstance(String param1, String param2) {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View converView = inflater.inflate(R.layout.fragment_about, container, false);
        TextView title = (TextView) converView.findViewById(R.id.CurrentTitleBar_BackTitle);
        title.setText("关于");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TextView version = (TextView) converView.findViewById(R.id.About_Version);
        // If the package lookup fails, the trace is printed and the version text stays as the
        // layout set it.
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // For versionName "1.2" and versionCode 12, this shows "版本 1.2 (12)".
            version.setText("版本 " + pi.versionName + " (" + pi.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return converView;
    }
}
