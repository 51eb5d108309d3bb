/*
 * Converts between maps, lists, query strings and org.json objects. Null or empty keys and values
 * are skipped, so no dangling separators appear.
 */
package com.xiaomi.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map<String,String> 工具类
 */
public class MapUtils{
    public static String toQueryString(Map<String,String> map){
        // Example: {a:"1", b:"", c:"3"} gives "a=1&c=3". Order follows map iteration, and values
        // are not URL-encoded.
        if(map == null)return "";

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String,String> item : map.entrySet()){
            String key = item.getKey();
            String value = item.getValue();
            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                if(first){
                    first = false;
                }else{
                    sb.append("&");
                }

                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public static String joinStrings(List<String> list,String delimiter){
        if(list == null)return "";
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for(String ele : list){
            // Empty elements are skipped before the first-flag check, so ["x", "", "y"] with ";"
            // gives "x;y". Null or all-empty input gives "".
            if(TextUtils.isEmpty(ele))continue;
            if(first){
                first = false;
            }else{
                sb.append(delimiter);
            }
            sb.append(ele);
        }
        return sb.toString();
    }

    /**
     * Map<String, List<String>> -> JSONObject
     *
     * @param map Map
     *
     * @return json对象
     *
     * @throws JSONException 异常
     */
    public static JSONObject toJsonObject(Map<String,List<String>> map) throws JSONException{
        if(map == null){
            return null;
        }

        JSONObject json = new JSONObject();

        for(Map.Entry<String,List<String>> item : map.entrySet()){
            String k = item.getKey();
            List<String> values = item.getValue();

            // A null list joins to "", so such keys are omitted along with empty ones.
            String v = MapUtils.joinStrings(values,";");
            if(!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)){
                json.put(k,v);
            }
        }
        return json;
    }

    /**
     * JSONObject -> Map<String, String>
     *
     * @param object json对象
     *
     * @return Map
     *
     * @throws JSONException 异常
     */
    public static Map<String,String> jsonToMap(JSONObject object) throws JSONException{
        if(object == null){
            return null;
        }

        // getString returns non-string values as text, so a number 5 becomes "5".
        Iterator<String> it = object.keys();
        Map<String,String> map = new HashMap<>();

        while(it.hasNext()){
            String key = it.next();
            String value = object.getString(key);
            map.put(key,value);
        }
        return map;
    }
}
