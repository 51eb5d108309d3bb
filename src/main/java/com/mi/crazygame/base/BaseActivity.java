/*
 * Common base Activity on AppCompatActivity; onCreate only calls the superclass, and setupViews is
 * an empty hook that subclasses override.
 */
package com.mi.crazygame.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 在{@link #onCreate} 后初始化视图
     */
    protected void setupViews() {
    }

}
