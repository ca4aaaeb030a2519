/*
 * Lets the user browse folders under external storage and pick one as the download folder. A row
 * of path labels across the top mirrors the folders entered: mPathFileList keeps them in order,
 * mPathMap maps each label to its File, and mPathSelector shows them, and all three are changed
 * together. getFileList fills mFileList with the subdirectories of a folder and fillList shows
 * them in the list view, so every navigation calls the two in that order. Confirm saves the folder
 * of the last label to preferences and returns it as the result, and the menu creates a new
 * subfolder in that same folder.
 */
package com.jalvono.cloud.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvono.cloud.R;
import com.jalvono.model.adapters.FileSelectorAdapter;
import com.jalvono.model.items.FileItem;
import com.jalvono.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 文件选择主界面
 */
public class FileSelectorActivity extends TranslucentActivity{

    private ListView mListView;
    private ImageView mMenu;

    /**
     * Holds only subdirectories of the current folder; getFileList clears and refills it, and each
     * new adapter is given this same list.
     */
    private List<FileItem> mFileList; //列出文件列表
    private TextView mBack, mConfirm, mCancel; //返回键、确认键、取消键
    private LinearLayout mPathSelector; //文件路径层层跳转选择器

    /**
     * Labels in left-to-right order with the root label first; the root label at index 0 is never
     * removed, because a click only removes labels after the clicked one.
     */
    private List<TextView> mPathFileList; //将每一级标签放入集合
    private HashMap<TextView, File> mPathMap; //将开拓的每一级目录记录，按照每个标签读取对应的每个文件夹

    /**
     * Folder whose subdirectories are listed; getFileList sets it and updateSelector compares
     * against it.
     */
    private File mPathFile; //当前路径
    /**
     * Read once when the class loads; getFileList stops walking up a saved path when it reaches
     * this absolute path.
     */
    static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath(); //获得外部根目录（SD卡）路径

    private FileSelectorAdapter mAdapter;
    private View.OnClickListener myListener;

    private final int MENU_ADD = Menu.FIRST; //添加新文件夹的菜单
    private final int MENU_EXIT = Menu.FIRST + 1;

    SharedPreferences sharedPreferences = null;
    SharedPreferences.Editor editor = null;

    /**
     * Static handle to the running selector, set at the end of onCreate.
     */
    public static FileSelectorActivity Instance;
    /**
     * The root label is added before getFileList(null) runs, so any labels rebuilt from a saved
     * path land after it; the list is then filled once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_selector_activity);

        mPathMap = new HashMap<>();
        mFileList = new ArrayList<>();
        mPathFileList = new ArrayList<>();

        mPathFile = Environment.getExternalStorageDirectory();

        // The same preferences file is read again in getFileList for the saved folder and written
        // when the user confirms.
        sharedPreferences = this.getSharedPreferences("DownloadQuerySettings", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        mListView = (ListView) findViewById(R.id.File_Selector_ListView);
        mPathSelector = (LinearLayout) findViewById(R.id.File_Selector_Path);
        mBack = (TextView) findViewById(R.id.File_Selector_Back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shared by every path label: a click drops all labels to the right of the clicked one
        // from the list, the map and the layout, then lists that label's folder. With labels root,
        // Download, App, clicking Download gives index 2, removes App and lists Download.
        myListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = mPathFileList.indexOf(v) + 1;

                while(mPathFileList.size() > index) { //说明已经打开了较深的文件夹
                    TextView deleteLabel = mPathFileList.remove(index);
                    mPathMap.remove(deleteLabel);
                    mPathSelector.removeView(deleteLabel);
                }

                File t = mPathMap.get(v); //读取标签对应的文件
                getFileList(t); //根据标签点击的文件，根据点击文件显示其文件夹
                fillList();
            }
        };

        mConfirm = (TextView) findViewById(R.id.File_Selector_Confirm);
        mCancel = (TextView) findViewById(R.id.File_Selector_Cancel);

        //确认选中当前目录的操作
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last label is the folder being listed, because entering a folder appends its
                // label and clicking a label trims everything after it.
                File selectedFile = mPathMap.get(mPathSelector.getChildAt(mPathSelector.getChildCount() - 1));
                String path = selectedFile.getAbsolutePath();

                if (path != null) { //保存默认下载到SharedPreference中
                    // Stored under Constants.PREFERENCE_DOWNLOAD_PATH in DownloadQuerySettings;
                    // commit writes synchronously, before the activity finishes.
                    editor.putString(Constants.PREFERENCE_DOWNLOAD_PATH, path);
                    editor.commit();
                }

                //返回默认文件夹地址，返回上一级界面
                Intent rtnIntent = new Intent();
                // The caller reads the chosen path from the DefaultDownloadPath extra of the OK
                // result.
                rtnIntent.putExtra("DefaultDownloadPath", path);
                setResult(RESULT_OK, rtnIntent);
                finish();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED); //确定取消修改默认下载
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        mMenu = (ImageView) findViewById(R.id.File_Selector_Menu);
        mMenu.setOnClickListener(new View.OnClickListener() { //点击图标生成菜单项目
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        // The root label maps to the external storage directory itself, and its text is fixed
        // instead of being taken from the folder name.
        MenuTextView path_start = new MenuTextView(this);
        //路径窗口标签设置，点击标签之后的操作添加myListener监听
        path_start.setText("根目录");
        path_start.setOnClickListener(myListener);

        mPathSelector.addView(path_start);
        mPathMap.put(path_start, Environment.getExternalStorageDirectory());
        mPathFileList.add(path_start);

        //最先读取外部存储的根目录，并显示列表
        getFileList(null);
        fillList();

        Instance = this;
    }

    //点击listView中的文件夹之后，在路径选择器中添加对应标签并进入该文件夹
    public void updateSelector(FileItem file) {
        // Does nothing when the item is the folder already listed, so the same label is not
        // appended twice; otherwise the item's folder gets a new label at the end and becomes the
        // listed folder.
        if (!mPathFile.equals(file.getFile())) { //判断是否为当前路径

            MenuTextView view = new MenuTextView(this);
            view.setText(file.getFile().getName());
            view.setOnClickListener(myListener);
            mPathSelector.addView(view);
            mPathMap.put(view, file.getFile());
            mPathFileList.add(view);

            getFileList(file.getFile());
            fillList(); //填与目前窗口相匹配的文件
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so destroying an older instance does not clear a
        // newer one.
        if (Instance == this) Instance = null;
        super.onDestroy();
    }

    //填充列表文件
    public void fillList() {
        //关联适配器与列表
        mAdapter = new FileSelectorAdapter(this, mFileList);
        // A new adapter is built on every call over the same mFileList, so the view shows the
        // list's current contents.
        mListView.setAdapter(mAdapter);
    }

    /**
     * Called with null only once, from onCreate: that branch appends labels for the saved folder,
     * and a second call would append them again. An empty or unreadable folder leaves mFileList
     * empty, since listFiles then gives an empty array or null.
     */
    public void getFileList(File file) { //将file文件中的有关内容放入mFileList中

        mFileList.clear();

        File[] files = null;

        if (file == null) { //初次进入此窗口，path为空
            files = Environment.getExternalStorageDirectory().listFiles();
            SharedPreferences sharedPreferences = getSharedPreferences("DownloadQuerySettings", Context.MODE_PRIVATE);
            // Reads the key DefaultDownloadPath; a missing or blank value keeps the root as the
            // listed folder.
            String defaultDownLoadPath = sharedPreferences.getString("DefaultDownloadPath", "");
            if ( defaultDownLoadPath != null && 
                    !defaultDownLoadPath.trim().isEmpty() ) {
                File currentSelectedFile = new File(defaultDownLoadPath);
                mPathFile = currentSelectedFile;
                // The saved folder is listed and is the last label. For rootPath/Download/App the
                // labels "Download" and "App" are added after the root.
                files = currentSelectedFile.listFiles();
                // Labels are collected from the saved folder upward and added afterwards in
                // reverse. If the path is not under rootPath, the walk ends only when
                // getParentFile returns null, adding a label for every ancestor.
                List<MenuTextView> currentMenuTextView = new ArrayList<MenuTextView>();
                List<File> currentMenuTextViewFile = new ArrayList<File>();
                //从默认路径逐级向上生成标签，直到外部存储根目录
                while( currentSelectedFile != null &&
                        ! currentSelectedFile.getAbsolutePath().equals(rootPath) ) {
                    MenuTextView tempMenuTextView = new MenuTextView(this);
                    tempMenuTextView.setText(currentSelectedFile.getName());
                    tempMenuTextView.setOnClickListener(myListener);
                    currentMenuTextView.add(tempMenuTextView);
                    currentMenuTextViewFile.add(currentSelectedFile);
                    currentSelectedFile = currentSelectedFile.getParentFile();
                }
                // Runs from the last collected entry to the first, so the folder nearest the root
                // is added first and the saved folder ends up as the last label.
                for (int i = currentMenuTextView.size(); i > 0; i--) {
                    mPathMap.put(currentMenuTextView.get(i - 1), currentMenuTextViewFile.get(i - 1));
                    mPathFileList.add(currentMenuTextView.get(i - 1));
                    mPathSelector.addView(currentMenuTextView.get(i - 1));
                }
            }
        }
        else {
            files = file.listFiles();
            mPathFile = file;
        }

        // Returns with mFileList left empty; the caller's fillList then shows an empty list.
        if (files == null || files.length == 0) { //没有目录可读，返回
            return;
        }

        int length = files.length;
        for (int i = 0; i < length; i++) {
            File f = files[i];
            // Plain files are skipped, so only folders can be entered or chosen.
            if (f.isDirectory()) //目录添加进mFileList
                mFileList.add(new FileItem(f));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only the create-folder item is added, and its id is what onOptionsItemSelected checks.
        menu.add(0, MENU_ADD, 0, "新建目录").setIcon(R.drawable.file_create_icon);
        return true;
    }

    //新建目录：在当前列出的目录（最后一级标签）中创建输入名称的文件夹
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_ADD) return super.onOptionsItemSelected(item);
        // Read when the menu item is picked, so the new folder goes into the folder of the last
        // label at that moment.
        final File parent = mPathMap.get(mPathSelector.getChildAt(mPathSelector.getChildCount() - 1));
        final EditText name = new EditText(this);
        new AlertDialog.Builder(this).setTitle("新建目录").setView(name)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mkdirs returns false when the folder already exists or cannot be
                        // created, which shows the failure toast; on success the parent is listed
                        // again so the new folder appears.
                        if (!new File(parent, name.getText().toString().trim()).mkdirs()) {
                            Toast.makeText(FileSelectorActivity.this, "新建目录失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        getFileList(parent);
                        fillList();
                    }
                }).setNegativeButton("取消", null).show();
        return true;
    }

    /***
     * 内部类，专用于Path显示
     */
    private class MenuTextView extends TextView { //专门给Path使用
        /**
         * Styles every path label the same way: black 14sp centered text, a selectable background
         * and an icon on the right.
         */
        public MenuTextView(Context context) {
            super(context);

            setTextColor(Color.BLACK);
            setTextSize(14);
            setGravity(Gravity.CENTER);
            Drawable drawable = getResources().getDrawable(R.drawable.vector); //设置TextView内部右侧图标，边界
            // setCompoundDrawables draws nothing unless bounds are set, so the icon is first sized
            // to its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            setCompoundDrawables(null, null, drawable, null);

            setBackgroundResource(R.drawable.bg_selector);
            setClickable(true);

        }
    }



}
