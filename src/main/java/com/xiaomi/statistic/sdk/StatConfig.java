/*
 * Holds the upload settings StatSender reads while handling each event: batch size, network
 * policy, and the uploader plus an optional watchDog that receives backups and result events.
 * Values are gathered in the nested builder and copied field by field into a new StatConfig by
 * build(), so reassigning a builder field afterwards leaves an already built config unchanged.
 */
package com.xiaomi.statistic.sdk;

public class StatConfig {

    public int mergeCount;
    public boolean recordResult;
    public boolean backupEvents;
    public int networkPolicy;
    public StatUploader uploader;
    public StatUploader watchDog;

    /**
     * With mergeCount 1, events go out as soon as they arrive; only counts above 1 make
     * StatSender.addEvent wait for a full batch.
     */
    public boolean isMergeEnabled() {
        return mergeCount > 1;
    }

    public StatConfig(StatConfigBuilder builder){
        this.recordResult   = builder.recordResult;
        this.backupEvents   = builder.backupEvents;
        this.networkPolicy  = builder.networkPolicy;
        this.mergeCount     = builder.mergeCount;
        this.uploader       = builder.uploader;
        this.watchDog       = builder.watchDog;
    }

    public static class StatConfigBuilder{

        /**
         * A default builder yields config.mergeCount 1 (merging off) and networkPolicy 2 (any
         * connection).
         */
        public int mergeCount = 1;
        public boolean recordResult = false;
        public boolean backupEvents = false;
        /**
         * Policies 0 and 1 filter by NetworkUtil's network class in StatSender.shouldUpload; any
         * value other than 0, 1 or 2 blocks every upload.
         */
        public int networkPolicy = 2;
        public StatUploader uploader = null;
        public StatUploader watchDog = null;

        public StatConfigBuilder setNetworkPolicy(int policy){
            this.networkPolicy = policy;
            return this;
        }

        public StatConfigBuilder setUploader(StatUploader uploader){
            this.uploader = uploader;
            return this;
        }

        public StatConfigBuilder setMergeCount(int count){
            this.mergeCount = count;
            return this;
        }

        public StatConfig build(){
            return  new StatConfig(this);
        }
    }
}
