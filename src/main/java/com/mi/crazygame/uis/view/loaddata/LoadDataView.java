/*
 * A FrameLayout that switches its children among four states: content, loading, failed and empty.
 * After XML inflation, onFinishInflate looks up each state view by its id attribute or inflates a
 * default layout, adds it and hides it. Children added through addView count as content unless
 * content_view_id names the one content view. showContent, showLoading and showFailed each make
 * one state visible and hide the others, inflating a ViewStub state view the first time it is
 * shown.
 */
package com.mi.crazygame.uis.view.loaddata;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.mi.xgame.R;

import java.util.HashSet;

public class LoadDataView extends FrameLayout {

    private View.OnClickListener retryListener;
    private View failedView, loadingView, emptyView;
    /**
     * These are the views showContent shows and the other states hide. As a set, it tracks a child
     * added twice only once. A content id that is not found adds null, which the loops skip.
     */
    private HashSet<View> contentViews = new HashSet<>(1);
    /**
     * False while state views are added or stubs inflated, so trackChild does not take them for
     * content.
     */
    private boolean addingInternalView = true;
    private int failedLayoutId = R.layout.view_failed;
    private int emptyLayoutId = R.layout.view_no_data;
    private int loadingLayoutId = R.layout.view_loading;
    private int retryId = R.id.retry;
    private View retryButton;
    /**
     * Marks an id attribute as not given; findViewById is called only for ids that differ from it.
     */
    private final int noId = -10000;
    private final int defaultRetryId = R.id.retry;
    private int failedViewId = noId;
    private int emptyViewId = noId;
    private int loadingViewId = noId;
    private int contentViewId = noId;

    public LoadDataView(Context context) {
        super(context);
    }

    public LoadDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each layout attribute falls back to the field's current value, and each view id falls
        // back to noId.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadDataView);
        if (typedArray != null) {
            failedLayoutId = typedArray.getResourceId(
                    R.styleable.LoadDataView_failed_view_layout_id, failedLayoutId);
            emptyLayoutId = typedArray.getResourceId(
                    R.styleable.LoadDataView_empty_view_layout_id, emptyLayoutId);
            retryId = typedArray.getResourceId(
                    R.styleable.LoadDataView_retry_id, retryId);
            loadingLayoutId = typedArray.getResourceId(R.styleable.LoadDataView_loading_view_layout_id,
                    loadingLayoutId);
            failedViewId = typedArray.getResourceId(R.styleable.LoadDataView_failed_view_id, noId);
            emptyViewId = typedArray.getResourceId(R.styleable.LoadDataView_empty_view_id, noId);
            loadingViewId = typedArray.getResourceId(R.styleable.LoadDataView_loading_view_id, noId);
            contentViewId = typedArray.getResourceId(R.styleable.LoadDataView_content_view_id, noId);
            typedArray.recycle();
        }
    }

    /**
     * Binds at once if the retry view was already found; otherwise showFailed binds it when it
     * first finds the view.
     */
    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
        if (retryButton != null) {
            retryButton.setOnClickListener(retryListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();

        // With content_view_id set, that one view is the only content, and trackChild then tracks
        // nothing.
        if (contentViewId != noId) {
            View contentView = findViewById(contentViewId);
            contentViews.add(contentView);
        }
    }

    // 跟踪子view
    @Override
    public void addView(View child) {
        super.addView(child);
        trackChild(child);
    }

    /**
     * A child counts as content only when no content id is set, it is none of the three state
     * views, and addingInternalView is true.
     */
    private void trackChild(View child) {
        if (contentViewId != noId) {
            return;
        }
        if (loadingView != child
                && failedView != child
                && emptyView != child) {
            if (addingInternalView) {
                contentViews.add(child);
            }
        }
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        trackChild(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        trackChild(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        trackChild(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        trackChild(child);
    }

    private void checkViewStub(View view, String errMsg) {
        if (!(view instanceof ViewStub)) {
            throw new IllegalStateException(errMsg);
        }
    }

    /**
     * A view found by failed_view_id is used as is. Otherwise the layout is inflated with no
     * parent, must have a ViewStub root, and is added as a child. Either way it starts hidden.
     */
    private void initFailedView() {
        if (failedViewId != noId) {
            failedView = findViewById(failedViewId);
        }
        if (failedView == null) {
            failedView = inflate(getContext(), failedLayoutId, null);
            // The default failed layout always uses the default retry id. retry_id applies to a
            // failed view found by failed_view_id or inflated from failed_view_layout_id.
            if (failedLayoutId == R.layout.view_failed) {
                retryId = defaultRetryId;
            }
            checkViewStub(failedView, "the root of failed view must ViewStub");
            addView(failedView);
        }
        if (failedView != null) {
            failedView.setVisibility(GONE);
        }
    }

    private void initEmptyView() {
        if (emptyViewId != noId) {
            emptyView = findViewById(emptyViewId);
        }
        // As with the failed view, a default empty view must be a ViewStub; here the check runs
        // after the view is added.
        if (emptyView == null) {
            emptyView = inflate(getContext(), emptyLayoutId, null);
            addView(emptyView);
            checkViewStub(emptyView, "the root of empty view must ViewStub");
        }
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
    }

    private void initLoadingView() {
        if (loadingViewId != noId) {
            loadingView = findViewById(loadingViewId);
        }
        // Unlike the other two, the loading layout need not be a ViewStub.
        if (loadingView == null) {
            loadingView = inflate(getContext(), loadingLayoutId, null);
            addView(loadingView);
        }
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    private void initViews() {
        // State views are added with tracking off. Tracking is turned back on afterwards so
        // children added later count as content.
        addingInternalView = false;
        initFailedView();
        initEmptyView();
        initLoadingView();
        addingInternalView = true;
    }

    public void showContent() {
        hideEmpty();
        hideLoading();
        hideFailed();
        for (View contentView : contentViews) {
            if (contentView != null) {
                contentView.setVisibility(VISIBLE);
            }
        }
    }

    private void hideChildren() {
        for (View contentView : contentViews) {
            if (contentView != null) {
                contentView.setVisibility(GONE);
            }
        }
    }

    private View inflateIfStub(View view) {
        if (view instanceof ViewStub) {
            // ViewStub.inflate adds the inflated view to this layout through addView. Tracking is
            // off so that view is not taken for content.
            addingInternalView = false;
            view = ((ViewStub) view).inflate();
            addingInternalView = true;
        }
        // Callers store the returned view, so each stub is inflated at most once.
        return view;
    }

    public void showFailed() {
        if (failedView != null) {
            failedView = inflateIfStub(failedView);
            failedView.setVisibility(VISIBLE);
            // The retry view is searched for in the whole layout after the failed view is
            // inflated. If it is not found, the field stays null and the lookup runs again on the
            // next showFailed.
            if (retryButton == null) {
                retryButton = findViewById(retryId);
                if (retryListener != null && retryButton != null) {
                    retryButton.setOnClickListener(retryListener);
                }
            }
        }
        hideLoading();
        hideChildren();
        hideEmpty();
    }

    private void hideFailed() {
        if (failedView != null) {
            failedView.setVisibility(GONE);
        }
    }

    private void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Each call shows the loading state. The value is passed on only if the loading view, after
     * any stub inflation, implements ProgressReceiver.
     */
    public void setProgress(int progress) {
        showLoading();
        if (loadingView instanceof ProgressReceiver) {
            ((ProgressReceiver) loadingView).setProgress(progress);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView = inflateIfStub(loadingView);
            loadingView.setVisibility(VISIBLE);
        }
        hideEmpty();
        hideChildren();
        hideFailed();
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }
}
