/*
 * An EditText that reports search events to an optional listener. Gaining focus or a short tap
 * calls onStartInput, and the keyboard's search action calls onStartSearch. The view registers
 * itself as its own focus and editor-action listener in init, so outside code that sets these
 * listeners replaces this behaviour. hideKeyboard clears focus and hides the soft keyboard.
 */
package com.peltevo.duobao.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class SearchEditText extends EditText implements View.OnFocusChangeListener , TextView.OnEditorActionListener{

    protected SearchInputListener searchListener;

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    protected void init(){

        setOnFocusChangeListener(this);
        setOnEditorActionListener(this);

    }

    public SearchInputListener getSearchListener() {
        return searchListener;
    }

    public void setSearchListener(SearchInputListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Time of the last ACTION_DOWN, which ACTION_UP uses to measure how long the press lasted.
     */
    long mTouchDownTime;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            mTouchDownTime = System.currentTimeMillis();
        }
        if(action == MotionEvent.ACTION_UP){

            long duration =  System.currentTimeMillis() - mTouchDownTime;

            // A 300 ms tap calls onStartInput, while an 800 ms press does not. A tap that also
            // gives focus can call onStartInput twice, once from here and once from onFocusChange.
            if(duration < 500 && this.searchListener != null) {
                searchListener.onStartInput();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus && this.searchListener != null){
            searchListener.onStartInput();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {

            if(this.searchListener != null){
                searchListener.onStartSearch();
            }

            // The search action is consumed even with no listener. Any other action returns false
            // and gets the default handling.
            return true;
        }

        return false;
    }


    public interface SearchInputListener{
        public void onStartInput();
        public void onLoseFocus();
        public void onStartSearch();
    }

    public void hideKeyboard(Activity activity){
        // Focus is cleared first, so onFocusChange sees a loss of focus and calls nothing. The
        // keyboard is hidden only if some view in the activity still holds focus and has a window
        // token.
        this.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View curFocusView = activity.getCurrentFocus();
        if (imm != null && curFocusView != null) {
            IBinder binder = curFocusView.getWindowToken();
            if (binder != null) {
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
