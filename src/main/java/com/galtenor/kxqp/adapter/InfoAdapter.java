/*
 * Adapts a list of InfoItemBean push messages to ListView rows and applies bulk edits to both that
 * list and the AirPushDBHelper store. getView reuses rows through a Holder kept in the view tag
 * and looks up the layout, view ids and icons by name at runtime. Each checkbox stores its row
 * position in its tag, so onCheckedChanged can write the checked state back to the matching bean.
 * The notify methods delete checked rows, mark checked rows read, mark one row or all rows read,
 * and then refresh the list.
 */
package com.galtenor.kxqp.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.PushItem;
import com.galtenor.kxqp.bean.InfoItemBean;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{

    private static final String TAG = "InfoAdapter";
    List<InfoItemBean> mList;
    private final Context mContext;
    /**
     * Created on the first deleteAnimation call and reused after that.
     */
    private ObjectAnimator itemAnimation;//删除、标记已读时 item的动画

    public List<InfoItemBean> getList() {
        return mList;
    }

    public void setList(List<InfoItemBean> mList) {
        this.mList = mList;
    }

    public InfoAdapter(Context context, List<InfoItemBean> list){
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public InfoItemBean getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes for a row once rows above it are deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates and finds views only for a new row; recycled rows get their cached Holder back
        // from the tag.
        if (convertView == null) {
            Log.d(TAG, "null position = " + position);
            int layoutId = mContext.getResources().getIdentifier("item_infos", "layout", mContext.getPackageName());
            // With a null parent, the layout root's own layout_* attributes are ignored.
            convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
            holder = new Holder();
            holder.rl_item = convertView.findViewById(ResourceUtil.getId(mContext, "rl_item"));
            holder.checkBox = convertView.findViewById(ResourceUtil.getId(mContext, "cb_box"));
            holder.typeIcon = convertView.findViewById(ResourceUtil.getId(mContext, "iv_icon"));
            holder.redPoint = convertView.findViewById(ResourceUtil.getId(mContext, "iv_red_point"));
            holder.title = convertView.findViewById(ResourceUtil.getId(mContext, "tv_title"));
            holder.time = convertView.findViewById(ResourceUtil.getId(mContext, "tv_date"));
            holder.content = convertView.findViewById(ResourceUtil.getId(mContext, "tv_content"));

            holder.layer = convertView.findViewById(ResourceUtil.getId(mContext, "fl_layer"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (mList != null) {
            InfoItemBean bean = mList.get(position);
            holder.checkBox.setOnCheckedChangeListener(this);//注意必须放在holder.checkBox.setChecked(bean.isChecked());前
            // setChecked below fires onCheckedChanged if the state changes, and that reads this
            // tag, so the tag must already hold the new position; otherwise a recycled row would
            // overwrite the bean at its old position.
            holder.checkBox.setTag(position);//注意必须放在holder.checkBox.setChecked(bean.isChecked());前
            holder.checkBox.setChecked(bean.getCheckStatus());
            //读后置灰
            holder.layer.setVisibility(bean.getReadStatus() ? View.VISIBLE : View.GONE);
            holder.redPoint.setVisibility(bean.getReadStatus() ? View.GONE : View.VISIBLE);

            String type = bean.getType();
            String resName;
            // Picks a drawable name from the push type; the four message types share icon_message,
            // and any other type, including null, falls back to "icon".
            if (TextUtils.equals(type, PushItem.TYPE_VIP)){
                resName = "icon_vip_new";
            } else if (TextUtils.equals(type, PushItem.TYPE_UPDATE)){
                resName = "icon_update";
            } else if (TextUtils.equals(type, PushItem.TYPE_NEWS)){
                resName = "icon_info_news";
            } else if (TextUtils.equals(type, PushItem.TYPE_OFFICALACTIVITY)){
                resName = "icon_activity";
            }else if (TextUtils.equals(type, PushItem.TYPE_MESSAGE_TARGET)){
                resName = "icon_message";
            }else if (TextUtils.equals(type, PushItem.TYPE_MESSAGE_BATCH)){
                resName = "icon_message";
            }else if (TextUtils.equals(type, PushItem.TYPE_MESSAGE_SKIP_TARGET)){
                resName = "icon_message";
            }else if (TextUtils.equals(type, PushItem.TYPE_MESSAGE_FOR_THIRD_APP)){
                resName = "icon_message";
            } else {
                resName = "icon";
            }
            int resId = mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
            // getIdentifier returns 0 for a missing drawable, and then the icon is left as it was,
            // so a recycled row keeps its previous icon.
            if (resId != 0) {
                holder.typeIcon.setImageResource(resId);
            }
            holder.title.setText(bean.getTitle());
            holder.time.setText(bean.getTime());
            holder.content.setText(bean.getContent());

            //文字跑马灯
            if (!bean.getReadStatus()){
                // Unread titles scroll without end; setSelected(true) is needed because a marquee
                // only runs while the TextView is selected or focused.
                holder.title.setMarqueeRepeatLimit(Integer.MAX_VALUE);
                holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.title.setHorizontallyScrolling(true);
                holder.title.setSelected(true);
            } else {
                // Every marquee setting is reset because a recycled view may still carry them from
                // an unread row.
                holder.title.setMarqueeRepeatLimit(0);
                holder.title.setEllipsize(null);
                holder.title.setHorizontallyScrolling(false);
                holder.title.setSelected(false);
            }
        }
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads back the position stored in getView and updates that bean.
        int position  = Integer.parseInt(buttonView.getTag().toString());
        Log.d(TAG, "onCheckedChanged position = " + position + ", isChecked = " + isChecked);
        mList.get(position).setCheckStatus(isChecked);
    }

    /**
     * 全选，未全选，编辑时等 修改数据后执行该方法
     */
    public void cancelCheckedAndNotifyData() {
        // A refresh is requested on each pass, so an empty list clears nothing and requests none.
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setCheckStatus(false);
            notifyDataSetChanged();
        }
    }
    /**
     * 通知数据 用于item编辑时 选中并删除操作
     */
    public void notifyDataForDelete() {
        List<InfoItemBean> list = new ArrayList<>();
        AirPushDBHelper dbHelper = AirPushDBHelper.getInstance(mContext);
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getCheckStatus()) {
                // The database row is addressed by type plus index_, then the in-memory entry is
                // dropped.
                dbHelper.deleteDataFalse(mList.get(i).getType(), mList.get(i).getIndex_());
                mList.remove(i);
                // Removal shifts later items down one place, so the index steps back to re-check
                // the same slot; with rows 2 and 3 checked, removing 2 moves the old 3 into slot
                // 2, which is tested next.
                i--;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 通知数据 用于item已读操作
     */
    public void notifyDataForRead() {
        AirPushDBHelper dbHelper = AirPushDBHelper.getInstance(mContext);
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getCheckStatus()) {
                // Sets the "read" column to 1 and also clears the check, so the selection ends
                // after marking.
                dbHelper.updateShowOrRead(mList.get(i).getType(), mList.get(i).getIndex_(), "read", 1);
                mList.get(i).setReadStatus(true);
                mList.get(i).setCheckStatus(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 点击item其中一条 通知数据 用于item点击已读操作
     */
    public void notifyDataForClickRead(String type, int index_) {
        AirPushDBHelper dbHelper = AirPushDBHelper.getInstance(mContext);
        for (int i = 0; i < mList.size(); i++) {
            // Matches on both type and index_ and stops at the first hit; the list is refreshed
            // even when nothing matches.
            if (TextUtils.equals(mList.get(i).getType(), type) && mList.get(i).getIndex_() == index_) {
                dbHelper.updateShowOrRead(mList.get(i).getType(), mList.get(i).getIndex_(), "read", 1);
                mList.get(i).setReadStatus(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 通知数据 用于item全部已读操作
     */
    public void notifyDataForAllRead() {
        AirPushDBHelper dbHelper = AirPushDBHelper.getInstance(mContext);
        for (int i = 0; i < mList.size(); i++) {
            // Applies to every row whether or not it is checked.
            dbHelper.updateShowOrRead(mList.get(i).getType(), mList.get(i).getIndex_(), "read", 1);
            mList.get(i).setReadStatus(true);
            mList.get(i).setCheckStatus(false);
        }
        notifyDataSetChanged();
    }

    private void deleteAnimation(View delView, float startX, float endX) {
        if (itemAnimation == null) {
            // The target view is bound only on the first call; later calls change just the start
            // and end values, so they keep moving that first view.
            itemAnimation = ObjectAnimator.ofFloat(delView, "translationX", startX, endX);
        } else {
            itemAnimation.setFloatValues(startX, endX);
        }
        itemAnimation.setDuration(200);
        itemAnimation.start();
    }

    class Holder {
        RelativeLayout rl_item;
        CheckBox checkBox;
        FrameLayout layer;
        ImageView typeIcon;
        ImageView redPoint;
        TextView title;
        TextView time;
        TextView content;
    }

}
