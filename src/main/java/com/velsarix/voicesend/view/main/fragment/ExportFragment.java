/*
 * Collects voice recordings from another app's storage and shows them under two tabs built from
 * mTitleDataList. A tap on the getfilelist view checks storage permissions, then loaddate picks a
 * scan route. On Android 11 and later it runs ScanLargeFiles once the user has granted a folder
 * through the system document-tree picker. Below that it walks fixed folders on a plain thread
 * with getwechatpath. Both routes fill the shared voicelist, sort it newest first, save it as JSON
 * under "voicefilelist", swap the loading and content views through handler, and post
 * FirstEvent("updatelist") on EventBus. Permission outcomes come back through the EasyPermissions
 * callbacks and onActivityResult.
 */
package com.velsarix.voicesend.view.main.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.adapter.Voiceviewpageadapter;
import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.util.Showdiogfree;
import com.velsarix.voicesend.view.sonview.home.ScanLargeFiles;
import com.velsarix.voicesend.view.sonview.home.SelectvoiceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 导出文件的双tab切换
 */

public class ExportFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    private Voiceviewpageadapter adaaper;
    /**
     * The adapter and the tab bar both read this array, so its length sets the number of pages and
     * tabs and its entries give the tab titles.
     */
    public String[] mTitleDataList = new String[]{"微信语音", "导出记录"};
    private ViewPager viewpager;
    private MagicIndicator magicIndicator;
    /**
     * Shown while a scan runs and hidden when it ends, while loaddate does the reverse; the click
     * handler and both scan routes always set the two to opposite states.
     */
    private LinearLayout bufferid;
    private LinearLayout loaddate;
    /**
     * Read and write storage are requested and checked together, so holding only one of them
     * counts as not granted.
     */
    String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    //微信语音的地址
    List<String> voicelist = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; the scan routes use it to change views from their worker thread.
     */
    Handler handler = new Handler();

    /**
     * Kept public and empty because the framework rebuilds fragments through a no-argument
     * constructor.
     */
    public ExportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_export, container, false);
        loaddate=rootview.findViewById(R.id.loaddate);
        bufferid = rootview.findViewById(R.id.bufferid);
        viewpager = rootview.findViewById(R.id.view_pagers);
        // The adapter gets this fragment's own manager, so the tab pages follow its view when that
        // is destroyed and made again.
        adaaper = new Voiceviewpageadapter(getChildFragmentManager(),
                mTitleDataList);
        viewpager.setAdapter(adaaper);
        // With only two pages, a limit of 5 keeps both alive at once, so switching tabs does not
        // destroy the other page.
        viewpager.setOffscreenPageLimit(5);
        magicIndicator = rootview.findViewById(R.id.magic_indicators);
        initMagicIndicator();
        rootview.findViewById(R.id.getfilelist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both permissions held, the loading view shows and the scan starts at once.
                // Otherwise only the request is made under code 1, and a later grant goes to
                // onPermissionsGranted instead of starting the scan.
                if (EasyPermissions.hasPermissions(getActivity(), mPermissionList)) {
                    bufferid.setVisibility(View.VISIBLE);
                    loaddate.setVisibility(View.GONE);
                    loaddate();
                } else {
                    EasyPermissions.requestPermissions(ExportFragment.this, "需要授权才能访问SD卡", 1,
                            mPermissionList);
                }
            }
        });
        return rootview;

    }

    // 当Activity的onCreate方法返回时调用
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the tab bar from mTitleDataList and ties it to viewpager, so a tap on a title or a
     * swipe of the pager keeps both in step.
     */
    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null array gives zero tabs instead of a NullPointerException when the
                // navigator asks for the count.
                if (mTitleDataList == null) {
                    return 0;
                }
                return mTitleDataList.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView =
                        new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#999999"));
                colorTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.colorapptheme));
                colorTransitionPagerTitleView.setText(mTitleDataList[index]);
                colorTransitionPagerTitleView.setTextSize(16);
                // index is captured per title view, so a tap on the second title selects page 1.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewpager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set from the dimension resource
                // below, not at the width of the title text.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(context.getResources().getDimension(R.dimen.indicator_line_width));
                indicator.setLineHeight(context.getResources().getDimension(R.dimen.indicator_line_height));
                indicator.setColors(context.getResources().getColor(R.color.colorapptheme));
                return indicator;
            }
        });
        // Adjust mode spreads the titles evenly across the bar's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewpager);
    }

    /**
     * Chooses the scan route by API level. Both routes end the same way: voicelist sorted newest
     * first, saved as JSON, views swapped back, and an update event posted.
     */
    private void loaddate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // "isfile" is set only in onActivityResult after the folder picker returns data, so
            // the first run on a device shows the dialog and later runs go straight to scanFile.
            if (SharedUtil.getBoolean("isfile")) {
                scanFile();
            } else {
                Showdiogfree showdiogfree = new Showdiogfree();
                showdiogfree.showsystime(getContext(), new Showdiogfree.Isfreelistener() {
                    @Override
                    public void onCancelfree() {
                        // The dialog's onCancelfree callback is what opens the folder picker.
                        startForRoot();
                    }
                });
            }
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Cleared first so that a second tap rebuilds the list instead of appending
                    // duplicates.
                    voicelist.clear();
                    // Each folder returned by createWeChatCachePath is searched in both its voice2
                    // and voice subfolders; a subfolder that does not exist is neither a file nor
                    // a directory, so getwechatpath adds nothing for it.
                    for (int i = 0; i < createWeChatCachePath().size(); i++) {
                        File voice2 = new File(createWeChatCachePath().get(i), "/voice2");
                        getwechatpath(voice2);
                        File voice = new File(createWeChatCachePath().get(i), "/voice");
                        getwechatpath(voice);
                    }
                    Log.d("print", getClass().getSimpleName() + ">>>>------音频大小------->" + voicelist.size() +
                            "个 ");
                    for (String path : voicelist) {
                        Log.d("print", getClass().getSimpleName() + ">>>>----查看--------->" + path);
                    }

                    //按照修改时间排序
                    Collections.sort(voicelist, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            // Times are cut to whole seconds and compared as time2 minus time1, so
                            // the newest file sorts first: a file changed at 2000 s and one at
                            // 1000 s compare to give 1000 when the older one is o1, placing it
                            // after the newer.
                            int time1 = (int) (new File(o1).lastModified() / 1000);
                            int time2 = (int) (new File(o2).lastModified() / 1000);
                            return time2 - time1;
                        }
                    });
                    Groupnameentity groupnameentity = new Groupnameentity();
                    groupnameentity.setList(voicelist);
                    // The sorted paths are wrapped in a Groupnameentity and stored as JSON under
                    // "voicefilelist", and this happens before the event below is posted.
                    SharedUtil.putString("voicefilelist", new Gson().toJson(groupnameentity));

                    // View changes go through handler because this code runs on the worker thread
                    // started above.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bufferid.setVisibility(View.GONE);
                            loaddate.setVisibility(View.VISIBLE);
                        }
                    });
                    EventBus.getDefault().post(new FirstEvent("updatelist"));
                }
            }.start();
        }
    }

    /**
     * Walks rootfile depth first and appends to voicelist every file whose full path contains
     * ".amr" anywhere in it, so a file inside a folder with that text in its name is also taken.
     */
    public void getwechatpath(File rootfile) {
        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + rootfile.getPath()+rootfile.isDirectory());
        if (rootfile.isFile() && rootfile.getPath().contains(".amr")) {
            voicelist.add(rootfile.getPath());
        }
        if (rootfile.isDirectory()) {
            File[] files = rootfile.listFiles();
            Log.d("print", getClass().getSimpleName() + ">>>>-------1------>");
            // listFiles returns null when the path cannot be listed or an I/O error occurs; both
            // that case and an empty folder end the walk for this branch.
            if (files == null || files.length == 0) {
            } else {
                for (File rootvoice : files) {
                    getwechatpath(rootvoice);
                }
            }
        }
    }

    /**
     * Built once when the class loads, from the external storage root plus a fixed app data
     * folder.
     */
    private static final String WE_CHAT_FILE_PATH_ROOTS = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + "/Android/data/com.tencent.mm/MicroMsg/";//手机版微信
    private static final String WE_CHAT_FILE_PATH_ROOTS1 = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + "/tencent/MicroMsg/";

    /**
     * Lists the subfolders of WE_CHAT_FILE_PATH_ROOTS to search. The list is empty when the root
     * is missing or cannot be listed, and null only if an exception is thrown.
     */
    private static List<String> createWeChatCachePath() {
        List<String> lists = new ArrayList<>();
        try {
            File file = new File(WE_CHAT_FILE_PATH_ROOTS);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // Only entries whose names are longer than 16 characters are kept: a
                        // 17-character name passes, a 16-character one does not.
                        if (f.getName().length() > 16) {
                            lists.add(f.getPath());
                        }
                    }
                }
            }
            return lists;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void startForRoot() {
        // The document tree picker opens at Android/data on the primary volume; %2F encodes the
        // slash inside the document id.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:Android%2Fdata");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        // Request code 20 is the value onActivityResult checks to take the grant and start
        // scanFile.
        startActivityForResult(intent, 20);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            if (data != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Only the read and write bits the picker actually returned are kept, since
                    // takePersistableUriPermission accepts just those.
                    int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri uri = data.getData();
                    // Persisting the grant keeps access to the chosen tree after the app restarts,
                    // which is what lets later runs skip the picker.
                    getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);// 这是获取读写权限
                }
                // Stored only when the picker returned data, so backing out of the picker leaves
                // the flag unset and the dialog shows again next time.
                SharedUtil.putBoolean("isfile", true);
                scanFile();
            }
        }
        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + requestCode);
        // This code marks a return from the settings screen opened by onPermissionsDenied, so the
        // permissions are checked again there.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.i("print", "onPermissionsDenied:------>" + "自定义设置授权后返回APP");
            if (EasyPermissions.hasPermissions(getContext(), mPermissionList)) {
                startActivity(new Intent(getContext(), SelectvoiceActivity.class));
            } else {
                Toast.makeText(getContext(), "未授权取读取手机存储权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs ScanLargeFiles on the parallel thread pool and fills voicelist from its result, then
     * does the same sort, save, view swap and event post as the older route.
     */
    private void scanFile() {
        ScanLargeFiles scanLargeFiles = new ScanLargeFiles(
                new ScanLargeFiles.OnScanLargeFilesListener() {
                    @Override
                    public void onScanCompleted(List<String> files) {
                        voicelist.clear();
                        for (String path : files) {
                            Log.d("print", getClass().getSimpleName() + ">>>>----查看--------->" + path);
                            voicelist.add(path);
                        }
                        //按照修改时间排序
                        Collections.sort(voicelist, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                int time1 = (int) (new File(o1).lastModified() / 1000);
                                int time2 = (int) (new File(o2).lastModified() / 1000);
                                return time2 - time1;
                            }
                        });
                        Groupnameentity groupnameentity = new Groupnameentity();
                        groupnameentity.setList(voicelist);
                        SharedUtil.putString("voicefilelist",
                                new Gson().toJson(groupnameentity));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bufferid.setVisibility(View.GONE);
                                loaddate.setVisibility(View.VISIBLE);
                            }
                        });
                        EventBus.getDefault().post(new FirstEvent("updatelist"));
                    }
                });
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        scanLargeFiles.setcontent(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 交给EasyPermissions分发授权回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d("print", "打印>>>>全部授权------------->" + requestCode);
        // Only the storage request made with code 1 in onCreateView opens SelectvoiceActivity
        // here.
        if (requestCode == 1) {
            startActivity(new Intent(getContext(), SelectvoiceActivity.class));
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d("print", getClass().getSimpleName() + ">>>>-------拒绝或者部分授权------>");
        // Any refusal, full or partial, offers the app settings screen; coming back from it
        // reaches onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
        new AppSettingsDialog.Builder(this)
                .setTitle("温馨提示")
                .setRationale("需要获取读取手机存储，是否打开设置")
                .setPositiveButton("是")
                .setNegativeButton("不行")
                .build()
                .show();

    }
}
