/*
 * Wraps an Android Dialog built from the dialog_alert layout that fills the screen width and
 * cannot be closed by Back or by an outside touch. Callers set a title, a message and button
 * labels through chained setters, then call show(). Each visible button first notifies the
 * optional ButtonListener and then dismisses the dialog. show() reads the buttons' current
 * visibility to pick the divider and background shapes, so setButtons must run before show() for
 * the styling to match the chosen buttons.
 */
package com.unionpay.emopsdk.emop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.unionpay.emopsdk.emop.R;

public class AlertDialog {
    private Dialog dialog;
    /**
     * May be null; both click handlers check for null before calling it.
     */
    private ButtonListener listener;
    private View divider;
    private TextView titleView;
    private TextView messageView;
    private Button okButton;
    private Button cancelButton;

    public AlertDialog(Context ctx, ButtonListener listener) {
        this.listener = listener;

        dialog = new Dialog(ctx, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_alert);

        // The layout params are changed and then written back with setAttributes, because changing
        // the copy alone does not resize the window.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setAttributes(lp);

        // With both flags false, only a button press or an explicit dismiss() closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        divider = findView(R.id.btn_v_divider);
        titleView = (TextView) findView(R.id.tv_title);
        messageView = (TextView) findView(R.id.tv_msg);
        // Until setButtons binds them, the buttons keep the visibility set in the layout and have
        // no click handler.
        okButton = dialog.findViewById(R.id.alert_ok);
        cancelButton = dialog.findViewById(R.id.alert_cancel);

    }

    /**
     * An empty or null label hides the button and attaches no handler. Otherwise the handler calls
     * onCancel before dismissing, so the listener still sees the dialog as showing.
     */
    private void bindCancelButton(String text) {
        cancelButton.setText(text);
        if (TextUtils.isEmpty(text)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel(AlertDialog.this);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Works like bindCancelButton, but the handler calls onOk.
     */
    private void bindOkButton(String text) {
        okButton.setText(text);
        if (TextUtils.isEmpty(text)) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOk(AlertDialog.this);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Looks views up in the dialog's content, so it works only after setContentView in the
     * constructor.
     */
    public View findView(int id) {
        return dialog.findViewById(id);
    }

    public AlertDialog setMessage(CharSequence msg) {
        messageView.setText(msg);
        return this;
    }

    /**
     * A null or empty title hides the title view so it takes no space; any other text shows it.
     */
    public AlertDialog setTitle(String title) {
        titleView.setText(title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * okText labels the ok button and cancelText the cancel button.
     */
    public AlertDialog setButtons(String okText, String cancelText) {
        // With no labels at all, fall back to a single cancel button
        if (TextUtils.isEmpty(okText) && TextUtils.isEmpty(cancelText)) {
            cancelText = "取消";
        }
        bindOkButton(okText);
        bindCancelButton(cancelText);
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // With both buttons visible, the divider appears and they get left and right backgrounds.
        // With one visible it gets the single full-width background. With neither visible, no
        // background changes.
        if (cancelButton.getVisibility() == View.VISIBLE && okButton.getVisibility() == View.VISIBLE) {
            divider.setVisibility(View.VISIBLE);
            cancelButton.setBackgroundResource(R.drawable.btn_dialog_alert_left);
            okButton.setBackgroundResource(R.drawable.btn_dialog_alert_right);
        } else {
            divider.setVisibility(View.GONE);
            if (okButton.getVisibility() == View.VISIBLE) {
                okButton.setBackgroundResource(R.drawable.btn_dialog_alert);
            } else if (cancelButton.getVisibility() == View.VISIBLE) {
                cancelButton.setBackgroundResource(R.drawable.btn_dialog_alert);
            }
        }
        dialog.show();
    }

    public interface ButtonListener {
        void onCancel(AlertDialog alertDialog);

        void onOk(AlertDialog alertDialog);
    }
}
