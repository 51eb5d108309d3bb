/*
 * Persistence StatSender uses to save unsent events, reload up to mergeCount of them, and delete
 * the uploaded ones.
 */
package com.xiaomi.statistic.sdk;

import java.util.ArrayList;

/**
 * 实现需要保存统计数据的 存储接口
 */
public interface StatStorage {

    int saveEvents(ArrayList<StatEvent> pending);

    ArrayList<StatEvent> loadEvents(int i);

    void deleteEvents(ArrayList<StatEvent> uploaded);
}
