/*
 * Provides an AsyncTask base that shows a non-cancelable progress dialog before background work
 * and closes it afterwards, plus static helpers that let any caller show and close the same dialog
 * around its own requests. Every path uses one static ProgressDialog, so showing a new one
 * dismisses the one on screen, and closeDialog closes whichever was shown last, whoever opened it.
 */
package com.peltevo.duobao;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class WaitingTask<Result> extends AsyncTask<Integer, Integer, Result> {

    private Context context;

    /**
     * When false, onPreExecute skips the dialog, but onPostExecute still closes any shared dialog
     * that is showing.
     */
    public boolean needshowprogress = true;

    String message;

    public WaitingTask(Context c) {
        context = c;
    }

    public WaitingTask(Context c, String msg) {
        context = c;
        message = msg;
    }

    /**
     * The one dialog shared by all tasks and helpers; it keeps a reference to the Context it was
     * shown in until it is closed.
     */
    static ProgressDialog dialog;

    /**
     * 辅助显示等待框
     */
    public static Dialog showWait(Context context, String message) {
        // The dialog on screen is dismissed first so only one is ever tracked in the shared field.
        if (WaitingTask.dialog != null && WaitingTask.dialog.isShowing()) {
            WaitingTask.dialog.dismiss();
        }
        WaitingTask.dialog = ProgressDialog.show(context, "", message, true);
        WaitingTask.dialog.show();
        return WaitingTask.dialog;
    }

    /**
     * 辅助显示等待框
     */
    public static Dialog showWait(Context context, int messageRes) {
        if (WaitingTask.dialog != null && WaitingTask.dialog.isShowing()) {
            WaitingTask.dialog.dismiss();
        }
        WaitingTask.dialog = ProgressDialog.show(context, "",
                context.getText(messageRes), true);
        WaitingTask.dialog.show();
        return WaitingTask.dialog;
    }

    /**
     * 辅助显示等待框
     */
    public static Dialog showWait(Context context) {
        return WaitingTask.showWait(context, R.string.operating_please_wait);
    }

    @Override
    protected void onPreExecute() {
        if (needshowprogress) {
            // A task built without a message falls back to the default waiting text.
            if (message == null) {
                message = context
                        .getString(R.string.operating_please_wait);
            }
            if (WaitingTask.dialog != null && WaitingTask.dialog.isShowing()) {
                WaitingTask.dialog.dismiss();
            }
            WaitingTask.dialog = ProgressDialog.show(context, "", message,
                    true);
            WaitingTask.dialog.setCancelable(false);
            WaitingTask.dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (WaitingTask.dialog != null && WaitingTask.dialog.isShowing()) {
            WaitingTask.dialog.dismiss();
            WaitingTask.dialog = null;
        }
        // Drops the context once the task is done so the finished task no longer holds the
        // activity.
        this.context = null;
    }
    
    /**
     * Does nothing when no dialog is showing, and nulls the field so later checks see none.
     */
    public static void closeDialog(){
        if (WaitingTask.dialog != null && WaitingTask.dialog.isShowing()) {
            WaitingTask.dialog.dismiss();
            WaitingTask.dialog = null;
        }
    }
    
    public static void onDestroy(){
        closeDialog();
    }
}
