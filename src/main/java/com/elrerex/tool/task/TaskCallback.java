/*
 * Single-method callback told that a task has finished, with no result attached.
 */
package com.elrerex.tool.task;

public interface TaskCallback {

    public void onComplete();

}
