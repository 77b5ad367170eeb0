/*
 * Builds each dialog on demand from the Context or Activity passed in. The user's choice is
 * reported through one of two callback interfaces: Isfreelistener for a plain confirm, and
 * Isfreelisteners when a typed name comes back. Nothing is kept between calls, so each method
 * stands alone. Cancel buttons close the dialog without calling back.
 */
package com.velsarix.voicesend.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velsarix.voicesend.R;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;

/**
 * The app's small dialogs: the folder-grant explanation, the members-only notice, renaming, the
 * free-use offers and the no-free-uses notice.
 */
public class Showdiogfree {

    /**
     * Called only for the positive choice of a dialog. Cancelling or dismissing calls nothing.
     */
    public interface Isfreelistener {
        void onCancelfree();
    }

    public interface Isfreelisteners {
        void onCancelstr(String name);
    }

    /**
     * Explains why the WeChat folder must be granted; confirming calls onCancelfree.
     */
    public void showsystime(Context context, final Isfreelistener listener) {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("Android 11及以上系统需要授权访问Android/data文件夹，才能读取微信语音，请在接下来的页面点击“使用此文件夹”")
                .setNegativeButton("取消", null)
                .setPositiveButton("去授权", (dialog, which) -> listener.onCancelfree())
                .show();
    }

    /**
     * Tells a non-member the action needs membership; "开通会员" calls onCancelfree.
     */
    public void showdiogvip(Context context, final Isfreelistener listener) {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("该功能仅限会员使用")
                .setNegativeButton("取消", null)
                .setPositiveButton("开通会员", (dialog, which) -> listener.onCancelfree())
                .show();
    }

    /**
     * Asks for a new name; an empty one is refused with a toast and the dialog stays open.
     */
    public void showeditname(final Context context, final Isfreelisteners listener) {
        final EditText editText = new EditText(context);
        editText.setHint("请输入新的名称");
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("重命名")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .show();
        // The handler is replaced after show() because getButton returns the button only once the
        // dialog is shown. A handler set through the builder would close the dialog regardless,
        // whereas this one can keep it open for an empty name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a name of only spaces counts as empty, and the
                // listener receives the trimmed text.
                String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes first, and only then does the listener get the name.
                dialog.dismiss();
                listener.onCancelstr(name);
            }
        });
    }

    /**
     * Offers a non-member one free use: "免费使用" calls onCancelfree, "开通会员" opens cls.
     */
    public void start(Context context, String message, String count, Class<?> cls, Isfreelistener listener) {
        // start and startexperience show the same dialog. count is appended to the title text, and
        // cls is the screen that the membership button opens.
        showfree(context, message, count, cls, listener);
    }

    /**
     * Offers a trial member the limited use; the same dialog as start.
     */
    public void startexperience(Context context, String message, String count, Class<?> cls, Isfreelistener listener) {
        showfree(context, message, count, cls, listener);
    }

    private void showfree(final Context context, String message, String count, final Class<?> cls, final Isfreelistener listener) {
        // Here the negative button opens cls and the positive one spends the free use. This is the
        // reverse of showdiogvip, where the positive button leads to membership.
        new AlertDialog.Builder(context)
                .setTitle("免费次数 " + count)
                .setMessage(message)
                .setNegativeButton("开通会员", (dialog, which) -> context.startActivity(new Intent(context, cls)))
                .setPositiveButton("免费使用", (dialog, which) -> listener.onCancelfree())
                .show();
    }

    /**
     * No free uses are left: confirm opens MemberActivity, cancel closes.
     */
    public void end(final Activity activity) {
        // Inflated with a null parent because the dialog's own window becomes its parent. The
        // layout must contain views with the ids cancel and confirm.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_freefrequencyend, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        // The builder adds no buttons, so besides back or an outside tap these two views are the
        // only way to close the dialog.
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, MemberActivity.class));
        });
        dialog.show();
    }
}
