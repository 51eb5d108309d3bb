/*
 * Shows at most one loading dialog at a time for an activity it holds only weakly, so the helper
 * doesn't keep a finished activity alive. show closes any earlier dialog before opening a new one,
 * and hide closes the current one.
 */
package com.mi.crazygame.usercenter.login.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class LoadingHelper
{
    private WeakReference<Activity> activityRef;

    private LoadingDialog.Builder dialogBuilder;

    public LoadingHelper( Activity activity )
    {
        this.activityRef = new WeakReference<>( activity );
    }

    public void show( String text )
    {
        // If the activity has already been collected, show does nothing and the previous builder
        // stays in place.
        if ( activityRef.get() != null )
        {
            if ( dialogBuilder != null )
            {
                dialogBuilder.dismiss();
            }

            dialogBuilder = new LoadingDialog.Builder( activityRef.get(), text );
            dialogBuilder.build().show();
        }
    }

    public void hide()
    {
        if ( dialogBuilder != null )
        {
            dialogBuilder.dismiss();
        }
    }
}
