/*
 * Route handler that opens an Activity named by a class-name string, built with setClassName
 * against the request's context.
 */
package com.lanmera.router.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.lanmera.router.core.base.RouteRequest;
import com.lanmera.router.core.base.RouterLog;

public class ComponentActivityHandler extends IntentHandler {

    private final String className;

    public ComponentActivityHandler(String className){
        // An empty name is only logged, not thrown, and the handler is still created with it.
        if(TextUtils.isEmpty(className)){
            RouterLog.error(new NullPointerException("className不应该为空"));
        }
        this.className = className;
    }

    @Override
    protected Intent createIntent(RouteRequest request) {
        return new Intent().setClassName(request.getContext(), className);
    }

    @Override
    public String toString() {
        return "ActivityHandler (" + className + ')';
    }
}
