/*
 * Shows the user's saved voice files, filters them by each file's last-modified time, plays them,
 * renames them, and merges two chosen files into one WAV. The stored path list is read from
 * SharedUtil key "voicefilelist" into voicelist. A tab click, onResume or an "updatelist" EventBus
 * event sets the time window, then calls setlist, which builds voicelistnew and hands it to the
 * adapter. Merging converts both selected files one after the other through Armtowavutil, joins
 * them with WavMergeUtil, and appends the result to key "listhc". onCreateView must run before
 * onResume, because the views, formatters and adapter it creates are used there.
 */
package com.velsarix.voicesend.view.sonview.synthesis;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.velsarix.voicesend.adapter.Voicecache3Adapter;
import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.util.OnMultiClickListener;
import com.velsarix.voicesend.util.Showdiogfree;
import com.velsarix.voicesend.util.SilkUtil;
import com.velsarix.voicesend.view.sonview.home.AudioPlayerView;
import com.velsarix.voicesend.view.sonview.my.login.OneKeyLoginActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoicesynthesislistFrangment extends Fragment implements View.OnClickListener {
    /**
     * Created with the fragment, so setlist's posted Runnable runs on that thread's message queue,
     * normally the main thread.
     */
    private Handler handler = new Handler();
    private TextView tv_no_date;
    private View view;
    private ImageView icon_novisitor;
    private ProgressBar bufferid;
    private RecyclerView recyclerView;
    private LinearLayout typely;
    private Voicecache3Adapter voicecacheAdapter;
    private Calendar cal;
    private SimpleDateFormat df;
    private SimpleDateFormat df1;
    /**
     * Sample rate in Hz that SilkUtil.playandstop is given to decode every played item.
     */
    private int mSampleRate = 24000;
    /**
     * The four time-range tabs; settype walks this array so that exactly one of them is shown as
     * selected.
     */
    private int[] rids = {R.id.textbt1, R.id.textbt2, R.id.textbt3, R.id.textbt4};
    /**
     * Paths the user has checked in the adapter, in the order they were checked; that order
     * becomes the order of the two parts in a merged file.
     */
    private List<String> selectlist = new ArrayList<>();
    /**
     * Epoch-millisecond bounds of the current filter window; setlist skips filtering while the
     * start is still 0.
     */
    private long startTiemLongnew = 0, endTiemLongnew = 0;
    /**
     * Paths of merged files; reloaded from key "listhc" before each append, so earlier merges are
     * kept.
     */
    private List<String> listhc = new ArrayList<>();

    /**
     * Stores the title under key "str"; onActivityCreated reads it back from the arguments.
     */
    public static VoicesynthesislistFrangment getInstance(String title) {
        VoicesynthesislistFrangment sf = new VoicesynthesislistFrangment();
        Bundle bundle = new Bundle();
        bundle.putString("str", title);
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_voicelistsynthesis, null);
        tv_no_date = view.findViewById(R.id.tv_no_date);
        icon_novisitor = view.findViewById(R.id.image_no_visitor);
        typely = view.findViewById(R.id.typely);
        bufferid = view.findViewById(R.id.bufferid);
        // One SilkUtil instance is shared by every item click in this view, so repeated clicks all
        // go to the same player.
        SilkUtil silkUtil = new SilkUtil();


        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        voicecacheAdapter = new Voicecache3Adapter(getContext());
        recyclerView.setAdapter(voicecacheAdapter);
        voicecacheAdapter.setOnItemClickListener(new Voicecache3Adapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String path, AudioPlayerView audioPlayerView) {
                // The decode listener's callbacks drive only the clicked row's AudioPlayerView:
                // onStart starts its animation and onEnd stops it.
                silkUtil.playandstop(path, mSampleRate, new SilkUtil.DecodeListener() {
                    @Override
                    public void onStart() {
                        Log.d("print", getClass().getSimpleName() + ">>>>---开始---------->");
                        audioPlayerView.startAnim();
                    }

                    @Override
                    public void onProgress(int times) {
                        Log.d("print", getClass().getSimpleName() + ">>>>---缓冲---------->");
                    }

                    @Override
                    public void onEnd(String path) {
                        Log.d("print", getClass().getSimpleName() + ">>>>---播放结束---------->");
                        audioPlayerView.stopAnim();
                    }
                });

            }

            @Override
            public void onClickchecks(int position, String patch, boolean isCheck) {
                // Keeps selectlist in sync with the checkboxes; the contains checks stop a
                // repeated check event from adding a path twice.
                if (isCheck) {
                    if (!selectlist.contains(patch)) {
                        selectlist.add(patch);
                    }
                } else {
                    if (selectlist.contains(patch)) {
                        selectlist.remove(patch);
                    }
                }

            }

            @Override
            public void onClickedit(int position, String path) {
                new Showdiogfree().showeditname(getContext(), new Showdiogfree.Isfreelisteners() {
                    @Override
                    public void onCancelstr(String contents) {
                        // 修改文件名
                        File oldfilepath = new File(path);
                        // The new name keeps the old extension by taking the substring from the
                        // last '.', e.g. path "/x/rec.silk" with input "hi" becomes "/x/hi.silk"
                        // in the same folder.
                        File upfilepath = new File(oldfilepath.getParent() + "/" + contents + oldfilepath.getPath().substring(oldfilepath.getPath().lastIndexOf(".")));
                        // Only after the rename succeeds are the adapter row, the voicelist entry
                        // and the stored JSON updated, so a failed rename leaves all three
                        // unchanged.
                        if (oldfilepath.renameTo(upfilepath)) {
                            voicecacheAdapter.uptposstion(position, upfilepath.getPath());
                            voicelist.set(voicelist.indexOf(path), upfilepath.getPath());
                            Groupnameentity groupnameentity = new Groupnameentity();
                            groupnameentity.setList(voicelist);
                            // Persists the whole updated list, so the next onResume or
                            // "updatelist" reload shows the new name.
                            SharedUtil.putString("voicefilelist", new Gson().toJson(groupnameentity));
                        }
                    }
                });
            }
        });
        //在这做点击合成的事件处理
        view.findViewById(R.id.gotosynthes).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                // A null userID counts as not logged in: the login screen opens and the merge
                // stops here.
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getContext(), OneKeyLoginActivity.class));
                    Toast.makeText(getContext(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only users whose stored "ismember" flag is true may merge; everyone else gets
                // the membership dialog.
                if (SharedUtil.getBoolean("ismember")) {

                    Log.d("print", getClass().getSimpleName() + ">>>>------------->" + selectlist.size() + selectlist.toString());
                    // A merge needs exactly two selections; any other count only shows the "select
                    // voices" toast.
                    if (selectlist.size() == 2) {

                        List<String> wavlist = new ArrayList<>();
                        // The second conversion starts inside the first one's success callback, so
                        // wavlist always holds the first selection's WAV before the second's.
                        new Armtowavutil().transcode2PCM(getActivity(), selectlist.get(0), new Armtowavutil.Isonsuccesslisteners() {
                            @Override
                            public void onsuccess(String wavpatch) {
                                wavlist.add(wavpatch);
                                new Armtowavutil().transcode2PCM(view.getContext(), selectlist.get(1), new Armtowavutil.Isonsuccesslisteners() {
                                    @Override
                                    public void onsuccess(String wavpatch) {
                                        wavlist.add(wavpatch);
                                        //合成wav文件
                                        File combinefileneme = new File(view.getContext().getExternalCacheDir() + "/" + System.currentTimeMillis() + ".wav");
                                        try {
                                            Log.d("print", getClass().getSimpleName() + ">>>>-----wav文件-------->" + wavlist.toString());
                                            Log.d("print", getClass().getSimpleName() + ">>>>-------合成文件------>" + combinefileneme.getPath());

                                            File[] wavfiles = new File[wavlist.size()];
                                            for (int j = 0; j < wavlist.size(); j++) {
                                                wavfiles[j] = new File(wavlist.get(j));
                                            }
                                            // mergeWav receives the two WAV files in selection
                                            // order, and its returned path is what gets recorded.
                                            String combineAudio = WavMergeUtil.mergeWav(wavfiles, combinefileneme.getPath());

                                            // When "listhc" has no stored JSON, the in-memory
                                            // listhc is appended to instead.
                                            String json1 = SharedUtil.getString("listhc");
                                            if (json1 != null) {
                                                listhc = new Gson().fromJson(json1, Groupnameentity.class).getList();
                                            }
                                            listhc.add(combineAudio);

                                            Groupnameentity namelist = new Groupnameentity();
                                            namelist.setList(listhc);
                                            SharedUtil.putString("listhc", new Gson().toJson(namelist));
                                            Toast.makeText(view.getContext().getApplicationContext(), "合并成功",
                                                    Toast.LENGTH_SHORT).show();
                                            // Notifies subscribers that the list changed; this
                                            // fragment's own handler re-filters only while it is
                                            // registered, between onResume and onPause.
                                            EventBus.getDefault().post(new FirstEvent("updatelist"));
                                            // Clearing the selection and the adapter afterwards
                                            // means a second merge needs two fresh checks.
                                            selectlist.clear();

                                            voicecacheAdapter.clear();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(view.getContext().getApplicationContext(), "合并失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        });

                    } else {
                        Toast.makeText(getContext(), "请选择需要合成的语音", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    //引导用户想开通会员
                    new Showdiogfree().showdiogvip(getContext(), new Showdiogfree.Isfreelistener() {
                        @Override
                        public void onCancelfree() {
                            startActivity(new Intent(getContext(), MemberActivity.class));
                            Toast.makeText(getContext(), "您当前还未开通会员，请先开通会员", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });


        // All four tabs share this fragment as their listener and are told apart by view id in
        // onClick.
        for (int id : rids) {
            view.findViewById(id).setOnClickListener(this);
        }

        cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        // df parses full timestamps and df1 gives date-only strings. Formatting today with df1,
        // appending " 23:59:59" and parsing with df gives the last second of today in local time.
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df1 = new SimpleDateFormat("yyyy-MM-dd");

        // The one-year tab is the default selection.
        settype(R.id.textbt1);

        try {
            // Default window: from exactly one year before now up to the end of today.
            cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -1);
            startTiemLongnew = cal.getTimeInMillis();
            endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getArguments().getString("str");
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.textbt1:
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
                break;
            case R.id.textbt2:

                settype(R.id.textbt2);

                try {

                    // Parsing today's date-only string with df1 gives today's midnight, so the
                    // window is just today.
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

                    // Today's midnight minus 7*24*60*60*1000 = 604,800,000 ms, i.e. seven days
                    // before midnight; the int product fits below Integer.MAX_VALUE.
                    startTiemLongnew = df1.parse(df1.format(new Date())).getTime() - 7 * 24 * 60 * 60 * 1000;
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
                    // The one-month tab starts one month and one minute after the current moment's
                    // time, counted back from now.
                    cal.add(Calendar.MINUTE, 1);
                    cal.add(Calendar.MONTH, -1);
                    startTiemLongnew = cal.getTimeInMillis();
                    endTiemLongnew = df.parse(df1.format(new Date()) + " 23:59:59").getTime();

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                setlist();
                break;
        }
    }

    /**
     * Selects the view whose id matches and deselects the other three, so the tabs stay exclusive.
     */
    public void settype(int id) {
        for (int rid : rids) {
            view.findViewById(rid).setSelected(id == rid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the pairs balanced, so events are
        // received only while the fragment is resumed.
        EventBus.getDefault().register(this);
        // Reloads the stored paths each time the fragment resumes; with no stored JSON, the
        // previous voicelist is kept.
        String json = SharedUtil.getString("voicefilelist");
        if (json != null) {
            Groupnameentity groupnameentity = new Gson().fromJson(json, Groupnameentity.class);
            voicelist = groupnameentity.getList();
        }

        // Resuming always resets the filter to the one-year tab, whatever tab was chosen before.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        // Messages other than "updatelist" are ignored. On a match the list is reloaded and a
        // tab-1 click is simulated, which resets the window and calls setlist.
        if (event.getMsg().equals("updatelist")) {
            String json = SharedUtil.getString("voicefilelist");
            if (json != null) {
                voicelist = new Gson().fromJson(json, Groupnameentity.class).getList();
            }
            onClick(view.findViewById(R.id.textbt1));
        }
    }

    /**
     * voicelist holds every stored path; voicelistnew is the filtered subset shown, and the
     * adapter is given this same list object.
     */
    List<String> voicelist = new ArrayList<>();
    List<String> voicelistnew = new ArrayList<>();

    public void setlist() {
        // Both bounds are inclusive. File.lastModified returns 0 for a file that no longer exists,
        // so such a path falls before the start and is left out.
        if (startTiemLongnew != 0) {
            voicelistnew.clear();
            for (String v : voicelist) {
                File fileh = new File(v);
                long temp = fileh.lastModified();
                Log.d("print", getClass().getSimpleName() + ">>>>-时间------------>" + df.format(temp) + " " + df.format(endTiemLongnew) + " " + df.format(startTiemLongnew));
                if (temp <= endTiemLongnew && temp >= startTiemLongnew) {
                    voicelistnew.add(v);
                }
            }
        }
        // Posting to the handler performs the view changes on its thread. The progress bar is
        // hidden, and either the list or the "no audio found" state is shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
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
     * outFile 合并成的文件路径
     * fileList 需要合并的文件列表
     */
    private static String combine(String outFile, List<String> fileList) throws Exception {
        //合成文件的路径
        File out = new File(outFile);
        // Joins the listed files by copying their raw bytes one after another into outFile, in
        // list order, and returns outFile's path.
        File[] dataFileArray = new File[fileList.size()];
        //组合分文件数据
        for (int j = 0; j < fileList.size(); j++) {
            dataFileArray[j] = new File(fileList.get(j));
        }
        FileInputStream fis = null;
        // Opened in append mode, so if outFile already exists the new bytes are added after its
        // current content.
        FileOutputStream fos = new FileOutputStream(outFile, true);
        for (int j = 0; j < fileList.size(); j++) {
            fis = new FileInputStream(dataFileArray[j]);
            // Each input file is copied through a 1 MiB buffer, writing only the len bytes each
            // read returned.
            byte[] bts = new byte[1024 * 1024];
            int len;
            while ((len = fis.read(bts)) != -1) {
                fos.write(bts, 0, len);
            }
        }
        fis.close();
        fos.close();
        return out.getPath();

    }

    public static void main(String[] args) throws Exception {
    }


}
