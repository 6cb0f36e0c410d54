/*
 * Builds its view in code: a centered vertical layout with a spinner above a line of text, in
 * English or Chinese by LanguageUtils, chosen once when the dialog is constructed.
 */
package com.pingan.pabrlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pingan.pabrlib.util.LanguageUtils;

/**
 * 人工审核提交中的等待框，不可取消
 */
public class ManualReviewLoadingDialog extends Dialog {

    public ManualReviewLoadingDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        // Neither back nor a touch outside closes it, so the code that shows it must also dismiss
        // it.
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp turned into pixels, e.g. 72 px at density 3.0.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(LanguageUtils.isEnglish() ? "Preparing manual review..." : "正在准备人工审核，请稍候…");
        layout.addView(text);
        setContentView(layout);
    }
}
