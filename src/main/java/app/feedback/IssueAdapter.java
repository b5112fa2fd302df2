/*
 * Lists issue strings as single-choice rows in which one position is marked selected. Each row's
 * TextView gets a state-list background and a state-list text color, so calling setSelected alone
 * switches the row between the selected and normal colors. Changing the items or the selection
 * refreshes the list. Subclasses change the row layout through getLayoutId, and that layout must
 * still contain a tv_issue TextView.
 */
package app.feedback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.feedback.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import util.DisplayUtil;

public class IssueAdapter extends BaseAdapter {
  public List<String> items;
  public Context context;
  public int selectedColor;
  public int normalColor;

  /**
   * Starts at 0, so the first row shows as selected until setSelectedPosition is called.
   */
  public int selectedPosition = 0;

  public IssueAdapter(Context context, Collection<String> data, int selectedColor,
                      int normalColor) {
    items = new ArrayList<>();
    this.context = context;
    if (data != null) {
      items.addAll(data);
    }
    this.selectedColor = selectedColor;
    this.normalColor = normalColor;
  }

  public int getLayoutId() {
    return R.layout.feedback_item_issue;
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  /**
   * A null collection is ignored and the current items stay as they are.
   */
  public void setItems(Collection<String> items) {
    if (items != null) {
      this.items.clear();
      this.items.addAll(items);
      notifyDataSetChanged();
    }
  }

  /**
   * No range check: a position such as -1 or one past the end simply leaves every row unselected.
   */
  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return items.size();
  }

  @Override public Object getItem(int position) {
    return items.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder vh = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
      TextView tvIssue = convertView.findViewById(R.id.tv_issue);
      vh = new ViewHolder();
      vh.textView = tvIssue;
      // The state drawables are attached once, when a view is first inflated, and recycled views
      // keep them, so each bind only has to set the selected flag.
      vh.textView.setBackgroundDrawable(createBackgroundDrawable());
      vh.textView.setTextColor(createTextColorList());
      convertView.setTag(vh);
    } else {
      vh = (ViewHolder) convertView.getTag();
    }
    vh.textView.setText(items.get(position));
    vh.textView.setSelected(position == selectedPosition);
    return convertView;
  }

  public Drawable createBackgroundDrawable() {
    StateListDrawable stateDrawable = new StateListDrawable();
    GradientDrawable selectedDrawable = (GradientDrawable)
        context.getResources().getDrawable(R.drawable.feedback_bg_item_issue_selected);
    selectedDrawable.setStroke(DisplayUtil.dpToPx(context, 1.0F), selectedColor);
    // Keeps the RGB of selectedColor and forces its alpha to 0x22, so 0xFF3366CC becomes a faint
    // 0x223366CC fill.
    selectedDrawable.setColor((0x22<<24) | (selectedColor&0xffffff));
    GradientDrawable normalDrawable = (GradientDrawable)
        context.getResources().getDrawable(R.drawable.feedback_bg_item_issue_normal);
    normalDrawable.setStroke(DisplayUtil.dpToPx(context, 1.0F), normalColor);
    // StateListDrawable uses the first state that matches and the empty set matches every state,
    // so the selected entry must be added before the normal one; createTextColorList keeps the
    // same order.
    stateDrawable.addState(new int[]{android.R.attr.state_selected},
        selectedDrawable);
    stateDrawable.addState(new int[]{},
        normalDrawable);
    return stateDrawable;
  }

  public ColorStateList createTextColorList() {
    int[][] states = new int[][] {
        new int[]{android.R.attr.state_selected}, //selected
        new int[]{} //normal
    };
    return new ColorStateList(states,
        new int[] {selectedColor, normalColor});
  }

  public class ViewHolder {
    public TextView textView;
  }
}
