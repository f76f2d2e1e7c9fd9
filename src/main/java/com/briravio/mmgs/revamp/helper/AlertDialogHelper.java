/*
 * Builds and shows modal dialogs from layout resources, with button captions chosen by the current
 * language through AppHelper. One shared instance is kept, and each getInstance call swaps in the
 * given context, so dialogs attach to whichever context asked last.
 */
package com.briravio.mmgs.revamp.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.briravio.mmgs.R;

public class AlertDialogHelper {
    private static AlertDialogHelper instance;

    private Context context;

    private AlertDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Replaces the stored context on every call, including the first, so callers pass the Context
     * the dialog must appear in.
     */
    public static AlertDialogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlertDialogHelper(context);
        }
        instance.context = context;
        return instance;
    }

    private String t(String[] data) {
        return AppHelper.getInstance(context).getCurrentLanguageString(data);
    }

    public void showAlert(String title, String msg) {
        showAlert(title, msg, null);
    }

    /**
     * Title and message are shown as given, not translated. The dialog cannot be cancelled by back
     * or outside taps, so OK is the only way out. It dismisses first and then runs onOk if one was
     * given.
     */
    public void showAlert(String title, String msg, final View.OnClickListener onOk) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_with_title);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.content)).setText(msg);
        Button confirm = (Button) dialog.findViewById(R.id.confirm);
        confirm.setText(t(new String[]{"OK", "確定", "确定"}));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (onOk != null) {
                    onOk.onClick(view);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Unlike showAlert, title and message are three-language arrays resolved by the current
     * language. OK runs listener before dismissing, and listener must not be null; Cancel only
     * dismisses. The dialog is returned so callers can dismiss it themselves.
     */
    public Dialog showPrompt(String[] title, String[] msg, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_prompt);
        ((TextView) dialog.findViewById(R.id.title)).setText(t(title));
        ((TextView) dialog.findViewById(R.id.content)).setText(t(msg));
        Button ok = (Button) dialog.findViewById(R.id.btn);
        ok.setText(t(new String[]{"OK", "確定", "确定"}));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dialog.dismiss();
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        cancel.setText(t(new String[]{"Cancel", "取消", "取消"}));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
