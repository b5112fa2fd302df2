/*
 * Collects the fields of a class that carry Gson's SerializedName, keyed by the annotation's
 * serialized name, and exposes them for lookup and for a key-value dump. Reporter keeps one
 * instance per class.
 */
package com.zero.support.reporter;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FieldHolder{
    private final Map<String, Field> fieldMap=new HashMap<>();
    public FieldHolder(Class<?>clazz){
        // Walks up the superclass chain but stops before the root class, so Object's own fields
        // are never scanned. A superclass field with the same serialized name as a subclass field
        // is stored later and replaces it.
        while (clazz.getSuperclass()!=null){
            Field[] fields = clazz.getDeclaredFields();
            for (Field field:fields){
                SerializedName ann = field.getAnnotation(SerializedName.class);
                if(ann!=null){
                    // Made accessible here so private fields can be read later through get.
                    field.setAccessible(true);
                    fieldMap.put(ann.value(),field);
                }
            }
            clazz=clazz.getSuperclass();
        }
    }
    public String toBetterString(Object obj){
        StringBuilder builder=new StringBuilder();
        for (Map.Entry<String, Field> entry:fieldMap.entrySet()){
            try {
                // Each field becomes a "name: value" line in HashMap order; a field that cannot be
                // read is skipped after its stack trace is printed.
                builder.append(entry.getKey()).append(": ").append(entry.getValue().get(obj)).append("\n");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return builder.toString();
    }
    public Field getField(String key){
        return fieldMap.get(key);
    }
    public Set<String> keySet() {
        return fieldMap.keySet();
    }
}
