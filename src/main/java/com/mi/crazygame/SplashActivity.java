/*
 * Shows the splash layout for delayMillis (1000 ms), then opens the home route and finishes. When
 * it is not the root of its task it finishes at once without showing anything.
 */
package com.mi.crazygame;

import android.os.Bundle;
import android.os.Handler;

import com.mi.crazygame.base.BaseActivity;
import com.mi.xgame.R;
import com.lanmera.router.Router;

public class SplashActivity extends BaseActivity {
    private Handler handler = new Handler();
    private final int delayMillis = 1000;
    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            Router.open("xgame://mi.com/home");
            finish();
        }
    };

    public SplashActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!this.isTaskRoot()) {
            this.finish();
        } else {
            this.setContentView(R.layout.splash_activity);
            this.handler.postDelayed(this.navigateRunnable, delayMillis);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps navigation from firing after the activity is
        // destroyed, such as when the user leaves within the second.
        this.handler.removeCallbacks(this.navigateRunnable);
    }
}
