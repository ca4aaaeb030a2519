package com.jalvono.cloud.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.controllers.Controller;
import com.jalvono.events.UrlSuggestionListner;
import com.jalvono.model.adapters.UrlSuggestionCursorAdapter;
import com.jalvono.providers.BookmarksProviderWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class BookmarkEditActivity extends TranslucentActivity implements UrlSuggestionListner {
	public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private Handler mHandle;

	private AutoCompleteTextView mBookMark_Url;
	private EditText mBookMark_Title;

	private Button mBookMark_Confirm;

	private TextView mBookMark_Back;
	private ImageView mBookMark_BookMark;
	private ImageView mBookMark_BookMark_Flag;

	private ImageView mBookMark_Desktop;
	private ImageView mBookMark_Desktop_Flag;

	private ImageView mBookMark_Main;
	private ImageView mBookMark_Main_Flag;

	private long mRowId;

	private Boolean mHomePageMode = false;

	private View.OnFocusChangeListener mClearFocusListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bookmark_edit);
		// Created in onCreate, so it handles messages on the main thread. onSelectItemClick routes
		// the chosen URL through it, so the field is only written from that thread.
		mHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				mBookMark_Url.setText(bundle.getString("message"));
			}

		};
		Initialize();
	}

	private void Initialize() {
		final String[] from = new String[] { "URL_SUGGESTION_TITLE", "URL_SUGGESTION_URL" };
		final int[] to = new int[] { R.id.AutocompleteTitle, R.id.AutocompleteUrl };
		UrlSuggestionCursorAdapter _Adapter = new UrlSuggestionCursorAdapter(BookmarkEditActivity.this,
				R.layout.url_autocomplete_line, null, from, to);

		// Picking a suggestion fills the field with its URL, not its title.
		_Adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
				return cursor.getString(cursor.getColumnIndex("URL_SUGGESTION_URL"));
			}
		});
		_Adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// An empty or null constraint is passed on as null, so both cases run the same
				// query.
				if (constraint != null && constraint.length() > 0) {
					return BookmarksProviderWrapper.getUrlSuggestions(BookmarkEditActivity.this.getContentResolver(),
							constraint.toString(), PreferenceManager.getDefaultSharedPreferences(
									BookmarkEditActivity.this).getBoolean("PREFERENCE_USE_WEAVE", false));
				} else {
					return BookmarksProviderWrapper.getUrlSuggestions(BookmarkEditActivity.this.getContentResolver(),
							null, PreferenceManager.getDefaultSharedPreferences(BookmarkEditActivity.this).getBoolean(
									"PREFERENCE_USE_WEAVE", false));
				}
			}
		});
		mBookMark_Url = (AutoCompleteTextView) findViewById(R.id.BookMark_Add_Url);
		// Suggestions are queried from the first typed character.
		mBookMark_Url.setThreshold(1);
		mBookMark_Url.setAdapter(_Adapter);

		mBookMark_Title = (EditText) findViewById(R.id.BookMark_Add_Title);
		mBookMark_BookMark = (ImageView) findViewById(R.id.BookMark_Add_BookMark);
		mBookMark_BookMark_Flag = (ImageView) findViewById(R.id.BookMark_Add_BookMark_Flag);

		mBookMark_Desktop = (ImageView) findViewById(R.id.BookMark_Add_Desktop);
		mBookMark_Desktop_Flag = (ImageView) findViewById(R.id.BookMark_Add_Desktop_Flag);

		mBookMark_Main = (ImageView) findViewById(R.id.BookMark_Add_Main);

		mBookMark_Main_Flag = (ImageView) findViewById(R.id.BookMark_Add_Main_Flag);

		mBookMark_Back = (TextView) findViewById(R.id.CurrentTitleBar_BackTitle);
		mBookMark_Confirm = (Button) findViewById(R.id.BookMark_Add_Save);

		Intent _Intent = getIntent();
		Bundle extras = _Intent.getExtras();
		if (extras != null) {
			// Bundle.getLong gives 0 when the id extra is absent. Without any extras, mRowId also
			// keeps its default 0.
			mRowId = extras.getLong("EXTRA_ID_BOOKMARK_ID");
			String _Title = extras.getString("EXTRA_ID_BOOKMARK_TITLE");
			// A null or empty extra leaves the field as laid out.
			if (_Title != null && _Title.length() > 0)
				mBookMark_Title.setText(_Title);
			String _URL = extras.getString("EXTRA_ID_BOOKMARK_URL");
			if (_URL != null && _URL.length() > 0)
				mBookMark_Url.setText(_URL);
			// A missing flag reads as false.
			mHomePageMode = extras.getBoolean("HOMEPAGE_MODE");

		}

		View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean focus) {
				if (focus) {
					try {
						((EditText) view).setTextColor(Color.BLACK);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Keeps exactly one of the three flags visible, and addBookMark picks its action from that
		// flag. The chosen icon gets its "normal" drawable and the other two get "pressed".
		View.OnClickListener mClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.BookMark_Add_BookMark:
					mBookMark_BookMark_Flag.setVisibility(View.VISIBLE);
					mBookMark_Desktop_Flag.setVisibility(View.GONE);
					mBookMark_Main_Flag.setVisibility(View.GONE);
					mBookMark_BookMark.setImageResource(R.drawable.add_to_fav_normal);
					mBookMark_Desktop.setImageResource(R.drawable.add_to_phone_desk_pressed);
					mBookMark_Main.setImageResource(R.drawable.add_to_browser_main_screen_pressed);
					mBookMark_Confirm.setText("保存到本地书签");
					break;
				case R.id.BookMark_Add_Desktop:
					mBookMark_BookMark_Flag.setVisibility(View.GONE);
					mBookMark_Desktop_Flag.setVisibility(View.VISIBLE);
					mBookMark_Main_Flag.setVisibility(View.GONE);
					mBookMark_BookMark.setImageResource(R.drawable.add_to_fav_pressed);
					mBookMark_Desktop.setImageResource(R.drawable.add_to_phone_desk_normal);
					mBookMark_Main.setImageResource(R.drawable.add_to_browser_main_screen_pressed);
					mBookMark_Confirm.setText("保存为桌面快捷方式");
					break;
				case R.id.BookMark_Add_Main:
					mBookMark_BookMark_Flag.setVisibility(View.GONE);
					mBookMark_Desktop_Flag.setVisibility(View.GONE);
					mBookMark_Main_Flag.setVisibility(View.VISIBLE);
					mBookMark_BookMark.setImageResource(R.drawable.add_to_fav_pressed);
					mBookMark_Desktop.setImageResource(R.drawable.add_to_phone_desk_pressed);
					mBookMark_Main.setImageResource(R.drawable.add_to_browser_main_screen_normal);
					mBookMark_Confirm.setText("保存为主页");
					break;
				}
			}
		};

		mBookMark_BookMark.setOnClickListener(mClickListener);
		mBookMark_Desktop.setOnClickListener(mClickListener);
		mBookMark_Main.setOnClickListener(mClickListener);

		mBookMark_Title.setOnFocusChangeListener(mFocusChangeListener);
		mBookMark_Url.setOnFocusChangeListener(mFocusChangeListener);
		mBookMark_Back.setText("添加书签");
		mBookMark_Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookmarkEditActivity.this.finish();
			}
		});
		mBookMark_Confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addBookMark();
			}
		});

		// Gray text marks an error message written by addBookMark. Focusing such a field empties
		// it, so the message is not edited as if it were input. Only the focused field is cleared.
		mClearFocusListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean focus) {

				if (focus) {
					if (mBookMark_Title.isFocused() && mBookMark_Title.getCurrentTextColor() == Color.GRAY) {
						mBookMark_Title.setText("");
						mBookMark_Title.setTextColor(Color.BLACK);
					}
					if (mBookMark_Url.isFocused() && mBookMark_Url.getCurrentTextColor() == Color.GRAY) {
						mBookMark_Url.setText("");
						mBookMark_Url.setTextColor(Color.BLACK);
					}

				}
			}
		};
		mBookMark_Title.setOnFocusChangeListener(mClearFocusListener);
		mBookMark_Url.setOnFocusChangeListener(mClearFocusListener);

		// performClick runs the click listener above, so this must come after the listeners are
		// attached.
		if (mHomePageMode) {
			mBookMark_Main.performClick();
		}
	}

	/**
	 * Returns false only when a validation message was shown. If no flag is visible, nothing is
	 * saved and true is returned. On success the screen closes 200 ms later through a Timer, which
	 * is then cancelled so its thread ends.
	 */
	private boolean addBookMark() {
		boolean _ReturnFlag = true;
		Timer _Timer = new Timer();
		TimerTask _CloseTask = new TimerTask() {

			@Override
			public void run() {
				BookmarkEditActivity.this.finish();
				_Timer.cancel();
			}
		};

		if (mBookMark_BookMark_Flag.getVisibility() == View.VISIBLE) {

			// Gray text counts as empty, so an error message is never saved as a title. The title
			// is checked before the URL, so at most one message appears at a time.
			if (mBookMark_Title.getText().toString().trim().compareTo("") == 0 || mBookMark_Title.getCurrentTextColor() == Color.GRAY) {
				mBookMark_Title.setTextColor(Color.GRAY);
				mBookMark_Title.setText("书签标题不能为空");
				_ReturnFlag = false;

			} else if (mBookMark_Url.getText().toString().trim().compareTo("") == 0 || mBookMark_Url.getCurrentTextColor() == Color.GRAY) {
				mBookMark_Url.setTextColor(Color.GRAY);
				mBookMark_Url.setText("地址不能为空");
				_ReturnFlag = false;
			} else {
				// The untrimmed text is saved; only the check trims it.
				BookmarksProviderWrapper.setAsBookmark(getContentResolver(), mRowId,
						mBookMark_Title.getText().toString(), mBookMark_Url.getText().toString(), true);
				_Timer.schedule(_CloseTask, 200);
			}

		} else {
			if (mBookMark_Desktop_Flag.getVisibility() == View.VISIBLE) {
				// The URI is parsed from the raw field text.
				Uri uri = Uri.parse(mBookMark_Url.getText().toString());
				addShortcut(mBookMark_Title.getText().toString(), uri);

				_Timer.schedule(_CloseTask, 200);
			}
			// This is a separate if, but the click listener keeps only one flag visible, so at
			// most one branch saves.
			if (mBookMark_Main_Flag.getVisibility() == View.VISIBLE) {
				if (mBookMark_Url.getText().toString().trim().compareTo("") == 0 || mBookMark_Url.getCurrentTextColor() == Color.GRAY) {
					mBookMark_Url.setTextColor(Color.GRAY);
					mBookMark_Url.setText("地址不能为空");
					_ReturnFlag = false;
				} else {
					SharedPreferences sharedPreferences = Controller.getInstance().getPreferences();
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// The homepage is stored trimmed, unlike the bookmark fields.
					editor.putString("GeneralHomePage", mBookMark_Url.getText().toString().trim());
					// commit() writes synchronously, so the value is stored before
					// InitCustomHomePage runs.
					editor.commit();

					MainActivity.INSTANCE.InitCustomHomePage();
					_Timer.schedule(_CloseTask, 200);
				}

			}
		}
		// Nothing was scheduled when a message was shown, so the timer's thread ends here.
		if (!_ReturnFlag) {
			_Timer.cancel();
		}
		return _ReturnFlag;

	}

	/**
	 * Broadcasts INSTALL_SHORTCUT so the launcher adds a home-screen icon labelled name that opens
	 * uri.
	 */
	private void addShortcut(String name, Uri uri) {
		Intent _ReturnIntent = new Intent();
		_ReturnIntent.setAction(ACTION_ADD_SHORTCUT);
		_ReturnIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// false asks the launcher not to add a second icon for an identical shortcut.
		_ReturnIntent.putExtra("duplicate", false);

		final Parcelable _Resource = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.quicklaunch_sites);

		_ReturnIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, _Resource);
		Intent _Intent = new Intent();
		_Intent.setData(uri);
		_ReturnIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, _Intent);

		sendBroadcast(_ReturnIntent);
	}

	@Override
	public void onReciveKeywords() {
	}

	@Override
	public void onSelectItemClick(String title, String url) {
		// The key "message" must match the one read in handleMessage.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("message", url);
		msg.setData(b);
		mHandle.sendMessage(msg);

	}

	@Override
	public void onConfirmItemClick(String title, String url) {
	}

}
