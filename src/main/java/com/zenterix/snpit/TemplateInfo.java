package com.zenterix.snpit;

import java.util.HashMap;
import java.util.Map;

public class TemplateInfo {
    public static Map<String, String> tempMaps = new HashMap<>();  //暂存模板

    public static void AddTemp(String tempId, String templateFilePath){
        tempMaps.put(tempId,templateFilePath);
    }

    //没有该模板时返回空，clearException 为 true 时取出后从缓存中删除
    public static String GetTemp(String tempId,boolean clearException){
        String re = null;
        if (tempMaps.containsKey(tempId)) {
            re = tempMaps.get(tempId);
            if (clearException){
                tempMaps.remove(tempId);
            }
        }
        return re;
    }

}
