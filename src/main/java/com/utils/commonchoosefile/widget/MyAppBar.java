/*
 * A title bar view that implements the app-bar interface. The constructor inflates a layout with
 * back, title and close controls, then calls configUISettings to set colours, status and
 * navigation bar styling and the close-button text. configUISettings runs again on every
 * configuration change. The mode and locale come from the constructor values, or from the current
 * resource configuration when these are null. Back and close clicks go to the listener given
 * through setActionListener, and do nothing while none is set.
 */
package com.utils.commonchoosefile.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.unionpay.emopsdk.emop.platform.EmopAppBar;
import com.utils.commonchoosefile.common.StatusBarUtil;

import java.util.Locale;

import oblelia.com.uniplugin_module.R;

public class MyAppBar extends FrameLayout implements EmopAppBar {

    private final View rootView;
    private final View navBack;
    private final ImageView navBackImg;
    private final TextView navTitle;
    private final TextView navClose;

    private final Locale hopeLocale;
    private final UIMode hopeUiMode;
    private final Activity activity;

    public MyAppBar(Activity activity, Locale hopeLocale, UIMode hopeUiMode) {
        super(activity);

        this.activity = activity;
        this.hopeLocale = hopeLocale;
        this.hopeUiMode = hopeUiMode;

        // Attaching to this must happen before the findViewById calls below, since they search the
        // inflated children; the layout must hold all five ids or those fields end up null.
        LayoutInflater.from(getContext())
                .inflate(R.layout.emop_app_bar, this, true);

        rootView = findViewById(R.id.emop_app_bar_root);
        navBack = findViewById(R.id.nav_back);
        navBackImg = findViewById(R.id.nav_back_img);
        navTitle = findViewById(R.id.nav_title);
        navClose = findViewById(R.id.nav_close);

        navBack.setOnClickListener(onClickListener);
        navClose.setOnClickListener(onClickListener);

        // Close starts hidden and is shown only through setQuickMenuBarShow(true).
        navClose.setVisibility(GONE);

        configUISettings();
    }

    /**
     * Restyling here lets a bar built with a null mode or locale follow a system change made while
     * it is on screen.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configUISettings();
    }

    private void configUISettings() {
        // Copies of the fields are used so the null fallbacks below apply per call and never
        // overwrite the constructor's choice.
        Locale locale = hopeLocale;
        UIMode uiMode = hopeUiMode;
        int textColor;
        if (null == locale) {
            locale = getResources().getConfiguration().locale;
        }
        if (null == uiMode) {
            try {
                // Masking keeps only the night bits: for example, uiMode 0x21 & 0x30 gives 0x20,
                // which is NIGHT_YES. An undefined value matches neither case and leaves uiMode
                // null.
                switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        uiMode = UIMode.NIGHT_YES;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        uiMode = UIMode.NIGHT_NO;
                        break;
                }
            } catch (Exception e) {
            }
        }
        // A null uiMode, whether undefined or from a swallowed exception, falls through to the day
        // styling.
        if (null != uiMode && uiMode == UIMode.NIGHT_YES) {
            textColor = getResources().getColor(R.color.main_theme_text_color_night);
            int bgColor = getResources().getColor(R.color.main_theme_bg_color_night);

            rootView.setBackgroundColor(bgColor);
            navBackImg.setImageResource(R.drawable.ic_back_night);

            StatusBarUtil.setLightMode(activity);
            setNavigationColor(true);
        } else {
            textColor = getResources().getColor(R.color.main_theme_text_color);
            int bgColor = getResources().getColor(R.color.main_theme_bg_color);

            rootView.setBackgroundColor(bgColor);
            navBackImg.setImageResource(R.drawable.ic_back);
            StatusBarUtil.setDarkMode(activity);
            setNavigationColor(false);
        }
        navTitle.setTextColor(textColor);
        navClose.setTextColor(textColor);

        // Runs in both branches, after the status bar calls, so the root view gets its top padding
        // whatever the mode.
        StatusBarUtil.setPaddingTop(getContext(), rootView);

        // Only the language is compared, so any region of that language gets the first text, and a
        // null locale gets "Close".
        if (null != locale && locale.getLanguage().equals(Locale.CHINA.getLanguage())) {
            navClose.setText("关闭");
        } else {
            navClose.setText("Close");
        }
    }

    private void setNavigationColor(boolean night){
        // setNavigationBarColor exists only from API 21, so older devices keep their default
        // navigation bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (night) {
                activity.getWindow().setNavigationBarColor(getResources().getColor(R.color.main_theme_bg_color_night));
            }else{
                activity.getWindow().setNavigationBarColor(getResources().getColor(android.R.color.background_light));
            }
        }
    }

    /**
     * One listener serves both buttons and picks the action by view id. It reads mActionListener
     * at click time, so a listener set after construction still receives clicks.
     */
    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.nav_back) {
                if (mActionListener != null) {
                    mActionListener.onBackClick();
                }
            } else if (v.getId() == R.id.nav_close) {
                if (mActionListener != null) {
                    mActionListener.onQuickCloseClick();
                }
            }
        }
    };

    @Override
    public void setTitle(String title) {
        navTitle.setText(title);
    }

    @Override
    public void setQuickMenuBarShow(boolean show) {
        navClose.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Stays null until setActionListener is called, and both click branches check for that.
     */
    private ActionListener mActionListener;

    @Override
    public void setActionListener(ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public View asView() {
        return this;
    }
}
