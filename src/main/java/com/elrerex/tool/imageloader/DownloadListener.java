/*
 * Callbacks for one display: onStart on a cache miss, onDisplay once shown, then onSuccess or
 * onFailure.
 */
package com.elrerex.tool.imageloader;

public interface DownloadListener {

	public void onSuccess();

	public void onFailure();

	public void onStart();

	public void onDisplay();

}
