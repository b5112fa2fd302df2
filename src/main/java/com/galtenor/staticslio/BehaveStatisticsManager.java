/*
 * Builds `||`-separated statistics records and hands them to `OperateStaticsManager` to store or
 * upload. The two upload entry points check their input on the caller's thread and then queue the
 * rest on the manager's executor. That queued task takes a `CtrlBean`, either built locally for
 * immediate cases or looked up in `mCtrlMap` by funId. `dataHandleForDiy` then puts device and app
 * fields in front of the caller's data and either inserts the record into the database through a
 * posted job or starts an upload. A separate path, `getPostBean`, builds a basic-info record with
 * hardware, storage and identity fields. Shared static fields such as `sGADID` and `sCountry` are
 * filled lazily and reused across calls.
 */
package com.galtenor.staticslio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.util.log.LogUtil;
import com.galtenor.staticslio.beans.CtrlBean;
import com.galtenor.staticslio.beans.OptionBean;
import com.galtenor.staticslio.beans.PostBean;
import com.galtenor.staticslio.utiltool.CpuManager;
import com.galtenor.staticslio.utiltool.DrawUtils;
import com.galtenor.staticslio.utiltool.Machine;
import com.galtenor.staticslio.utiltool.UtilTool;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * 数据统计管理类
 */
public class BehaveStatisticsManager {
    private static final String TAG = "BehaveStatisticsManager";
    /**
     * Single instance created by `getInstance`; it stays null until a non-null `Context` is
     * passed.
     */
    private static BehaveStatisticsManager mSelf = null;
    /**
     * Separator written between the values of every record; `STATISTICS_DATA_SEPARATE_STRING`
     * aliases it.
     */
    private static final String DIVISION = "||";
    private Context mContext;
    private OperateStaticsManager operateStaticsManager;
    protected static String sLanguage;
    public static String sCountry;
    /**
     * Cached advertising id, shared by all records; `getBasicInfo` and `getPostBean` fetch it
     * again when it is null or marks failure.
     */
    protected static String sGADID;

    /**
     * Default funId used by the five-argument `upLoadBasicInfoStaticData`.
     */
    protected static final int BASIC_FUN_ID = 19;
    protected static final String STATISTICS_DATA_SEPARATE_STRING = DIVISION;
    protected static final String UNABLE_TO_RETRIEVE = "UNABLE-TO-RETRIEVE";

    /**
     * Process name read once at construction; `dataHandleForDiy` compares it with
     * `StatisticsManager.sMainProcessName` to choose how immediate records are sent.
     */
    private String mCurProcessName;
    /**
     * Set through `setStop` and checked only when an upload is requested, so tasks already queued
     * still run.
     */
    protected boolean stopUpload = false;

    /**
     * Because the singleton is built once, `sCountry` is set here once and later refreshed only by
     * `getBasicStatisticsInfo` when it is blank.
     */
    private BehaveStatisticsManager(Context context) {
        mContext = context;
        operateStaticsManager = OperateStaticsManager.getInstance(mContext);
        BehaveStatisticsManager.sCountry = Machine.getSimCountryIso(mContext);
        mCurProcessName = Machine.getCurProcessName(mContext);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The first non-null
     * context wins and later contexts are ignored; a call with null before any instance exists
     * returns null.
     */
    public static synchronized BehaveStatisticsManager getInstance(Context context) {
        if (mSelf == null && context != null) {
            mSelf = new BehaveStatisticsManager(context);
        }
        return mSelf;
    }

    /**
     * functions: 检查选项中是否需要立即上传
     * */
    private boolean checkOptionImmediatelyAnyway(OptionBean[] ops) {
        // The first option with id 3 decides the result, and its content must be a `Boolean` (a
        // null content fails on unboxing). With no such option the result is false, so the funId
        // switch applies.
        if(ops.length > 0 ) {
            for (OptionBean option : ops) {
                if (option.getOptionID() == 3) {
                    return (boolean) option.getOptionContent();
                }
            }
        }
        return false;
    }

    private boolean checkOptionImmediately(OptionBean[] ops) {
        // Same lookup for option id 0. This option only forces immediate sending after a
        // `CtrlBean` has been found and is still valid; it does not bypass the switch.
        if(ops.length > 0 ) {
            for (OptionBean option : ops) {
                if (option.getOptionID() == 0) {
                    return (boolean) option.getOptionContent();
                }
            }
        }
        return false;
    }

    private void appendOptionABTest(StringBuffer stringBuffer, OptionBean[] ops) {
        // Writes the content of the first id-2 option as a `String`, or nothing if there is none.
        // It always ends with the separator, so the position field that follows keeps its place.
        if(ops.length > 0 ) {
            for (OptionBean option : ops) {
                if (option.getOptionID() == 2) {
                    stringBuffer.append((String)option.getOptionContent());
                    break;
                }
            }
        }
        stringBuffer.append(DIVISION);
    }

    private void appendOptionPosition(StringBuffer stringBuffer, OptionBean[] ops) {
        // Records whether a non-empty id-1 option was used; if none was, `CpuManager.getCPUInfo`
        // is called with null so the field is still written.
        boolean result = false;
        if(ops.length > 0 ) {
            for (OptionBean option : ops) {
                if (option.getOptionID() == 1) {
                    String content = (String)option.getOptionContent();
                    // Empty content does not end the loop, so a later id-1 option can still supply
                    // the value.
                    if (!UtilTool.isStringNoValue(content)) {
                        result =true;
                        stringBuffer.append(CpuManager.getCPUInfo((String)option.getOptionContent(), mContext));
                        break;
                    }
                }
            }
        }
        if(!result) {
            stringBuffer.append(CpuManager.getCPUInfo(null, mContext));
        }
    }

    /**
     * function: 获取基本信息
     * */
    private StringBuffer getBasicInfo(final int logId, final PostBean postbean, String tempChannel) {
        // Fields in order: logId, Android id, IMEI, timestamp, country, channel, version code,
        // version name, advertising id, bn and manifest metadata. No separator follows the last
        // one; callers append the rest.
        StringBuffer buffer = new StringBuffer();
        buffer.append(logId);
        buffer.append(DIVISION);
        buffer.append(Machine.getAndroidId(mContext));
        buffer.append(DIVISION);
        buffer.append(StatisticsManager.sIMEI);
        buffer.append(DIVISION);
        buffer.append(postbean.mTimeStamp);
        buffer.append(DIVISION);
        buffer.append(sCountry);
        buffer.append(DIVISION);
        // An empty custom channel falls back to the global one. `dataHandle` always passes null,
        // so only the Diy path can override the channel.
        if (UtilTool.isStringNoValue(tempChannel)) {
            buffer.append(StatisticsManager.sChannel);
        } else {
            buffer.append(tempChannel);
        }
        buffer.append(DIVISION);
        buffer.append(StatisticsManager.sVersionCode);
        buffer.append(DIVISION);
        buffer.append(StatisticsManager.sVersionName);
        buffer.append(DIVISION);
        if(null == sGADID || sGADID == UNABLE_TO_RETRIEVE ) {
            sGADID = getGoogleAdvertisingId();
        }
        buffer.append(sGADID);
        buffer.append(DIVISION);
        buffer.append(postbean.bn);
        buffer.append(DIVISION);
        String identityCode = UtilTool.getManifestMeta(mContext);
        buffer.append(identityCode);
        return buffer;
    }

    /**
     * Upload static data. By this method the data you give will be saved locally or ignored
     * according to the switch of the funId.
     *
     * @param logId The uniqueId of the static info you want to upload.
     * @param funid The funId according to the staff that you want to upload. The
     *              switch control is processed by funId.
     * @param data  The data you want to upload.
     * @param dbListener Notified before and after the data is inserted into the database.
     * @param ops   Options: id 0 upload immediately, id 1 position info, id 2 a/b test info,
     *              id 3 upload immediately regardless of the switch.
     */
    public void uploadStaticDataForOptions(final int logId, final int funid, final String data, final OnInsertDBListener dbListener, final OptionBean... ops) {
        // Validation and the stop check run on the caller's thread, so this exception reaches the
        // caller directly. The work itself runs later on the executor.
        if (UtilTool.isStringNoValue(data)) {
            throw new NullPointerException("Static data buffer can not be null");
        }

        if (stopUpload) {
            return;
        }

        operateStaticsManager.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                doUploadStaticDataForOption(logId, funid, data, dbListener, ops);
            }
        });
    }

    private void doUploadStaticDataForOption(final int logId, final int funid, final String data, final OnInsertDBListener dbListener, final OptionBean... ops) {
        // logId 103, funId 207 or a true option 3 skip the switch lookup. In that case a locally
        // built `CtrlBean` is used, whose first argument lies 1,000,000 ms after now.
        if(isImmediatelyData(logId, funid) || checkOptionImmediatelyAnyway(ops)){
            CtrlBean bean = new CtrlBean(System.currentTimeMillis() + 1000 * 1000,
                    0,
                    "1468566384",
                    "",
                    funid,
                    System.currentTimeMillis() ,
                    0,
                    0);
            dataHandle(bean, logId, funid, data, dbListener, ops);
        } else {
            // Otherwise the funId must have a `CtrlBean` in `mCtrlMap`. Without one the record is
            // dropped, and this is logged only when logging is enabled.
            if (operateStaticsManager.mCtrlMap.get(String.valueOf(funid)) != null) {
                CtrlBean bean = operateStaticsManager.mCtrlMap.get(String.valueOf(funid));
                dataHandle(bean, logId, funid, data, dbListener, ops);
            } else {
                if (UtilTool.isEnableLog()) {
                    UtilTool.logStatic(TAG, "this funid's switch is closed, funid=" + funid + ", please make sure the switch has been opened.");
                }
            }
        }
    }

    private void dataHandle(final CtrlBean ctrlBean, final int logId, final int funid, final String data, final OnInsertDBListener dbListener, final OptionBean... ops) {
        // A null channel makes `getBasicInfo` use `StatisticsManager.sChannel`.
        String tempChannel = null;
        dataHandleForDiy(ctrlBean, logId, funid, data, dbListener, tempChannel, ops);
    }

    /**
     * 上传
     * @param channel 自定义渠道，为空时使用 StatisticsManager.sChannel
     */
    private void dataHandleForDiy(final CtrlBean ctrlBean, final int logId, final int funid, final String data, final OnInsertDBListener dbListener, String channel, final OptionBean... ops) {
        // If the `CtrlBean`'s valid time has already passed, the record is dropped without notice.
        if(ctrlBean.getValidTime() > System.currentTimeMillis()){
            final PostBean bean = new PostBean();
            bean.setmFunId(funid);
            bean.mTimeStamp = UtilTool.getBeiJinTime(System.currentTimeMillis());
            bean.bn = ctrlBean.getBn();
            bean.mId = UtilTool.getUniqueID();
            // The id is kept in `mID` so the broadcast below can name the stored record.
            final String mID = bean.mId;
            // Record layout: basic info, the a/b field plus separator, the position field, then
            // the caller's data appended directly.
            StringBuffer buffer = getBasicInfo(logId, bean, channel);
            appendOptionABTest(buffer, ops);

            appendOptionPosition(buffer, ops);
            buffer.append(data);
            bean.setmData(buffer.toString());
            // `mIsOld` is true for the fixed immediate ids or when the interval is zero.
            if(isImmediatelyData(logId, funid) || (ctrlBean.getIntervalTime() == 0)) {
                bean.mIsOld = true;
            } else {
                bean.mIsOld = false;
            }
            bean.mNetwork = ctrlBean.getNetwork();
            final Context context = mContext;
            // A zero interval or a true option 0 sends the record now; any other record is only
            // inserted into the database.
            if(ctrlBean.getIntervalTime() == 0 || checkOptionImmediately(ops)){/*立即上传*/
                // In a process other than the main one (with a known name), the record is marked
                // pending and stored, and then a broadcast carrying its id and package name is
                // sent. In the main process, or when the name is null, `asyncStartTask` handles it
                // together with the listener.
                if(mCurProcessName != null && !mCurProcessName.equals(StatisticsManager.sMainProcessName)) {
                    if(dbListener != null) {
                        dbListener.onBeforeInsertToDB();
                    }
                    operateStaticsManager.postJop(operateStaticsManager.new Job() {
                        @Override
                        protected void invoke() {
                            // `pendingUploadData` runs before the insert, and the listener hears
                            // of completion only after the insert.
                            operateStaticsManager.pendingUploadData(bean);
                            operateStaticsManager.mDBProvider.insertPostData(bean);
                            if(dbListener != null) {
                                dbListener.onInsertToDBFinish();
                            }
                            Intent intent = new Intent("com.android.broadcast.uploaddatainfo");
                            intent.putExtra("id", mID);
                            intent.putExtra("pkg_name", mContext.getPackageName());
                            context.sendBroadcast(intent);
                        }
                    });
                } else {
                    operateStaticsManager.asyncStartTask(bean, true, dbListener);
                }
            } else {
                // `onBeforeInsertToDB` is called before the job is posted; `onInsertToDBFinish` is
                // called inside the job after the insert.
                if(dbListener != null) {
                    dbListener.onBeforeInsertToDB();
                }
                operateStaticsManager.postJop(operateStaticsManager.new Job() {
                    @Override
                    protected void invoke() {
                        operateStaticsManager.mDBProvider.insertPostData(bean);
                        if(dbListener != null) {
                            dbListener.onInsertToDBFinish();
                        }
                    }
                });
            }

        }
    }

    private boolean isImmediatelyData(int logId, int funId) {
        // Fixed ids that count as immediate whatever the options or the interval.
        if(logId == 103 || funId == 207) {
            return true;
        }
        return false;
    }

    /**
     * Upload basic information statics with the default funId.
     *
     * @param productId The uniqueId of the application
     * @param channel   The channel code
     * @param isPay     payment support or not
     * @param key       AB Test value key
     * @param isNew     whether this is a new user
     */
    public void upLoadBasicInfoStaticData(String productId, String channel, boolean isPay, String key, boolean isNew) {
        // Delegates with `BASIC_FUN_ID`, which is 19.
        upLoadBasicInfoStaticData(productId, channel, BASIC_FUN_ID, isPay, key, isNew);
    }

    public void upLoadBasicInfoStaticData(String productId, String channel, int funId, boolean isPay, String key, boolean isNew) {
        // The basic record skips the switch and validity checks and goes to `asyncStartTask` at
        // once, with no listener.
        final PostBean bean = getPostBean(productId, channel, funId, isPay, key, isNew);
        operateStaticsManager.asyncStartTask(bean, true, null);
    }

    public PostBean getPostBean(String pId, String cha, int funId, boolean isPay, String key, boolean isNew) {
        PostBean bean = new PostBean();
        bean.mIsOld = true;
        bean.mTimeStamp = UtilTool.getBeiJinTime(System.currentTimeMillis());
        bean.mNetwork = 0;
        bean.setmFunId(funId);
        bean.mId = UtilTool.getUniqueID();
        bean.mChannel = cha;
        bean.mPayType = String.valueOf(UtilTool.boolean2Int(isPay));
        bean.mProductID = pId;
        bean.mKey = key;
        // Equivalent to `isNew && lastIsNew`: `isNew` true with `lastIsNew` false gives false,
        // both true gives true, and `isNew` false gives false.
        if(isNew && operateStaticsManager.lastIsNew == false) {
            bean.mIsNew = operateStaticsManager.lastIsNew;
        } else {
            bean.mIsNew = isNew;
        }
        LogUtil.d(TAG, "getPostBean: " + bean.mIsNew + "\t" + isNew + "\t" + operateStaticsManager.lastIsNew);
        bean.setmDataOption(3);
        // After the basic fields come: separator, manifest metadata, advertising id, separator,
        // country, separator, top-activity flag, separator, user ratio, the machine block, the
        // identity block, separator and the apk list.
        StringBuffer stringBuffer = getBasicStatisticsInfo(bean);
        stringBuffer.append(DIVISION);
        String identityCode = UtilTool.getManifestMeta(mContext);
        stringBuffer.append(identityCode);

        if(null == sGADID || sGADID.equalsIgnoreCase(UNABLE_TO_RETRIEVE) ){
            sGADID = getGoogleAdvertisingId();
        }
        stringBuffer.append(sGADID);
        stringBuffer.append(DIVISION);
        String country= Machine.getCountry(mContext);
        stringBuffer.append(country);
        stringBuffer.append(DIVISION);
        stringBuffer.append(Machine.isTopActivity(mContext, mContext.getPackageName()));
        stringBuffer.append(DIVISION);
        stringBuffer.append(getUserRatio());
        // `getMachineInfoExtend` and `getSelfIdentify` each begin with their own separators, so
        // none is appended before them.
        stringBuffer.append(getMachineInfoExtend());
        stringBuffer.append(getSelfIdentify());
        stringBuffer.append(DIVISION);
        stringBuffer.append(UtilTool.getApkInfos(mContext));
        bean.setmData(stringBuffer.toString());
        return bean;
    }

    public String getSelfIdentify(){
        // The buffer starts with a separator and another is added before the user id. For user id
        // u and SD card value s the result is `||||u||s`.
        StringBuffer stringBuffer=new StringBuffer("||");
        String userId=Machine.getUserId(mContext);
        stringBuffer.append("||");
        stringBuffer.append(userId);
        String sdcardIdentify = Machine.getSDCardIdentify(mContext);
        stringBuffer.append("||");
        stringBuffer.append(sdcardIdentify);
        if(UtilTool.isEnableLog()){
            UtilTool.logStatic(TAG,"getSelfIdentify：："+stringBuffer.toString());
        }
        return  stringBuffer.toString();
    }

    private String getMachineInfoExtend() {
//		 {screen_density}||cpu_type||cpu_fre_max||cpu_num||ram_total,ram_available||rom_total||sdcard_total,sdcard_available
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        StringBuffer stringBuffer = new StringBuffer("||");
        int sDensity = DrawUtils.sDensityDpi;
        stringBuffer.append(sDensity);
        stringBuffer.append("||");
        String cpuName = CpuManager.getCpuName();
        stringBuffer.append(cpuName);
        stringBuffer.append("||");
        try {
            String maxCpuFreq = CpuManager.getMaxCpuFreq();
            // Divides by 1000 twice, so a reading of 1800000 gives 1.8, written as `1.8GHZ`. Any
            // exception from reading or parsing writes `unknown GHZ` instead.
            double dCpuGHz = (Double.parseDouble(maxCpuFreq) / 1000.0) / 1000.0;
            String cpuGHz = decimalFormat.format(dCpuGHz);
            stringBuffer.append(cpuGHz+"GHZ");

        } catch (Exception e) {
            stringBuffer.append("unknown GHZ");
        }
        stringBuffer.append("||");
        int numberOfCores = CpuManager.getNumCores();
        stringBuffer.append(numberOfCores);
        stringBuffer.append("||");
        long largerRam = CpuManager.getTotalInternalMemorySize();
        // The first two elements of each `fileSize` result are concatenated, and the total and
        // available values are joined by a comma.
        String totalRam[] = Machine.fileSize(largerRam);
        long smallRam = CpuManager.getAvailableInternalMemorySize(mContext);
        String availableRam[] = Machine.fileSize(smallRam);
        String ram = totalRam[0] + totalRam[1] + "," + availableRam[0] + availableRam[1];
        stringBuffer.append(ram);
        stringBuffer.append("||");

        stringBuffer.append(Machine.getROMStorage());

        stringBuffer.append("||");
        // Element 0 is used as the total and element 1 as the available SD card space, formatted
        // the same way as the RAM field.
        long[] sdcard = Machine.getSDCardMemory();
        String totalSdCard[] = Machine.fileSize(sdcard[0]);
        String availableSdcard[] = Machine.fileSize(sdcard[1]);
        String sdcardSpace = totalSdCard[0] + totalSdCard[1] + "," + availableSdcard[0] + availableSdcard[1];
        stringBuffer.append(sdcardSpace);
        return stringBuffer.toString();
    }

    private StringBuffer getBasicStatisticsInfo(PostBean bean) {
        if (mContext == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(bean.getmFunId());
        buffer.append(DIVISION);
        buffer.append(bean.mProductID);
        buffer.append(DIVISION);
        buffer.append(Machine.getAndroidId(mContext));
        buffer.append(DIVISION);
        buffer.append(bean.mTimeStamp);
        buffer.append(DIVISION);
        buffer.append(Build.VERSION.RELEASE);
        buffer.append(DIVISION);
        buffer.append(Build.VERSION.INCREMENTAL);
        buffer.append(DIVISION);
        buffer.append(PhoneInfo.getModel(mContext));
        buffer.append(DIVISION);
        // Refreshes the shared country when it is blank, so later `getBasicInfo` calls also see
        // the new value.
        if (sCountry == null || sCountry.trim().equals("")) {
            sCountry = Machine.getSimCountryIso(mContext);
        }
        buffer.append(sCountry);
        buffer.append(DIVISION);
        // CRLF and then LF line breaks are removed from the channel in place so it stays on one
        // line. A null channel is appended as the text `null`.
        if(bean.mChannel != null) {
            bean.mChannel = bean.mChannel.replaceAll("\r\n", "");
            bean.mChannel = bean.mChannel.replaceAll("\n", "");
        }
        buffer.append(bean.mChannel);
        buffer.append(DIVISION);
        // Without package info the version fields fall back to 0 and an empty string.
        int versionCode = 0;
        String versionName = "";
        PackageInfo info = Machine.getVersionInfo(mContext);
        if(info != null){
            versionCode = info.versionCode;
            versionName = info.versionName;
        }
        buffer.append(versionCode);
        buffer.append(DIVISION);
        buffer.append(versionName);
        buffer.append(DIVISION);
        // Writes 2 when `Machine.isTablet` is true and 1 otherwise; the field after it is the
        // constant -1.
        buffer.append(Machine.isTablet(mContext) ? 2 : 1);
        buffer.append(DIVISION);
        buffer.append(-1);
        buffer.append(DIVISION);
        String simOperator = Machine.getSimOperator(mContext);
        buffer.append(simOperator);
        buffer.append(DIVISION);
        buffer.append(bean.mPayType);
        buffer.append(DIVISION);
        buffer.append(Machine.isRootSystem());
        buffer.append(DIVISION);
        buffer.append(UtilTool.boolean2Int(bean.mIsNew));
        buffer.append(DIVISION);
        buffer.append(bean.mKey);
        buffer.append(DIVISION);
        buffer.append(Build.CPU_ABI);
        buffer.append(DIVISION);
        buffer.append(DrawUtils.sWidthPixels);
        buffer.append("*");
        buffer.append(DrawUtils.sHeightPixels);
        buffer.append(DIVISION);
        String packageName = mContext.getPackageName();
        buffer.append(packageName);
        return buffer;
    }

    /**
     * 返回持久化保存的用户随机比例值，范围 0 ~ 99
     */
    public int getUserRatio() {
        // Stored per package under `ctrl_sp_` plus the package name; -1 means no value has been
        // saved yet.
        SharedPreferences sp = mContext.getSharedPreferences("ctrl_sp_" + mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int user_ratio = sp.getInt("user_ratio", -1);
        if (user_ratio == -1) {
            Random random = new Random();
            // `nextInt(100)` yields 0 to 99, so it never collides with the -1 marker. `commit`
            // writes synchronously, so the value is fixed from the first call on.
            user_ratio = random.nextInt(100);
            editor.putInt("user_ratio", user_ratio);
            editor.commit();
        }
        return user_ratio;
    }

    private String getGoogleAdvertisingId(){
        try {
            if(mContext == null){
                return "UNABLE-TO-RETRIEVE";
            }
        } catch (Throwable ex) {
            if (UtilTool.isEnableLog()) {
                UtilTool.logStatic(TAG, "get goole id error");
            }
        }
        return "UNABLE-TO-RETRIEVE";
    }

    public void setStop(boolean stop) {
        this.stopUpload = stop;
    }

    /**
     * Upload static data with a custom channel.
     *
     * @param logId The uniqueId of the static info you want to upload
     * @param funId The funId whose switch controls the upload
     * @param data  The data you want to upload
     * @param dbListener Notified before and after the data is inserted into the database
     * @param channel   The channel code; StatisticsManager.sChannel is used when it is empty
     * @param ops   Options such as the position info or the a/b test info
     */
    public void uploadStaticDataForDiy(final int logId, final int funId, final String data, final OnInsertDBListener dbListener, final String productId, final String key, final String channel, final OptionBean... ops) {
        // Unlike `uploadStaticDataForOptions`, only option 3 bypasses the switch here. logId 103
        // and funId 207 still need a `CtrlBean` from `mCtrlMap`, though `dataHandleForDiy` still
        // marks them as old.
        if (UtilTool.isStringNoValue(data)) {
            throw new NullPointerException("Static data buffer can not be null");
        }

        if (stopUpload) {
            return;
        }

        operateStaticsManager.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                if(checkOptionImmediatelyAnyway(ops)) {
                    // Built like the local bean in `doUploadStaticDataForOption` except for its
                    // third argument, and the caller's channel is passed on.
                    CtrlBean bean = new CtrlBean(System.currentTimeMillis() + 1000 * 1000,
                            0,
                            "2014103",
                            "",
                            funId,
                            System.currentTimeMillis() ,
                            0,
                            0);
                    dataHandleForDiy(bean, logId, funId, data, dbListener, channel, ops);
                } else {
                    if (operateStaticsManager.mCtrlMap.get(String.valueOf(funId)) != null) {
                        CtrlBean bean = operateStaticsManager.mCtrlMap.get(String.valueOf(funId));
                        dataHandleForDiy(bean, logId, funId, data, dbListener, channel, ops);
                    } else {
                        if (UtilTool.isEnableLog()) {
                            UtilTool.logStatic(TAG, "this funid's switch is closed, funid=" + funId + ", please make sure the switch has been opened.");
                        }
                    }
                }
            }
        });
    }

}
