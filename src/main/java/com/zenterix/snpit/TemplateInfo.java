/*
 * Holds one process-wide static map of template strings keyed by id, which every caller shares.
 */
package com.zenterix.snpit;

import java.util.HashMap;
import java.util.Map;

public class TemplateInfo {
    public static Map<String, String> tempMaps = new HashMap<>();  //暂存模板

    /**
     * Adding with an id that is already stored replaces the earlier template.
     */
    public static void AddTemp(String tempId, String template){
        tempMaps.put(tempId,template);
    }

    //没有该模板时返回空，delete 为 true 时取出后从缓存中删除
    public static String GetTemp(String tempId,boolean delete){
        String template = null;
        // The containsKey check makes unknown ids return null; a template stored as null also
        // returns null.
        if (tempMaps.containsKey(tempId)) {
            template = tempMaps.get(tempId);
            if (delete){
                tempMaps.remove(tempId);
            }
        }
        return template;
    }

}
