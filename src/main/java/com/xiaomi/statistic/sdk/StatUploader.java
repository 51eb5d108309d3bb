package com.xiaomi.statistic.sdk;

import java.util.ArrayList;

/**
 * 实现需要进行统计数据上传 服务
 */
public interface StatUploader {

    /**
     * 根据传过来的事件参数进行上传
     * @param events 事件列表
     * @return 上传结果
     */
    StatResult uploadEvents(ArrayList<StatEvent> events);

    /**
     * 根据传过来的事件参数进行上传
     * @param event 事件参数
     * @return 上传结果
     */
    StatResult uploadEvent(StatEvent event);

    /**
     * 是否支持批量上传
     * @return true 支持 false 不支持
     */
    boolean isAvailable();
}
