/*
 * Behaves exactly like IssueAdapter, selection and colors included, but inflates its rows from the
 * sub-issue layout instead.
 */
package app.feedback;

import android.content.Context;

import com.android.feedback.R;

import java.util.Collection;

public class SubIssueAdapter extends IssueAdapter {
  public SubIssueAdapter(Context context, Collection<String> data, int selectedColor, int normalColor) {
    super(context, data, selectedColor, normalColor);
  }

  @Override public int getLayoutId() {
    return R.layout.feedback_item_sub_issue;
  }


}
