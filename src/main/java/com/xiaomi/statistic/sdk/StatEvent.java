/*
 * Carries one statistic payload string with a timestamp taken at construction, a code that starts
 * as "10000", and a source tag. StatSender sets the tag to 2 for queued events and 1 for events
 * reloaded from storage; getSourceName returns null for any other value.
 */
package com.xiaomi.statistic.sdk;

public class StatEvent
{
    private int source;
    protected String code = null;
    private long timestamp = System.currentTimeMillis();
    protected String data;
    public boolean uploaded;

    public StatEvent(String data)
    {
        this.data = data;
        uploaded = false;
        code = "10000";
    }

    public String getData()
    {
        return data;
    }

    public long getTime()
    {
        return timestamp;
    }

    public void setTime(long time){
        timestamp = time;
    }

    public void setSource(int source){

        this.source = source;
    }

    public int getSource(){
        return source;
    }

    public String getSourceName(){
        if(source == 2){
            return "from user";
        }else if(source == 1){
            return "from db";
        }else{
            return null;
        }
    }
}
