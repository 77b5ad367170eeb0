/*
 * Shows a two-tab pager and, on a button press, scans external storage for a messaging app's voice
 * recordings. Matching .amr and .mp3 paths are sorted newest first, stored as JSON under
 * "voicefilelist", and announced with an "updatelist" EventBus message so other screens can
 * refresh. From API 30, scanning needs a persisted document-tree grant: the first run shows a
 * dialog, then the system folder picker, records "isfile" and runs ScanLargeFiles. Older versions
 * walk the folders with plain File calls on a background thread. Storage permissions are requested
 * through EasyPermissions, and a denial leads to the app-settings dialog.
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.adapter.Voice1viewpageadapter;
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

public class ComposeFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * The number of titles sets both the indicator's tab count and the pager adapter's pages.
     */
    public String[] mTitleDataList = {"微信语音", "合成记录"};
    //微信文件路径
    private static final String WE_CHAT_FILE_PATH_ROOTS = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg/";
    private static final String WE_CHAT_FILE_PATH_ROOTS1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/";
    private ViewPager viewpager;
    private Voice1viewpageadapter adaaper;
    private MagicIndicator magicIndicator;
    /**
     * Both storage permissions must be held before a scan starts.
     */
    String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * bufferid is shown while a scan runs and loaddate is hidden; both scan paths swap them back
     * when done.
     */
    private LinearLayout loaddate, bufferid;
    List<String> voicelist = new ArrayList<>();
    /**
     * Created with the fragment on the main thread, so posted runnables update views on the main
     * thread even when posted from a scan thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compose, container, false);
        loaddate = view.findViewById(R.id.loaddate);
        bufferid = view.findViewById(R.id.bufferidss);
        viewpager = view.findViewById(R.id.view_pagercom);
        adaaper = new Voice1viewpageadapter(getChildFragmentManager(), mTitleDataList);
        viewpager.setAdapter(adaaper);
        // A limit of 5 keeps both pages alive instead of rebuilding them on swipe.
        viewpager.setOffscreenPageLimit(5);
        magicIndicator = view.findViewById(R.id.magic_indicatorsm);
        initMagicIndicator();
        view.findViewById(R.id.getfilelist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permissions held, the progress view is shown and the scan starts; otherwise
                // request code 1 is used, and the result returns through
                // onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
                if (EasyPermissions.hasPermissions(getActivity(), mPermissionList)) {
                    bufferid.setVisibility(View.VISIBLE);
                    loaddate.setVisibility(View.GONE);
                    loaddate();
                } else {
                    EasyPermissions.requestPermissions(ComposeFragment.this, "需要授权才能访问SD卡", 1, mPermissionList);
                }
            }
        });

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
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

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null title array by reporting no tabs.
                return mTitleDataList == null ? 0 : mTitleDataList.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView commonPagerTitleView = new ColorTransitionPagerTitleView(context);
                commonPagerTitleView.setNormalColor(Color.parseColor("#999999"));
                commonPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.colorapptheme));
                commonPagerTitleView.setText(mTitleDataList[index]);
                commonPagerTitleView.setTextSize(16);
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewpager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(context.getResources().getDimension(R.dimen.indicator_line_width));
                indicator.setLineHeight(context.getResources().getDimension(R.dimen.indicator_line_height));
                indicator.setColors(context.getResources().getColor(R.color.colorapptheme));
                return indicator;
            }
        });
        // Adjust mode spreads the titles across the full bar width.
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator in step with pager swipes, while the title clicks above move
        // the pager.
        ViewPagerHelper.bind(magicIndicator, viewpager);

    }

    /**
     * 加载微信语音
     */
    private void loaddate() {
        // On API 30 and above, the scan goes through a document-tree grant. "isfile" is set only
        // after the picker returns a folder, so later presses skip the dialog and picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean isfile = SharedUtil.getBoolean("isfile");
            if (isfile) {
                scanFile();
            } else {
                Showdiogfree showdiogfree = new Showdiogfree();
                showdiogfree.showsystime(getContext(), new Showdiogfree.Isfreelistener() {
                    @Override
                    public void onCancelfree() {
                        startForRoot();
                    }
                });
            }
        } else {
            // Below API 30, a plain Thread does the walk so the main thread is not blocked.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    voicelist.clear();
                    // For each folder returned by createWeChatCachePath, both its voice2 and voice
                    // subfolders are walked; two such folders give four walks.
                    for (int i = 0; i < createWeChatCachePath().size(); i++) {
                        File rootFile = new File(createWeChatCachePath().get(i), "/voice2");
                        getwechatpath(rootFile);
                        File rootFile1 = new File(createWeChatCachePath().get(i), "/voice");
                        getwechatpath(rootFile1);
                    }
                    Log.d("print", this.getClass().getSimpleName() + ">>>>------音频大小------->" + voicelist.size() + "个 ");
                    for (String str : voicelist) {
                        Log.d("print", this.getClass().getSimpleName() + ">>>>----查看--------->" + str);
                    }
                    // Sorts newest first by modification time in seconds: with o1 at 1000 and o2
                    // at 2000, 2000 - 1000 = 1000 is positive, so o2 comes before o1.
                    Collections.sort(voicelist, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            int time1 = (int) (new File(o1).lastModified() / 1000);
                            int time2 = (int) (new File(o2).lastModified() / 1000);
                            return time2 - time1;
                        }
                    });
                    Groupnameentity groupnameentitys1 = new Groupnameentity();
                    groupnameentitys1.setList(voicelist);
                    String info = new Gson().toJson(groupnameentitys1);
                    SharedUtil.putString("voicefilelist", info);
                    // View changes are posted to the main-thread handler; the EventBus post below
                    // comes from this worker thread, so each subscriber's thread mode decides
                    // where it runs.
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
     * 循环遍历查找语音录音
     */
    public void getwechatpath(File file) {
        Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + file.getPath() + file.isDirectory());
        if (file.isFile()) {
            // Matches on "contains", so any path with ".amr" or ".mp3" anywhere in it is
            // collected, not only names ending in those extensions.
            if (file.getPath().contains(".amr") || file.getPath().contains(".mp3")) {
                voicelist.add(file.getPath());
            }
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            Log.d("print", this.getClass().getSimpleName() + ">>>>-------1------>");
            // listFiles returns null when a directory cannot be read; that case and an empty
            // directory both end this branch of the walk.
            if (files == null || files.length == 0) {
                return;
            } else {
                for (File file2 : files) {
                    //递归调用
                    getwechatpath(file2);
                }
            }
        }
    }


    /**
     * 获取微信缓存文件路径
     */
    private static List<String> createWeChatCachePath() {
        List<String> listpath = new ArrayList<>();
        try {
            File wxchat = new File(WE_CHAT_FILE_PATH_ROOTS);
            if (wxchat.exists()) {
                File[] files = wxchat.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Only children whose names are longer than 16 characters are kept. A
                        // missing root gives an empty list, while an exception gives null.
                        if (file.getName().length() > 16) {
                            listpath.add(file.getPath());
                        }
                    }
                }
            }
            return listpath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void startForRoot() {
        // Points the picker at the Android/data folder of primary storage; request code 20 is
        // matched in onActivityResult.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:Android%2Fdata");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable and prefix grant flags let the chosen tree be kept and used for its
        // whole subtree.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        startActivityForResult(intent, 20);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying data counts as a picked folder; resultCode is not checked.
        if (requestCode == 20) {
            if (data != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Uri treeUri = data.getData();
                    int takeFlags = data.getFlags();
                    // takePersistableUriPermission accepts only the read and write bits, so the
                    // returned flags are masked down to those before the grant is persisted.
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                }
                SharedUtil.putBoolean("isfile", true);
                scanFile();
            }

        }
        // This is the return from the system settings screen opened by AppSettingsDialog in
        // onPermissionsDenied.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.i("print", "onPermissionsDenied:------>自定义设置授权后返回APP");
            if (EasyPermissions.hasPermissions(getContext(), mPermissionList)) {
                startActivity(new Intent(getContext(), SelectvoiceActivity.class));
            } else {
                Toast.makeText(getContext(), "未授权取读取手机存储权限", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void scanFile() {

        // ScanLargeFiles receives a context and runs on the shared thread pool. Its completion
        // callback repeats the older path's steps: copy, sort newest first, save "voicefilelist",
        // restore the views, then post "updatelist".
        new ScanLargeFiles(new ScanLargeFiles.OnScanLargeFilesListener() {
            @Override
            public void onScanCompleted(List<String> files) {
                voicelist.clear();
                for (String str : files) {
                    Log.d("print", this.getClass().getSimpleName() + ">>>>----查看--------->" + str);
                    voicelist.add(str);
                }
                Collections.sort(voicelist, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        int time1 = (int) (new File(o1).lastModified() / 1000);
                        int time2 = (int) (new File(o2).lastModified() / 1000);
                        return time2 - time1;
                    }
                });
                Groupnameentity groupnameentitys1 = new Groupnameentity();
                groupnameentitys1.setList(voicelist);
                String info = new Gson().toJson(groupnameentitys1);
                SharedUtil.putString("voicefilelist", info);
                // Posting through the handler keeps the view changes on the main thread whatever
                // thread delivers the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bufferid.setVisibility(View.GONE);
                        loaddate.setVisibility(View.VISIBLE);
                    }
                });
                EventBus.getDefault().post(new FirstEvent("updatelist"));
            }
        })
                .setcontent(getContext())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // 使用线程池执行该异步任务
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what makes it call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ComposeFragment.this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d("print", "打印>>>>全部授权------------->" + requestCode);
        // Request code 1 comes from the scan button; once it is granted, SelectvoiceActivity is
        // opened.
        if (requestCode == 1) {
            startActivity(new Intent(getContext(), SelectvoiceActivity.class));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("print", this.getClass().getSimpleName() + ">>>>-------拒绝或者部分授权------>");
        // Any full or partial denial offers the settings screen; coming back from it is handled in
        // onActivityResult under DEFAULT_SETTINGS_REQ_CODE.
        new AppSettingsDialog.Builder(this)
                .setTitle("温馨提示")
                .setRationale("需要获取读取手机存储，是否打开设置")
                .setPositiveButton("是")
                .setNegativeButton("不行")
                .build().show();

    }



}
