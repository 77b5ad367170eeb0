/*
 * Lets the user pick one label from a two-column list and then start an automated send session in
 * the app with package com.tencent.mm. onResume loads the label names stored under "labelnamelist"
 * into the adapter. A tap on an item makes that label the only selection and saves it as JSON
 * under "labellistsendmessage". The send button checks login, the accessibility permission, the
 * selection and a count from 1 to 10. It then writes Constant values, launches the package and
 * starts FloatingButtonService. A second button starts the same service with a different flag
 * after only the permission check.
 */
package com.velsarix.voicesend.view.sonview.groupsend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.Constant;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.adapter.GroupnameoneAdapter;
import com.velsarix.voicesend.util.OnMultiClickListener;
import com.velsarix.voicesend.util.Showdiogfree;
import com.velsarix.voicesend.view.accessibility.wechatphonetutil.FloatingButtonService;
import com.velsarix.voicesend.view.accessibility.wechatphonetutil.Permissionutil;
import com.velsarix.voicesend.view.sonview.my.login.LoginActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;

import java.util.ArrayList;
import java.util.List;

public class LabelFragment extends Fragment {
    private RecyclerView recyclerView;
    private GroupnameoneAdapter groupnameAdapter;
    /**
     * Selected label names; it holds at most one entry because every item click clears it first,
     * and only item clicks fill it, so it stays empty after the view is created until the user
     * taps a label.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Shared by both dialog methods; the dismiss listeners read this field when clicked rather
     * than when built, so they act on whichever dialog was created last.
     */
    private AlertDialog alertDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_label, container, false);
        TextView lookguide = view.findViewById(R.id.lookguide);
        lookguide.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                showdiog();
            }
        });
        View gotowechat = view.findViewById(R.id.gotowechat);
        EditText selectcheckboxnumber = view.findViewById(R.id.selectcheckboxnumber);
        // Default count of 1; setSelection(1) puts the cursor after that single character, so
        // typing continues after it.
        selectcheckboxnumber.setText("1");
        selectcheckboxnumber.setSelection(1);
        View groupnamelist = view.findViewById(R.id.groupnamelist);
        recyclerView = view.findViewById(R.id.rv);
        // Two columns, laid out top to bottom.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        groupnameAdapter = new GroupnameoneAdapter(getContext());
        recyclerView.setAdapter(groupnameAdapter);
        groupnameAdapter.setOnItemClickListener(new GroupnameoneAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String group) {
                // Clear, then add, so tapping a second label replaces the first instead of adding
                // to it; the saved JSON therefore lists exactly one name.
                list.clear();
                list.add(group);
                groupnameAdapter.setPositions(position);
                Groupnameentity groupnameentity = new Groupnameentity();
                groupnameentity.setList(list);
                // Written on every tap, so the stored value matches the latest selection even if
                // the send button is never pressed.
                SharedUtil.putString("labellistsendmessage", new Gson().toJson(groupnameentity));
                Log.d("print", getClass().getSimpleName() + ">>>>-------xx------>" + list.size() + list.toString());
            }
        });
        groupnamelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Permissionutil.ispremission guards this path; unlike the send button, there
                // is no login, label or count check.
                if (Permissionutil.ispremission(getContext())) {
                    Intent launchIntentForPackage = getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    // Constant.flagstart is written before the launch and service start; 19 here
                    // and 17 for the send button tell the two paths apart.
                    Constant.flagstart = 19;
                    startActivity(launchIntentForPackage);
                    getContext().startService(new Intent(getContext(), FloatingButtonService.class));
                }
            }
        });
        gotowechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null userID is treated as not logged in: the user is sent to LoginActivity and
                // nothing else happens.
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    Toast.makeText(getContext(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                } else {
                    if (Permissionutil.ispremission(getContext())) {
                        Intent launchIntentForPackage = getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        Constant.flagstart = 17;
                        Constant.sendingtext = "";
                        // An empty adapter means no label names were loaded in onResume; this is
                        // checked before the selection because no selection can exist without
                        // items.
                        if (groupnameAdapter.getItemCount() == 0) {
                            Toast.makeText(getContext(), "请重新检测微信标签", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (list.size() == 0) {
                            Toast.makeText(getContext(), "请选择微信标签", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Accepted counts are 1 to 10: for example, "10" is stored in
                        // Constant.powder, while "0" or "11" only shows a toast and stops. An
                        // empty field shows a different toast.
                        if (!TextUtils.isEmpty(selectcheckboxnumber.getText().toString())) {
                            if (Integer.parseInt(selectcheckboxnumber.getText().toString()) <= 0 || Integer.parseInt(selectcheckboxnumber.getText().toString()) >= 11) {
                                Toast.makeText(getContext(), "必须大于0小于11", Toast.LENGTH_SHORT).show();

                            } else {
                                Constant.powder = Integer.parseInt(selectcheckboxnumber.getText().toString());
                                // Fixed at 3 on this path; the screen has no input for it.
                                Constant.timeinterval = 3;
                                // Members launch at once. For non-members, a
                                // "WechatGroupSendFriendss" counter of 0 or more opens a
                                // Showdiogfree dialog, and the launch then happens only from its
                                // onCancelfree callback.
                                if (SharedUtil.getBoolean("ismember")) {
                                    startActivity(launchIntentForPackage);
                                    getContext().startService(new Intent(getContext(), FloatingButtonService.class));
                                } else {
                                    if (SharedUtil.getInt("WechatGroupSendFriendss") >=0) {
                                        // The third argument is shown as a counter; for example, a
                                        // stored value of 0 gives "0/1".
                                        new Showdiogfree().start(getContext(), "非会员每天可免费使用一次，开通会员即可无限制使用哦~", SharedUtil.getInt("WechatGroupSendFriendss") + "/" + 1, MemberActivity.class, new Showdiogfree.Isfreelistener() {
                                            @Override
                                            public void onCancelfree() {
                                                startActivity(launchIntentForPackage);
                                                getContext().startService(new Intent(getContext(), FloatingButtonService.class));
                                            }
                                        });
                                    } else {
                                        // Reached only when the stored counter is negative; no
                                        // launch happens.
                                        new Showdiogfree().end(getActivity());
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getContext(), "请输入多选逐条转发条数", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so label names stored while this screen was away
        // appear without recreating it; with no stored value, the adapter keeps what it had.
        String json = SharedUtil.getString("labelnamelist");
        if (json != null) {
            List<String> list = new Gson().fromJson(json, Groupnameentity.class).getList();
            groupnameAdapter.setDatas(list);
        }
    }

    /**
     * Shows the guide layout; a tap anywhere on it closes the dialog.
     */
    public void showdiog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_groupsendgroupguide, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Created after the listener is set; this works because the listener reads alertDialog
        // only when clicked.
        alertDialog = new AlertDialog.Builder(getContext()).setView(view).create();
        alertDialog.show();
    }

    /**
     * Offers two choices: cancel just closes, and confirm closes and opens MemberActivity.
     * Assigning alertDialog here replaces any dialog held from showdiog.
     */
    public void showdiogfreefrequencyend() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_freefrequencyend, null);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(new Intent(getContext(), MemberActivity.class));
            }
        });
        alertDialog = new AlertDialog.Builder(getContext()).setView(view).create();
        alertDialog.show();
    }

}
