package com.elrerex.tool.widget;

/**
 * 页改变的监听者
 */
public abstract interface PageChangeListener {
    /**
     * According to the page change method OnPageChanged
     * @param oldPage
     * @param newPage
     */
    public abstract void onPageChanged(int oldPage, int newPage);
}
