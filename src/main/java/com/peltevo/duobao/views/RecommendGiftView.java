/*
 * An empty-state screen with an image, a message, a button back to the main screen and a strip of
 * recommended gifts below them. The layout is inflated in the constructor, but the child lookups
 * wait for onFinishInflate. Each time the view becomes visible it fetches recommendations and
 * hands the parsed list to the embedded RecommendView.
 */
package com.peltevo.duobao.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.MainActivity;
import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.RecommendGiftWrap;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;

import org.apache.http.Header;

public class RecommendGiftView extends FrameLayout implements View.OnClickListener {


    private ImageView empty_img;
    private TextView empty_text;
    private Button btn_go;
    /**
     * The resource ids below stay 0 until setEmptyTips runs, and 0 means the layout's own image
     * and text are kept.
     */
    private int mEmptyImgRes;
    private int mEmptyTextRes;
    private int mBtnTextRes;
    RecommendView mRecommendView;
    public RecommendGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.frag_nono_order, this);
    }


    /**
     * Runs after XML inflation, which is where the constructor's inflated children become
     * available for lookup.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(this);
    }

    private void initViews(View view) {
        btn_go = (Button) view.findViewById(R.id.btn_go);
        btn_go.setOnClickListener(this);
        empty_img = (ImageView) view.findViewById(R.id.empty_img);
        empty_text = (TextView) view.findViewById(R.id.empty_text);
        updateEmptyInfo();

        mRecommendView = (RecommendView)view.findViewById(R.id.recommed_view);


    }

    public void setEmptyTips(int emptyImgRes, int emptyTextRes, int buttonTextRes){
        this.mEmptyImgRes = emptyImgRes;
        this.mEmptyTextRes = emptyTextRes;
        this.mBtnTextRes = buttonTextRes;
        updateEmptyInfo();
    }


    /**
     * Used from both initViews and setEmptyTips, so tips are applied whichever of the two runs
     * later. Only positive resource ids are applied.
     */
    private void updateEmptyInfo(){
        if(empty_img != null){
            if(mEmptyImgRes > 0)
                empty_img.setImageResource(mEmptyImgRes);
        }

        if(empty_text != null){
            if(mEmptyTextRes > 0)
                empty_text.setText(mEmptyTextRes);
        }
        if(mBtnTextRes > 0){
            btn_go.setText(mBtnTextRes);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the
            // task, and "tabidx" "0" tells it which tab to show.
            case R.id.btn_go: {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), MainActivity.class);
                intent.putExtra("tabidx", "0");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                view.getContext().startActivity(intent);

                break;
            }
        }
    }



    /**
     * On success the response body is parsed and its gift list replaces the strip's children. A
     * failure is ignored, so the strip keeps whatever it showed before.
     */
    private void loadRecommends(){

        NetAdapterC.getGuessGifts(mRecommendView.getContext(), new AsyncStringHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                RecommendGiftWrap wrap = new RecommendGiftWrap(content);
                mRecommendView.setData(wrap.gifts);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
            }
        });
    }

    /**
     * Every change to VISIBLE triggers a new request, so showing the view again refreshes the
     * recommendations.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == View.VISIBLE)
            loadRecommends();
    }
}
