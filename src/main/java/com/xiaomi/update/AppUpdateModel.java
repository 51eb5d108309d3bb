/*
 * Version-check response parsed by Gson through SerializedName keys that match the field names. It
 * is Serializable, so it can travel in a Bundle. AppUpdateHelper compares versionLatest and
 * versionLowest segment by segment, and updateDays sets how many days a dismissed prompt stays
 * hidden.
 */
package com.xiaomi.update;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * app 版本升级信息
 */

public class AppUpdateModel implements Serializable{
    /**
     * 最新版本号
     */
    @SerializedName("versionLatest")
    public String versionLatest;
    /**
     * 提示周期（天）
     */
    @SerializedName("updateDays")
    public int updateDays;
    /**
     * 最低版本号
     */
    @SerializedName("versionLowest")
    public String versionLowest;
    /**
     * 安装包大小描述
     */
    @SerializedName("packageSize")
    public String packageSize;

    /**
     * 普通更新说明
     */
    @SerializedName("normalRemark")
    public String normalRemark;
    /**
     * 必要更新说明
     */
    @SerializedName("requiredRemark")
    public String requiredRemark;
    /**
     * 升级说明
     */
    @SerializedName("upgradeDescription")
    public String upgradeDescription;

    /**
     * Has no description and is left out of toString.
     */
    @SerializedName("downloadUrlPrefix")
    public String downloadUrlPrefix;

    @Override
    public String toString(){
        // Used for debug logging. It prints updateDays in quotes like the string fields.
        return "AppUpdateModel{" +
               "versionLatest='" + versionLatest + '\'' +
               ", updateDays='" + updateDays + '\'' +
               ", versionLowest='" + versionLowest + '\'' +
               ", packageSize='" + packageSize + '\'' +
               ", upgradeDescription='" + upgradeDescription + '\'' +
               ", requiredRemark='" + requiredRemark + '\'' +
               ", normalRemark='" + normalRemark + '\'' +
               '}';
    }
}
