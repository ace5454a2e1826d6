package com.elrerex.tool.imageloader;

/**
 * CORRECT starts a download task for each view and shows only the view's latest request;
 * NO_ASYNC_TASK starts none.
 */
public enum LoadMode {
	NO_ASYNC_TASK, CORRECT
}
