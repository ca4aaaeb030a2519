/*
 * Shows the browser settings screen and wires each row to an action. Five rows open
 * SettingsOnLoadActivity with a LoadFragment number that picks the page shown there, while the
 * home page and update rows open their own activities. The default-browser switch starts from
 * isDefaultBrowser and either asks the system to make this app the default or guides the user to
 * an app details page to clear it. The auto-install icon mirrors whether the accessibility service
 * is on and is refreshed in onCreate, after each tap and in onResume. Reset writes fixed values
 * into the browser preferences after a confirming dialog.
 */
package com.jalvono.cloud.activities;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.customView.MaterialDialog;
import com.jalvono.cloud.customView.SwitchButton.SwitchButton;
import com.jalvono.controllers.Controller;
import com.jalvono.utils.AccessibilityUtils;
import com.jalvono.utils.ApplicationUtils;
import com.jalvono.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/***
 * 浏览器设置
 */
public class PreferenceActivity extends TranslucentActivity {
    private TextView mBackTitle;
    private TextView mHomePage;
    private static String TAG = "per";
    SwitchButton setDefaultBrowse;
    /**
     * An ImageView rather than a switch widget, so its on or off state exists only as the chosen
     * image.
     */
    ImageView autoinstallswitch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferenece_layout);

        mBackTitle = (TextView) findViewById(R.id.CurrentTitleBar_BackTitle);
        mBackTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //主页设置
        mHomePage = (TextView) findViewById(R.id.Preference_HomePage);
        mHomePage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferenceActivity.this, BookmarkEditActivity.class);
                intent.putExtra("HOMEPAGE_MODE", true);
                startActivity(intent);
            }
        });

        //显示版本号
        TextView version = (TextView) findViewById(R.id.Version_Name_Code);
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String Version_Name = pi.versionName;
            String Version_Code = String.valueOf(pi.versionCode);
            // The text is the app name, then versionCode, a dot and versionName: code 12 with name
            // 2.1 gives the app name followed by 12.2.1.
            String Version_Postfix = getString(R.string.ApplicationName) + Version_Code + "." + Version_Name;
            version.setText(Version_Postfix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView senior = (TextView) findViewById(R.id.Preference_Senior);
        senior.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // LoadFragment values match the pages SettingsOnLoadActivity creates: 1 Senior, 2
                // BookmarkHistory, 3 Secret, 4 Download, 5 About.
                Intent i = new Intent(PreferenceActivity.this, SettingsOnLoadActivity.class);
                i.putExtra("LoadFragment", 1);
                startActivity(i);
            }
        });

        TextView bookmarkhistory = (TextView) findViewById(R.id.Preference_BookMarkHistory);
        bookmarkhistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(PreferenceActivity.this, SettingsOnLoadActivity.class);
                i.putExtra("LoadFragment", 2);
                startActivity(i);
            }
        });

        TextView secret = (TextView) findViewById(R.id.Preference_Secret);
        secret.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(PreferenceActivity.this, SettingsOnLoadActivity.class);
                i.putExtra("LoadFragment", 3);
                startActivity(i);
            }
        });

        TextView download = (TextView) findViewById(R.id.Preference_Download);
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(PreferenceActivity.this, SettingsOnLoadActivity.class);
                i.putExtra("LoadFragment", 4);
                startActivity(i);
            }
        });

        setDefaultBrowse = (SwitchButton) findViewById(R.id.Preference_SetDefault);
        // Set before the listener is attached, so the initial state does not trigger
        // setDefaultBrowser or clearDefaultBrowser.
        setDefaultBrowse.setChecked(isDefaultBrowser());
        setDefaultBrowse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    setDefaultBrowser();
                } else {
                    clearDefaultBrowser();
                }
            }
        });

        TextView about = (TextView) findViewById(R.id.Preference_About);
        about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(PreferenceActivity.this, SettingsOnLoadActivity.class);
                i.putExtra("LoadFragment", 5);
                startActivity(i);
            }
        });

        //显示是否开启辅助功能，设置为开启
        autoinstallswitch = (ImageView) findViewById(R.id.Preference_AutoInstall);
        if (AccessibilityUtils.isAccessibilitySettingsOn(PreferenceActivity.this)) {
            autoinstallswitch.setImageResource(R.drawable.appseller_setting_status_on);
        } else {
            autoinstallswitch.setImageResource(R.drawable.appseller_setting_status_off);
        }
        RelativeLayout autoInstallLayout = (RelativeLayout) findViewById(R.id.Preference_AutoInstall_Layout);

        // Shared by the icon and its whole row. startActivity only queues the settings screen, so
        // the check that follows still sees the state from before the user changes anything;
        // onResume checks again when the user returns.
        View.OnClickListener accessibilityListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
                boolean haspermission = AccessibilityUtils.isAccessibilitySettingsOn(PreferenceActivity.this);
                Log.d(TAG, haspermission ? "true" : "False");
                if (haspermission) {
                    autoinstallswitch.setImageResource(R.drawable.appseller_setting_status_on);
                } else {
                    autoinstallswitch.setImageResource(R.drawable.appseller_setting_status_off);
                }

            }
        };

        autoinstallswitch.setOnClickListener(accessibilityListener);

        autoInstallLayout.setOnClickListener(accessibilityListener);

        TextView checkupdate = (TextView) findViewById(R.id.Preference_CheckUpdate);
        checkupdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferenceActivity.this, UpdateActitivity.class);
                startActivity(intent);
            }
        });

        TextView restoreDefault = (TextView) findViewById(R.id.Preference_Reset);
        restoreDefault.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each click: confirm resets and dismisses, cancel only
                // dismisses, and a touch outside also closes it.
                String message = "确定恢复默认设置吗？\r\n部分功能需要重启浏览器才能生效                            ";
                final MaterialDialog mMaterialDialog = new MaterialDialog(PreferenceActivity.this);
                mMaterialDialog.setTitle("是否恢复默认设置？")
                .setMessage(message)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restoreDefaultSettings();
                        mMaterialDialog.dismiss();
                    }

                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }

                })
                .setCanceledOnTouchOutside(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                mMaterialDialog.show();
            }
        });
    }

    //设置为默认浏览器
    private final void setDefaultBrowser() {
        // Calls into ApplicationUtils only when this app is not already the default, so turning
        // the switch on while already default does nothing.
        if (!isDefaultBrowser()) {
            ApplicationUtils.setDefaultBrowser(this);
        }
    }

    //取消默认浏览器设置
    private void clearDefaultBrowser() {
        // Shows the steps for clearing the default by hand; confirm opens the app details screen
        // of the package found, and cancel turns the switch back on.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("恢复默认设置提示").setMessage("1.进入应用信息界面，点击默认打开。\r\n2.点击清除默认操作按钮").setPositiveButton("确认",
                new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The filter list is only filled in by the call, so the query is narrowed to this
                // app's package: temp ends up holding it when this app has a preferred activity.
                // If there is none, nothing is launched and the dialog stays open.
                String temp = null;
                IntentFilter filter = new IntentFilter("android.intent.action.VIEW");
                filter.addCategory("android.intent.category.DEFAULT");
                List<IntentFilter> filters = new ArrayList<IntentFilter>();
                filters.add(filter);
                List<ComponentName> activities = new ArrayList<ComponentName>();
                PackageManager packageManager = getPackageManager();
                packageManager.getPreferredActivities(filters, activities, getPackageName());
                for (ComponentName activity : activities) {
                    temp = activity.getPackageName();
                }

                if (temp != null) {
                    Intent localIntent = new Intent();
                    localIntent
                    .setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // The package URI built from temp makes the settings screen open that app's
                    // details page.
                    localIntent.setData(Uri.fromParts("package", temp, null));
                    startActivity(localIntent);
                    dialog.dismiss();
                }

            }

        }).setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-checking fires the switch listener, which calls setDefaultBrowser; that does
                // nothing more while this app is still the default.
                setDefaultBrowse.setChecked(true);
                dialog.dismiss();
            }
        }).show();
    }

    //恢复默认的设置
    private void restoreDefaultSettings() {
        // Only the keys written here change, and every other key keeps its value. The download
        // query flag lives in DownloadQuerySettings, the file FileSelectorActivity also uses, so
        // it is committed separately through its own editor.
        SharedPreferences preferences = Controller.getInstance().getPreferences(); //浏览器的SharedPreferences设置，用于控制浏览器的启动项
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("BrowserEnableJavascript", true);
        editor.putBoolean("BrowserEnableImages", true);

        editor.putBoolean("BrowserUseWideViewPort", true);
        editor.putBoolean("BrowserLoadWithOverview", false);

        editor.putBoolean("BrowserEnableFormData", true);
        editor.putBoolean("BrowserEnablePasswords", true);

        // Enum settings are stored as the enums' toString names.
        editor.putString("DefaultZoomLevel", WebSettings.ZoomDensity.MEDIUM.toString());
        editor.putString("BrowserUserAgent", Constants.USER_AGENT_DEFAULT);
        getSharedPreferences("DownloadQuerySettings", MODE_PRIVATE).edit().putBoolean("QueryBeforDownload", false).commit();
        editor.putString("BrowserEnablePlugins", WebSettings.PluginState.ON_DEMAND.toString());
        editor.putString("GeneralSwitchTabMethod", "nothing");
        editor.putString("PREFERENCE_BOOKMARKS_DATABASE", "INTERNAL");

        // commit writes all of this editor's changes together and blocks until they are saved.
        editor.commit();
    }

    /**
     * Sets the opacity of the whole window, where 0 is fully transparent and 1 opaque; the new
     * attributes apply as soon as they are set.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Refreshes the auto-install image each time the screen comes back, which picks up changes
     * made in the accessibility settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean permission = AccessibilityUtils.isAccessibilitySettingsOn(this);
        if (permission) {
            autoinstallswitch.setImageResource(R.drawable.appseller_setting_status_on);
        } else {
            autoinstallswitch.setImageResource(R.drawable.appseller_setting_status_off);
        }

    }

    /**
     * Logs one line per installed application, its label and package name, under the tag package.
     */
    public void logInstalledApplications() {
        PackageManager pm = this.getPackageManager();
        List<ApplicationInfo> infolist = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i = 0; i < infolist.size(); i++) {
            Log.d("package", infolist.get(i).loadLabel(pm) + ": " + infolist.get(i).packageName);
        }
    }

    /**
     * Creates a throwaway WebView only to read its default user agent string, which is also
     * logged; creating a WebView has to happen on the UI thread.
     */
    public String getUserAgent() {
        WebView webview = new WebView(this);
        webview.layout(0, 0, 0, 0);
        WebSettings settings = webview.getSettings();
        String ua = settings.getUserAgentString();
        Log.e("HJJ", "User Agent:" + ua);
        return ua;
    }

    /**
     * Compares this app's package with the package of the activity ApplicationUtils reports as the
     * browser, and expects that report to be non-null.
     */
    public boolean isDefaultBrowser() {
        ActivityInfo info = ApplicationUtils.getBrowserApp(this);
        String DefaultBrowserPackageName = info.packageName;
        String MyPackage = this.getPackageName();
        return MyPackage.equals(DefaultBrowserPackageName);

    }
}
