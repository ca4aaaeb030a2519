/*
 * Shows and edits download settings kept in the "DownloadQuerySettings" shared preferences file:
 * the storage path, and whether to ask before each download. onCreateView reads both values, fills
 * the path field and the switch, and writes the switch state back on every change. Tapping the
 * path field launches FileSelectorActivity. onActivityResult copies the "DefaultDownloadPath"
 * extra of an OK result into the field. Tapping the title bar finishes the host activity.
 */
package com.jalvono.cloud.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.FileSelectorActivity;
import com.jalvono.cloud.customView.SwitchButton.SwitchButton;
import com.jalvono.utils.Constants;
import com.jalvono.utils.SdcardUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class DownloadSettingsFragment extends Fragment {

    /**
     * Callback used by onButtonPressed. onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    EditText path = null;
    SwitchButton defaultSwitch = null;
    boolean isDefault = false;
    SharedPreferences sharedPreferences = null;
    /**
     * Editor obtained once in onCreateView and reused by the switch listener for every commit.
     */
    SharedPreferences.Editor editor = null;

    public DownloadSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DownloadSettingsFragment.
     */
    public static DownloadSettingsFragment newInstance(Context context, String param1, String param2) {
        DownloadSettingsFragment fragment = new DownloadSettingsFragment();
        // The values go into the arguments bundle so the system can restore them when it
        // re-creates the fragment. onCreate reads them back.
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private String mCurrentAgent;
    private String mParam1;
    private String mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment was built with the empty constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        sharedPreferences = getActivity().getSharedPreferences("DownloadQuerySettings", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Reads false when the key was never written, so the switch then starts off.
        isDefault = sharedPreferences.getBoolean("QueryBeforDownload",false);
        View converView =inflater.inflate( R.layout.preference_download_settings, null);
        TextView Title = (TextView) converView.findViewById(R.id.CurrentTitleBar_BackTitle);
        Title.setText("下载设置");

        Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Falls back to the absolute path of SdcardUtils.getFile() when no download path has been
        // saved.
        String storagePath = sharedPreferences.getString(Constants.PREFERENCE_DOWNLOAD_PATH, SdcardUtils.getFile().getAbsolutePath());

        path = (EditText) converView.findViewById(R.id.Preference_Download_StoragePath);
        path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pathset = new Intent(getActivity(), FileSelectorActivity.class);
                getActivity().startActivityForResult(pathset,0);
            }
        });
        path.setText(storagePath);
        defaultSwitch = (SwitchButton) converView.findViewById(R.id.Preference_Download_DefaultSettings);
        // Only the true case needs setting; when false the switch keeps its own initial state.
        if (isDefault){
            defaultSwitch.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not write it back.
        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is committed at once under the same key that was read above.
                editor.putBoolean("QueryBeforDownload",isChecked);
                editor.commit();
            }
        });
        return converView;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach keeps the fragment from calling into an activity it no
        // longer belongs to.
        mListener = null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result updates the field. The new path is shown in the field but is not
        // written to preferences here.
        if (resultCode == Activity.RESULT_OK) {
            String settingPath = data.getStringExtra("DefaultDownloadPath");
            path.setText(settingPath);
        }


    }
    /**
     * Callback the host can implement to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
