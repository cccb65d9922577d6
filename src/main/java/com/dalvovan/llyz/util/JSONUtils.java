package com.dalvovan.llyz.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dalvovan.llyz.entity.AreaEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JSONUtils {

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    /** A null array gives an empty list. */
    public static <T> List<T> parseArray(JSONArray array, Class<T> clazz) {
        if (array == null)
            return new ArrayList<T>();
        return array.toJavaList(clazz);
    }

    public static List<AreaEntity> parseAreaArray(JSONArray array) {
        return parseArray(array, AreaEntity.class);
    }

    /** The JSON text of object; "" where it holds nothing (null, an empty list or object). */
    public static String toJsonString(Object object) {
        if (object == null || (object instanceof Collection && ((Collection<?>) object).isEmpty())
                || (object instanceof Map && ((Map<?, ?>) object).isEmpty()))
            return "";
        return JSON.toJSONString(object);
    }
}
