/*
 * Shows the user's collected voice files, kept as a JSON path list under the "listsc" key, in a
 * list with an empty-state view when there are none. load() reads that key through Gson into a
 * Groupnameentity and either hands the paths to the adapter or hides the list. Row callbacks play
 * a file with SilkUtil, pick one file for forwarding (saved under "voicelist"), add or remove a
 * file from the collection and reload, or convert and share a file for members. The fragment
 * listens on EventBus only between onResume and onPause, and a "CollectionFragment" message
 * triggers a reload.
 */
package com.velsarix.voicesend.view.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.adapter.VoicecacheAdapter;
import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.util.Showdiogfree;
import com.velsarix.voicesend.util.SilkUtil;
import com.velsarix.voicesend.view.sonview.home.AudioPlayerView;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;
import com.velsarix.voicesend.view.sonview.synthesis.Armtowavutil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionFragment extends Fragment {
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private RecyclerView recyclerView;
    /**
     * Sample rate passed to SilkUtil.playandstop for every row's playback.
     */
    private int mSampleRate = 24000;
    private VoicecacheAdapter voicecacheAdapter;
    /**
     * Holds the single path picked for forwarding: onClickchecks clears it and adds one path, and
     * the forward button checks only its size.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Collected paths; load() replaces this reference with the freshly decoded list, which is also
     * the list given to the adapter.
     */
    private List<String> listsq = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        tv_no_date = view.findViewById(R.id.tv_no_date);
        icon_novisitor = view.findViewById(R.id.image_no_visitor);
        // One SilkUtil per created view, shared by the play clicks of all rows.
        SilkUtil silkUtil = new SilkUtil();
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        voicecacheAdapter = new VoicecacheAdapter(getContext());
        recyclerView.setAdapter(voicecacheAdapter);
        voicecacheAdapter.setOnItemClickListener(new VoicecacheAdapter.OnItemClickListener() {
            @Override
            public void onClick(int postion, String path, AudioPlayerView trxtplay) {
                // onStart and onEnd start and stop the clicked row's AudioPlayerView animation, so
                // the animation follows the decoder's lifecycle rather than the click.
                silkUtil.playandstop(path, mSampleRate, new SilkUtil.DecodeListener() {
                    @Override
                    public void onStart() {
                        Log.d("print", this.getClass().getSimpleName() + ">>>>---开始---------->");
                        trxtplay.startAnim();
                    }

                    @Override
                    public void onProgress(int postion) {
                        Log.d("print", this.getClass().getSimpleName() + ">>>>---缓冲---------->");
                    }

                    @Override
                    public void onEnd(String path) {
                        Log.d("print", this.getClass().getSimpleName() + ">>>>---播放结束---------->");
                        trxtplay.stopAnim();
                    }
                });
            }

            @Override
            public void onClickchecks(int postion, String path) {
                // Each pick replaces the previous one: after picking path A and then path B,
                // "voicelist" holds a JSON list containing only B.
                voicecacheAdapter.setPositions(postion);
                list.clear();
                list.add(path);
                Groupnameentity groupnameentitys1 = new Groupnameentity();
                groupnameentitys1.setList(list);
                String info = new Gson().toJson(groupnameentitys1);
                SharedUtil.putString("voicelist", info);
                Log.d("print", this.getClass().getSimpleName() + ">>>>-------xx------>" + list.size());
            }

            @Override
            public void onClickedit(int postion, String path) {

            }

            @Override
            public void onClickCheckBox(int postion, String path, boolean isCheck, TextView trxtplay) {
                // The contains checks keep listsq free of duplicates; checking the same path twice
                // leaves one entry, and unchecking a path that is absent changes nothing.
                if (isCheck) {
                    if (!listsq.contains(path)) {
                        listsq.add(path);
                    }
                } else {
                    if (listsq.contains(path)) {
                        listsq.remove(path);
                    }
                }
                // The whole list is serialised and written back under "listsc" before load(), so
                // load() reads back exactly what was just stored and redraws from it.
                Groupnameentity groupnameentitys1 = new Groupnameentity();
                groupnameentitys1.setList(listsq);
                String info = new Gson().toJson(groupnameentitys1);
                SharedUtil.putString("listsc", info);
                trxtplay.setSelected(isCheck);
                load();
            }

            @Override
            public void onClickformatmp3(int postion, String path) {
                // The "ismember" flag gates conversion; non-members get the membership dialog
                // instead.
                boolean ismember = SharedUtil.getBoolean("ismember");
                if (ismember) {
                    Armtowavutil armtowavutil = new Armtowavutil();
                    // transcode2PCM hands the converted file's path to onsuccess, which shares it
                    // with ACTION_SEND limited to the given package.
                    armtowavutil.transcode2PCM(getActivity(), path, new Armtowavutil.Isonsuccesslisteners() {
                        @Override
                        public void onsuccess(String path) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setPackage("com.tencent.mm");
                            shareIntent.setType("audio/*");
                            Uri contentUri;
                            // From API 24 the file is exposed through FileProvider with the
                            // authority "<package name>.provider"; older versions pass a plain
                            // file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", new File(path));
                            } else {
                                contentUri = Uri.fromFile(new File(path));
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            startActivity(shareIntent);
                        }
                    });

                } else {
                    Showdiogfree showdiogfree = new Showdiogfree();
                    showdiogfree.showdiogvip(getContext(), new Showdiogfree.Isfreelistener() {
                        @Override
                        public void onCancelfree() {
                            // Cancelling the dialog opens MemberActivity and shows a toast asking
                            // the user to join.
                            startActivity(new Intent(getContext(), MemberActivity.class));
                            Toast.makeText(getContext(), "您当前还未开通会员，请先开通会员", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        view.findViewById(R.id.gotowechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides on the single forwarding pick in list, not on the checked collection;
                // with a pick, it posts "gotoHomeFragment" for another screen to handle.
                if (list.size() != 0) {
                    EventBus.getDefault().post(new FirstEvent("gotoHomeFragment"));
                    Toast.makeText(getContext(), "请选择转发对象", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "请选择需要转发的语音", Toast.LENGTH_SHORT).show();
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
        // Registration here pairs with unregister in onPause, so events arrive only while resumed;
        // the list is also reloaded on every resume.
        EventBus.getDefault().register(this);
        load();
    }

    private void load() {
        String listcollect = SharedUtil.getString("listsc");
        Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + listcollect);
        // Without a stored string, the empty state is shown; a stored list with no entries shows
        // the same state and leaves the adapter's data untouched.
        if (listcollect != null) {
            Groupnameentity groupnameentitys = new Gson().fromJson(listcollect, Groupnameentity.class);
            listsq = groupnameentitys.getList();
            if (listsq.size() != 0) {
                tv_no_date.setVisibility(View.GONE);
                icon_novisitor.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                voicecacheAdapter.setDatas(listsq);
            } else {
                tv_no_date.setText("暂无收藏音频");
                tv_no_date.setVisibility(View.VISIBLE);
                icon_novisitor.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }
        } else {
            tv_no_date.setText("暂无收藏音频");
            tv_no_date.setVisibility(View.VISIBLE);
            icon_novisitor.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode lets load() touch views directly; only the "CollectionFragment" message
     * reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        if (event.getMsg().equals("CollectionFragment")) {
            load();
        }
    }
}
