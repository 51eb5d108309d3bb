/*
 * Runs on the stat worker looper and dispatches message codes to StatSender: 0 adds an event, 1
 * flushes queued events, 2 flushes stored ones, 100 is a flush request and 101 applies a flush
 * mode. Any other code is dropped.
 */
package com.xiaomi.statistic.sdk.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.statistic.sdk.StatEvent;

public class StatHandler extends Handler
{
    private StatSender sender;

    public StatHandler(Looper looper,StatSender sender)
    {
        super(looper);
        this.sender = sender;
        // This back-reference is what lets the sender post codes 1 and 2 to itself.
        this.sender.setHandler(this);
    }

    @Override
    public void handleMessage(Message message)
    {

        switch (message.what)
        {
            case 0:{
                sender.addEvent((StatEvent)message.obj);
                break;
            }
            case 1:{
                sender.flush();
                break;
            }
            case 2:{
                sender.flushStored();
                break;
            }

            case 100:{
                sender.onFlushRequest(message);
                break;
            }

            case 101:{
                sender.applyFlushMode(message);
                break;
            }
        }
    }
}
