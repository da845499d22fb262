/*
 * Turns the byte-array callbacks of the async HTTP handler into String callbacks. Bodies are
 * decoded with the platform default charset, and null bodies pass through as null. When the
 * handler is built with a fragment, a result that arrives after that fragment is no longer added
 * is dropped without calling the subclass.
 */
package com.peltevo.duobao.net;

import android.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class AsyncStringHandler extends AsyncHttpResponseHandler
{

    private Fragment mFragment;

    public AsyncStringHandler(){

    }

    public AsyncStringHandler(Fragment fragment){

        mFragment = fragment;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The fragment reference is cleared on both branches, so only the first callback checks
        // attachment; any later callback on the same handler forwards without the check.
        if (mFragment != null && !mFragment.isAdded()){
            mFragment = null;
        }else{

            mFragment = null;
            onFailure(statusCode, headers, responseBody != null ? new String(responseBody) : null, error);
        }

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        if (mFragment != null && !mFragment.isAdded()){
            mFragment = null;
        }else{
            mFragment = null;
            onSuccess(statusCode, headers, responseBody != null ? new String(responseBody) : null);
        }

    }

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable error);
}
