/*
 * Single-method callback through which a task reports its progress as an int.
 */
package com.elrerex.tool.task;

public interface ProgressListener {

    public void onProgress(int progress);

}
