/*
 * Maps item classes to view-type indexes and their delegates, and can register an unknown class
 * the first time one of its items is looked up, using its BindLayout annotation. The index is the
 * class's position in types and also keys the delegates array.
 */
package ui.adapter;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import nm.BindLayout;

public class ItemTypePool {
  public List<Class<?>> types = new ArrayList<>();
  public SparseArray<ItemDelegate> delegates = new SparseArray<>();

  public void registerType(Class<?> cls, ItemDelegate delegate) {
    int index = types.indexOf(cls);
    if (index == -1) {
      types.add(cls);
      index = types.size() - 1;
    }
    delegates.put(index, delegate);
  }

  /**
   * Matches the exact runtime class, so a subclass needs its own entry; -1 means the class is
   * unknown and couldn't be registered.
   */
  public int getTypeIndex(int position, Object item) {
    int index = types.indexOf(item.getClass());
    if (index == -1) {
      Class<?> cls = item.getClass();
      BindLayout anno = cls.getAnnotation(BindLayout.class);
      if (anno != null) {
        try {
          ItemDelegate delegate;
          // A delegate class given in the annotation wins over a layout and is built by
          // reflection; any failure is printed and leaves -1.
          if (anno.value() != ItemDelegate.class) {
            delegate = (ItemDelegate) anno.value().newInstance();
            registerType(item.getClass(), delegate);
          } else if (anno.layout() != -1) {
            registerType(item.getClass(), new ClickBindingDelegate(anno.br(), anno.layout()));
          } else {
            return index;
          }
          return getTypeIndex(position, item);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      new StringBuilder().append("not fount class = ").append(item.getClass());
    }
    return index;
  }

  public ItemDelegate getDelegate(int index) {
    return delegates.get(index);
  }

}
