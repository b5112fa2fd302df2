/*
 * Supplies help strings to an Android list, one TextView row per string. Each row shows its text
 * in a single color on an item background. When that background is a GradientDrawable, its outline
 * is stroked 1 dp wide in the same color. Rows are reused by keeping a ViewHolder in each inflated
 * view's tag.
 */
package app.feedback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

public class HelpAdapter extends BaseAdapter {
  public List<String> items;
  public Context context;
  public int textColor;
  public Drawable background;

  public HelpAdapter(Context context, Collection<String> data, int textColor) {
    items = new ArrayList<>();
    this.context = context;
    // The strings are copied into a new list, so later changes to the passed collection don't
    // reach the list, and data must not be null here.
    items.addAll(data);
    this.textColor = textColor;
    // getView builds every row's drawable from this one background, so the stroke set here shows
    // on each row.
    background = context.getResources().getDrawable(R.drawable.feedback_bg_item_help);
    if (background instanceof GradientDrawable) {
      ((GradientDrawable) background).setStroke(DisplayUtil.dpToPx(context, 1.0F), this.textColor);
    }
  }

  public String getItemText(int position) {
    // Unlike getItem, this returns null instead of throwing when position is outside 0 to size-1,
    // for example position 3 in a 3-item list.
    if (position < 0 || position >= items.size()) {
      return null;
    }
    return items.get(position);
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
    ViewHolder vh;
    if (convertView == null) {
      convertView =
          LayoutInflater.from(context).inflate(R.layout.feedback_item_help, null, false);
      TextView tvHelp = convertView.findViewById(R.id.tv_help);
      vh = new ViewHolder();
      vh.textView = tvHelp;
      convertView.setTag(vh);
    } else {
      vh = (ViewHolder) convertView.getTag();
    }
    vh.textView.setText(items.get(position));
    // Each row gets its own instance of the background.
    Drawable.ConstantState bgState = background.getConstantState();
    // If the drawable has no constant state, the one shared background is set on every row instead
    // of a copy.
    vh.textView.setBackgroundDrawable(bgState != null ? bgState.newDrawable() : background);
    vh.textView.setTextColor(textColor);
    return convertView;
  }

  public class ViewHolder {
    public TextView textView;
  }
}
