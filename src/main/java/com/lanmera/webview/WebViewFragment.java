/*
 * Fragment whose factory attaches an empty argument Bundle and whose view creation is left
 * entirely to the base fragment.
 */
package com.lanmera.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.crazygame.base.BaseFragment;

public class WebViewFragment extends BaseFragment {

    /**
     * 创建一个{@link WebViewFragment}
     *
     * @return {@link WebViewFragment}
     */
    public static WebViewFragment newInstance() {
        WebViewFragment fragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        // Set even though it is empty, so getArguments returns a Bundle rather than null.
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
