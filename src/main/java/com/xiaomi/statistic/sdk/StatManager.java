/*
 * Process-wide entry point that turns public calls into handler messages processed in order on one
 * background HandlerThread, where StatSender does all queueing, storage and uploading. getInstance
 * lazily builds the single instance; setConfig has to run before the first event is handled,
 * because StatSender reads the config and uploader while processing each message. Code 0 carries
 * an event, and code 101 carries a flush mode in arg1.
 */
package com.xiaomi.statistic.sdk;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.xiaomi.statistic.sdk.dispatch.StatHandler;
import com.xiaomi.statistic.sdk.dispatch.StatSender;

public class StatManager {

    private HandlerThread workThread;
    private StatHandler handler;
    private StatSender sender;
    private static StatManager instance;
    private Context context;

    /**
     * Keeping only the application context stops the long-lived singleton from holding on to an
     * Activity.
     */
    private StatManager(Context context){
        this.context = context.getApplicationContext();
        workThread = new HandlerThread("Stat Work Thread");
        workThread.start();
        sender = new StatSender(this.context);
        // StatHandler's constructor registers itself with the sender, so the sender can post
        // follow-up flush messages to this same looper.
        handler = new StatHandler(workThread.getLooper(),sender);
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized StatManager getInstance(Context context){
        if(null == instance){
            instance = new StatManager(context);
        }
        return instance;
    }

    /**
     * 配置统计的上传方式和策略
     * @param config 配置
     */
    public void setConfig(StatConfig config){
        sender.uploader = config.uploader;
        sender.watchDog = config.watchDog;
        sender.config = config;
    }

    /**
     * 添加一项统计事件
     * @param event 统计事件
     */
    public void addEvent(StatEvent event){
        Message message = handler.obtainMessage();
        message.obj = event;
        // StatHandler maps code 0 to StatSender.addEvent on the worker thread.
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * 设置刷新模式
     * @param mode 立即刷新 或 批量刷新
     */
    public void setFlushMode(int mode){
        Message message = handler.obtainMessage();
        // Mode 1 also flushes at once; mode 0 makes stored-event flushes and flush requests do
        // nothing.
        message.what = 101;
        message.arg1 = mode;
        handler.sendMessage(message);
    }
}
