/*
 * Transparent placeholder that is set on a view while its image loads. getDownloaderTask reads its
 * weak task reference to find the task that owns the view, and gets null once that task has been
 * collected.
 */
package com.elrerex.tool.imageloader;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

final class DownloadedDrawable extends ColorDrawable {
	private final WeakReference taskRef;

	public DownloadedDrawable(BitmapDownloaderTask task) {
		super(Color.TRANSPARENT);
		setBounds(0, 0, 144, 144);
		this.taskRef = new WeakReference(task);
	}

	public final BitmapDownloaderTask getTask() {
		return (BitmapDownloaderTask) this.taskRef.get();
	}
}
