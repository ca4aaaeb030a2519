/*
 * Settings screen for bookmarks and history. It exports records to a time-named XML file, imports
 * a file chosen from the listed backups, clears bookmarks, history or backups on background
 * threads with a toast when done, and stores the bookmarks storage choice in shared preferences.
 * Each section header toggles an ExpandLayout and swaps its arrow icon to match. mBackupFileLists
 * is shared between the import header, which rebuilds the rows from it, and the row listener,
 * which reads it by index. mhandler must be created in onCreate before any clear thread posts to
 * it.
 */
package com.jalvono.cloud.activities.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.MainActivity;
import com.jalvono.cloud.customView.ExpandLayout;
import com.jalvono.cloud.runnables.XmlHistoryBookmarksExporter;
import com.jalvono.cloud.runnables.XmlHistoryBookmarksImporter;
import com.jalvono.providers.BookmarksProviderWrapper;
import com.jalvono.utils.ApplicationUtils;
import com.jalvono.utils.DateUtils;
import com.jalvono.utils.IOUtils;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BookmarkHistorySettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookmarkHistorySettingsFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Shown while an import or export thread runs; each run replaces it and hands it to the
     * worker.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Backup file names from IOUtils. The import list shows them in this order, and the row
     * listener maps a tapped row back to its name by index.
     */
    private List<String> mBackupFileLists = null;
    private String mParam1;
    private String mParam2;
    /**
     * Created in onCreate, so it handles messages on the main thread; the background clear threads
     * post to it to show the finished toast.
     */
    private Handler mhandler;

    public BookmarkHistorySettingsFragment() {
        // Required empty public constructor
    }

    /**
     * The parameters go into the arguments bundle so they come back after the framework recreates
     * the fragment.
     */
    public static BookmarkHistorySettingsFragment newInstance(String param1, String param2) {
        BookmarkHistorySettingsFragment fragment = new BookmarkHistorySettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The message code is ignored: any message shows the same finished toast.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(getActivity(), "清空完毕", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View converView = inflater.inflate(R.layout.preference_bookmarkhistory_settings, null);
        // Loads the backup list once so it exists before any row is tapped; the import header
        // loads it again on each tap.
        getHistoryBookmarksBackup();
        TextView Title = (TextView) converView.findViewById(R.id.CurrentTitleBar_BackTitle);
        Title.setText("历史书签设置");
        // The title bar works as a back button and finishes the hosting activity.
        Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TextView ExportView = (TextView) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_Export);
        ExportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExportHistoryBookmarks();
            }
        });
        final TextView ImportBookmarkHistory = (TextView) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_Import);
        final ExpandLayout ImportFileList = (ExpandLayout) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_ImportItemList);
        final View.OnClickListener selectedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row's position equals its file's list position, because the list is emptied
                // and then rows are added one per file, in order.
                int index = ImportFileList.indexOfChild(v);
                doImportHistoryBookmarks(mBackupFileLists.get(index));
                // The list is open at this point, so clicking the header collapses it after the
                // import has started; the header also reloads the file list first.
                ImportBookmarkHistory.performClick();
            }
        };
        ImportBookmarkHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloaded on every tap so files exported since the screen opened appear.
                getHistoryBookmarksBackup();
                if (ImportFileList.isExpand()) {
                    ImportFileList.collapse();
                    Drawable drawable = getResources().getDrawable(R.drawable.menu_expandable_normal);
                    // setCompoundDrawables draws with the drawable's own bounds, so the bounds are
                    // set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ImportBookmarkHistory.setCompoundDrawables(null, null, drawable, null);
                } else {
                    // Rows are rebuilt from scratch on each expand, which keeps the rows and
                    // mBackupFileLists in step.
                    ImportFileList.removeAllViews();
                    ImportFileList.expand();
                    // With no backups the list still expands, empty, and the arrow icon is left
                    // unchanged.
                    if (mBackupFileLists != null && mBackupFileLists.size() != 0) {
                        for (int i = 0; i < mBackupFileLists.size(); i++) {
                            SelectedMenuItem item = SelectedMenuItem.INSTANCE(getActivity(), mBackupFileLists.get(i));
                            item.setOnClickListener(selectedListener);
                            ImportFileList.addView(item);
                        }
                        Drawable drawable = getResources().getDrawable(R.drawable.menu_shrinkable_normal);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        ImportBookmarkHistory.setCompoundDrawables(null, null, drawable, null);
                    }
                }
            }
        });
        ExpandLayout ClearLayout = (ExpandLayout) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_ClearLayout);
        TextView Clear = (TextView) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_Clear);
        Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same expand and collapse pattern as the import header: the state comes from the
                // layout, and the arrow icon follows it.
                if (ClearLayout.isExpand()) {
                    ClearLayout.collapse();
                    Drawable drawable = getResources().getDrawable(R.drawable.menu_expandable_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    Clear.setCompoundDrawables(null, null, drawable, null);
                } else {
                    ClearLayout.expand();
                    Drawable drawable = getResources().getDrawable(R.drawable.menu_shrinkable_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    Clear.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });
        LinearLayout ClearAll = (LinearLayout) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_ClearAll);
        LinearLayout ClearBookmark = (LinearLayout) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_ClearBookmark);
        LinearLayout ClearHistory = (LinearLayout) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_ClearHistory);
        LinearLayout ClearBackup = (LinearLayout) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_ClearBackup);
        View.OnClickListener clearListner = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stays null in the backup case, which starts its own thread, so only the three
                // ClearAllRunable cases reach the shared runner below.
                ClearAllRunable clear = null;
                switch (v.getId()) {
                    case R.id.Preference_BookMarkHistory_Settings_ClearAll:
                        // Flag pairs as passed: clear all is true/true, bookmarks is false/true,
                        // history is true/false.
                        clear = new ClearAllRunable(getActivity(), true, true);
                        break;
                    case R.id.Preference_BookMarkHistory_Settings_ClearBookmark:
                        clear = new ClearAllRunable(getActivity(), false, true);
                        break;
                    case R.id.Preference_BookMarkHistory_Settings_ClearHistory:
                        clear = new ClearAllRunable(getActivity(), true, false);
                        break;
                    case R.id.Preference_BookMarkHistory_Settings_ClearBackup:
                        // Backup files are deleted off the main thread, and a message to mhandler
                        // then shows the toast on the main thread.
                        new Thread(new Runnable() {
                            public void run() {
                                IOUtils.clearExportedBookmarksFileList();
                                mhandler.sendEmptyMessage(1);
                            }
                        }).start();
                        break;
                }
                if (clear != null) {
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final ClearAllRunable work = clear;
                    new Thread(new Runnable() {
                        public void run() {
                            work.run();
                            // Sent once the clearing is done, as in the backup case.
                            mhandler.sendEmptyMessage(1);
                        }
                    }).start();
                }
            }
        };
        ClearAll.setOnClickListener(clearListner);
        ClearBookmark.setOnClickListener(clearListner);
        ClearHistory.setOnClickListener(clearListner);
        ClearBackup.setOnClickListener(clearListner);

        final TextView Storage = (TextView) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_Storage);
        final ExpandLayout StorageLayout = (ExpandLayout) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_StorageLayout);
        Storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StorageLayout.isExpand()) {
                    StorageLayout.collapse();
                    Drawable drawable = getResources().getDrawable(R.drawable.menu_expandable_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    Storage.setCompoundDrawables(null, null, drawable, null);
                } else {
                    StorageLayout.expand();
                    Drawable drawable = getResources().getDrawable(R.drawable.menu_shrinkable_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    Storage.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });
        final TextView StorageDefault = (TextView) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_Storage_Default);
        final TextView StorageLocal = (TextView) converView.findViewById(R.id.Preference_BookMarkHistory_Settings_Storage_Local);
        final Drawable Selected = getResources().getDrawable(R.drawable.checkbox_white_pressed);
        Selected.setBounds(0, 0, Selected.getMinimumWidth(), Selected.getMinimumHeight());
        final Drawable UnSelected = getResources().getDrawable(R.drawable.checkbox_white_normal);
        // Both icons use the selected drawable's size, so swapping them does not shift the text.
        UnSelected.setBounds(0, 0, Selected.getMinimumWidth(), Selected.getMinimumHeight());
        // Read through MainActivity.INSTANCE. STOCK is the default when no choice was saved, and
        // any value other than STOCK or INTERNAL leaves both options without an icon.
        String source = PreferenceManager.getDefaultSharedPreferences(MainActivity.INSTANCE).getString("PREFERENCE_BOOKMARKS_DATABASE", "STOCK");
        if (source.equals("STOCK")) {
            StorageDefault.setCompoundDrawables(null, null, Selected, null);
            StorageLocal.setCompoundDrawables(null, null, UnSelected, null);
        } else if (source.equals("INTERNAL")) {
            StorageDefault.setCompoundDrawables(null, null, UnSelected, null);
            StorageLocal.setCompoundDrawables(null, null, Selected, null);
        }

        StorageDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BookmarkHistorySettingsFragment.this.getActivity());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("PREFERENCE_BOOKMARKS_DATABASE", "STOCK");
                // commit writes synchronously, so the choice is stored before the icons change.
                editor.commit();
                StorageDefault.setCompoundDrawables(null, null, Selected, null);
                StorageLocal.setCompoundDrawables(null, null, UnSelected, null);
            }
        });
        StorageLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BookmarkHistorySettingsFragment.this.getActivity());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("PREFERENCE_BOOKMARKS_DATABASE", "INTERNAL");
                editor.commit();
                StorageDefault.setCompoundDrawables(null, null, UnSelected, null);
                StorageLocal.setCompoundDrawables(null, null, Selected, null);
            }
        });
        // The default option is hidden, leaving only the local choice on screen, though its
        // listener is still set.
        StorageDefault.setVisibility(View.GONE);
        return converView;
    }

    private void doImportHistoryBookmarks(String fileName) {
        // Goes ahead only when ApplicationUtils.checkCardState allows it; otherwise nothing
        // happens here.
        if (ApplicationUtils.checkCardState(getActivity(), true)) {
            mProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.Commons_PleaseWait), getResources().getString(R.string.Commons_ImportingHistoryBookmarks));
            // The importer runs on a new thread and gets the dialog that was just shown.
            XmlHistoryBookmarksImporter importer = new XmlHistoryBookmarksImporter(getActivity(), fileName, mProgressDialog);
            new Thread(importer).start();
        }
    }

    private void getHistoryBookmarksBackup() {
        // Replaces the whole list; the import rows read it by index afterwards.
        mBackupFileLists = IOUtils.getExportedBookmarksFileList();
    }

    private void doExportHistoryBookmarks() {
        if (ApplicationUtils.checkCardState(getActivity(), true)) {
            // Let the user know we're doing something...
            mProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.Commons_PleaseWait), getResources().getString(R.string.Commons_ExportingHistoryBookmarks));

            // Get all bookmarks.
            XmlHistoryBookmarksExporter exporter = new XmlHistoryBookmarksExporter(getActivity(), DateUtils.getNowForFileName() + ".xml", BookmarksProviderWrapper.getAllStockRecords(getActivity().getContentResolver()), mProgressDialog);
            // The file name is the current time plus .xml. All stock records are queried on the
            // calling thread, before the export thread starts.
            new Thread(exporter).start();
        }
    }
}
