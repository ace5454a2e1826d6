package com.elrerex.tool.widget;

import android.widget.BaseAdapter;

/**
 * The adapter a {@link PagedView} takes its pages from: getCount pages, each made by getView.
 * notifyDataSetChanged makes the view apply it again, keeping the current page.
 */
public abstract class PagedViewAdapter extends BaseAdapter {
}
