/*
 * Finds voice files (.amr or .mp3) in the per-account MicroMsg folders under Android/data on
 * external storage, shows the ones inside a chosen time range, and lets the user play, select,
 * rename, favorite, or convert and share each one. Below Android R, loaddate walks the folders on
 * a plain thread. On R and later, it first needs a document-tree grant and then runs
 * ScanLargeFiles. Both scan paths sort voicelist newest first, save it under "voicefilelist" and
 * call setlist. setlist copies the files whose modification time lies within
 * startTiemLongnew..endTiemLongnew into voicelistnew and updates the views on the main thread.
 * onResume reloads favorites and the saved scan list from SharedUtil, so the list can appear
 * without a new scan.
 */
package com.velsarix.voicesend.view.sonview.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.adapter.VoicecacheAdapter;
import com.velsarix.voicesend.util.OnMultiClickListener;
import com.velsarix.voicesend.util.Showdiogfree;
import com.velsarix.voicesend.util.SilkUtil;
import com.velsarix.voicesend.util.pcmtomp3.WavHeader;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SelectvoiceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Parent of the per-account folders that createWeChatCachePath lists and the pre-R scan walks.
     */
    private  static final String WE_CHAT_FILE_PATH_ROOTS = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg/";
    private  static final String WE_CHAT_FILE_PATH_ROOTS1 = Environment.getExternalStorageDirectory().getAbsolutePath() +"/tencent/MicroMsg/";
    private  static final String WE_CHAT_FILE_PATH_test = Environment.getExternalStorageDirectory().getAbsolutePath()  + "/Music";
    RecyclerView recyclerView;
    private VoicecacheAdapter voicecacheAdapter;
    private  Handler handler =new Handler();
    /**
     * Sample rate used only for in-list playback; transcode2PCM decodes at 16000 instead.
     */
    private  int mSampleRate = 24000;
    /**
     * Holds the single selected path, saved as JSON under "voicelist" whenever the selection
     * changes.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Favorite paths, saved under "listsc" on every toggle and replaced from that key in onResume.
     */
    private List<String> listsc = new ArrayList<>();
    /**
     * The four range tabs handled in onClick; settype marks exactly one of them as selected.
     */
    private  int [] rids = {R.id.textbt1,R.id.textbt2,R.id.textbt3,R.id.textbt4};
    /**
     * df parses full timestamps, so a day string plus " 23:59:59" gives that day's last second.
     * df1 keeps only the date, so parsing df1.format(now) gives today's local midnight.
     */
    SimpleDateFormat df;
    SimpleDateFormat df1;
    Calendar cal;
    private LinearLayout typely;
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private LinearLayout bufferid;

    /**
     * Inclusive bounds in epoch milliseconds for setlist; a start of 0 makes setlist skip
     * filtering and keep the previous voicelistnew.
     */
    private long startTiemLongnew =  0 ;
    private long endTiemLongnew = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectvoice);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clears any selection left over from an earlier visit, so nothing counts as selected
        // until onClickchecks stores a path again.
        SharedUtil.putString("voicelist",null);
        tv_no_date = findViewById(R.id.tv_no_date);
        icon_novisitor = findViewById(R.id.image_no_visitor);
        typely = findViewById(R.id.typely);
        bufferid = findViewById(R.id.bufferid);
        final SilkUtil silkUtil = new SilkUtil();
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        voicecacheAdapter = new VoicecacheAdapter(this);
        recyclerView.setAdapter(voicecacheAdapter);
        voicecacheAdapter.setOnItemClickListener(new VoicecacheAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String amr, AudioPlayerView trxtplay) {
                // Plays or stops the file at the given sample rate; the row's animation starts in
                // onStart and stops in onEnd.
                silkUtil.playandstop(amr, mSampleRate, new SilkUtil.DecodeListener() {
                    @Override
                    public void onStart() {
                        Log.d("print", getClass().getSimpleName() + ">>>>---开始---------->");
                        trxtplay.startAnim();
                    }
                    @Override
                    public void onProgress(int progress) {
                        Log.d("print", getClass().getSimpleName() + ">>>>---缓冲---------->");
                    }
                    @Override
                    public void onEnd(String outputPath) {
                        Log.d("print", getClass().getSimpleName() + ">>>>---播放结束---------->");
                        trxtplay.stopAnim();
                    }
                });
            }
            @Override
            public void onClickchecks(int i,String amr) {

                // Selection is single-choice: list is cleared before each add, so the saved JSON
                // always holds exactly one path.
                voicecacheAdapter.setPositions(i);
                list.clear();
                list.add(amr);
                Groupnameentity groupnameentity = new Groupnameentity();
                groupnameentity.setList(list);
                SharedUtil.putString("voicelist", new Gson().toJson(groupnameentity));

                Log.d("print", getClass().getSimpleName() + ">>>>-------xx------>" + list.size());
            }

            @Override
            public void onClickformatmp3(int position, String amr) {
                // Conversion runs only for members; others get the upgrade dialog, whose callback
                // opens MemberActivity.
                if(SharedUtil.getBoolean("ismember")){
                    transcode2PCM(amr);
                }else {
                    new Showdiogfree().showdiogvip(SelectvoiceActivity.this, new Showdiogfree.Isfreelistener() {
                        @Override
                        public void onCancelfree() {
                            startActivity(new Intent(SelectvoiceActivity.this, MemberActivity.class));
                            Toast.makeText(SelectvoiceActivity.this,"您当前还未开通会员，请先开通会员",Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
            @Override
            public void onClickedit(final int position, final String str) {
                new Showdiogfree().showeditname(SelectvoiceActivity.this, new Showdiogfree.Isfreelisteners() {
                    @Override
                    public void onCancelstr(String str1) {
                        File f1 = new File(str);
                        // Keeps the folder and the original extension and swaps only the name. For
                        // example, /a/b/x.amr renamed to "hi" becomes /a/b/hi.amr.
                        File f2 = new File(f1.getParent() + "/"+str1+ f1.getPath().substring(f1.getPath().lastIndexOf(".")));
                        if (f1.renameTo(f2)) {
                            // The adapter row and the stored list change only when the rename on
                            // disk succeeded, so they never point at a path that does not exist.
                            voicecacheAdapter.uptposstion(position,f2.getPath());
                            // The scan list takes the new path too, so the next onResume reloads it.
                            voicelist.set(voicelist.indexOf(str), f2.getPath());
                            Groupnameentity groupnameentity = new Groupnameentity();
                            groupnameentity.setList(voicelist);
                            SharedUtil.putString("voicefilelist", new Gson().toJson(groupnameentity));
                        }
                    }
                });
            }

            @Override
            public void onClickCheckBox(int i, String voice, boolean isChecked, TextView text) {
                // The contains checks keep each path at most once in listsc; the label and
                // selected state follow isChecked.
                if (isChecked) {
                    if (!listsc.contains(voice))
                        listsc.add(voice);
                    text.setText("取消收藏");
                } else {
                    if (listsc.contains(voice))
                        listsc.remove(voice);
                    text.setText("收藏");
                }

                Groupnameentity groupnameentity = new Groupnameentity();
                groupnameentity.setList(listsc);
                SharedUtil.putString("listsc", new Gson().toJson(groupnameentity));
                text.setSelected(isChecked);
            }
        });
        findViewById(R.id.gotowechat).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
        // All four tabs share this activity's onClick, which tells them apart by view id.
        for (int id : rids) {
            findViewById(id).setOnClickListener(this);
        }
        cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df1 = new SimpleDateFormat("yyyy-MM-dd");
        // Default tab: the range runs from exactly one year before now to 23:59:59 today.
        settype(R.id.textbt1);
        try {
            cal = Calendar.getInstance();
            cal.add(Calendar.YEAR,-1);
            startTiemLongnew = cal.getTimeInMillis();
            endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        findViewById(R.id.getfilelist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the buffering view and hides the tabs, empty state and list until
                // setlist's posted runnable swaps them back after the scan.
                bufferid.setVisibility(View.VISIBLE);
                typely.setVisibility(View.GONE);
                tv_no_date.setVisibility(View.GONE);
                icon_novisitor.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                voicecacheAdapter.setDatas(voicelistnew);
                // The refresh resets to the one-year tab so the rescanned list is filtered with
                // that range.
                settype(R.id.textbt1);
                try {
                    cal = Calendar.getInstance();
                    cal.add(Calendar.YEAR,-1);
                    startTiemLongnew = cal.getTimeInMillis();
                    endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loaddate();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each tab only recomputes the range and refilters the voicelist already in memory; no
        // rescan happens here.
        switch (view.getId()) {
            case R.id.textbt1:
                settype(R.id.textbt1);
                try {
                    cal = Calendar.getInstance();
                    cal.add(Calendar.YEAR,-1);
                    startTiemLongnew = cal.getTimeInMillis();
                    endTiemLongnew  = df.parse(df1.format(new Date()) +" 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                setlist();
                break;
            case R.id.textbt2:
                settype(R.id.textbt2);
                try {
                    // From today's midnight to today's last second.
                    startTiemLongnew  = df1.parse(df1.format(new Date())).getTime();
                    endTiemLongnew  = df.parse(df1.format(new Date()) +" 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                setlist();
                break;
            case R.id.textbt3:
                settype(R.id.textbt3);
                try {
                    cal = Calendar.getInstance();
                    // One calendar month back from one minute ahead of now.
                    cal.add(Calendar.MINUTE, 1);
                    cal.add(Calendar.MONTH,-1);
                    startTiemLongnew = cal.getTimeInMillis();
                    endTiemLongnew  = df.parse(df1.format(new Date()) +" 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                setlist();
                break;
            case R.id.textbt4:
                settype(R.id.textbt4);
                try {
                    // The L suffixes keep the product in long arithmetic: 30 × 86400000 =
                    // 2,592,000,000, which is more than the int maximum of 2,147,483,647. The
                    // start is today's midnight minus 30 days.
                    startTiemLongnew  = df1.parse(df1.format(new Date())).getTime()  -30L*86400000L;
                    endTiemLongnew = df.parse(df1.format(new Date()) +" 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                setlist();
                break;
        }
    }

    public  void  settype(int id){
        for(int rid :rids){
            // Only the tab whose id matches is selected; the other three are cleared.
            findViewById(rid).setSelected(id==rid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String ls = SharedUtil.getString("listsc");
        if (ls != null) {
            listsc = new Gson().fromJson(ls, Groupnameentity.class).getList();
        }
        String voicefilelist = SharedUtil.getString("voicefilelist");
        if (voicefilelist != null) {
            // Replacing voicelist here means setlist, the tabs and onClickedit all work on the
            // last saved scan result.
            voicelist = new Gson().fromJson(voicefilelist, Groupnameentity.class).getList();
        }
        settype(R.id.textbt1);
        try {
            cal = Calendar.getInstance();
            cal.add(Calendar.YEAR,-1);
            startTiemLongnew = cal.getTimeInMillis();
            endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setlist();
    }
    /*转成wav并分享到微信*/
    public  void  transcode2PCM(final String inputPath) {

        if (TextUtils.isEmpty(inputPath)) {
            Log.e("print", "transcode2PCM: inputPath is null");
            return;
        }
        // A name based on the current time keeps each conversion from overwriting an earlier copy.
        final File inputFilefix = new File(getExternalCacheDir() + "/" + System.currentTimeMillis() + ".amr");

        try (FileInputStream inputStream = new FileInputStream(new File(inputPath));
             FileOutputStream outputStream = new FileOutputStream(inputFilefix)) {
            byte[] bytes = new byte[8192];
            int readLen = -1;
            boolean b = true;
            // 去掉文件的第一个字节
            while ((readLen = inputStream.read(bytes)) != -1) {
                // Only the first chunk is shifted: a first read of 8192 bytes writes bytes 1 to
                // 8191, and later chunks are written whole. A 10,000-byte file therefore becomes
                // 9,999 bytes, and an empty file gives an empty copy.
                if (b) {
                    Log.d("print", getClass().getSimpleName() + ">>>>------------->" + new String(bytes, 0, 10));
                    Log.d("print", getClass().getSimpleName() + ">>>>------------->" + new String(bytes, 1, 10));
                    outputStream.write(bytes, 1, readLen - 1);
                    b = false;
                } else {
                    outputStream.write(bytes, 0, readLen);
                }

            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            // Stops before decoding, so a partly written copy is never passed to SilkUtil.
            return;
        }
        // The WAV and PCM names may share a timestamp; the different extensions keep them apart.
        final File wavoutFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".wav");
        final File outFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".pcm");
        SilkUtil.transcode2PCMAsync(inputFilefix.getPath(), 16000, outFile.getAbsolutePath(), new SilkUtil.DecodeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }
            @Override
            public void onEnd(String outputPath) {
                Log.d("print", getClass().getSimpleName() + ">>>>----输入路径--------->" + inputFilefix.getPath());
                Log.d("print", getClass().getSimpleName() + ">>>>----输出路径--------->" + outputPath);
                try {
                    // The WAV is built only after decoding reports onEnd, because it reads the
                    // finished PCM file.
                    WavHeader.convertPCMFileToWAVFile(outFile.getPath(), wavoutFile.getPath(), new WavHeader.Islisteners() {
                        @Override
                        public void onsuccess(String wavpath) {
                            Log.d("print", getClass().getSimpleName() + ">>>>------分享文件路径------->" + wavpath);
                            Intent intent = new Intent(Intent.ACTION_SEND); //设置分享行为
                            intent.setPackage("com.tencent.mm");
                            intent.setType("audio/*");
                            Uri fileUrl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(SelectvoiceActivity.this, getPackageName() + ".provider", new File(wavpath)) : Uri.fromFile(new File(wavpath));
                            intent.putExtra(Intent.EXTRA_STREAM, fileUrl);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(SelectvoiceActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void loaddate() {
        // From Android R on, the folders under Android/data are reached through the document-tree
        // grant: "isfile" records that it was given, and otherwise a dialog leads to startForRoot.
        // The return stops the direct-file thread from running on these versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(SharedUtil.getBoolean("isfile")){
                scanFile();
            }else {
                new Showdiogfree().showsystime(this, new Showdiogfree.Isfreelistener() {
                    @Override
                    public void onCancelfree() {
                        startForRoot();
                    }
                });
            }
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Cleared before walking so repeated refreshes do not pile up duplicate paths.
                voicelist.clear();
                // For each account folder, both the voice2 and voice subfolders are walked
                // recursively by getwechatpath.
                for (int i = 0; i < createWeChatCachePath().size(); i++) {
                    File file2 = new File(createWeChatCachePath().get(i), "/voice2");
                    getwechatpath(file2);
                    File file1 = new File(createWeChatCachePath().get(i), "/voice");
                    getwechatpath(file1);
                }
                Log.d("print", getClass().getSimpleName() + ">>>>------音频大小------->" + voicelist.size() + "个 ");
                for (String file : voicelist) {
                    Log.d("print", getClass().getSimpleName() + ">>>>----查看--------->" + file);
                }
                // Newest first, comparing modification times in whole seconds; files modified
                // within the same second compare equal.
                Collections.sort(voicelist, new Comparator<String>() {
                    @Override
                    public int compare(String file1, String file2) {
                        // 比较两个文件的最后修改时间
                        int s1 = (int) (new File(file1).lastModified() / 1000);
                        int s2 = (int) (new File(file2).lastModified() / 1000);
                        return s2 - s1;
                    }
                });
                Groupnameentity groupnameentity = new Groupnameentity();
                groupnameentity.setList(voicelist);
                SharedUtil.putString("voicefilelist", new Gson().toJson(groupnameentity));
                // Runs on the background thread; setlist does its view changes through
                // handler.post onto the main looper, where the activity created the handler.
                setlist();

            }
        }.start();
    }

    List<String> voicelist = new ArrayList<>();
    List<String> voicelistnew = new ArrayList<>();
    public void setlist() {
        // Both bounds are inclusive: a file modified exactly at 23:59:59 today or exactly at the
        // start is kept.
        if (startTiemLongnew != 0) {
            voicelistnew.clear();
            for (String file : voicelist) {
                long s1 = new File(file).lastModified();
                Log.d("print", getClass().getSimpleName() + ">>>>-时间------------>" + df.format(s1) + " " + df.format(endTiemLongnew) + " " + df.format(startTiemLongnew));
                if (s1 <= endTiemLongnew && s1 >= startTiemLongnew) {
                    voicelistnew.add(file);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The buffering view is hidden and the tabs shown in both cases; the list appears
                // when at least one file matched, otherwise the empty message and icon do.
                bufferid.setVisibility(View.GONE);
                typely.setVisibility(View.VISIBLE);
                if (voicelistnew.size() != 0) {
                    tv_no_date.setVisibility(View.GONE);
                    icon_novisitor.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    voicecacheAdapter.setDatas(voicelistnew);
                } else {
                    tv_no_date.setText("未发现音频");
                    tv_no_date.setVisibility(View.VISIBLE);
                    icon_novisitor.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Adds a path to voicelist when it is a file whose path contains ".amr" or ".mp3" anywhere,
     * and recurses into directories. A null or empty listing ends that branch quietly.
     */
    public void getwechatpath(File file) {
        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + file.getPath() + file.isDirectory());
        if (file.isFile() && (file.getPath().contains(".amr")||file.getPath().contains(".mp3"))) {
            voicelist.add(file.getPath());
        }
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            Log.d("print", getClass().getSimpleName() + ">>>>-------1------>");
            if (listFiles != null && listFiles.length != 0) {
                for (File f : listFiles) {
                    getwechatpath(f);
                }
            }
        }
    }


    /**
     * 获取微信MicroMsg下所有账号文件夹集合
     *
     **/
    private static List<String> createWeChatCachePath() {
        // Keeps only entries whose name has more than 16 characters; a 32-character folder name is
        // kept and one of 8 characters is skipped. A missing root gives an empty list.
        List<String> wechatTypeCachePath = new ArrayList<>();

        try {
            File wxParentFile = new File(WE_CHAT_FILE_PATH_ROOTS);
            if (wxParentFile.exists()) {
                File[] files = wxParentFile.listFiles();
                if (null != files) {
                    for (File file : files) {
                        if (file.getName().length() > 16) {
                            wechatTypeCachePath.add(file.getPath());
                        }
                    }
                }
            }

            return wechatTypeCachePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void startForRoot() {
        // Opens the system folder picker at primary storage Android/data, asking for read, write,
        // persistable and prefix grants. The result comes back to onActivityResult under request
        // code 20.
        final Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/document/primary:Android%2Fdata");
        final Intent treeFlagsIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        treeFlagsIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        treeFlagsIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, treeUri);
        startActivityForResult(treeFlagsIntent, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 && data != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Uri treeUri = data.getData();
                // Persisting the grant keeps access after a restart; the flags are masked to read
                // and write because only those may be passed here.
                getContentResolver().takePersistableUriPermission(treeUri, data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            }
            // Lets later refreshes skip the picker and go straight to scanFile.
            SharedUtil.putBoolean("isfile", true);
            scanFile();
        }

    }

    private void scanFile() {
        // The scan result replaces voicelist, is sorted newest first and saved under
        // "voicefilelist", and is then filtered by setlist, the same steps the pre-R thread takes.
        ScanLargeFiles scanLargeFiles = new ScanLargeFiles(new ScanLargeFiles.OnScanLargeFilesListener() {
            @Override
            public void onScanCompleted(List<String> largeFiles) {
                voicelist.clear();
                for (String file : largeFiles) {
                    Log.d("print", getClass().getSimpleName() + ">>>>----查看--------->" + file);
                    voicelist.add(file);
                }
                Collections.sort(voicelist, new Comparator<String>() {
                    @Override
                    public int compare(String file1, String file2) {
                        // 比较两个文件的最后修改时间
                        int s1 = (int) (new File(file1).lastModified() / 1000);
                        int s2 = (int) (new File(file2).lastModified() / 1000);
                        return s2 - s1;
                    }
                });
                Groupnameentity groupnameentity = new Groupnameentity();
                groupnameentity.setList(voicelist);
                SharedUtil.putString("voicefilelist", new Gson().toJson(groupnameentity));
                setlist();
            }
        });
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        scanLargeFiles.setcontent(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
