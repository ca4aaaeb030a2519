/*
 * Builds an advanced-settings screen whose controls read their starting state from preferences and
 * write each change straight back with a synchronous commit. The constructor opens the default
 * preferences through MainActivity.INSTANCE, so that static must already be set when the fragment
 * is created. It also works out the stored user-agent index, which onCreateView later uses to mark
 * one of four selector rows. onCreateView inflates the layout and wires a volume-key wheel, two
 * collapsible sections, the agent rows with a custom text box, zoom and tab-switch radio groups,
 * five switches and a version label. A click on an agent row changes mDefaultAgentIndex and posts
 * a message whose handler redraws the row icons.
 */
package com.jalvono.cloud.activities.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.MainActivity;
import com.jalvono.cloud.customView.ExpandLayout;
import com.jalvono.cloud.customView.SwitchButton.SwitchButton;
import com.jalvono.cloud.customView.WheelView;
import com.jalvono.controllers.Controller;
import com.jalvono.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise.
 */
public class SeniorSettingsFragment extends Fragment {

    /**
     * Holds the four agent rows, filled once in onCreateView; its positions are the indices used
     * by mDefaultAgentIndex.
     */
    private final List<TextView> mAgentSelectors = new ArrayList<>();
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Display labels paired by position with the VOLUME_KEYS_VALUES entries added in the constructor;
     * both hold five items, and reordering one without the other changes which value a wheel
     * choice stores.
     */
    private static final String[] VOLUME_KEYS_LABELS = new String[]{"默认","页面缩放", "上下滚动", "页面切换", "前进后退"};
    private String mParam1;
    private String mParam2;
    private String mCurrentAgent;
    private Context mContext;
    /**
     * A single editor is reused by every listener. Each change is followed by commit, so the write
     * reaches storage before the listener returns.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private OnFragmentInteractionListener mListener;
    /**
     * Index of the chosen agent row: 0 Android, 1 PC, 2 iOS, 3 custom. The constructor sets it
     * from storage, and the agent click handler sets it on each selection.
     */
    private int mDefaultAgentIndex;

    /**
     * Field initializers such as VOLUME_KEYS_VALUES and mHandler run before this body, even though
     * they are declared further down. That order is what lets the list be filled here.
     */
    public SeniorSettingsFragment() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.INSTANCE);
        editor = sharedPreferences.edit();
        // Reading the index here also sets mCurrentAgent as a side effect.
        mDefaultAgentIndex = getDefaultUserAgentIndex();
        // Stored values for GeneralVolumeKeysBehaviour, in the same order as the labels in
        // VOLUME_KEYS_LABELS.
        VOLUME_KEYS_VALUES.add("DEFAULT");
        VOLUME_KEYS_VALUES.add("ZOOM");
        VOLUME_KEYS_VALUES.add("SCROLL");
        VOLUME_KEYS_VALUES.add("SWITCH_TABS");
        VOLUME_KEYS_VALUES.add("HISTORY");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SeniorSettingsFragment.
     */
    public static SeniorSettingsFragment newInstance(Context context, String param1, String param2) {
        // The arguments Bundle is the only way the two strings reach onCreate.
        SeniorSettingsFragment fragment = new SeniorSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is built through the bare constructor, both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * This Handler is built without a Looper argument, so it is bound to the thread that creates
     * the fragment. Each message only triggers a redraw of the agent rows, which runs on a later
     * pass of that thread's queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateButtonsState();
        }
    };

    /**
     * Maps the stored agent string to a row index, ignoring case, and treats anything unrecognised
     * as custom. A missing key falls back to USER_AGENT_DEFAULT and gives 0, and a stored
     * "Foo/1.0" gives 3.
     */
    private int getDefaultUserAgentIndex() {
        mCurrentAgent = PreferenceManager.getDefaultSharedPreferences(MainActivity.INSTANCE).getString("BrowserUserAgent", Constants.USER_AGENT_DEFAULT);
        return mCurrentAgent.equalsIgnoreCase(Constants.USER_AGENT_DEFAULT) ? 0
                : mCurrentAgent.equalsIgnoreCase(Constants.USER_AGENT_DESKTOP) ? 1
                : mCurrentAgent.equalsIgnoreCase(Constants.USER_AGENT_IOS) ? 2
                : 3;
    }

    /**
     * Returns the cached index and does not re-read preferences, so it reflects the most recent
     * click and not storage.
     */
    private int getCurrentAgentIndex() {
        return mDefaultAgentIndex;
    }

    /**
     * mAgentSelectors must be filled in the order Android, PC, iOS, custom so that positions line up with
     * the indices from getDefaultUserAgentIndex. Only the selected row gets the pressed checkbox,
     * and each drawable needs bounds because setCompoundDrawables does not size it.
     */
    private void updateButtonsState() {
        int index = getCurrentAgentIndex();
        for (int i = 0; i < mAgentSelectors.size(); i++) {
            if (i == index) {
                Drawable drawable = getResources().getDrawable(R.drawable.checkbox_white_pressed);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mAgentSelectors.get(i).setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.checkbox_white_normal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mAgentSelectors.get(i).setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    /**
     * Filled by the constructor. Its indexOf turns a stored volume-key value back into a wheel
     * position.
     */
    private final ArrayList<String> VOLUME_KEYS_VALUES = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         View converView = inflater.inflate(R.layout.preference_senior_settings, null);
        // Tapping the back title finishes the whole host activity, not just this fragment.
        TextView Title = (TextView)converView.findViewById(R.id.CurrentTitleBar_BackTitle);
        Title.setText("高级设置");
        Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        WheelView wheelView = (WheelView) converView.findViewById(R.id.Preference_Senior_Settings_UpDownMode);
        // With an offset of 1 the code treats selectedIndex as one-based and reads
        // VOLUME_KEYS_VALUES at selectedIndex - 1. For example, 1 stores "DEFAULT" and 5 stores
        // "HISTORY".
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(VOLUME_KEYS_LABELS));
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {
            @Override
            public void onSelected(int selectedIndex, String item)
            {
                if(selectedIndex < 0)
                {
                    selectedIndex = 0;
                }
                // The upper clamp is size, not size - 1, because of the -1 below. A reported 7
                // becomes 5 and stores "HISTORY".
                if(selectedIndex > VOLUME_KEYS_VALUES.size())
                {
                    selectedIndex = VOLUME_KEYS_VALUES.size();
                }
                editor.putString("GeneralVolumeKeysBehaviour",VOLUME_KEYS_VALUES.get(selectedIndex-1));
                editor.commit();
            }
        });
        String volumeKeysBehaviour = PreferenceManager.getDefaultSharedPreferences(MainActivity.INSTANCE).getString("GeneralVolumeKeysBehaviour", "DEFAULT");
        // A stored value that is not in VOLUME_KEYS_VALUES gives -1 here.
        int volumeindex = VOLUME_KEYS_VALUES.indexOf(volumeKeysBehaviour);
        // The zero-based list index from indexOf is passed straight to the wheel; a stored
        // "SCROLL" gives 2.
        wheelView.setSeletion(volumeindex);
        final TextView volumeFlag = (TextView) converView.findViewById(R.id.Preference_Senior_Settings_VolumeFlag);
        final ExpandLayout expandLayout = (ExpandLayout) converView.findViewById(R.id.Preference_Senior_Settings_ExpandVolumeLayout);
        LinearLayout VolumeKeysLayout = (LinearLayout) converView.findViewById(R.id.Preference_Senior_Settings_VolumeKeys);
        // Each tap toggles the volume section and swaps the arrow drawable on volumeFlag to match
        // the new state. Bounds are set because setCompoundDrawables does not size the drawable.
        VolumeKeysLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expandLayout.isExpand()) {
                    expandLayout.collapse();
                    Drawable drawable = getResources().getDrawable(R.drawable.menu_expandable_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    volumeFlag.setCompoundDrawables(null,null,drawable,null);
                } else {
                    expandLayout.expand();
                    Drawable drawable = getResources().getDrawable(R.drawable.menu_shrinkable_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    volumeFlag.setCompoundDrawables(null,null,drawable,null);
                }
            }
        });
        // Runs the toggle once at build time, so the section's state flips once and the arrow icon
        // is set to agree with it.
        VolumeKeysLayout.performClick();
        final TextView UALayout = (TextView)converView.findViewById(R.id.Preference_Senior_Settings_User_Agent);
        final ExpandLayout ExpandUALayout = (ExpandLayout) converView.findViewById(R.id.Preference_Senior_Settings_ExpandUALayout);
        // Same collapse and expand toggle as the volume section, but the arrow drawable is put on
        // the title row itself.
        UALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ExpandUALayout.isExpand()) {
                    ExpandUALayout.collapse();
                    Drawable drawable = getResources().getDrawable(R.drawable.menu_expandable_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    UALayout.setCompoundDrawables(null,null,drawable,null);
                } else {
                    ExpandUALayout.expand();
                    Drawable drawable = getResources().getDrawable(R.drawable.menu_shrinkable_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    UALayout.setCompoundDrawables(null,null,drawable,null);
                }
            }
        });
        TextView UserAgent_Selector_Android = (TextView)converView.findViewById(R.id.UserAgent_Selector_Android);
        TextView UserAgent_Selector_Pc = (TextView)converView.findViewById(R.id.UserAgent_Selector_Pc);
        TextView UserAgent_Selector_Ios = (TextView)converView.findViewById(R.id.UserAgent_Selector_Ios);
        TextView UserAgent_Selector_Custom = (TextView)converView.findViewById(R.id.UserAgent_Selector_Custom);
        final EditText UserAgent_Selector_CustomEdit = (EditText)converView.findViewById(R.id.UserAgent_Selector_CustomEdit);
        mAgentSelectors.add(UserAgent_Selector_Android);
        mAgentSelectors.add(UserAgent_Selector_Pc);
        mAgentSelectors.add(UserAgent_Selector_Ios);
        mAgentSelectors.add(UserAgent_Selector_Custom);
        // The first draw happens after all four rows are in mAgentSelectors, so every row gets an icon.
        updateButtonsState();
        // Each preset row stores its constant, mirrors it into the edit box and posts a redraw.
        // mDefaultAgentIndex is assigned before setText, so the text watcher sees a non-custom
        // index and does not overwrite the preset.
        View.OnClickListener AgentListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit box is disabled on every click and re-enabled only in the custom case,
                // so it stays editable only while custom is chosen.
                UserAgent_Selector_CustomEdit.setEnabled(false);
                switch (v.getId())
                {
                    case R.id.UserAgent_Selector_Android:
                        mDefaultAgentIndex = 0;
                        editor.putString("BrowserUserAgent", Constants.USER_AGENT_DEFAULT);
                        editor.commit();
                        UserAgent_Selector_CustomEdit.setText(Constants.USER_AGENT_DEFAULT);
                        // The redraw goes through the handler, so the icons change after this
                        // click returns.
                        mHandler.sendEmptyMessage(0);
                        break;
                    case R.id.UserAgent_Selector_Pc:
                        mDefaultAgentIndex = 1;
                        editor.putString("BrowserUserAgent", Constants.USER_AGENT_DESKTOP);
                        editor.commit();
                        UserAgent_Selector_CustomEdit.setText(Constants.USER_AGENT_DESKTOP);
                        mHandler.sendEmptyMessage(0);
                        break;
                    case R.id.UserAgent_Selector_Ios:
                        mDefaultAgentIndex = 2;
                        editor.putString("BrowserUserAgent", Constants.USER_AGENT_IOS);
                        editor.commit();
                        UserAgent_Selector_CustomEdit.setText(Constants.USER_AGENT_IOS);
                        mHandler.sendEmptyMessage(0);
                        break;
                    case R.id.UserAgent_Selector_Custom:
                        // BrowserUserAgent keeps its stored value until text is typed into the
                        // edit box (see its watcher below).
                        mDefaultAgentIndex = 3;
                        UserAgent_Selector_CustomEdit.setEnabled(true);
                        mHandler.sendEmptyMessage(0);
                        break;
                    default:break;
                }
            }
        };
        // While custom is chosen, the typed text becomes the agent; empty text stores nothing.
        UserAgent_Selector_CustomEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed before it is checked and before it is stored. Pure whitespace
                // therefore counts as empty and leaves the previous agent in place.
                if (mDefaultAgentIndex == 3 && s.toString().trim().length() > 0) {
                    editor.putString("BrowserUserAgent", s.toString().trim());
                    editor.commit();
                }
            }
        });
        UserAgent_Selector_Android.setOnClickListener(AgentListner);
        UserAgent_Selector_Pc.setOnClickListener(AgentListner);
        UserAgent_Selector_Ios.setOnClickListener(AgentListner);
        UserAgent_Selector_Custom.setOnClickListener(AgentListner);
        RadioButton zoomNone = (RadioButton)converView.findViewById(R.id.Preference_Senior_Settings_ZoomNone);
        RadioButton zoomHuge = (RadioButton)converView.findViewById(R.id.Preference_Senior_Settings_ZoomHuge);
        RadioButton zoomLarge = (RadioButton)converView.findViewById(R.id.Preference_Senior_Settings_ZoomLarge);
        // Each radio button stores the name of a WebSettings.ZoomDensity constant as a string
        // under DefaultZoomLevel.
        View.OnClickListener zoomListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId())
                {
                    case R.id.Preference_Senior_Settings_ZoomNone:
                        editor.putString("DefaultZoomLevel",WebSettings.ZoomDensity.CLOSE.toString());
                        editor.commit();
                        break;
                    case R.id.Preference_Senior_Settings_ZoomLarge:
                        editor.putString("DefaultZoomLevel",WebSettings.ZoomDensity.MEDIUM.toString());
                        editor.commit();
                        break;
                    case R.id.Preference_Senior_Settings_ZoomHuge:
                        editor.putString("DefaultZoomLevel",WebSettings.ZoomDensity.FAR.toString());
                        editor.commit();
                        break;
                    default:break;
                }
            }
        };
        zoomNone.setOnClickListener(zoomListner);
        zoomHuge.setOnClickListener(zoomListner);
        zoomLarge.setOnClickListener(zoomListner);

        // The fallback "75" starts with none of the three density names, so on a fresh install no
        // zoom radio button is checked.
        String zoomlevel = sharedPreferences.getString("DefaultZoomLevel","75");
        // indexOf(...) == 0 is a prefix test. The three names are distinct and none is a prefix of
        // another, so at most one of these checks matches.
        if (zoomlevel.indexOf(WebSettings.ZoomDensity.CLOSE.toString()) == 0)
        {
            zoomNone.setChecked(true);
        }
        if (zoomlevel.indexOf(WebSettings.ZoomDensity.FAR.toString()) == 0)
        {
            zoomHuge.setChecked(true);
        }
        if (zoomlevel.indexOf(WebSettings.ZoomDensity.MEDIUM.toString()) == 0)
        {
            zoomLarge.setChecked(true);
        }
        Log.d("zoomlevel",zoomlevel);
        final SwitchButton loadPicture = (SwitchButton)converView.findViewById(R.id.Preference_Senior_Settings_LoadPic);
        final SwitchButton widePort = (SwitchButton)converView.findViewById(R.id.Preference_Senior_Settings_WidePort);
        final SwitchButton overView = (SwitchButton)converView.findViewById(R.id.Preference_Senior_Settings_OverView);
        final SwitchButton enablePlugins = (SwitchButton)converView.findViewById(R.id.Preference_Senior_Settings_EnablePlugins);
        final SwitchButton enableJavaScript = (SwitchButton)converView.findViewById(R.id.Preference_Senior_Settings_EnableJavaScript);
        RadioButton buttonMode = (RadioButton)converView.findViewById(R.id.Preference_Senior_Settings_ButtonMode);
        RadioButton flingMode = (RadioButton)converView.findViewById(R.id.Preference_Senior_Settings_FlingMode);
        RadioButton bothMode = (RadioButton)converView.findViewById(R.id.Preference_Senior_Settings_BothMode);
        // Stores one of "buttons", "fling" or "both" under GeneralSwitchTabMethod.
        View.OnClickListener mSwitchListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId())
                {
                    case R.id.Preference_Senior_Settings_ButtonMode:
                        editor.putString("GeneralSwitchTabMethod","buttons");
                        editor.commit();
                        break;
                    case R.id.Preference_Senior_Settings_FlingMode:
                        editor.putString("GeneralSwitchTabMethod","fling");
                        editor.commit();
                        break;
                    case R.id.Preference_Senior_Settings_BothMode:
                        editor.putString("GeneralSwitchTabMethod","both");
                        editor.commit();
                        break;
                    default:break;
                }
            }
        };
        buttonMode.setOnClickListener(mSwitchListner);
        flingMode.setOnClickListener(mSwitchListner);
        bothMode.setOnClickListener(mSwitchListner);

        String switchMode = sharedPreferences.getString("GeneralSwitchTabMethod", "buttons");
        // A stored "nothing" is shown as button mode, since no separate radio button exists for
        // it. Any other unknown value leaves all three unchecked.
        if(switchMode.equals("buttons") || switchMode.equals("nothing")) {
            buttonMode.setChecked(true);
        }
        if(switchMode.equals("fling")) {
            flingMode.setChecked(true);
        }
        if(switchMode.equals("both")) {
            bothMode.setChecked(true);
        }
        // These initial setChecked calls run before mMainClickListner is attached further down, so
        // loading saved state does not write anything back.
        if (Controller.getInstance().getPreferences().getBoolean("BrowserEnableImages", true))
        {
            loadPicture.setChecked(true);
        }
        else
        {
            loadPicture.setChecked(false);
        }
        if (Controller.getInstance().getPreferences().getBoolean("BrowserUseWideViewPort",true))
        {
            widePort.setChecked(true);
        }
        else
        {
            widePort.setChecked(false);
        }
        if (Controller.getInstance().getPreferences().getBoolean("BrowserLoadWithOverview",false))
        {
            overView.setChecked(true);
        }
        else
        {
            overView.setChecked(false);
        }
        // The switch counts as on for ON or ON_DEMAND, and the fallback is ON_DEMAND, so a missing
        // key shows as on. OFF or any other string shows as off.
        String mode = Controller.getInstance().getPreferences().getString("BrowserEnablePlugins", WebSettings.PluginState.ON_DEMAND.toString());
        if ((mode.compareTo(WebSettings.PluginState.ON_DEMAND.toString()) != 0) && (mode.compareTo(WebSettings.PluginState.ON.toString()) != 0))
        {
            enablePlugins.setChecked(false);
        }
        else
        {
            enablePlugins.setChecked(true);
        }
        if (Controller.getInstance().getPreferences().getBoolean("BrowserEnableJavascript", true))
        {
            enableJavaScript.setChecked(true);
        }
        else
        {
            enableJavaScript.setChecked(false);
        }
        // One listener serves all five switches. Each case reads the current stored value through
        // Controller, sets the switch to the opposite, and commits the negation through the shared
        // editor. The new state therefore comes from the stored value, not from isChecked.
        CompoundButton.OnCheckedChangeListener mMainClickListner = new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isEnable = false;
                switch (buttonView.getId())
                {
                    case R.id.Preference_Senior_Settings_LoadPic:
                        isEnable = Controller.getInstance().getPreferences().getBoolean("BrowserEnableImages", true);
                        // Example: stored true gives a switch set to false, and false is written
                        // as the new value.
                        if (isEnable)
                        {
                            loadPicture.setChecked(false);
                        } else {
                            loadPicture.setChecked(true);
                        }
                        editor.putBoolean("BrowserEnableImages", !isEnable);
                        editor.commit();
                        break;
                    case R.id.Preference_Senior_Settings_WidePort:
                        isEnable = Controller.getInstance().getPreferences().getBoolean("BrowserUseWideViewPort", true);
                        if (isEnable)
                        {
                            widePort.setChecked(false);
                        } else {
                            widePort.setChecked(true);
                        }
                        editor.putBoolean("BrowserUseWideViewPort", !isEnable);
                        editor.commit();
                        break;
                    case R.id.Preference_Senior_Settings_OverView:
                        isEnable = Controller.getInstance().getPreferences().getBoolean("BrowserLoadWithOverview", false);
                        if (isEnable)
                        {
                            overView.setChecked(false);
                        } else {
                            overView.setChecked(true);
                        }
                        editor.putBoolean("BrowserLoadWithOverview", !isEnable);
                        editor.commit();
                        break;
                    case R.id.Preference_Senior_Settings_EnablePlugins:
                        // Only a stored OFF flips to ON; ON, ON_DEMAND or anything else is written
                        // as OFF.
                        String state = Controller.getInstance().getPreferences().getString("BrowserEnablePlugins", WebSettings.PluginState.ON_DEMAND.toString());
                        if (state.equals(WebSettings.PluginState.OFF.toString()))
                        {
                            // The switch state is set next to the matching stored value, so the
                            // two agree once the commit runs.
                            enablePlugins.setChecked(true);
                            editor.putString("BrowserEnablePlugins", WebSettings.PluginState.ON.toString());
                        }
                        else
                        {
                            enablePlugins.setChecked(false);
                            editor.putString("BrowserEnablePlugins", WebSettings.PluginState.OFF.toString());
                        }
                        editor.commit();
                        break;
                    case R.id.Preference_Senior_Settings_EnableJavaScript:
                        isEnable = Controller.getInstance().getPreferences().getBoolean("BrowserEnableJavascript", true);
                        if (isEnable)
                        {
                            enableJavaScript.setChecked(false);
                        } else {
                            enableJavaScript.setChecked(true);
                        }
                        editor.putBoolean("BrowserEnableJavascript", !isEnable);
                        editor.commit();
                        break;
                }
            }
        };
        // Listeners are attached only after the initial states are set, as the comment above the
        // first switch check notes.
        loadPicture.setOnCheckedChangeListener(mMainClickListner);
        widePort.setOnCheckedChangeListener(mMainClickListner);
        overView.setOnCheckedChangeListener(mMainClickListner);
        enablePlugins.setOnCheckedChangeListener(mMainClickListner);
        enableJavaScript.setOnCheckedChangeListener(mMainClickListner);

        TextView version = (TextView) converView.findViewById(R.id.Version_Name_Code);
        try
        {
            PackageManager pm = MainActivity.INSTANCE.getPackageManager();
            // Flags 0 asks only for the basic package info, which is enough for versionName and
            // versionCode.
            PackageInfo pi  = pm.getPackageInfo(MainActivity.INSTANCE.getPackageName(), 0);
            String Version_Name = pi.versionName;
            String Version_Code = String.valueOf(pi.versionCode);
            String Version_Postfix = "星宇浏览器";
            // The label reads as the fixed prefix, a space, the version code, a dot and the
            // version name; for example code 12 and name "1.3" give "… 12.1.3".
            Version_Postfix += " " + Version_Code;
            Version_Postfix += "." + Version_Name;
            version.setText(Version_Postfix);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return converView;
    }

    /**
     * Forwards the uri to the host only while it is attached, because mListener is null before
     * onAttach and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting the context here makes a host that does not implement the interface fail as soon
        // as it attaches.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops onButtonPressed from calling into an activity that has gone
        // away.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
