/*
 * An Android screen that loads the signed-in user's profile through AccountViewModel and shows the
 * avatar, nickname, sex, birthday and masked phone, each of which can be edited. Nickname, sex and
 * birthday edits only change fields and labels. They are sent together in one viewModel.login call
 * when the user presses back, and only if hasChanges finds a difference from the snapshot taken in
 * fillUserInfo. A new avatar is cropped, rounded and uploaded at once, and its result is handled
 * separately. Nickname and avatar changes are each limited to one per 30 days by timestamps kept
 * in "sp_user_related" preferences and keyed by user id. Every LiveData result first dismisses the
 * loading dialog, and clicks and dialog shows are reported through BiReporter.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.activity.ChangePhoneNumActivity;
import com.galtenor.kxqp.ui.data.model.UserInfo;
import com.galtenor.kxqp.ui.repository.Response;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.ui.destroy.ActivityAccountDestroy;
import com.google.android.material.imageview.ShapeableImageView;

import account.dialog.ApiConfig;
import account.dialog.TextFormatter;
import account.dialog.UserManager;

import account.viewmodel.AccountViewModel;

import app.dialog.LoadingDialog;

import app.image.picker.ImageManager;

import app.permission.PermissionDialogHelper;

import app.stats3.BiReporter;

import java.util.HashMap;

import support.BaseDialog;
import support.DialogCreator;
import support.DialogResult;
import support.DialogViewModel;
import support.SupportBaseActivity;

import observer.DialogResultObserver;

/**
 * Clickable rows are routed through the single onClick by the integer tags set in initView.
 */
public class UserInfoEditActivity extends SupportBaseActivity implements View.OnClickListener {

    /**
     * Caller tag passed to AccountUtil.logoutAccount when the user confirms logout.
     */
    private static final String TAG_CLICK_LOGOUT = "TAG_CLICK_LOGOUT";

    /**
     * Reported on page open and set again as the current page on every onResume.
     */
    private static final String BI_PAGE_NAME = "个人信息编辑页";
    private static final String BI_DIALOG_NAME_EDIT_NICKNAME = "用户昵称修改弹窗";

    public Context context;
    public AccountViewModel viewModel;

    public ShapeableImageView avatarView;
    public TextView nicknameView;
    public TextView sexView;
    public TextView birthdayView;
    public TextView phoneView;

    public LoadingDialog loadingDialog;

    /**
     * Working copy of the profile: fillUserInfo fills it, the edit dialogs change it, and
     * saveUserInfo and onInfoSaved send and store it.
     */
    public String headIcon;
    public String nickname;
    public int sex;
    public String birthday;
    public String phone;
    public String userId;
    public boolean phoneBound = false;

    // 保存原始数据用于对比
    public String originalHeadIcon;
    /**
     * Snapshot taken in fillUserInfo; hasChanges compares the working fields against these to
     * decide whether back triggers a save.
     */
    public String originalNickname;
    public int originalSex;
    public String originalBirthday;

    /**
     * Rounded bitmap from the last crop; refreshAvatar prefers it over the headIcon URL until an
     * upload fails or the activity is destroyed.
     */
    public Bitmap avatarBitmap = null;
    /**
     * Defaults for the date picker when no birthday can be parsed; birthMonth is 1-based and is
     * converted to 0-based where the picker is built.
     */
    public int birthYear = 2000;
    public int birthMonth = 1;
    public int birthDay = 1;

    /**
     * Main-looper handler that posts the delayed keyboard show; onDestroy clears it so that
     * runnable cannot run after destruction.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public static void launch(Context context) {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before fillUserInfo touches them, and observers are
        // attached before loadUserInfo starts the fetch whose result they handle.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_edit);
        this.userId = UserManager.getUserId(context);

        initView();
        initViewModel();
        observeViewModel();
        loadUserInfo();

        // 页面打开埋点
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("current_page", BI_PAGE_NAME);
        paramsMap.put("page_function_name", "不允许下载");
        BiReporter.reportPageOpen(paramsMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a still-pending showKeyboard runnable from showNicknameDialog.
            handler.removeCallbacksAndMessages(null);
        }
        if (avatarBitmap != null) {
            // Frees the pixel memory and nulls the field so refreshAvatar cannot reuse a recycled
            // bitmap.
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BiReporter.setCurrentPage(BI_PAGE_NAME);
    }

    public final void initViewModel() {
        viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
    }

    public final void observeViewModel() {
        // On failure the screen finishes. If the message is non-empty it is shown first, and code
        // 2 additionally triggers AccountUtil.onDestroyAccount; the code is only checked when a
        // message is present.
        viewModel.getUserInfoResult().observe(this, new Observer<Response<UserInfo>>() {
            @Override
            public void onChanged(Response<UserInfo> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    UserInfo userInfo = response.data();
                    fillUserInfo(userInfo);
                } else {
                    if (!TextUtils.isEmpty(response.message())) {
                        ToastUtil.showToast(context, response.message());
                        if (response.code() == 2) {
                            AccountUtil.onDestroyAccount(UserInfoEditActivity.this, "initObserver");
                        }
                    }
                    finish();
                }
            }
        });

        // Result of uploadAvatar, carrying the new avatar string on success.
        viewModel.getAvatarResult().observe(this, new Observer<Response<String>>() {
            @Override
            public void onChanged(Response<String> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    onAvatarUploaded(response.data());
                } else {
                    onAvatarUploadFailed();
                }
            }
        });

        // Result of the profile save started by saveUserInfo; on failure the text passed on comes
        // from response.data(), not response.message().
        viewModel.getLoginResult().observe(this, new Observer<Response<String>>() {
            @Override
            public void onChanged(Response<String> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    onInfoSaved();
                } else {
                    onInfoSaveFailed(response.data());
                }
            }
        });
    }

    /**
     * The loading dialog shown here is dismissed by the getUserInfoResult observer.
     */
    public final void loadUserInfo() {
        showLoading(getString(R.string.on_loading));
        viewModel.fetchUserInfo(context);
    }

    /**
     * Copies the server profile into the working fields, snapshots the editable ones, updates each
     * label and primes the date picker from the birthday text.
     */
    public final void fillUserInfo(UserInfo userInfo) {
        this.headIcon = userInfo.headicon;
        this.nickname = userInfo.nickname;
        this.sex = userInfo.sex;
        this.birthday = userInfo.birthday;
        this.phone = userInfo.phone;
        // userId is re-read from UserManager rather than taken from the response.
        this.userId = UserManager.getUserId(context);

        this.originalHeadIcon = this.headIcon;
        this.originalNickname = this.nickname;
        this.originalSex = this.sex;
        this.originalBirthday = this.birthday;

        // Runs before the labels; with no local bitmap yet it loads headIcon or the default icon.
        refreshAvatar();

        if (!TextUtils.isEmpty(nickname)) {
            this.nicknameView.setVisibility(View.VISIBLE);
            this.nicknameView.setText(nickname);
        } else {
            this.nicknameView.setVisibility(View.GONE);
        }

        // Sex 1 maps to the male string and 2 to the female string; any other value hides the
        // label.
        if (sex == 1 || sex == 2) {
            this.sexView.setVisibility(View.VISIBLE);
            this.sexView.setText(sex == 1 ? getString(R.string.person_man) : getString(R.string.person_woman));
        } else {
            this.sexView.setVisibility(View.GONE);
        }

        // The literal text "null" is treated like an empty birthday for display.
        if (!TextUtils.isEmpty(birthday) && !"null".equals(birthday)) {
            this.birthdayView.setVisibility(View.VISIBLE);
            this.birthdayView.setText(birthday);
        } else {
            this.birthdayView.setVisibility(View.GONE);
        }

        // 解析生日年月日（用于 DatePickerDialog 默认显示）
        if (!TextUtils.isEmpty(birthday)) {
            int num_year = birthday.indexOf("年");
            int num_month = birthday.indexOf("月");
            int num_day = birthday.indexOf("日");
            // These checks require non-empty year, month and day parts in order. For "1995年8月20日":
            // 年 is at 4, 月 at 6 and 日 at 9, giving "1995", "8" and "20". A non-numeric part
            // throws, and the catch keeps any parts already assigned, such as the year.
            if (num_year > 0 && num_month > num_year + 1 && num_day > num_month + 1) {
                try {
                    this.birthYear = Integer.valueOf(birthday.substring(0, num_year));
                    this.birthMonth = Integer.valueOf(birthday.substring(num_year + 1, num_month));
                    this.birthDay = Integer.valueOf(birthday.substring(num_month + 1, num_day));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(phone)) {
            this.phoneView.setVisibility(View.VISIBLE);
            // Only a masked form of the number is displayed.
            this.phoneView.setText(TextFormatter.maskMiddle(phone));
            this.phoneBound = true;
        } else {
            this.phoneView.setVisibility(View.GONE);
        }
    }

    /**
     * Priority order: the local cropped bitmap, then the headIcon URL through Glide with the
     * default icon as placeholder and error image, then the default icon.
     */
    public final void refreshAvatar() {
        if (avatarBitmap != null) {
            avatarView.setImageBitmap(avatarBitmap);
        } else if (!TextUtils.isEmpty(headIcon)) {
            // The Glide request is tied to this activity, so it is skipped once the activity is
            // finishing.
            if (!isFinishing()) {
                Glide.with(this).load(headIcon)
                        .placeholder(R.drawable.icon_head)
                        .error(R.drawable.icon_head)
                        .into(avatarView);
            }
        } else {
            avatarView.setImageResource(R.drawable.icon_head);
        }
    }

    public final void changeAvatar() {
        // The toast is shown on every call, before the limit check.
        Toast.makeText(context, R.string.only_modify_every_month, Toast.LENGTH_SHORT).show();
        // 30天内修改过头像则不再修改
        long lastModifyTime = SpUtils.getInstance(context, "sp_user_related")
                .getLong("sp_key_last_time_modify_portrait_" + userId, 0);
        // 30 days is 2,592,000,000 ms, which is beyond int range, hence the long literal. A stored
        // 0 (never modified) passes. Math.abs also blocks if the stored time lies up to 30 days in
        // the future of the current clock.
        if (Math.abs(System.currentTimeMillis() - lastModifyTime) < 30 * 24 * 60 * 60 * 1000L) {
            return;
        }

        ImageManager.getInstance().startCropActivity(context, new ImageManager.BitmapCallback() {
            @Override
            public void onError(String msg) {
                new StringBuilder().append("onFailed = ").append(msg);
                ToastUtil.showToast(context, R.string.custom_icon_error);
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                new StringBuilder().append("imageLoadComplete = ").append(bitmap);
                // Produces a 400x400 rounded bitmap. The source is recycled only when a new object
                // was returned, so the bitmap in use is never recycled here.
                Bitmap roundBitmap = ImageManager.createRoundedBitmap(bitmap, 400, 400, 0, 0);
                if (bitmap != roundBitmap) {
                    bitmap.recycle();
                }
                avatarBitmap = roundBitmap;
                uploadAvatar(avatarBitmap);
            }
        });
    }

    /**
     * The only place profile edits are sent, reached from onBackPressed. With no changes the
     * screen closes at once; otherwise it closes in onInfoSaved or onInfoSaveFailed.
     */
    public final void saveUserInfo() {
        if (hasChanges()) {
            showLoading(getString(R.string.user_info_saving));
            // headIcon is sent along with the edited fields.
            viewModel.login(context, nickname, sex, birthday, headIcon);
        } else {
            finish();
        }
    }

    public final void uploadAvatar(Bitmap bitmap) {
        showLoading(getString(R.string.user_info_saving));
        viewModel.uploadAvatar(context, bitmap);
    }

    /**
     * headIcon is not compared, because avatar changes are saved by their own upload.
     */
    public final boolean hasChanges() {
        if (!TextUtils.equals(originalNickname, nickname)) return true;
        if (originalSex != sex) return true;
        if (!TextUtils.equals(birthday, originalBirthday)) return true;
        return false;
    }

    /**
     * The tags 0–6, 10 and 11 set here are the case values in onClick.
     */
    public final void initView() {
        ImageView tv_back = findViewById(R.id.iv_back);
        tv_back.setTag(0);
        tv_back.setOnClickListener(this);

        RelativeLayout layout_icon = findViewById(R.id.rl_user_icon);
        layout_icon.setTag(1);
        layout_icon.setOnClickListener(this);

        RelativeLayout layout_nickname = findViewById(R.id.rl_user_nickname);
        layout_nickname.setTag(2);
        layout_nickname.setOnClickListener(this);

        RelativeLayout sex_layout = findViewById(R.id.rl_user_sex);
        sex_layout.setTag(3);
        sex_layout.setOnClickListener(this);

        RelativeLayout birthday_layout = findViewById(R.id.rl_user_birthday);
        birthday_layout.setTag(4);
        birthday_layout.setOnClickListener(this);

        RelativeLayout layout_phone = findViewById(R.id.layout_user_phone_num);
        layout_phone.setTag(5);
        layout_phone.setOnClickListener(this);

        RelativeLayout layout_safe_password = findViewById(R.id.reset_user_password);
        layout_safe_password.setTag(6);
        layout_safe_password.setOnClickListener(this);

        TextView tv_logout = findViewById(R.id.tv_login_out);
        tv_logout.setTag(10);
        tv_logout.setOnClickListener(this);

        TextView tv_destroy = findViewById(R.id.tv_destroy);
        tv_destroy.setTag(11);
        tv_destroy.setOnClickListener(this);

        avatarView = findViewById(R.id.iv_icon);
        nicknameView = findViewById(R.id.tv_nickname);
        sexView = findViewById(R.id.tv_user_sex);
        birthdayView = findViewById(R.id.tv_user_birthday);
        phoneView = findViewById(R.id.tv_user_phone);
    }

    /**
     * Stores the saved fields encrypted in the "USERINFO" preferences, then closes the screen.
     */
    public void onInfoSaved() {
        SharedPreferences sp = getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        UserManager userManager = UserManager.getInstance();
        userManager.putEncryptedString(sp, "USER_NICKNAME", nickname);
        userManager.putEncryptedInt(sp, "USER_SEX", sex);
        userManager.putEncryptedString(sp, "USER_BIRTHDAY", birthday);

        ToastUtil.showToast(context, R.string.save_changed);
        // The nickname timestamp is written after any successful save, including one that only
        // changed sex or birthday, which starts the 30-day nickname limit.
        SpUtils.getInstance(context, "sp_user_related").putLong("sp_key_last_time_modify_nickname_" + userId, System.currentTimeMillis());
        finish();
    }

    /**
     * Closes the screen either way, so unsaved edits are dropped after a failed save.
     */
    public void onInfoSaveFailed(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtil.showToast(context, R.string.server_error);
        } else {
            ToastUtil.showToast(context, message);
        }
        finish();
    }

    /**
     * Records the avatar timestamp that starts changeAvatar's 30-day limit, stores the new avatar
     * and broadcasts "update_user_info" so other components can react.
     */
    public void onAvatarUploaded(String avatar) {
        Toast.makeText(context, "保存头像成功", Toast.LENGTH_SHORT).show();

        SpUtils.getInstance(context, "sp_user_related").putLong("sp_key_last_time_modify_portrait_" + userId, System.currentTimeMillis());

        // avatarBitmap is still set at this point, so refreshAvatar keeps showing the local bitmap
        // rather than reloading the URL.
        this.headIcon = avatar;
        SharedPreferences sp = getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        UserManager userManager = UserManager.getInstance();
        userManager.putEncryptedString(sp, "USER_HEAD_ICON", headIcon);
        refreshAvatar();

        Intent intent = new Intent();
        intent.setAction("update_user_info");
        context.sendBroadcast(intent);
    }

    /**
     * No timestamp is written here, so the user can retry immediately. Clearing the bitmap makes
     * refreshAvatar fall back to the previous URL or the default icon.
     */
    public void onAvatarUploadFailed() {
        Toast.makeText(context, "保存头像失败", Toast.LENGTH_SHORT).show();
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        refreshAvatar();
    }

    @Override
    public void onClick(View v) {
        // Unboxing cast; each view registered in initView carries an Integer tag.
        int tag = (int) v.getTag();
        switch (tag) {
            case 0:
                trackButtonClick("个人信息编辑页返回", "返回上一页");
                onBackPressed();
                break;
            case 1:
                // 切换头像
                if (PermissionDialogHelper.hasStoragePermission(context)) {
                    changeAvatar();
                } else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(
                                    UserInfoEditActivity.this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                    103 // 自定义请求码
                            );
                        }
                    };
                    PermissionDialogHelper.PermissionItem permissionItem = new PermissionDialogHelper.PermissionItem();
                    permissionItem.title = getString(R.string.necessary_permission_to_upload_img);
                    permissionItem.content = getString(R.string.upload_img_permission_content);
                    permissionItem.name = getString(R.string.permission_external_storage_name);
                    permissionItem.permissionKey = "android.permission.WRITE_EXTERNAL_STORAGE";
                    PermissionDialogHelper.showPermissionDialog(context,runnable,permissionItem);
                }
                // Reported whether or not the permission was already held.
                trackButtonClick("个人信息编辑页头像", "修改头像");
                break;
            case 2:
                // 修改昵称
                trackButtonClick("个人信息编辑页昵称", "修改昵称");
                showNicknameDialog();
                break;
            case 3:
                // 选择性别
                trackButtonClick("个人信息编辑页性别", "修改性别");
                showSexDialog();
                break;
            case 4:
                // 选择生日
                trackButtonClick("个人信息编辑页生日", "修改生日");
                showBirthdayPicker();
                break;
            case 5:
                // 修改手机
                trackButtonClick("个人信息编辑页手机号码", "换绑手机");
                // Request code 104 is handled in onActivityResult, which shows the new phone
                // number.
                startActivityForResult(new Intent(context, ChangePhoneNumActivity.class), 104);
                break;
            case 6:
                // 修改登录密码
                trackButtonClick("个人信息编辑页修改密码", "修改登录密码");
                String account = UserManager.getInstance().getPhone(this);
                Intent loginIntent = new Intent(this, ActivityLogin.class);
                // Opens the login screen with entrance value 2 and the stored phone as the
                // account, without waiting for a result.
                loginIntent.putExtra("KEY_ENTRANCE", 2);
                loginIntent.putExtra("KEY_ACCOUNT", account);
                loginIntent.putExtra("KEY_FOR_RESULT", false);
                startActivity(loginIntent);
                break;
            case 10:
                // 退出登录
                trackButtonClick("个人信息编辑页退出登录", "退出登录");
                // Logout confirmation: the left and right buttons report -2 and -1 through
                // setButtonResult and a cancel reports setCancelled. The observer logs out on
                // isConfirmed and dismisses on isCancelled.
                attachSupportViewModel(DialogViewModel.class)
                        .requestDialog(new DialogCreator() {
                            @Override
                            public BaseDialog createDialog(SupportBaseActivity activity) {
                                return new BaseDialog(activity) {
                                    @Override
                                    public void onCreate(Bundle savedInstanceState) {
                                        super.onCreate(savedInstanceState);
                                        setContentView(R.layout.account_dialog_custom);
                                        UserInfoEditActivity.this.setTheme(R.style.account_theme_dialog_no_title2);
                                        final Window window = getWindow();
                                        if (window != null) {
                                            WindowManager.LayoutParams layoutParams = window.getAttributes();
                                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        }

                                        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                getDialogResult().setButtonResult(view, -2);
                                            }
                                        });
                                        ((TextView) findViewById(R.id.tv_right)).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                getDialogResult().setButtonResult(view, -1);
                                            }
                                        });
                                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                getDialogResult().setCancelled();
                                            }
                                        });
                                    }
                                };
                            }
                        })
                        .create().observeResult(new DialogResultObserver<DialogResult>() {
                            @Override
                            public void onChanged(DialogResult dialogResult) {
                                if (dialogResult.isConfirmed()) {
                                    // The screen is finished before the logout call runs.
                                    UserInfoEditActivity.this.finish();
                                    AccountUtil.logoutAccount(UserInfoEditActivity.this, TAG_CLICK_LOGOUT);
                                } else if (dialogResult.isCancelled()) {
                                    dialogResult.dismiss();
                                }
                            }
                        });
                break;
            case 11:
                // 注销账号
                trackButtonClick("个人信息编辑页注销账号", "注销当前账号");
                // Request code 102 is handled in onActivityResult, which on RESULT_OK clears the
                // destroyed account and closes this screen.
                ActivityAccountDestroy.start(this,
                        102,
                        Integer.parseInt(userId),
                        phone);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the current permission state instead of reading grantResults. Not granted with
        // no rationale is treated as permanently denied, which opens the app settings.
        if (requestCode == 103) {
            boolean hasPermission = PermissionDialogHelper.hasStoragePermission(context);
            boolean rationale = PermissionDialogHelper.shouldShowStorageRationale(context);
            new StringBuilder().append("onRequestPermissionsResult: rationale:").append(rationale);
            if (!hasPermission && !rationale) {
                // 用户已勾选"不再询问"，跳转到设置页
                PermissionDialogHelper.openAppSettings(context);
            } else {
                if (hasPermission) {
                    changeAvatar();
                } else {
                    // 用户拒绝了权限
                    Toast.makeText(context, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only closes the screen through saveUserInfo and its save
        // callbacks.
        saveUserInfo();
    }

    public final void showBirthdayPicker() {
        // DatePicker months are 0-based, so birthMonth - 1 opens on the parsed month.
        DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                // 显示
                birthdayView.setVisibility(View.VISIBLE);
                // Builds text in the same format fillUserInfo parses: y=1995, m=7, d=20 gives
                // "1995年8月20日" and birthMonth 8.
                String chooseBirthday = y + "年" + (m + 1) + "月" + d + "日";
                birthdayView.setText(chooseBirthday);
                birthday = chooseBirthday;
                birthYear = y;
                birthMonth = m + 1;
                birthDay = d;
            }
        }, birthYear, birthMonth - 1, birthDay);
        dialog.show();
        trackDialogShow("用户生日修改弹窗");
    }

    public final void showSexDialog() {
        AlertDialog sexDialog = new AlertDialog.Builder(context).create();
        // Resolves the layout by name at runtime. The dialog is only shown, and its BI event only
        // reported, when the layout exists.
        int layoutId = getResources().getIdentifier(
                "dialog_edit_sex",
                "layout",
                getPackageName()
        );
        if (layoutId != 0) {
            sexDialog.setView(LayoutInflater.from(context)
                    .inflate(layoutId, null));
            sexDialog.show();
            Window window = sexDialog.getWindow();
            // Replaces the window content with the layout after show(), so the findViewById calls
            // below search that layout.
            window.setContentView(layoutId);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // 上报埋点
            trackDialogShow("用户性别修改弹窗");
        }

        // The two choices set sex to 1 or 2, matching the mapping in fillUserInfo; the label and
        // field change only if the string resource is non-empty.
        TextView man = sexDialog.findViewById(R.id.tv_man);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String center = getString(R.string.person_man);
                if (!TextUtils.isEmpty(center)) {
                    sexView.setVisibility(View.VISIBLE);
                    sexView.setText(center);
                    sex = 1;
                }
                sexDialog.dismiss();
            }
        });
        TextView woman = sexDialog.findViewById(R.id.tv_woman);
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String center = getString(R.string.person_woman);
                if (!TextUtils.isEmpty(center)) {
                    sexView.setVisibility(View.VISIBLE);
                    sexView.setText(center);
                    sex = 2;
                }
                sexDialog.dismiss();
            }
        });
    }

    public void dismissLoading() {
        // Skips dismissing once the activity is destroyed or finishing.
        if (loadingDialog != null && !isDestroyed() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(String message) {
        // Creates the dialog lazily and replaces an empty message with a default text.
        if (isFinishing())
            return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            if (TextUtils.isEmpty(message)) {
                message = "加载中";
            }
            loadingDialog.setMessage(message);
        } else {
            loadingDialog.setMessage(TextUtils.isEmpty(message) ? "加载中" : message);
        }
    }

    public final void showNicknameDialog() {
        // Cannot be dismissed by touching outside; it closes through the cancel and confirm paths.
        final Dialog nicknameDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        int layoutId = getResources().getIdentifier("dialog_edit_nickname", "layout", getPackageName());
        nicknameDialog.setCanceledOnTouchOutside(false);
        if (layoutId != 0) {
            Window window = nicknameDialog.getWindow();
            window.setContentView(layoutId);
        }

        final EditText nickname_et = nicknameDialog.findViewById(R.id.et_nickname);
        if (nicknameView != null && nickname_et != null) {
            // Pre-fills the input with the current label text and puts the cursor at the end.
            nickname_et.setText(nicknameView.getText());
            nickname_et.setSelection(nicknameView.getText().length());
        }

        // Waits 200 ms so the keyboard is requested after the dialog window is up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(nickname_et);
            }
        }, 200);

        nickname_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // setText re-enters this listener. stripForbiddenChar removes one kind of
                // character per pass, so repeated passes clear them all: a"b;c becomes ab;c, then
                // abc, with a toast on each pass.
                if (hasForbiddenChar(content)) {
                    nickname_et.setText(stripForbiddenChar(s));
                    ToastUtil.showToast(context, R.string.nickName_format);
                }
            }
        });
        // 监听键盘的动作按钮
        nickname_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否是 IME_ACTION_GO 动作
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    confirmNickname(v, nickname_et, nicknameDialog);
                    // 返回true表示事件已消费
                    return true;
                }
                // 返回false表示未处理
                return false;
            }
        });

        TextView tv_cancle = nicknameDialog.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the input and closes the dialog; nickname and its label are left
                // unchanged.
                nickname_et.setText("");
                nickname_et.setSelection(0);

                hideKeyboard(v);

                nicknameDialog.dismiss();

                trackClick("用户昵称修改弹窗取消", "取消弹窗", "用户昵称修改弹窗");
            }
        });
        TextView tv_ok = nicknameDialog.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("用户昵称修改弹窗确认", "修改昵称", "用户昵称修改弹窗");
                confirmNickname(v, nickname_et, nicknameDialog);
            }
        });
        // Shows the dialog only if it is not already showing and the activity is not finishing.
        if (!nicknameDialog.isShowing() && !((Activity)context).isFinishing()) {
            nicknameDialog.show();
            trackDialogShow(BI_DIALOG_NAME_EDIT_NICKNAME);
        }
    }

    /**
     * The checks run in this order: empty after trim, the 30-day limit, then a length of at most
     * 8. Only the field and label change here; sending happens on back, and the limit's timestamp
     * is written in onInfoSaved.
     */
    public final void confirmNickname(View v, EditText nickname_et, Dialog nicknameDialog) {
        String nicknameStr = nickname_et.getText().toString().trim();
        if (TextUtils.isEmpty(nicknameStr)) {
            ToastUtil.showToast(context, R.string.nickName_input);
            return;
        }
        //判断30天内是否修改过昵称(一个月只能修改一次)
        long lastModifyTime = SpUtils.getInstance(context, "sp_user_related")
                .getLong("sp_key_last_time_modify_nickname_" + userId, 0);
        if (Math.abs(System.currentTimeMillis() - lastModifyTime) < 30 * 24 * 60 * 60 * 1000L) {
            Toast.makeText(context,
                    R.string.only_modify_every_month, Toast.LENGTH_SHORT).show();
            return;
        }
        // Length counts UTF-16 chars after trimming, so a 9-character name is rejected and the
        // input is reset to the label text.
        if (nicknameStr != null && nicknameStr.length() > 8) {
            ToastUtil.showToast(context, R.string.nick_name_length);
            nickname_et.setText(nicknameView.getText());
            nickname_et.setSelection(nicknameView.getText().length());
        } else {
            hideKeyboard(v);
            nicknameDialog.dismiss();
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(nicknameStr);
            nickname = nicknameStr;
        }
    }

    public final void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        new StringBuilder().append("imm = ").append(imm);
        if (imm != null) {
            // Uses the window token of the clicked view, which belongs to the dialog window.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public final void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first so the input method has a focused view to attach to.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The account-destroy screen reported success, so local account state is cleared and this
        // screen closes.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, R.string.destroy_account_success, Toast.LENGTH_SHORT).show();
            AccountUtil.onDestroyAccount(this, "onActivityResult");
            finish();
        }
        if (requestCode == 104 && resultCode == Activity.RESULT_OK
                && data != null) {
            // The new phone updates only the field and its label; it is not part of hasChanges or
            // the profile save.
            this.phone = data.getStringExtra(ApiConfig.phoneSpKey);
            this.phoneView.setText(TextFormatter.maskMiddle(phone));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 校验是否有非法的特殊字符串
     *
     * @return 是否有非法字符串
     */
    public final boolean hasForbiddenChar(String content) {
        // Blocks double quote, single quote, semicolon, backtick and colon.
        if (content.contains("\"") || content.contains("'") || content.contains(";")
                || content.contains("`") || content.contains(":")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 过滤非法的特殊字符串
     *
     * @return 正常的文本内容
     */
    public final String stripForbiddenChar(CharSequence s) {
        // Removes every occurrence of the first forbidden kind found, in the order listed, and
        // leaves the others for the next call.
        String text = s.toString();
        if (s.toString().contains("\"")) {
            text = s.toString().replace("\"", "");
        } else if (s.toString().contains("'")) {
            text = s.toString().replace("'", "");
        } else if (s.toString().contains(";")) {
            text = s.toString().replace(";", "");
        } else if (s.toString().contains("`")) {
            text = s.toString().replace("`", "");
        } else if (s.toString().contains(":")) {
            text = s.toString().replace(":", "");
        }
        return text;
    }

    /**
     * 上报按钮点击的BI埋点事件
     *
     * @param buttonName 按钮名称
     * @param buttonFunction 按钮点击功能
     */
    public final void trackButtonClick(String buttonName, String buttonFunction) {
        // A null dialog name keeps the main page type in trackClick.
        trackClick(
                buttonName,
                buttonFunction,
                null
        );
    }

    /**
     * 上报点击的BI埋点事件
     *
     * @param buttonName     按钮名称
     * @param buttonFunction 按钮点击功能
     * @param dialogName     弹窗名称
     */
    public final void trackClick(String buttonName, String buttonFunction, String dialogName) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page_type", "主页");
        paramsMap.put("button_name", buttonName);
        paramsMap.put("button_function", buttonFunction);
        // When a dialog name is given, page_type is overwritten with the dialog page type.
        if (!TextUtils.isEmpty(dialogName)) {
            paramsMap.put("dialog_name", dialogName);
            paramsMap.put("page_type", "弹窗页");
        }
        BiReporter.reportClickEvent(paramsMap);
    }

    /**
     * 弹窗埋点
     * @param dialogName 弹窗名称
     */
    public final void trackDialogShow(String dialogName) {
        // Dialog-show events use the same dialog_name values as the clicks made inside those
        // dialogs.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("dialog_type", "弹窗");
        paramsMap.put("dialog_name", dialogName);
        BiReporter.reportDialogShow(paramsMap);
    }
}
