/*
 * Turns an upload result into a report event for the watchDog. The code is 1000 on success or 2000
 * on failure for source 2 events, and 3000 or 4000 for any other source. The text names the source
 * and, on failure, adds the server message and code.
 */
package com.xiaomi.statistic.sdk.dispatch;

import com.xiaomi.statistic.sdk.StatEvent;
import com.xiaomi.statistic.sdk.StatResult;

/**
 * 根据统计结果 生成的事件
 */
public class StatResultEvent extends StatEvent{

    public StatResultEvent(StatResult result, StatEvent orgEvent){
        super("");
        if(result.isSuccess()){
            if(orgEvent.getSource() == 2){
                this.code = "1000";
            }
            else {
                this.code = "3000";
            }
            this.data = "success for event " + orgEvent.getSourceName();
        }else{
            if(orgEvent.getSource() == 2){
                this.code = "2000";
            }
            else {
                this.code = "4000";
            }
            this.data = "failed for event "+orgEvent.getSourceName()+" for reason: " + result.getMessage() + " code: "+result.getCode();
        }
    }
}
