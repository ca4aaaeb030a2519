/*
 * Hosts a single settings page chosen by the LoadFragment extra and passes activity results on to
 * it. onCreate makes the status and navigation bars translucent on API 19 and above, picks a
 * fragment for values 1 to 5, and swaps it into the Setting_Main container with grow and shrink
 * animations. Any other value leaves the screen without a fragment.
 */
package com.jalvono.cloud.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.fragments.AboutFragment;
import com.jalvono.cloud.activities.fragments.BookmarkHistorySettingsFragment;
import com.jalvono.cloud.activities.fragments.DownloadSettingsFragment;
import com.jalvono.cloud.activities.fragments.SecretSettingsFragment;
import com.jalvono.cloud.activities.fragments.SeniorSettingsFragment;

public class SettingsOnLoadActivity extends FragmentActivity implements
SeniorSettingsFragment.OnFragmentInteractionListener{

    /**
     * LoadFragment values of the first two pages.
     */
    int SeniorSettingsPage = 1;
    int BookmarkHistorySettingsPage = 2;
    /**
     * Stays null when the extra matches no page, and onActivityResult uses it directly.
     */
    Fragment loadFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation flags exist only from API 19.
        if (Build.VERSION.SDK_INT >= 19)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.setting_load_activity);

        // A missing extra gives 0, which matches no page.
        int mode = getIntent().getIntExtra("LoadFragment", 0);

        if ( mode == SeniorSettingsPage )
            loadFragment = new SeniorSettingsFragment();
        else if ( mode == BookmarkHistorySettingsPage )
            loadFragment = new BookmarkHistorySettingsFragment();
        else if ( mode == 3 ) {
            loadFragment = SecretSettingsFragment.newInstance("", "", this);
        } else if ( mode == 4 ) {
            loadFragment = DownloadSettingsFragment.newInstance(SettingsOnLoadActivity.this, "", "");
        } else if ( mode == 5 ) {
            loadFragment = AboutFragment.newInstance("", "");
        }

        if (loadFragment != null)
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction bt = fm.beginTransaction();
            bt.setCustomAnimations(
                    R.anim.gd_grow_from_bottom,
                    R.anim.gd_shrink_from_top);
            // replace removes any fragment already in Setting_Main, and commit runs the
            // transaction asynchronously.
            bt.replace(R.id.Setting_Main, loadFragment);
            bt.commit();

        }
    }

    /**
     * Required by SeniorSettingsFragment's listener interface; the uri is not used.
     */
    @Override
    public void onFragmentInteraction(Uri uri){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the shown fragment as well, which requires loadFragment to be
        // non-null, that is a LoadFragment value from 1 to 5.
        loadFragment.onActivityResult(requestCode, resultCode, data);
    }
}
