/*
 * Keeps the in-memory queue of events and decides, on the worker thread, whether to send them now,
 * wait for a fuller batch, or park them in ProviderStorage. Each path validates the config and
 * checks the network policy first; a send takes up to mergeCount events from the head of the
 * queue, tags their source and passes them to uploadBatch. A successful batch leaves the queue and
 * a failed one is saved to storage. After a flush the sender posts its next step through the
 * handler: another flush while events remain, otherwise a stored-event flush that repeats after
 * each successful batch.
 */
package com.xiaomi.statistic.sdk.dispatch;

import android.content.Context;
import android.os.Message;

import com.xiaomi.statistic.sdk.StatConfig;
import com.xiaomi.statistic.sdk.StatDebug;
import com.xiaomi.statistic.sdk.StatEvent;
import com.xiaomi.statistic.sdk.StatException;
import com.xiaomi.statistic.sdk.StatResult;
import com.xiaomi.statistic.sdk.StatStorage;
import com.xiaomi.statistic.sdk.StatUploader;
import com.xiaomi.statistic.sdk.storage.ProviderStorage;
import com.xiaomi.statistic.sdk.util.LogUtil;
import com.xiaomi.statistic.sdk.util.NetworkUtil;
import com.xiaomi.statistic.sdk.util.StatTimer;

import java.util.ArrayList;

public class StatSender {

    /**
     * Arrival-ordered queue, changed only by methods the handler runs on the worker thread.
     */
    private ArrayList<StatEvent> pending;
    private StatStorage storage;
    public StatHandler handler;
    public StatConfig config;
    /**
     * uploader's result alone decides success. watchDog only receives backups and result events.
     */
    public StatUploader watchDog;
    public StatUploader uploader;
    /**
     * Starts at 0, so stored-event flushes and flush requests do nothing until mode 1 is applied.
     */
    public int flushMode;
    public Context context;

    public StatSender(Context context){
        if (pending == null)
        {
            pending = new ArrayList<StatEvent>();
        }
        this.context = context;
        storage = new ProviderStorage(context);
    }

    protected void setHandler(StatHandler handler) {
        this.handler = handler;
    }

    protected void addEvent(StatEvent event){

        StatConfig config = this.config;
        //将统计对象添加到 pending 队列
        pending.add(event);
        // Validation runs after queueing, so a bad config throws on the worker thread with the
        // event left in pending.
        validateConfig(config);
        //如果需要merge 但是数据不够 不触发上传
        if(config.isMergeEnabled() && pending.size() < config.mergeCount){
            return;
        }
        //不满足上传条件 保存临时数据
        if(!shouldUpload(config)){
            saveTemporally();
            return;
        }
        //需要立即上传
        StatTimer.start();

        ArrayList<StatEvent> stat2Send = copyPending(config.mergeCount);
        markEvents(stat2Send,2);
        //如果上传成功 清除队列 否则保存到数据库
        if(uploadBatch(config,stat2Send)){
            // removeAll matches by reference, since StatEvent does not override equals, so only
            // the objects in this batch leave the queue.
            pending.removeAll(stat2Send);
        }else{
            saveAndClean(stat2Send);
        }

        StatTimer.stop();

        if(StatDebug.enabled){
            LogUtil.debug("speed", "send a stat event use " + StatTimer.elapsed() + " ms");
        }
    }


    /**
     * 正常优先上传数据 无数据则批量上传本地存储的数据
     */
    protected void flush(){
        StatConfig config = this.config;
        validateConfig(config);
        //上传pending中的统计数据 或 上传保存在本地的统计数据
        if (pending.isEmpty()) {
            //上传并清空存储的失败缓存数据
            scheduleStoredFlush();
            return;
        }
        //不满足上传条件，如果队列有数据 则保存临时数据
        if(!shouldUpload(config)){
            saveTemporally();
            return;
        }
        //需要立即上传 批量上传当前值
        ArrayList<StatEvent> stat2Send = copyPending(config.mergeCount);
        markEvents(stat2Send,2);

        //如果上传成功 清除队列 否则保存到数据库
        if(uploadBatch(config,stat2Send)){
            pending.removeAll(stat2Send);
        }else{
            saveAndClean(stat2Send);
        }
        //后续还有统计数据 不用再去上传之前的数据
        if(!pending.isEmpty()){
            scheduleFlush();
        }else{
            scheduleStoredFlush();
        }
    }

    /**
     * 上传保存在本地的数据
     */
    protected void flushStored(){
        StatConfig config = this.config;
        validateConfig(config);
        if (flushMode == 0){
            return;
        }

        //不满足上传条件，停止上传
        if(!shouldUpload(config)){
            return;
        }
        //需要立即上传 批量上传当前值
        ArrayList<StatEvent> stat2Send = storage.loadEvents(config.mergeCount);
        markEvents(stat2Send,1);

        //如果上传成功 清除数据库
        boolean hasEvent = !stat2Send.isEmpty();
        boolean success  = hasEvent ? uploadBatch(config,stat2Send) : false;
        // A reschedule happens only after a successful upload; a failed batch stays stored for the
        // next flush. The chain also stops on an empty load, mode 0 or a rejected network.
        if(success){
            storage.deleteEvents(stat2Send);
            scheduleStoredFlush();
        }
    }

    /**
     * Returns true only when the uploader returns a non-null result with code 200; an empty list
     * returns false without calling the uploader.
     */
    protected boolean uploadBatch(StatConfig config, ArrayList<StatEvent> toSend){

        if(toSend.isEmpty()){
            return false;
        }
        StatResult result = uploader.uploadEvents(toSend);
        boolean success = false;
        if(result != null){
            success = result.isSuccess();

            // The watchDog is called after failures too, and its own results are discarded.
            if(watchDog != null){
                if(config.backupEvents){
                    watchDog.uploadEvents(toSend);
                }
                if(config.recordResult){
                    // The result event describes the batch through its first event only, so its
                    // source text comes from toSend.get(0).
                    watchDog.uploadEvent(new StatResultEvent(result, toSend.get(0)));
                }
            }
        }
        return success;
    }

    /**
     * Rules: uploader is required, and merging needs uploader.isAvailable(). Backup or result
     * recording needs a non-null watchDog that is available whenever uploader is.
     */
    private void validateConfig(StatConfig config) {
        // An exception thrown here surfaces on the worker thread, not in the code that called
        // StatManager.
        if(this.uploader == null){
            throw new StatException("please must set uploader for send stat info to server");
        }
        if(config.isMergeEnabled() && !uploader.isAvailable()){
            throw new StatException("please implement uploadEvents function if you want merge request !!");
        }
        if(config.backupEvents || config.recordResult){
            if(watchDog == null){
                throw new StatException("please implement uploader watch dog if you want to" +
                        "record stat result or backup stat event");
            }
            if(uploader.isAvailable() && !watchDog.isAvailable()){
                throw new StatException("watch dog must has same function with uploader!!");
            }
        }
    }

    /**
     * Checks run in order: no connection rejects; policy 2 accepts any connection; policy 0 needs
     * network class 0; policy 1 accepts any class except 0 and 5; anything else rejects. Example:
     * policy 1 on class 5 returns false.
     */
    private boolean shouldUpload(StatConfig config) {
        if (!NetworkUtil.isNetworkAvailable(this.context)){
            return false;
        }
        if(config.networkPolicy == 2){
            return true;
        }
        int networkClass = NetworkUtil.getNetworkClass(this.context);
        if(config.networkPolicy == 0){
            return networkClass == 0;
        }
        if(config.networkPolicy == 1){
            return networkClass != 0 && networkClass != 5;
        }
        return false;
    }

    private void markEvents(ArrayList<StatEvent> events, int source){
        for(int i=0;i<events.size();i++){
            events.get(i).setSource(source);
        }
    }

    /**
     * Copies the first count events without removing them; a larger count is clamped, e.g. count
     * 10 with 3 pending returns those 3, and a count of 0 or less returns an empty list.
     */
    private synchronized ArrayList<StatEvent> copyPending(int count) {
        ArrayList<StatEvent> events = new ArrayList<StatEvent>();
        if(count > pending.size()){
            count = pending.size();
        }
        for (int i = 0; i < count; i++) {
            events.add(pending.get(i));
        }
        return events;
    }

    /**
     * 由用户切换上传到数据库中的数据
     * @param message 携带刷新模式的消息
     */
    protected void applyFlushMode(Message message){
        // Any arg1 is stored as it is; only value 1 lets onFlushRequest and flushStored act.
        flushMode = message.arg1;
        if(flushMode == 1){
            flush();
        }
    }

    /**
     * Posting instead of calling flush recursively keeps the stack flat and lets queued addEvent
     * messages run between batches.
     */
    protected void scheduleFlush() {
        Message message = handler.obtainMessage();
        message.what = 1;
        handler.sendMessage(message);
    }

    protected void scheduleStoredFlush(){
        Message message = handler.obtainMessage();
        message.what = 2;
        handler.sendMessage(message);
    }

    protected void onFlushRequest(Message message){

        //如果用户选择 实时时刷新内存中数据
        if(this.flushMode == 1){
            flush();
        }
    }

    /**
     * Saves the entire queue, not just one batch, then empties it; without storage the events stay
     * queued.
     */
    private void saveTemporally(){
        if(storage != null){
            storage.saveEvents(pending);
            pending.clear();
        }
    }

    /**
     * Removes only the batch that was just sent, leaving later events queued for the next flush.
     */
    private void saveAndClean(ArrayList<StatEvent> src){
        if(storage != null){
            storage.saveEvents(src);
            pending.removeAll(src);
        }
    }
}
