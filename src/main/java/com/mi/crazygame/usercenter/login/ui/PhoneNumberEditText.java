/*
 * An EditText that reports each touch it receives to an optional TouchHandler without changing
 * normal editing. LoginActivity uses it to log taps on the phone field.
 */
package com.mi.crazygame.usercenter.login.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhoneNumberEditText extends AppCompatEditText
{
    private TouchHandler clickHandler;

    public PhoneNumberEditText( Context context )
    {
        super( context );
    }

    public PhoneNumberEditText( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public PhoneNumberEditText( Context context, AttributeSet attrs,
            int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        if ( clickHandler != null )
        {
            // Only ACTION_UP calls the handler, so one tap counts once rather than once per move
            // event; the event still goes on to the superclass.
            if ( event.getAction() == MotionEvent.ACTION_UP )
            {
                clickHandler.onTouch();
            }
        }

        return super.onTouchEvent( event );
    }

    public void setHandlerClick( TouchHandler handlerClick )
    {
        // Passing null turns reporting off; only one handler is kept at a time.
        this.clickHandler = handlerClick;
    }

    public static abstract class TouchHandler
    {
        protected abstract void onTouch();
    }
}
