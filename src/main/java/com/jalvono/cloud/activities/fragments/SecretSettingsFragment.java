/*
 * Shows four privacy toggles as checkbox images: form data, passwords, cookies and clearing the
 * cache on exit. Each toggle is backed by a boolean in the default SharedPreferences. init loads
 * the four values into static flags, onCreateView marks each false flag's icon as unchecked, and
 * one click listener handles taps on all four rows. A tap flips that row's icon, inverts its flag
 * and commits it under the same key init reads. The flags are static, so every instance shares
 * them and each init call overwrites them from storage.
 */
package com.jalvono.cloud.activities.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvono.cloud.R;

import java.util.List;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link SecretSettingsFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class SecretSettingsFragment extends Fragment {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Static, so one set of flags is shared by every instance in the process; each starts true and
	 * is replaced by init with the stored value.
	 */
	private static boolean isKeepForm = true;
	private static boolean isKeepPassword = true;
	private static boolean isKeepCookie = true;
	private static boolean isKeepClearCache = true;

	private String mParam1;
	private String mParam2;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private List<String> mBackupFileLists = null;
	private SharedPreferences.Editor editor = null;
	private SharedPreferences sharedPreferences = null;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment SecretSettingsFragment.
	 */
	public static SecretSettingsFragment newInstance(String param1,
			String param2, Context context) {
		SecretSettingsFragment fragment = new SecretSettingsFragment();
		// init runs here before the fragment is attached and again in onCreate, so an instance the
		// framework recreates through the empty constructor also reads the stored values.
		fragment.init(context);
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public SecretSettingsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(getActivity());
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

	}

	/**
	 * Binds the default preferences and an editor for the given context, then reloads the four
	 * flags; a key that was never written reads as true, matching the initial field values.
	 */
	private void init(Context context) {
		mContext = context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = sharedPreferences.edit();
		isKeepForm = sharedPreferences.getBoolean("BrowserEnableFormData", true);
		isKeepPassword = sharedPreferences.getBoolean("BrowserEnablePasswords", true);
		isKeepCookie = sharedPreferences.getBoolean("BrowserEnableCookies", true);
		isKeepClearCache = sharedPreferences.getBoolean("PrivacyClearCacheOnExit", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View converView = inflater.inflate(
				R.layout.preference_secret_settings, null);
		final TextView Title = (TextView) converView
				.findViewById(R.id.CurrentTitleBar_BackTitle);
		Title.setText("隐私设置");
		// Tapping the title finishes the hosting activity instead of popping the fragment.
		Title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					getActivity().finish();
				}

			});
		ImageView KeepForm = (ImageView) converView
				.findViewById(R.id.Preference_Secret_Settings_KeepForm);
		ImageView KeepPassWord = (ImageView) converView
				.findViewById(R.id.Preference_Secret_Settings_KeepPassWord);
		ImageView KeepCookie = (ImageView) converView
				.findViewById(R.id.Preference_Secret_Settings_KeepCookie);
		ImageView KeepClearCache = (ImageView) converView
				.findViewById(R.id.Preference_Secret_Settings_KeepClearCache);
		
		// Only false flags change an icon here; a true flag keeps whatever image the layout itself
		// gives the view.
		if(!isKeepForm){
			KeepForm.setImageResource(R.drawable.checkbox_white_normal);
		}
		if(!isKeepPassword){
			KeepPassWord.setImageResource(R.drawable.checkbox_white_normal);
		}
		if(!isKeepCookie){
			KeepCookie.setImageResource(R.drawable.checkbox_white_normal);
		}
		if(!isKeepClearCache){
			KeepClearCache.setImageResource(R.drawable.checkbox_white_normal);
		}

		RelativeLayout KeepFormLayout = (RelativeLayout) converView
				.findViewById(R.id.Preference_Secret_Settings_KeepFormLayout);
		RelativeLayout KeepPassWordLayout = (RelativeLayout) converView
				.findViewById(R.id.Preference_Secret_Settings_KeepPassWordLayout);
		RelativeLayout KeepCookieLayout = (RelativeLayout) converView
				.findViewById(R.id.Preference_Secret_Settings_KeepCookieLayout);
		RelativeLayout KeepClearCacheLayout = (RelativeLayout) converView
				.findViewById(R.id.Preference_Secret_Settings_KeepClearCacheLayout);

		// One listener serves all four rows and picks the setting by the clicked view's id, so
		// each row layout's id must match one of the cases below or the tap does nothing.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the preference handle from the host activity when it is unset, so the
				// editor used below is never null.
				if(sharedPreferences == null){
					sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					editor = sharedPreferences.edit();
				}
				
				switch (v.getId()) {
				// Example: with isKeepForm true, changestate gets true and shows the normal
				// (unchecked) image, the flag becomes false, and false is committed under
				// BrowserEnableFormData.
				case R.id.Preference_Secret_Settings_KeepFormLayout:
					changestate(KeepForm,isKeepForm);
					// changestate receives the value from before the toggle so the icon ends up
					// showing the new state; commit writes to storage synchronously before the
					// click returns.
					isKeepForm = isKeepForm ? false : true;
					editor.putBoolean("BrowserEnableFormData", isKeepForm);
					editor.commit();
					break;
				case R.id.Preference_Secret_Settings_KeepPassWordLayout:
					changestate(KeepPassWord,isKeepPassword);
					isKeepPassword = isKeepPassword ? false : true;
					editor.putBoolean("BrowserEnablePasswords", isKeepPassword);
					editor.commit();
					break;
				case R.id.Preference_Secret_Settings_KeepCookieLayout:
					changestate(KeepCookie,isKeepCookie);
					isKeepCookie = isKeepCookie ? false : true;
					editor.putBoolean("BrowserEnableCookies", isKeepCookie);
					editor.commit();
					break;
				case R.id.Preference_Secret_Settings_KeepClearCacheLayout:
					changestate(KeepClearCache,isKeepClearCache);
					isKeepClearCache = isKeepClearCache ? false : true;
					editor.putBoolean("PrivacyClearCacheOnExit", isKeepClearCache);
					editor.commit();
					break;
				}

			}
		};

		KeepFormLayout.setOnClickListener(listener);
		KeepPassWordLayout.setOnClickListener(listener);
		KeepCookieLayout.setOnClickListener(listener);
		KeepClearCacheLayout.setOnClickListener(listener);
		return converView;
	}

	/**
	 * Sets the image for the state being switched to: a false input, which is about to become
	 * true, gets the pressed checkbox, and a true input gets the normal one.
	 */
	void changestate(ImageView v,boolean state) {
		if(!state){
			v.setImageResource(R.drawable.checkbox_white_pressed);
		}
		else{
			v.setImageResource(R.drawable.checkbox_white_normal);
		}
	}
}
