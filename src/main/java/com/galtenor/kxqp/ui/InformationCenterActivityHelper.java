/*
 * Backs an inbox screen for stored push messages: onCreate inflates the layout, records any
 * message carried in by the launching intent, then queries the push database asynchronously and
 * turns each stored record into an InfoItemBean for an InfoAdapter-backed ListView. A toggle
 * button switches an edit mode in which rows are checked, and a sliding bottom bar offers "read"
 * and "delete" actions whose colour and label follow the current selection. Edit mode is tracked
 * both by mEditStatus and by whether mIv_edit is visible, and animationIsRunning blocks
 * re-toggling while the 300 ms slide plays. Subclasses supply the progress display, toasts and the
 * main activity class, and an optional BaseActivityHandle receives taps on rows outside edit mode.
 */
package com.galtenor.kxqp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.AirPushDbUtil;
import com.android.airpush.PushItem;
import com.android.airpush.bean.BaseBean;
import com.galtenor.kxqp.adapter.InfoAdapter;
import com.galtenor.kxqp.bean.InfoItemBean;
import com.galtenor.kxqp.push.handle.BaseActivityHandle;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.galtenor.kxqp.util.resource.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract helper that an activity drives by forwarding onCreate, onNewIntent and back presses. It
 * also acts as the click listener for the toolbar and bottom-bar views and as the row click
 * listener for the list.
 */
public abstract class InformationCenterActivityHelper implements
        View.OnClickListener,
        AdapterView.OnItemClickListener
{
    /**
     * Optional receiver for row taps outside edit mode; while it is null, handlePushItem does
     * nothing and a tap only triggers the adapter's click-read notification.
     */
    BaseActivityHandle activityHandle;

    public void setActivityHandle (BaseActivityHandle activityHandle) {
        this.activityHandle = activityHandle;
    }

    /************
     * variable
     ***************/
    // view
    public List<InfoItemBean> mList;
    /**
     * Stays null until the first database query returns at least one record, so every method that
     * touches it checks for null first.
     */
    public InfoAdapter mInfoAdapter;
    public View mView;
    public View mIv_back;
    /**
     * The visibility of this icon doubles as the edit-mode flag: VISIBLE means normal mode and
     * GONE means editing. switchStatus, onBackPressed and finishSelf all read it.
     */
    public View mIv_edit;
    public View mTv_cancel;
    /**
     * Holds the "ll_no_info" layout. It is shown when the list becomes empty after a delete and
     * hidden, with mSl_view shown instead, once rows load.
     */
    public View mTv_no_info;
    public View mLv_info;
    public View mTv_has_read;
    public View mTv_delete;
    public View mFl_switch;
    public View mSl_view;
    public View mRl_bottom_bar;
    /**
     * Set synchronously in switchStatus, unlike mIv_edit whose visibility only flips after the 150
     * ms shrink, so onItemClick sees the new mode at once.
     */
    public boolean mEditStatus;
    public Activity mActivity;
    public ObjectAnimator mAnimator;
    /**
     * Raised and cleared only by the listener on the bottom-bar animator, so it covers the 300 ms
     * slide of that bar alone.
     */
    public boolean animationIsRunning;
    public ObjectAnimator mlistViewAnimator;

    /**
     * Both button states start at 0. For the read button 0 means "mark all read", and for the
     * delete button 0 means gray.
     */
    public int readButtonStatus = InformationCenterActivityHelper.STATUS_DEFAULT;
    public int deleteButtonStatus = InformationCenterActivityHelper.STATUS_DEFAULT;

    /**
     * The two buttons share one numbering: 0 is both the default read state and the gray delete
     * state, and 1 is both red delete and blue read. Read uses 0, 1 and 2, while delete uses only
     * 0 and 1, so compare each field only against its own button's constants.
     */
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_GRAY_DELETE = 0;
    public static final int STATUS_RED_DELETE = 1;
    public static final int STATUS_BULE_READ = 1;
    public static final int STATUS_GRAY_READ = 2;
    static final String TAG = "InformationCenter";

    /**
     * A no-argument Handler binds to the looper of the thread that builds the helper, so the
     * delayed delete step in deleteInfoItems runs on that thread.
     */
    public Handler mHandler = new Handler();

    /**
     * These ids travel as string view tags set in initView and are parsed back in onClick.
     * TAG_BOTTOM_ID has no case there, so the bottom bar swallows taps without doing anything.
     */
    public static final int TAG_BACK_ID = 1;
    public static final int TAG_EDIT_ID = 2;
    public static final int TAG_CANCEL_ID = 3;
    public static final int TAG_ALL_READ = 4;
    public static final int TAG_DETET_ID = 5;
    public static final int TAG_SWITCH_ID = 6;
    public static final int TAG_BOTTOM_ID = 7;


    /***************
     * method
     ***************************/
    // activity create handle

    public void onCreate (Activity mActivity) {
        // Keeps the activity for resource lookups, database access, intent reads and finishing.
        // All later methods depend on this, so onCreate must run before anything else.
        this.mActivity = mActivity;
        this.mView = ResourceUtil
                .getLayout(this.mActivity, "activity_information_center");
        this.mActivity.setContentView(mView);
        Intent intent = mActivity.getIntent();

        // Runs before initData so that a message carried by the intent is already written to the
        // database when the query runs, and therefore appears in the list.
        checkPushJarData(intent);

        if (mView != null) {
            initView();
            initData();
        }
    }


    /**
     * 该方法用于检测通过push jar 跳转过来
     *
     * @param intent
     */
    void checkPushJarData (Intent intent) {
        // For an intent marked "from" = "pushJar", wraps its title and content as
        // [{"msg":{"title":…,"content":…}}]. This is the shape the TYPE_MESSAGE_PUSH_JAR branch of
        // getDataWithType reads back.
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if ("pushJar".equals(from)) {
                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("content");

                try {
                    JSONArray array = new JSONArray();
                    JSONObject jo = new JSONObject();
                    jo.put("title", title);
                    jo.put("content", content);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", jo);
                    array.put(0, jsonObject);
                    // Uses seconds since the epoch as the item's date key, the same unit that
                    // getDateTime expects. Two such intents arriving within the same second
                    // produce the same key.
                    int date = (int) (System.currentTimeMillis() / 1000);
                    PushItem item = new PushItem(date, array, PushItem.TYPE_MESSAGE_PUSH_JAR);
                    AirPushDBHelper helper = AirPushDBHelper.getInstance(this.mActivity);
                    helper.writePushItemToDB(item);
                    // Flags the new row as read and shown right away, keyed by type and that
                    // seconds value. A JSONException skips the write and both flag updates.
                    helper.updateShowOrRead(PushItem.TYPE_MESSAGE_PUSH_JAR, date, "read", 1);
                    helper.updateShowOrRead(PushItem.TYPE_MESSAGE_PUSH_JAR, date, "show", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Recomputes both bottom-bar buttons from the checked rows. With no checked rows, both buttons
     * return to 0 ("mark all read" label and gray delete). With any checked row, delete turns red,
     * and the read button goes blue if at least one checked row is unread or gray if every checked
     * row is already read.
     */
    void checkStatusForDataChanged () {
        if (mInfoAdapter != null) {
            readButtonStatus = STATUS_DEFAULT;
            deleteButtonStatus = STATUS_DEFAULT;
            List<InfoItemBean> list = getCheckedList();
            if (list == null)
                return;
            // An empty selection ends here, so the delete button is only red while at least one
            // row is checked, and deleteClickHandle acts only in that state.
            if (list.size() == 0) {
                readButtonChangeStatus(readButtonStatus);
                deleteButtonChangeStatus(deleteButtonStatus);
                return;
            } else
                deleteButtonStatus = InformationCenterActivityHelper.STATUS_RED_DELETE;
            // Example: three checked rows, one of them unread, give readStatus = 1, so the read
            // button becomes STATUS_BULE_READ. If all three were read, the count would be 0 and
            // the button would be STATUS_GRAY_READ.
            int readStatus = 0;
            for (int i = 0; i < list.size(); i++) {
                Log.d(TAG, "i = " + i + ", status = " + list.get(i).getReadStatus());
                if (!list.get(i).getReadStatus())
                    readStatus++;
            }
            if (readStatus == 0)
                readButtonStatus = InformationCenterActivityHelper.STATUS_GRAY_READ;
            else if (readStatus > 0)
                readButtonStatus = InformationCenterActivityHelper.STATUS_BULE_READ;
            readButtonChangeStatus(readButtonStatus);
            deleteButtonChangeStatus(deleteButtonStatus);
        }
    }


    /**
     * Builds a new list of the adapter's rows whose check flag is set, in adapter order. It
     * returns null only when no adapter exists yet, and an empty list when nothing is checked.
     */
    List<InfoItemBean> getCheckedList () {
        if (mInfoAdapter == null)
            return null;
        List<InfoItemBean> list = mInfoAdapter.getList();
        List<InfoItemBean> checkedList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCheckStatus()) {
                checkedList.add(list.get(i));
            }
        }
        return checkedList;
    }

    /**
     * Does nothing when the layout lacks "lv_info", so the progress indicator is neither shown nor
     * dismissed in that case. Each call replaces mList, and the callback fills it and builds a new
     * adapter only when the query returns records.
     */
    void initData () {
        if (this.mLv_info!=null){
            showProgressWhenInitDataBefore();
            //设置item的点击监听
            ((ListView) this.mLv_info).setOnItemClickListener(this);
            //实例化数据
            mList = new ArrayList<>();
            //从数据库读取数据
            AirPushDbUtil.getInstance().getInfoFromPushDb(mActivity,new AirPushDbUtil.CallBack() {
                @Override
                public void querryOver (List<BaseBean> objectList) {
                    // On a null or empty result, no adapter is set, so the ListView keeps whatever
                    // adapter it already had, and only the progress indicator is dismissed.
                    if (objectList!=null&&objectList.size()>0){
                        for (int i = 0; i < objectList.size(); i++) {
                            BaseBean bean = objectList.get(i);
                            // Records of TYPE_MESSAGE_FOR_THIRD_APP never reach the list. Every
                            // other type, including unrecognised ones, becomes a row.
                            if (!TextUtils.equals(bean.getType(), PushItem.TYPE_MESSAGE_FOR_THIRD_APP)) {
                                InfoItemBean itemBean = getDataWithType(bean);
                                mList.add(itemBean);
                            }
                        }
                        //数据填充到adapter
                        mInfoAdapter = new InfoAdapter(mActivity, mList);
                        ((ListView) mLv_info).setAdapter(mInfoAdapter);
                        // The empty-state view is swapped out only when rows exist. The reverse
                        // swap happens in deleteInfoItems after the last row is removed.
                        if (mList.size() > 0 && mTv_no_info != null && mSl_view != null) {
                            mTv_no_info.setVisibility(View.GONE);
                            mSl_view.setVisibility(View.VISIBLE);
                        }
                        dismissProgressWhenInitDataCompleted();
                    }else {
                        dismissProgressWhenInitDataCompleted();
                    }
                }
            });

        }
    }

    protected abstract void showProgressWhenInitDataBefore ();

    protected abstract void dismissProgressWhenInitDataCompleted ();

    /**
     * Maps one database record to a row. The read flag comes from getRead() == 1, and the type is
     * copied across. For recognised types, the data string is parsed as a JSON array whose first
     * element supplies the fields. Time and index are set last, even when parsing fails.
     */
    protected InfoItemBean getDataWithType (BaseBean bean) {
        InfoItemBean itemBean = new InfoItemBean();
        //读取
        itemBean.setReadStatus(bean.getRead() == 1);
        //类型
        itemBean.setType(bean.getType());

        String data = bean.getData();
        Log.d(TAG, "data = " + data + ",type = " + bean.getType());
        // Empty data skips parsing, leaving the row with only read status, type, date and index.
        if (!TextUtils.isEmpty(data)) {
            //json解析
            try {
                // Each branch reads element 0 of the array and pulls title and content from its
                // "msg" object. The branches differ only in the extra fields they keep: url,
                // update metadata, tail or targetActivity.
                if (TextUtils.equals(bean.getType(), PushItem.TYPE_VIP)) {
                    JSONArray jsonArray = new JSONArray(data);
                    //会员过期推送，只取第一个元素
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Log.d(TAG, "jsonObject = " + jsonObject.toString());
                    String memberExpirationTime = jsonObject.optString("memberShipDue");
                    // optJSONObject returns null when "msg" is missing. The following optString
                    // then throws, and the catch below swallows it, leaving title and content
                    // unset.
                    JSONObject msg = jsonObject.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    itemBean.setRaw(jsonObject);
                    itemBean.setTitle(title);
                    // The "remain_time" resource is used as a format string, with memberShipDue as
                    // its argument, and the result is appended after the message content.
                    itemBean.setContent(content + String.format(ResourceUtil.getString(mActivity, "remain_time"), memberExpirationTime));
                } else if (TextUtils.equals(bean.getType(), PushItem.TYPE_OFFICALACTIVITY)) {
                    JSONArray jsonArray = new JSONArray(data);
                    //活动推广，只取第一个元素
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String url = jsonObject.optString("url");
                    JSONObject msg = jsonObject.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    itemBean.setRaw(jsonObject);
                    itemBean.setTitle(title);
                    itemBean.setContent(content);
                    itemBean.setUrl(url);

                    String targetActivity = jsonObject.optString("targetActivity");
                    Log.d(TAG, "targetActivity = " + targetActivity);
                    itemBean.setTargetActivity(targetActivity);
                } else if (TextUtils.equals(bean.getType(), PushItem.TYPE_UPDATE)) {
                    //升级通知 data格式
                    JSONArray jsonArray = new JSONArray(data);
                    //升级通知，只取第一个元素
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String url = jsonObject.optString("url");
                    String size = jsonObject.optString("size");
                    String md5 = jsonObject.optString("md5");
                    String verCode = jsonObject.optString("verCode");
                    String verName = jsonObject.optString("verName");
                    itemBean.setRaw(jsonObject);
                    itemBean.setUrl(url);
                    itemBean.setSize(size);
                    itemBean.setMd5(md5);
                    itemBean.setVerCode(verCode);
                    itemBean.setVerName(verName);

                    JSONObject msg = jsonObject.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    itemBean.setTitle(title);
                    itemBean.setContent(content);
                } else if (TextUtils.equals(bean.getType(), PushItem.TYPE_NEWS)) {
                    JSONArray jsonArray = new JSONArray(data);
                    //新闻推送，只取第一个元素
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String url = jsonObject.optString("url");
                    JSONObject msg = jsonObject.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    itemBean.setRaw(jsonObject);
                    itemBean.setTitle(title);
                    itemBean.setContent(content);
                    itemBean.setUrl(url);
                } else if (TextUtils.equals(bean.getType(), PushItem.TYPE_MESSAGE_TARGET) || TextUtils.equals(bean.getType(), PushItem.TYPE_MESSAGE_BATCH)) {
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONObject msg = jsonObject.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    String tail = msg.optString("tail");
                    itemBean.setRaw(jsonObject);
                    itemBean.setTitle(title);
                    itemBean.setContent(content);
                    itemBean.setTail(tail);
                } else if (TextUtils.equals(bean.getType(), PushItem.TYPE_MESSAGE_SKIP_TARGET)) {
                    JSONArray jsonArray = new JSONArray(data);
                    //跳转到指定的activity的推送
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONObject msg = jsonObject.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    String targetActivity = jsonObject.optString("targetActivity");
                    Log.d(TAG, "targetActivity = " + targetActivity);
                    itemBean.setRaw(jsonObject);
                    itemBean.setTargetActivity(targetActivity);
                    itemBean.setTitle(title);
                    itemBean.setContent(content);
                } else if (TextUtils.equals(bean.getType(), PushItem.TYPE_MESSAGE_PUSH_JAR)) {
                    //通过push_jar推送过来的数据，直接标记为已读
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONObject msg = jsonObject.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    itemBean.setRaw(jsonObject);
                    itemBean.setTitle(title);
                    itemBean.setContent(content);
                    // Overrides the database read flag, so these rows always count as read in the
                    // button calculations.
                    itemBean.setReadStatus(true);
                } else {
                    // Unrecognised types are only logged, so the row keeps just the fields set
                    // outside the try block.
                    Log.d(TAG, "type = " + bean.getType());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //时间
        itemBean.setTime(getDateTime(bean.getIndex_() + ""));

        //主键
        itemBean.setIndex_(bean.getIndex_());

        // The index from the record is both the row's primary key and its timestamp in seconds,
        // from which setTime derived the displayed date.
        return itemBean;
    }

    /**
     * Formats a seconds value as yyyy/MM/dd in the device's default time zone. A non-numeric
     * string makes Long.parseLong throw, and nothing here catches it.
     */
    String getDateTime (String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        // Appending "000" multiplies the seconds by 1000 as text: "86400" becomes 86400000
        // milliseconds, which is one day after the epoch.
        Date date = new Date(Long.parseLong(time + "000"));
        return format.format(date);
    }

    //初始化View
    void initView () {
        // Views are looked up by resource name within the inflated layout. Only the back, read,
        // delete, switch and bottom-bar views get click handlers.
        mIv_back = ViewUtil.findViewById("iv_back", mView);
        ViewUtil.setOnclick(mIv_back, InformationCenterActivityHelper.this, "" + TAG_BACK_ID);

        // The edit icon and the cancel text share one spot inside mFl_switch, and
        // editButtonChangStatus swaps which of the two is visible.
        mIv_edit = ViewUtil.findViewById("iv_edit", mView);

        mTv_cancel = ViewUtil.findViewById("tv_cancel", mView);

        mTv_no_info = ViewUtil.findViewById("ll_no_info", mView);

        mLv_info = ViewUtil.findViewById("lv_info", mView);

        mTv_has_read = ViewUtil.findViewById("tv_has_read", mView);
        ViewUtil.setOnclick(mTv_has_read, InformationCenterActivityHelper.this, "" + TAG_ALL_READ);

        mTv_delete = ViewUtil.findViewById("tv_delete", mView);
        ViewUtil.setOnclick(mTv_delete, InformationCenterActivityHelper.this, "" + TAG_DETET_ID);

        mFl_switch = ViewUtil.findViewById("fl_switch", mView);
        ViewUtil.setOnclick(mFl_switch, InformationCenterActivityHelper.this, "" + TAG_SWITCH_ID);

        // The bar also receives a click handler, so taps on it do not pass through to the list
        // underneath while editing.
        mRl_bottom_bar = ViewUtil.findViewById("rl_bottom_bar", mView);
        //防止进行编辑删除时，下面的控件响应点击事件
        ViewUtil.setOnclick(mRl_bottom_bar, InformationCenterActivityHelper.this, "" + TAG_BOTTOM_ID);

        mSl_view = ViewUtil.findViewById("sl_view", mView);

    }

    @Override
    public void onClick (View v) {
        // The id arrives as a string tag under ViewUtil's click key and is parsed back to one of
        // the TAG_ constants. A view without that tag would throw here.
        int id = Integer.parseInt(v.getTag(ViewUtil.getKeyOnClick()).toString());
        switch (id) {
            case InformationCenterActivityHelper.TAG_BACK_ID:
                Intent intent = this.mActivity.getIntent();
                onBackPressed();
                break;
            case InformationCenterActivityHelper.TAG_SWITCH_ID:

                // Blocks entering edit mode when there are no rows, but only after initData has
                // created mList. A null mList still lets the toggle run.
                if (mList != null && mList.size() == 0) {
                    showToast(mActivity, ResourceUtil.getString(mActivity, "current_no_informations_for_edit"));
                    return;
                }
                switchStatus();
                break;
            case InformationCenterActivityHelper.TAG_ALL_READ:
                readClickHandle();
                break;
            case InformationCenterActivityHelper.TAG_DETET_ID:
                deleteClickHandle();
                break;
        }
    }

    public abstract void showToast (Context context, String s);

    /**
     * Toggles edit mode. Entering moves the bottom bar up by 45 dp and the list right by 40 dp;
     * leaving clears all checks and reverses both moves. The offsets are added to the current
     * translation, so toggling twice returns both views to where they started.
     */
    void switchStatus () {
        // Ignores taps while the bottom bar is sliding. This also covers the 150 ms before the
        // edit-icon visibility flips, since that bar animation runs for 300 ms.
        if (animationIsRunning)
            return;
        float fromY = this.mRl_bottom_bar.getTranslationY();
        float fromX = this.mLv_info.getTranslationX();
        float toY;
        float toX;
        // Reads the current mode from the edit icon rather than from mEditStatus. Both are updated
        // on every toggle.
        if (mIv_edit.getVisibility() == View.VISIBLE) {
            this.mEditStatus = true;
            toY = fromY - ResourceUtil.dip2px(mActivity, 45);
            toX = fromX + ResourceUtil.dip2px(mActivity, 40);
            editButtonChangStatus(mIv_edit, mTv_cancel);
        } else {
            // Checks are cleared before the bars animate, so bottomBarChangeStatus afterwards sees
            // no selection.
            this.mEditStatus = false;
            if (mInfoAdapter != null)
                mInfoAdapter.cancelCheckedAndNotifyData();
            toY = fromY + ResourceUtil.dip2px(mActivity, 45);
            toX = fromX - ResourceUtil.dip2px(mActivity, 40);
            editButtonChangStatus(mTv_cancel, mIv_edit);
        }
        // Both animations start in the same call, with equal 300 ms durations, so the list and the
        // bar move together.
        listViewChangeStatus(fromX, toX);
        bottomBarChangeStatus(fromY, toY);
    }

    /**
     * Creates the animator on first use and afterwards only replaces its endpoints, so one
     * animator serves both directions.
     */
    void listViewChangeStatus (float fromX, float toX) {
        if (mlistViewAnimator == null) {
            mlistViewAnimator = ObjectAnimator.ofFloat(mLv_info, "translationX", fromX, toX);
        } else {
            mlistViewAnimator.setFloatValues(fromX, toX);
        }
        mlistViewAnimator.setDuration(300);
        mlistViewAnimator.start();
    }

    /**
     * On each toggle, resets the read button to "mark all read" when any row is unread or to gray
     * otherwise, and resets delete to 0 (gray). Then it slides the bar between fromY and toY.
     */
    void bottomBarChangeStatus (float fromY, float toY) {
        if (mInfoAdapter != null) {
            int count = 0;
            for (int i = 0; i < mInfoAdapter.getList().size(); i++) {
                if (!mInfoAdapter.getList().get(i).getReadStatus()) {
                    count++;
                }
            }
            // Counts across the whole list, not just checked rows, because no row is checked at
            // this point.
            if (count > 0) {
                readButtonStatus = InformationCenterActivityHelper.STATUS_DEFAULT;
            } else {
                readButtonStatus = InformationCenterActivityHelper.STATUS_GRAY_READ;
            }
        }
        deleteButtonStatus = InformationCenterActivityHelper.STATUS_DEFAULT;
        readButtonChangeStatus(readButtonStatus);
        deleteButtonChangeStatus(deleteButtonStatus);

        // The listener that drives animationIsRunning is attached only when the animator is first
        // built. Later calls reuse the animator and keep that listener.
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(mRl_bottom_bar, "translationY", fromY, toY);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart (Animator animation) {
                    super.onAnimationStart(animation);
                    animationIsRunning = true;
                }

                @Override
                public void onAnimationEnd (Animator animation) {
                    super.onAnimationEnd(animation);
                    animationIsRunning = false;
                }
            });
        } else {
            mAnimator.setFloatValues(fromY, toY);
        }
        mAnimator.setDuration(300);
        mAnimator.start();
    }

    /**
     * Shrinks mFl_switch to 20% over 150 ms, then hides reduceView, shows ampliyView, and grows
     * the container back to full size over another 150 ms. The visible swap happens at the
     * smallest size.
     */
    void editButtonChangStatus (final View reduceView, final View ampliyView) {
        //缩小切换按钮，变回去
        final ObjectAnimator animatorXAmpliy = ObjectAnimator.ofFloat(mFl_switch, "scaleX", 1f, 0.2f);
        final ObjectAnimator animatorYAmpliy = ObjectAnimator.ofFloat(mFl_switch, "scaleY", 1f, 0.2f);
        AnimatorSet setAmpliy = new AnimatorSet();
        setAmpliy.play(animatorXAmpliy).with(animatorYAmpliy);
        setAmpliy.setDuration(150).start();
        // The listener is attached after start(). It still fires, because the end callback comes
        // only after the 150 ms run.
        setAmpliy.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd (Animator animation) {
                super.onAnimationEnd(animation);
                reduceView.setVisibility(View.GONE);
                ampliyView.setVisibility(View.VISIBLE);

                ObjectAnimator animatorXRe = ObjectAnimator.ofFloat(mFl_switch, "scaleX", 0.2f, 1f);
                ObjectAnimator animatorYRe = ObjectAnimator.ofFloat(mFl_switch, "scaleY", 0.2f, 1f);
                AnimatorSet setRe = new AnimatorSet();
                setRe.play(animatorXRe).with(animatorYRe);
                setRe.setDuration(150).start();
                setRe.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd (Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });

    }


    /**
     * Only colours the delete text: 0 is gray and 1 is red. Any other value leaves it unchanged.
     */
    void deleteButtonChangeStatus (int deleteStatus) {
        switch (deleteStatus) {
            case InformationCenterActivityHelper.STATUS_GRAY_DELETE:
                if (mTv_delete != null)
                    ((TextView) mTv_delete).setTextColor(ResourceUtil.getcolor(mActivity, "notice_center_bottom_delete_gray"));
                break;
            case InformationCenterActivityHelper.STATUS_RED_DELETE:
                if (mTv_delete != null)
                    ((TextView) mTv_delete).setTextColor(ResourceUtil.getcolor(mActivity, "notice_center_bottom_delete_red"));
                break;
        }
    }

    /**
     * Only the red state (1) deletes. The gray state and any other value do nothing.
     */
    public void deleteClickHandle () {
        switch (deleteButtonStatus) {
            case InformationCenterActivityHelper.STATUS_GRAY_DELETE:

                break;
            case InformationCenterActivityHelper.STATUS_RED_DELETE:
                deleteInfoItems();
                break;
            default:

                break;
        }
    }

    /**
     * The read button has three looks: blue "has_read" for checked unread rows, gray "has_read"
     * when every checked row is read, and "all_has_read" in the read colour when nothing is
     * checked.
     */
    void readButtonChangeStatus (int readStatus) {
        switch (readStatus) {
            case InformationCenterActivityHelper.STATUS_BULE_READ:
                if (mTv_has_read != null) {
                    ((TextView) mTv_has_read).setText(ResourceUtil.getString(mActivity, "has_read"));
                    ((TextView) mTv_has_read).setTextColor(ResourceUtil.getcolor(mActivity, "notice_center_bottom_read"));
                }
                break;
            case InformationCenterActivityHelper.STATUS_GRAY_READ:
                //灰色不可点
                if (mTv_has_read != null) {
                    ((TextView) mTv_has_read).setText(ResourceUtil.getString(mActivity, "has_read"));
                    ((TextView) mTv_has_read).setTextColor(ResourceUtil.getcolor(mActivity, "notice_center_bottom_delete_gray"));
                }
                break;
            case InformationCenterActivityHelper.STATUS_DEFAULT:
                //全部已读
                if (mTv_has_read != null) {
                    ((TextView) mTv_has_read).setText(ResourceUtil.getString(mActivity, "all_has_read"));
                    ((TextView) mTv_has_read).setTextColor(ResourceUtil.getcolor(mActivity, "notice_center_bottom_read"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Blue passes the checked rows to the adapter's notifyDataForRead, while the default state (0)
     * calls notifyDataForAllRead. Both then leave edit mode through switchStatus. Gray does
     * nothing.
     */
    void readClickHandle () {
        switch (readButtonStatus) {
            case InformationCenterActivityHelper.STATUS_BULE_READ:
                if (mInfoAdapter != null)
                    mInfoAdapter.notifyDataForRead();
                switchStatus();
                return;
            case InformationCenterActivityHelper.STATUS_GRAY_READ:

                break;
            case InformationCenterActivityHelper.STATUS_DEFAULT:
                if (mInfoAdapter != null)
                    mInfoAdapter.notifyDataForAllRead();
                switchStatus();
                break;
        }
    }

    /**
     * 1.获得ListView的first和last
     * 2.通过inforAdpater的List 得到所有需要删除的item数
     * 3.通过两步可以筛选出需要删除的view，执行删除
     * 4.等待0.4s，通知适配器删除数据
     */
    void deleteInfoItems () {
        // Animates only the checked rows currently on screen. Checked rows scrolled out of view
        // get no animation, and removing the data is left to the adapter after the delay below.
        if (mInfoAdapter != null && mLv_info != null) {
            int first = ((ListView) mLv_info).getFirstVisiblePosition();
            int last = ((ListView) mLv_info).getLastVisiblePosition();

            Log.d(TAG, "first = " + first + ", last = " + last);
            List<InfoItemBean> list = mInfoAdapter.getList();
            for (int i = 0; i < list.size(); i++) {
                Log.d(TAG, "list = " + i + ", __" + list.get(i).getCheckStatus());

                // ListView children are numbered from the first visible row, so adapter position i
                // maps to child i - first. For example, with first = 3, position 5 is child 2.
                if (i >= first && i <= last && list.get(i).getCheckStatus()) {
                    Log.d(TAG, "first = " + first + ", last = " + last + ", i = " + i);
                    View view = ((ListView) mLv_info).getChildAt(i - first);
                    if (view != null && view.getVisibility() == View.VISIBLE) {
                        deleteAnimation(view);
                    }

                }
            }
            if (mInfoAdapter != null) {
                // The 400 ms delay matches deleteAnimation's duration, so rows finish sliding out
                // before the adapter drops the data, edit mode is left, and the empty view is
                // shown if nothing remains.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        mInfoAdapter.notifyDataForDelete();
                        switchStatus();
                        if (mInfoAdapter.getList().size() == 0
                                && mTv_no_info != null && mSl_view != null) {
                            mTv_no_info.setVisibility(View.VISIBLE);
                            mSl_view.setVisibility(View.GONE);
                        }
                    }
                }, 400);
            }

        }
    }



    /**
     * When opened from a push with "foreground" false, and not in edit mode, starts the main
     * activity before finishing, so backing out lands in the app. In every other case it defers to
     * finishSelf.
     */
    public void onBackPressed () {
        Intent intent = this.mActivity.getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("from");
            // The third condition holds when the edit icon is missing or visible, meaning the
            // screen is not in edit mode.
            if ("pushJar".equals(from) && !intent.getBooleanExtra("foreground", false)
                    && !(mIv_edit != null && mIv_edit.getVisibility() == View.GONE)) {
                Class activityPath = getMainActivity();
                Intent intent1 = new Intent(this.mActivity, activityPath);
                mActivity.startActivity(intent1);
                finishSelf();
                return;
            }
        }
        finishSelf();
    }

    /**
     * Subclasses name the activity class that onBackPressed launches after a push-opened visit.
     */
    protected abstract Class getMainActivity ();

    /**
     * In edit mode (edit icon GONE), back only leaves edit mode, and a second back finishes the
     * activity.
     */
    void finishSelf () {
        if (mIv_edit != null && mIv_edit.getVisibility() == View.GONE) {
            switchStatus();
            return;
        }
        this.mActivity.finish();
    }

    /**
     * Slides the row left by its own width while shrinking its height and fading it out over 400
     * ms. It then snaps every property back with a zero-length animation, so the view looks normal
     * when the list reuses it.
     */
    void deleteAnimation (final View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            float translationX = view.getTranslationX();
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, "translationX",
                    translationX, translationX - view.getWidth());
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(translationAnimator).with(scaleYAnimator).with(alphaAnimator);
            animatorSet.setDuration(400).start();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd (Animator animation) {
                    super.onAnimationEnd(animation);
                    // Restores translation by adding the width back. For example, starting at 0
                    // with a width of 1080, the row moves 0 → -1080 and then straight back to 0.
                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, "translationX",
                            view.getTranslationX(), view.getTranslationX() + view.getWidth());
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0, 1f);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);
                    animatorSet.play(translationAnimator)
                            .with(scaleYAnimator)
                            .with(alphaAnimator);
                    animatorSet.setDuration(0).start();
                }
            });
        }

    }


    /**
     * In edit mode, a tap flips the row's CheckBox to the opposite of the bean's check flag, then
     * recomputes the buttons from the beans' flags. Outside edit mode, the tap hands the row to
     * the activity handle and reports it to the adapter as read.
     */
    @Override
    public void onItemClick (AdapterView<?> parent, final View view, int position, long id) {
        if (mEditStatus) {
            if (mInfoAdapter != null) {
                ((CheckBox) view.findViewById(ResourceUtil.getId(mActivity, "cb_box")))
                        .setChecked(!mInfoAdapter.getList().get(position).getCheckStatus());
                checkStatusForDataChanged();
            }
        } else {
            if (mInfoAdapter != null) {
                List<InfoItemBean> list = mInfoAdapter.getList();
                // Guards against positions past the end of the adapter list, for example while the
                // list is being refreshed.
                if (position < list.size()) {
                    InfoItemBean itemBean = list.get(position);
                    handlePushItem(itemBean);
                    // Passes the type and index, which is the same key pair the database uses for
                    // read flags, to the adapter's click-read notification.
                    mInfoAdapter.notifyDataForClickRead(itemBean.getType(), itemBean.getIndex_());
                }
            }
        }
    }

    /**
     * Subclasses can override this to route a tapped row somewhere other than the
     * BaseActivityHandle.
     */
    protected void handlePushItem (InfoItemBean itemBean) {
        if (activityHandle != null) {
            activityHandle.activity(itemBean);
        }
    }

    /**
     * Stores any message carried by the new intent, then reloads. initData replaces mList, and
     * builds a new adapter only if the query returns records.
     */
    public void onNewIntent (Intent intent) {
        checkPushJarData(intent);
        initData();
    }
}
