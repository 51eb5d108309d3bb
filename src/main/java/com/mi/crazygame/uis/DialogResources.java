package com.mi.crazygame.uis;

/**
 * Aliases for the generated resource values used by the dialogs and the load data view, grouped
 * by resource type. Each field copies the matching com.mi.xgame.R field.
 */
public final class DialogResources {

    public final static class id {
        public final static int tv_title = com.mi.xgame.R.id.tv_title;
        public final static int tv_msg = com.mi.xgame.R.id.tv_msg;
        public final static int tv_positive = com.mi.xgame.R.id.tv_positive;
        public final static int tv_negative = com.mi.xgame.R.id.tv_negative;
        public final static int retry = com.mi.xgame.R.id.retry;
    }

    public final static class layout {
        public final static int dialog_custom = com.mi.xgame.R.layout.dialog_custom;
        public final static int view_failed = com.mi.xgame.R.layout.view_failed;
        public final static int view_no_data = com.mi.xgame.R.layout.view_no_data;
        public final static int view_loading = com.mi.xgame.R.layout.view_loading;
    }

    public final static class style {
        public final static int dialog_theme = com.mi.xgame.R.style.dialog_theme;
    }

    public final static class styleable {
        public final static int[] LoadDataView = com.mi.xgame.R.styleable.LoadDataView;
        public final static int LoadDataView_failed_view_layout_id = com.mi.xgame.R.styleable.LoadDataView_failed_view_layout_id;
        public final static int LoadDataView_empty_view_layout_id = com.mi.xgame.R.styleable.LoadDataView_empty_view_layout_id;
        public final static int LoadDataView_loading_view_layout_id = com.mi.xgame.R.styleable.LoadDataView_loading_view_layout_id;
        public final static int LoadDataView_retry_id = com.mi.xgame.R.styleable.LoadDataView_retry_id;
        public final static int LoadDataView_failed_view_id = com.mi.xgame.R.styleable.LoadDataView_failed_view_id;
        public final static int LoadDataView_empty_view_id = com.mi.xgame.R.styleable.LoadDataView_empty_view_id;
        public final static int LoadDataView_loading_view_id = com.mi.xgame.R.styleable.LoadDataView_loading_view_id;
        public final static int LoadDataView_content_view_id = com.mi.xgame.R.styleable.LoadDataView_content_view_id;
    }
}
