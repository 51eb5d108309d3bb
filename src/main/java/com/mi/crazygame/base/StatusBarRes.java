package com.mi.crazygame.base;

import com.mi.xgame.R;

public final class StatusBarRes {

    public static final class StatusBarIds {
        public static final int statusbarutil_fake_status_bar_view = R.id.statusbarutil_fake_status_bar_view;
        public static final int statusbarutil_translucent_view = R.id.statusbarutil_translucent_view;
    }
}
