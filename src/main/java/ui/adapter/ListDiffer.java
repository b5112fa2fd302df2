/*
 * Keeps the displayed item list and replaces it from a staged one, either at once or through a
 * background DiffUtil pass. setList stages items and bumps pendingVersion. commitList builds the
 * full list with head, tail, header, footer and empty items, then either swaps it in with a
 * full-change notice or diffs it in a DiffTask. A finished diff is applied only if no newer list
 * was staged meanwhile, and listVersion then catches up to pendingVersion.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListDiffer {
  /**
   * Replaced wholesale on each commit and never edited in place; starts as an immutable empty
   * list.
   */
  public List<ItemEventListener> items = Collections.emptyList();
  public List<ItemEventListener> pendingItems = new ArrayList<>();
  public int listVersion = 0;
  public int pendingVersion = 0;
  public List<ItemEventListener> headItems = new ArrayList<>();
  public List<ItemEventListener> tailItems = new ArrayList<>();
  public ItemEventListener emptyItem;
  public int headerThreshold;
  public ItemEventListener headerItem;
  public int footerThreshold;
  public ItemEventListener footerItem;

  public List<DataObserver> observers = new CopyOnWriteArrayList<>();

  public void addObserver(DataObserver dataObserver) {
    observers.add(dataObserver);
    // Called right away so a new observer syncs with the current list.
    dataObserver.onDataChanged();
  }

  public final void notifyDataChanged() {
    for (DataObserver observer : observers) {
      observer.onDataChanged();
    }
  }

  public final void notifyDiffResult(DiffUtil.DiffResult result) {
    for (DataObserver observer : observers) {
      observer.onDiffResult(result);
    }
  }

  public ItemEventListener getItem(int position) {
    // With no items, the empty placeholder is returned for any position.
    if (items.size() == 0 && emptyItem != null) return emptyItem;
    return items.get(position);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public void setList(List<? extends ItemEventListener> list) {
    pendingItems.clear();
    pendingItems.addAll((List) list);
    pendingVersion++;
  }

  public int getSize() {
    return items.size();
  }

  public final void applyDiff(List<ItemEventListener> newItems, DiffUtil.DiffResult result) {
    // Skips a result once the list has already caught up, such as after a synchronous commit of
    // the same version.
    if (pendingVersion != listVersion) {
      items = newItems;
      listVersion = pendingVersion;
      notifyDiffResult(result);
    }
  }

  public static int getListVersion(ListDiffer listDiffer) {
    return listDiffer.listVersion;
  }

  public static void dispatchDiff(ListDiffer listDiffer,
                                  List<ItemEventListener> newItems,
                                  DiffUtil.DiffResult result) {
    listDiffer.applyDiff(newItems, result);
  }

  /**
   * Example: two setList calls give pendingVersion 2 with two tasks in flight; the version-1 task
   * finishes, sees 1 != 2 and is dropped, then the version-2 task applies and sets listVersion to
   * 2.
   */
  public void commitList(boolean sync) {
    if (pendingVersion == listVersion) {
      return;
    }

    if (sync) {
      //使用新的 list
      items = buildNewList();
      listVersion = pendingVersion;
      notifyDataChanged();
    } else {
      // Snapshot of the current items, so the diff compares against what is shown now.
      List<ItemEventListener> oldList = new ArrayList<>(items);
      List<ItemEventListener> newList = buildNewList();
      // Tag the task with the submitted version so only the latest diff is applied
      new DiffTask(oldList, newList, pendingVersion).execute();
    }
  }

  public List<ItemEventListener> buildNewList() {
    if (pendingVersion == listVersion) {
      return new ArrayList<>(items);
    }
    List<ItemEventListener> newItems = new ArrayList<>(headItems.size()
        + pendingItems.size() + pendingItems.size());
    newItems.addAll(headItems);
    newItems.addAll(pendingItems);
    newItems.addAll(tailItems);

    // With the default thresholds of 0, a non-null headerItem is always appended at the end, and a
    // footerItem only when the list is empty, which also keeps emptyItem out.
    if (newItems.size() >= headerThreshold && headerItem != null) {
      newItems.add(headerItem);
    }
    if (newItems.size() <= footerThreshold && footerItem != null) {
      newItems.add(footerItem);
    }

    if (newItems.size() == 0 && emptyItem != null) {
      newItems.add(emptyItem);
    }

    return newItems;
  }

  public interface DataObserver {
    void onDataChanged();
    void onDiffResult(DiffUtil.DiffResult result);
  }

  @SuppressLint("StaticFieldLeak")
  public class DiffTask extends AsyncTask<Void, Void, DiffUtil.DiffResult> {
    public List<ItemEventListener> oldList;
    public List<ItemEventListener> newList;
    public int version;

    public DiffTask(List<ItemEventListener> oldList, List<ItemEventListener> newList, int version) {
      this.oldList = oldList;
      this.newList = newList;
      this.version = version;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    public DiffUtil.DiffResult doInBackground(Void... voids) {
      return DiffUtil.calculateDiff(new DiffUtil.Callback() {
        @Override
        public int getOldListSize() {
          return oldList.size();
        }

        @Override
        public int getNewListSize() {
          return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
          ItemEventListener oldItem = oldList.get(oldItemPosition);
          ItemEventListener newItem = newList.get(newItemPosition);
          // Items count as the same when their classes match; equals then decides whether their
          // contents changed.
          return oldItem.getClass() == newItem.getClass();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
          return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }
      }, true);
    }

    @Override
    public void onPostExecute(DiffUtil.DiffResult result) {
      // Runs on the main thread; a setList call made after this task began makes the result stale.
      if (version == pendingVersion) {
        dispatchDiff(ListDiffer.this, newList, result);
      }
    }
  }
}
