/*
 * RelativeLayout that receives load progress and passes it to a child ProgressBar whose maximum is
 * 100, so progress values work as percentages.
 */
package com.mi.crazygame.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mi.crazygame.uis.view.loaddata.ProgressReceiver;
import com.mi.xgame.R;

public class LoadingView extends RelativeLayout implements ProgressReceiver {

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ProgressBar progressBar;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ProgressBar is looked up only after inflation finishes; a setProgress call before
        // then would find the field still null.
        progressBar = (ProgressBar) findViewById(R.id.loading);
        progressBar.setMax(100);
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

}
