/*
 * Keeps a stored list of voice file paths and shows the ones whose last-modified time falls in a
 * range picked by four tab buttons. Each item can be played, renamed, or exported to WAV by a
 * logged-in member. The full list is read as JSON from SharedUtil under "voicefilelist" in
 * onResume and on an "updatelist" EventBus event. Each tab click resets startTiemLongnew and
 * endTiemLongnew and calls setlist, which copies matching paths into voicelistnew for the adapter.
 * Export copies the file without its first byte, decodes the copy to PCM at 16000, wraps that in a
 * WAV file, appends the WAV path to the "listdc" JSON list and posts "updatelist".
 */
package com.velsarix.voicesend.view.sonview.voicelist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.adapter.Voicecache1Adapter;
import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.util.Showdiogfree;
import com.velsarix.voicesend.util.SilkUtil;
import com.velsarix.voicesend.util.pcmtomp3.WavHeader;
import com.velsarix.voicesend.view.sonview.home.AudioPlayerView;
import com.velsarix.voicesend.view.sonview.my.login.OneKeyLoginActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with EventBus only between onResume and onPause, so list refresh events arrive only
 * while the fragment is resumed.
 */
public class VoicelistFrangment extends Fragment implements View.OnClickListener {
    private View view;
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private Voicecache1Adapter voicecacheAdapter;

    /**
     * Rate used only for in-list playback; the export path decodes at 16000 instead.
     */
    private int mSampleRate = 24000;
    /**
     * Tab order matters for the ranges in onClick: textbt1 is the past year, textbt2 today,
     * textbt3 the last seven days plus today, textbt4 the past month.
     */
    private int[] rids = {R.id.textbt1, R.id.textbt2, R.id.textbt3, R.id.textbt4};
    private SimpleDateFormat df1;
    private SimpleDateFormat df;
    /**
     * Range bounds in epoch milliseconds; setlist skips filtering entirely while startTiemLongnew
     * is still 0.
     */
    private long startTiemLongnew = 0;
    private long endTiemLongnew = 0;
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private LinearLayout typely;
    private ProgressBar bufferid;
    private Calendar cal;
    /**
     * Exported WAV paths, reloaded from SharedUtil before each append.
     */
    private List<String> listdc = new ArrayList<>();

    /**
     * Stores the title under "str", the key onActivityCreated reads back.
     */
    public static VoicelistFrangment getInstance(String title) {
        VoicelistFrangment sf = new VoicelistFrangment();
        Bundle bundle = new Bundle();
        bundle.putString("str", title);
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_voicelist, null);
        tv_no_date = view.findViewById(R.id.tv_no_date);
        icon_novisitor = view.findViewById(R.id.image_no_visitor);
        typely = view.findViewById(R.id.typely);
        bufferid = view.findViewById(R.id.bufferid);

        // One instance per created view, captured by the item listener, so every item's play
        // request goes through the same object.
        SilkUtil silkUtil = new SilkUtil();
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        voicecacheAdapter = new Voicecache1Adapter(getContext());
        recyclerView.setAdapter(voicecacheAdapter);
        voicecacheAdapter.setOnItemClickListener(new Voicecache1Adapter.OnItemClickListener() {
            @Override
            public void onClick(int pos, String path, AudioPlayerView audio) {
                // Plays the item at mSampleRate; onStart starts that item's animation and onEnd
                // stops it.
                silkUtil.playandstop(path, mSampleRate, new SilkUtil.DecodeListener() {
                    @Override
                    public void onStart() {
                        Log.d("print", getClass().getSimpleName() + ">>>>---开始---------->");
                        audio.startAnim();
                    }

                    @Override
                    public void onProgress(int progress) {
                        Log.d("print", getClass().getSimpleName() + ">>>>---缓冲---------->");
                    }

                    @Override
                    public void onEnd(String pcmFilePath) {
                        Log.d("print", getClass().getSimpleName() + ">>>>---播放结束---------->");
                        audio.stopAnim();
                    }
                });
            }

            @Override
            public void onClickformatmp3(int pos, String path) {
                // A null "userID" is treated as not logged in: the login screen opens and nothing
                // is exported.
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getContext(), OneKeyLoginActivity.class));
                    Toast.makeText(getContext(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Members export at once; others get a dialog whose cancel callback sends them to
                // the membership screen.
                if (SharedUtil.getBoolean("ismember")) {
                    transcode2PCM(path);
                } else {
                    Showdiogfree showdiogfree = new Showdiogfree();
                    showdiogfree.showdiogvip(getContext(), new Showdiogfree.Isfreelistener() {
                        @Override
                        public void onCancelfree() {
                            startActivity(new Intent(getContext(), MemberActivity.class));
                            Toast.makeText(getContext(), "您当前还未开通会员，请先开通会员", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onClickedit(int pos, String path) {
                new Showdiogfree().showeditname(getContext(), new Showdiogfree.Isfreelisteners() {
                    @Override
                    public void onCancelstr(String stritle) {
                        File filebefor = new File(path);
                        // The new name keeps the old directory and extension, so renaming /x/a.amr
                        // to "b" gives /x/b.amr.
                        File file = new File(filebefor.getParent() + "/" + stritle + filebefor.getPath().substring(filebefor.getPath().lastIndexOf(".")));
                        // Adapter and stored list change only when the rename succeeds; on failure
                        // both stay as they were.
                        if (filebefor.renameTo(file)) {
                            voicecacheAdapter.uptposstion(pos, file.getPath());
                            // The stored list takes the new path too, so later reloads keep the
                            // renamed file.
                            voicelist.set(voicelist.indexOf(path), file.getPath());
                            // The whole list is re-saved as JSON so onResume and the event handler
                            // load the renamed path.
                            Groupnameentity groupnameentity = new Groupnameentity();
                            groupnameentity.setList(voicelist);
                            SharedUtil.putString("voicefilelist", new Gson().toJson(groupnameentity));
                        }
                    }
                });
            }
        });

        for (int rid : rids) {
            view.findViewById(rid).setOnClickListener(this);
        }
        cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        df1 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        // First tab is selected on creation with the same one-year range that onResume sets again.
        settype(R.id.textbt1);
        try {
            cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -1);
            startTiemLongnew = cal.getTimeInMillis();
            // Formatting today as yyyy-MM-dd and parsing it back with " 23:59:59" gives the last
            // second of today; since df has no milliseconds, a file modified later within that
            // second falls outside.
            endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String title = bundle.getString("str");
    }

    @Override
    public void onClick(View v) {
        // Each case selects its tab, recomputes both bounds and refilters; a ParseException leaves
        // the failed bound at its previous value.
        switch (v.getId()) {
            case R.id.textbt1:
                settype(R.id.textbt1);
                try {
                    cal = Calendar.getInstance();
                    // One year back from the current moment, not from midnight.
                    cal.add(Calendar.YEAR, -1);
                    startTiemLongnew = cal.getTimeInMillis();
                    endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                setlist();
                break;
            case R.id.textbt2:
                settype(R.id.textbt2);
                try {
                    // Formatting to a date and parsing it back drops the time, giving today's
                    // local midnight.
                    startTiemLongnew = df1.parse(df1.format(new Date())).getTime();
                    endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                setlist();
                break;
            case R.id.textbt3:
                settype(R.id.textbt3);
                try {
                    // 7 * 86,400,000 = 604,800,000 ms still fits in an int, so this start is
                    // midnight seven days ago and the range spans eight calendar days.
                    startTiemLongnew = df1.parse(df1.format(new Date())).getTime() - 7 * (24 * 60 * 60 * 1000);
                    endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                setlist();
                break;
            case R.id.textbt4:
                settype(R.id.textbt4);
                try {
                    cal = Calendar.getInstance();
                    cal.add(Calendar.MINUTE, 1);
                    // One month back from now plus one minute; unlike textbt2 and textbt3, this
                    // start is not rounded to midnight.
                    cal.add(Calendar.MONTH, -1);
                    startTiemLongnew = cal.getTimeInMillis();
                    endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                setlist();
                break;

            default:

                break;
        }
    }

    /**
     * Prints the current time in the same pattern as df; it runs on a plain JVM and the fragment
     * never calls it.
     */
    public static void main(String[] args) {
        long time = Calendar.getInstance().getTimeInMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        System.out.println(df.format(time));
    }

    /**
     * Marks only the given button selected and clears the rest; needs view to be inflated first.
     */
    public void settype(int id) {
        for (int rid : rids) {
            view.findViewById(rid).setSelected(id == rid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause so the fragment holds one registration at a time.
        EventBus.getDefault().register(this);
        String voicefilelist = SharedUtil.getString("voicefilelist");
        // Null means nothing was saved yet, and voicelist keeps its current contents.
        if (voicefilelist != null) {
            voicelist = new Gson().fromJson(voicefilelist, Groupnameentity.class).getList();
        }
        settype(R.id.textbt1);
        try {
            cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -1);
            startTiemLongnew = cal.getTimeInMillis();
            endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setlist();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    //EventBus并且在onEventMainThread中进行接收，并进行相应处理。
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        // Only "updatelist" messages reload; any other message is ignored.
        if (event.getMsg().equals("updatelist")) {
            String voicefilelist = SharedUtil.getString("voicefilelist");
            if (voicefilelist != null) {
                voicelist = new Gson().fromJson(voicefilelist, Groupnameentity.class).getList();
            }
            settype(R.id.textbt1);
            try {
                cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -1);
                startTiemLongnew = cal.getTimeInMillis();
                endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            setlist();
        }
    }

    /**
     * An empty or null path only logs and returns, with no files created.
     */
    public void transcode2PCM(final String path) {
        if (TextUtils.isEmpty(path)) {
            Log.e("print", "transcode2PCM: inputPath is null");
        } else {
            // Timestamped name in the external cache directory gives each export its own trimmed
            // copy.
            final File trimmedFile = new File(getActivity().getExternalCacheDir() + "/" + System.currentTimeMillis() + ".amr");
            // 复制源文件并去掉第一个字节
            try (FileInputStream in = new FileInputStream(new File(path));
                 FileOutputStream out = new FileOutputStream(trimmedFile)) {
                byte[] buf = new byte[8192];
                int len;
                boolean isdt = true;
                // Only the first chunk is written from offset 1, so exactly one byte is dropped: a
                // 20,000-byte file read as 8192 then 11,808 bytes yields 8191 + 11,808 = 19,999
                // bytes.
                while ((len = in.read(buf)) != -1) {
                    if (isdt) {
                        isdt = false;
                        out.write(buf, 1, len - 1);
                    } else {
                        out.write(buf, 0, len);
                    }
                }
            } catch (IOException e) {
                // A failed copy ends the export before decoding starts.
                e.printStackTrace();
                return;
            }
            File sourceFile = new File(path);
            // WAV name comes from the source's base name, so exporting the same file twice reuses
            // one WAV path, while the trimmed and PCM files get fresh timestamp names.
            final File wavoutFile = new File(getActivity().getExternalCacheDir(), sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf(".")) + ".wav");
            // Decoder output and the input to the WAV step; the WAV step reads this path rather
            // than the one passed to onEnd.
            final File outFile = new File(getActivity().getExternalCacheDir(), System.currentTimeMillis() + ".pcm");
// 先将解码后的文件格式为PCM后输出pcm文件，然后将此文件转成wav输出

            SilkUtil.transcode2PCMAsync(trimmedFile.getPath(), 16000, outFile.getAbsolutePath(), new SilkUtil.DecodeListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onEnd(String pcmFilePath) {
                    // Logs the trimmed input and the path the decoder reports; conversion below
                    // uses outFile regardless.
                    Log.d("print", getClass().getSimpleName() + ">>>>----输入路径--------->" + trimmedFile.getPath());
                    Log.d("print", getClass().getSimpleName() + ">>>>----输出路径--------->" + pcmFilePath);
                    try {

                        // On success the callback records the WAV path; an IOException only prints
                        // its trace, leaving listdc unchanged.
                        WavHeader.convertPCMFileToWAVFile(outFile.getPath(), wavoutFile.getPath(), new WavHeader.Islisteners() {
                            @Override
                            public void onsuccess(String wavFilePath) {
                                Log.d("print", getClass().getSimpleName() + ">>>>------分享文件路径------->" + wavFilePath);
                                Log.d("print", getClass().getSimpleName() + ">>>>------分享文件路径------->" + wavoutFile.getPath());
                                // Uses the application context taken from view, not the fragment's
                                // context.
                                Toast.makeText(view.getContext().getApplicationContext(), "导出成功", Toast.LENGTH_SHORT).show();
                                // Reloading before appending keeps entries saved elsewhere since
                                // listdc was last read; the same path can be added more than once.
                                String json = SharedUtil.getString("listdc");
                                if (json != null) {
                                    listdc = new Gson().fromJson(json, Groupnameentity.class).getList();
                                }
                                listdc.add(wavFilePath);
                                Groupnameentity groupnameentity = new Groupnameentity();
                                groupnameentity.setList(listdc);
                                // Saved before the event is posted, so any receiver that reads
                                // "listdc" sees the new entry.
                                SharedUtil.putString("listdc", new Gson().toJson(groupnameentity));
                                //发送无sticky的事件
                                EventBus.getDefault().post(new FirstEvent("updatelist"));
                            }

                        });


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * voicelist is the full stored list; voicelistnew is the filtered subset handed to the
     * adapter, cleared and refilled on each setlist call.
     */
    List<String> voicelist = new ArrayList<>();
    List<String> voicelistnew = new ArrayList<>();

    public void setlist() {
        // Until a start bound is set, filtering is skipped and voicelistnew keeps whatever it
        // held.
        if (startTiemLongnew != 0) {
            voicelistnew.clear();
            for (String s : voicelist) {
                File file = new File(s);
                // File.lastModified returns 0 for a missing file, so deleted files fall below any
                // nonzero start bound and drop out of every tab.
                long l = file.lastModified();
                Log.d("print", getClass().getSimpleName() + ">>>>-时间------------>" + df.format(l) + " " + df.format(endTiemLongnew) + " " + df.format(startTiemLongnew));
                // Both bounds are inclusive.
                if (l <= endTiemLongnew && l >= startTiemLongnew) {
                    voicelistnew.add(s);
                }
            }
        }
        // Posted to the handler created with the fragment, so view updates run on that thread's
        // looper after the current work finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bufferid.setVisibility(View.GONE);
                typely.setVisibility(View.VISIBLE);
                // A non-empty match shows the list; an empty one hides it and shows the no-audio
                // text and icon instead.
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
}
