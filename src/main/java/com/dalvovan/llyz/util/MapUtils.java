package com.dalvovan.llyz.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    /**
     * A bean's getters as a map, keyed by the getter name without "get" (getExpressNo: "ExpressNo").
     */
    public static Map<String, Object> beanToMap(Object bean) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                    && !name.equals("getClass")) {
                map.put(name.substring(3), method.invoke(bean));
            }
        }
        return map;
    }
}
