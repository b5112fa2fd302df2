/*
 * Turns annotated public static fields of a class into a nested map and then into formatted text.
 * fill reads each public field's value and throws on a repeated value. It lets the Rule's check
 * decide whether to keep a field: a PrikeyElement field becomes a leaf holding its annotation, and
 * a PrikeyClass field becomes a sub-map built by recursing into the annotation's target class.
 * output walks that map depth first, keeping the chain of keys as a path. Each leaf's path goes to
 * Rule.formatList, which pads it to the Rule's column types before the subclass's format renders
 * it; the Rule's information text is placed in front.
 */
package com.galtenor.kxqp.statistics.index.parse;

import com.galtenor.kxqp.statistics.index.annotation.PrikeyClass;
import com.galtenor.kxqp.statistics.index.annotation.PrikeyElement;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Parse{


  public static class KeyValue {

    public final String key;
    public final Object value;

    public KeyValue(Class classs, Field field) throws IllegalAccessException {
      // The Class object is passed as the instance, so this read only works for static fields; an
      // instance field would make Field.get throw.
      value = field.get(classs);
      // The regex strips leading all-lowercase package segments, so for canonical name
      // com.galtenor.Outer.Inner and field ID the key is Outer.Inner.ID.
      key = classs.getCanonicalName().replaceAll("^(([a-z_]+)\\.)*", "") + "." + field.getName();
    }
  }

  public static abstract class Rule {

    public String htmlLineCharater = "&#10;";
    public ArrayList<Class> types = new ArrayList<>();
    {
      // Runs during construction of every subclass, before the subclass's own field initializers
      // and constructor body, so setTypes must not rely on them; types already exists because its
      // initializer comes first.
      setTypes();
    }

    //每个表格条目类型,用于自动填充空白的表格项;整数填入0,其它填入null
    public abstract void setTypes();

    public abstract boolean check(Field field, Object value, PrikeyClass prikeyClass)
        throws Exception;

    public abstract boolean check(Field field, Object value, PrikeyElement prikeyElement)
        throws Exception;

    /**
     * Expects the path built by output: earlier keys followed by the leaf Entry last; the list
     * passed in is modified.
     */
    public String formatList(ArrayList list) throws Exception {
      Entry entry = null;
      {//拆分绑定字段;
        // The leaf Entry is swapped for its key, and its value is kept to be appended after
        // padding.
        Object tempObj = list.remove(list.size() - 1);
        if (tempObj instanceof Entry) {
          entry = (Entry) tempObj;
          list.add(entry.getKey());
        } else {
          new Exception("data error!!!");
        }
      }

      // Example: types holds 4 classes and the list is [k1, k2]; two more cells are added (0 where
      // the type is int.class, null otherwise), then the annotation makes 5 items.
      if (list.size() <= types.size()) {
        Class tempClass = null;
        while (list.size() < types.size()) {
          tempClass = types.get(list.size());
          if (tempClass == int.class) {
            list.add(0);
          } else {
            list.add(null);
          }
        }
      } else {
        new Exception("data error!!!");
      }

      list.add(entry != null ? entry.getValue() : null);
      return format(list);
    }

    public String lineSeparter() {
      return "\n";
    }

    public String contentSeparter() {
      return "||";
    }

    public String tableItemCharacter1() {
      return "|";
    }

    public String tableItemCharacter2() {
      return "-";
    }

    public abstract String format(ArrayList list) throws Exception;

    public abstract ArrayList title();

    public static boolean valid(Object obj) {
      String string = String.valueOf(obj);
      // String.valueOf(null) yields "null", so null, "null", "NULL", "0", "" and whitespace-only
      // values all return false.
      return string == null || string.equalsIgnoreCase("null") || string.equalsIgnoreCase("0") || string
           .matches("\\s*") ? false : true;
    }

    public abstract String information();
  }

  public Rule rule;

  public Parse(Rule rule) {
    this.rule = rule;
  }

  public Map fill(Class classs) throws Exception {
    Map map = new LinkedHashMap();
    // getFields also returns inherited public fields, and everything here ends up in the map in
    // that array's order.
    Field[] fields = classs.getFields();

    PrikeyElement prikeyElement = null;
    PrikeyClass prikeyClass = null;
    Set repeatCheckSet = new HashSet();
    for (Field field : fields) {
      Object value = field.get(classs);
      {
        prikeyElement = field.getAnnotation(PrikeyElement.class);
        prikeyClass = field.getAnnotation(PrikeyClass.class);
      }

      // The set spans every public field of this class, annotated or not, so two fields sharing a
      // value, including two nulls, throw; nested classes get their own set in the recursive call.
      if (repeatCheckSet.contains(value)) {
        throw new Exception(
            "prikey repeat!!!! " + field.get(classs) + "\t" + field.getAnnotation(PrikeyClass.class)
                + "\t" + field.getAnnotation(PrikeyElement.class) + "\t" + field.getName());
      }
      repeatCheckSet.add(value);

      //无论是下面哪个分支走, 都是用一个field即把绑定字段,以及目标填充到Map;最终的处理由项目自己的Rule(validator)类决定;

      if (prikeyElement != null) {
        // When a field carries both annotations, the PrikeyElement branch wins and PrikeyClass is
        // ignored.
        if (rule.check(field, value, prikeyElement)) {
          map.put(new KeyValue(classs, field), prikeyElement);
        }
      } else if (prikeyClass != null) {
        if (rule.check(field, value, prikeyClass)) {
          // Recurses into the target class, so a cycle of PrikeyClass targets would recurse
          // without end.
          map.put(new KeyValue(classs, field), fill(prikeyClass.target()));
        }
      }
    }

    return map;
  }




  public StringBuffer output(Map map) throws Exception {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(output(map, new ArrayList<>()));
    // Information is inserted after the body is built, so it ends up first in the result.
    stringBuffer.insert(0, rule.information());
    return stringBuffer;
  }

  /**
   * list holds the keys from the root to the current map; each iteration pushes one item and pops
   * it at the end, so the list is unchanged on return.
   */
  public StringBuffer output(Map map, ArrayList list) throws Exception {
    StringBuffer output2 = new StringBuffer();
    for (Entry entry : (Set<Entry>) map.entrySet()) {
      Object key = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof PrikeyElement) {
        list.add(entry);
        ArrayList listTemp = new ArrayList();
        // A copy goes to formatList because it pads and rewrites the list, and the shared path
        // must stay intact for sibling entries.
        listTemp.addAll(list);
        output2.append(rule.formatList(listTemp));
      } else if (value instanceof Map) {
        list.add(key);
        output2.append(output((Map) value, list));
      }
      // Pops the item pushed by either branch above; maps built by fill only contain PrikeyElement
      // or Map values.
      list.remove(list.size() - 1);
    }

    return output2;
  }
}
