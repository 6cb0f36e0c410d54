/*
 * Title bar supplied by the host. It sets the title and quick-menu visibility, reports back and
 * quick-close clicks to an ActionListener, exposes its View and is told when the page is
 * destroyed.
 */
package com.unionpay.emopsdk.emop.platform;

import android.view.View;

/**
 * 标题栏设置Api
 */
public interface EmopAppBar {

    /**
     * 设置标题
     */
    void setTitle(String title);

    /**
     * 控制右上角快捷菜单menu
     *
     * @param show 是否显示
     */
    void setQuickMenuBarShow(boolean show);

    interface ActionListener {
        void onBackClick();

        void onQuickCloseClick();
    }

    /**
     * 标题栏需要一个操作监听器，控制点击后的页面逻辑
     */
    void setActionListener(ActionListener listener);

    View asView();

    /**
     * 引导页被销毁的通知
     */
    void onDestroy();
}
