package com.dorvafen.mfsdk.tools;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Object2map {

    /**
     * The object's own declared fields (not inherited ones) by name, or null for null.
     */
    public static Map<String, Object> objectToMap(Object obj) throws IllegalAccessException {
        if (obj == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        for (Field field : obj.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            map.put(field.getName(), field.get(obj));
        }
        return map;
    }
}
