/*
 * Picks stored voice files and forwards the first one to friends or to chat groups, by radio mode,
 * through an automated session in the app with package com.tencent.mm. SelectvoiceActivity and
 * SelectgroupnamesActivity make the selections, and onResume reads them back from SharedUtil as
 * JSON to refresh the counters. Opening the voice picker needs storage permission, handled through
 * EasyPermissions. The send button checks login, the accessibility permission and the selections,
 * then writes Constant fields. Depending on membership or a stored free-use counter, it then
 * launches the package and starts FloatingButtonService.
 */
package com.velsarix.voicesend.view.sonview.groupsend;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.Constant;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.entity.Pathnameentity;
import com.velsarix.voicesend.util.Showdiogfree;
import com.velsarix.voicesend.view.accessibility.groupsend.SelectgroupnamesActivity;
import com.velsarix.voicesend.view.accessibility.senior.WechatNoFriendActivity;
import com.velsarix.voicesend.view.accessibility.wechatphonetutil.FloatingButtonService;
import com.velsarix.voicesend.view.accessibility.wechatphonetutil.Permissionutil;
import com.velsarix.voicesend.view.sonview.home.SelectvoiceActivity;
import com.velsarix.voicesend.view.sonview.my.login.OneKeyLoginActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own RadioGroup listener and as the target of EasyPermissions callbacks.
 */
public class VoicesFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, EasyPermissions.PermissionCallbacks {
    private LinearLayout selectvoice;
    private TextView voicenumber;
    private LinearLayout groupnamelist;
    private TextView selectgroupnamenumber;
    private RadioGroup radioGroup;
    /**
     * Current mode, one of two literal strings set in onCheckedChanged; the send handler tests it
     * with contains, so a value matching neither does nothing.
     */
    private String type = "转发好友";
    /**
     * Group names chosen in SelectgroupnamesActivity; each onResume replaces the list from
     * storage, and it is cleared when nothing is stored.
     */
    private List<String> list = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice, container, false);
        view.findViewById(R.id.instructions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        selectvoice = view.findViewById(R.id.selectvoice);
        voicenumber = view.findViewById(R.id.voicenumber);
        selectvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading and writing storage must be granted before SelectvoiceActivity opens. If
                // they are not, a request goes out under REQUEST_CODE_STORAGE, and
                // onPermissionsGranted opens the same screen.
                if (EasyPermissions.hasPermissions(getActivity(), mPermissionList)) {
                    startActivity(new Intent(getContext(), SelectvoiceActivity.class));
                } else {
                    EasyPermissions.requestPermissions(VoicesFragment.this, "需要授权才能访问SD卡", REQUEST_CODE_STORAGE, mPermissionList);
                }

            }
        });
        selectgroupnamenumber = view.findViewById(R.id.selectgroupnamenumber);
        groupnamelist = view.findViewById(R.id.groupnamelist);
        groupnamelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SelectgroupnamesActivity.class));
            }
        });
        View gotowechat = view.findViewById(R.id.gotowechat);
        gotowechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getContext(), OneKeyLoginActivity.class));
                    Toast.makeText(getContext(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                } else {
                    // Friend mode needs only a voice; group mode below also needs at least one
                    // group in list.
                    if (type.contains("转发好友")) {
                        if (Permissionutil.ispremission(getContext())) {
                            Intent launchIntentForPackage = getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                            // 53 for friends and 52 for groups; the value is written before the
                            // checks, so it stays set even when a toast stops the send.
                            Constant.flagstart = 53;
                            if (listpath.size() == 0) {
                                Toast.makeText(getContext(), "请选择需要转发的语音", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only the first path is passed on, whatever count voicenumber shows;
                            // for example, three selected voices still send only listpath.get(0).
                            Constant.sendingtext = listpath.get(0);
                            if (SharedUtil.getBoolean("ismember")) {
                                startActivity(launchIntentForPackage);
                                getActivity().startService(new Intent(getContext(), FloatingButtonService.class));
                            } else {
                                // Non-members in friend mode go ahead while the stored "voice"
                                // counter is above 0; at 0 or below they are sent to
                                // MemberActivity instead.
                                if (SharedUtil.getInt("voice") > 0) {
                                    startActivity(launchIntentForPackage);
                                    getActivity().startService(new Intent(getContext(), FloatingButtonService.class));
                                } else {
                                    startActivity(new Intent(getContext(), MemberActivity.class));
                                    Toast.makeText(getContext(), "开通会员无限制使用", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else if (type.contains("转发群聊")) {
                        if (Permissionutil.ispremission(getContext())) {
                            Intent launchIntentForPackage = getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                            Constant.flagstart = 52;
                            if (listpath.size() == 0) {
                                Toast.makeText(getContext(), "请选择需要转发的语音", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (list.size() == 0) {
                                Toast.makeText(getContext(), "请选择需要群发的群", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Constant.sendingtext = listpath.get(0);
                            if (SharedUtil.getBoolean("ismember")) {
                                startActivity(launchIntentForPackage);
                                getActivity().startService(new Intent(getContext(), FloatingButtonService.class));
                            } else {
                                if (SharedUtil.getInt("Groupvoice") > 0) {
                                    // Non-members with a positive "Groupvoice" counter see a
                                    // dialog showing it out of 2, so a value of 1 gives "1/2"; the
                                    // launch happens only if onCancelfree fires.
                                    new Showdiogfree().startexperience(getContext(), "体验会员只能群发2个群哦~", SharedUtil.getInt("Groupvoice") + "/" + 2, WechatNoFriendActivity.class, new Showdiogfree.Isfreelistener() {
                                        @Override
                                        public void onCancelfree() {
                                            startActivity(launchIntentForPackage);
                                            getActivity().startService(new Intent(getContext(), FloatingButtonService.class));
                                        }
                                    });
                                } else {
                                    startActivity(new Intent(getContext(), MemberActivity.class));
                                    Toast.makeText(getContext(), "开通会员无限制使用", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }

                    }
                }
            }
        });
        radioGroup = view.findViewById(R.id.rgvoice);
        // The listener must be registered before performClick, so that clicking the first child
        // triggers onCheckedChanged; that call sets type to friend mode and hides the group
        // picker.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.getChildAt(0).performClick();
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
        // Both selections are reread on every resume, so choices made in SelectgroupnamesActivity
        // or SelectvoiceActivity show up when the user returns here.
        String json = SharedUtil.getString("groupnamelistsendmessage");
        if (json != null) {
            // Replaces the list object rather than filling it, so the send handler sees exactly
            // the stored names.
            list = new Gson().fromJson(json, Groupnameentity.class).getList();
            selectgroupnamenumber.setText("当前已选择" + list.size() + "个群");
        } else {
            list.clear();
            selectgroupnamenumber.setText("请选择要转发的群");
        }
        String voicelist = SharedUtil.getString("voicelist");
        if (voicelist != null) {
            listpath = new Gson().fromJson(voicelist, Pathnameentity.class).getList();
            voicenumber.setText("当前已选择" + listpath.size() + "个语音");
        } else {
            // When no voices are stored, listpath keeps its previous contents and only the label
            // text changes.
            voicenumber.setText("请选择需要转发的语音");
        }
    }

    /**
     * Receives the id of the newly checked button; ids other than these two leave type and
     * visibility unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.gb1voice:
                type = "转发好友";
                // The group picker applies only to group mode, so it is hidden when forwarding to
                // friends.
                groupnamelist.setVisibility(View.GONE);
                break;
            case R.id.gb2voice:
                type = "转发群聊";
                groupnamelist.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Request code shared by the storage request and the check in onPermissionsGranted.
     */
    private static final int REQUEST_CODE_STORAGE = 1;

    /**
     * Both storage permissions are checked and requested together as one set.
     */
    String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d("print", "打印>>>>全部授权------------->" + requestCode);
        // Other request codes are ignored; for the storage request, this opens the picker the user
        // first tapped for.
        if (requestCode == REQUEST_CODE_STORAGE) {

            startActivity(new Intent(getContext(), SelectvoiceActivity.class));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d("print", getClass().getSimpleName() + ">>>>-------拒绝或者部分授权------>");
        // Offers a jump to system settings; returning from there arrives in onActivityResult with
        // DEFAULT_SETTINGS_REQ_CODE.
        new AppSettingsDialog.Builder(this)
                .setTitle("温馨提示")
                .setRationale("需要获取读取手机存储，是否打开设置")
                .setPositiveButton("是")
                .setNegativeButton("不行")
                .build()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + requestCode);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.i("print", "onPermissionsDenied:------>自定义设置授权后返回APP");
            // Permission is checked again because the user may have left settings without granting
            // it; the picker opens only if both permissions are now held.
            if (EasyPermissions.hasPermissions(getContext(), mPermissionList)) {
                startActivity(new Intent(getContext(), SelectvoiceActivity.class));
            } else {
                Toast.makeText(getContext(), "未授权取读取手机存储权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Paths of selected voice files, filled in onResume from "voicelist"; the send handler uses
     * only the first entry.
     */
    private List<String> listpath = new ArrayList<>();

}
