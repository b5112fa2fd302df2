/*
 * Runs a feedback form screen. initData reads request parameters, theme colors and endpoint
 * strings from the launching intent into a shared FeedbackRequest, and onCreate then loads help
 * shortcuts, issue types and external pickers into grids. Choosing a main issue rebuilds the
 * sub-issue area. Picked images are compressed into a private cache folder and tracked in
 * imagePaths alongside their thumbnail views. On commit the form is validated, its fields are
 * copied into the request, and the presenter submits it with the image paths; outcomes return
 * through showResult, showSuccess, showIssueTypes or showError.
 */
package com.android.feedback.impl;

import utils.BitmapCompressor;
import utils.NetworkUtils;
import utils.TextFormatter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.feedback.R;
import com.android.feedback.impl.data.ResponseData;
import com.galtenor.feedback.impl.data.parcelable.HelpIntent;
import com.galtenor.feedback.impl.data.parcelable.IssueType;
import com.galtenor.feedback.impl.data.parcelable.SelectIntent;
import com.galtenor.feedback.impl.data.parcelable.SubIssueType;
import com.android.feedback.impl.images.ActivityShowImages;
import com.android.feedback.impl.preview.ActivityPreview;
import com.android.feedback.impl.request.FeedbackRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.feedback.HelpAdapter;
import app.feedback.IssueAdapter;
import app.feedback.SubIssueAdapter;
import app.feedback.ui.BaseFeedbackActivity;
import app.feedback.ui.FeedbackView;
import app.feedback.ui.SubmitCallback;

import imagepicker.ImageData;
import callback.DefaultCallback;
import app.feedback.FeedbackCallback;
import presenter.DefaultPresenter;

/**
 * 问题反馈
 *
 * @see Activity
 */
public class ActivityFeedback extends BaseFeedbackActivity implements
        AdapterView.OnItemClickListener, FeedbackView {


    // =================== 控件 ====================
    // 收集问题
    public TextView titleText;
    public ViewGroup titleLayout;
    public Button commitButton;
    public ImageView backImage;

    public ViewGroup successLayout;
    public ViewGroup feedbackLayout;
    public TextView successText;
    public Button finishButton;

    // 帮组
    public ViewGroup helpTitleLayout;
    public ViewGroup helpSectionLayout;
    public View helpDecoView;
    public GridView helpGrid;

    // 意见
    public View feedbackDecoView;
    public GridView mainTypeGrid;
    public GridView subTypesGrid;
    public EditText opinionEdit;
    public ViewGroup imagesLayout;
    public ViewGroup uploadImagesLayout;
    public ImageView captureImage;
    public EditText contactEdit;
    public ViewGroup mainIssueLayout;
    public ViewGroup subIssueLayout;
    public ViewGroup subTypeLayout;
    public TextView subTypeTitle;
    public ViewGroup subInputLayout;
    public TextView subInputTitle;
    public EditText subInputEdit;
    public ViewGroup subSelectLayout;
    public TextView subSelectTitle;
    public EditText subSelectEdit;


    // =================== 数据 ====================
    // rid 单据id
    public String recordId;
    // unique_id 用户唯一标识
    public String uniqueId;

    /**
     * Header and theme colors come from intent extras in initData. headerForeLight picks white
     * title text and a light back icon, and also decides the status bar icon style in setupWindow.
     */
    public int headerBgColor;
    public boolean headerForeLight;
    public int mainThemeColor;
    public int secondThemeColor;


    // 常见问题帮助
    public HelpAdapter helpAdapter;
    /**
     * Maps each help entry's title to the intent it launches. The help grid shows this key set, so
     * entries sharing a title keep only the last intent.
     */
    public Map<String, Intent> helpIntents = new HashMap<>();
    // 请求反馈的问题
    public IssueAdapter mainTypeAdapter;
    public SubIssueAdapter subTypeAdapter;
    // 问题的子类型中：需要从其他app获取数据由之后使用
    public SparseArray<SelectIntent> selectIntents = new SparseArray<>();
    // 每种问题对应的其他app的参数
    public Map<String, String> selectTxtMap;
    /**
     * Both maps hold the extra parameters from the last picker result, or a preset key/value from
     * the issue type. updateSubIssueUi resets them to null when the main issue changes, and
     * commitFeedback sends them only when the chosen type has a select field.
     */
    public Map<String, Integer> selectIntMap;
    // 加载遍历问题类型
    public List<IssueType> issueTypes = new ArrayList<>();

    // 反馈请求
    public FeedbackRequest request;
    /**
     * 用户选择的文件
     */
    public List<String> imagePaths = new ArrayList<>();

    /**
     * Set in onCreate from createPresenter. When it is null, commitFeedback sends nothing and
     * loadIssueTypes shows an empty issue list.
     */
    public SubmitCallback presenter;
	
    /**
     * 结果回调接口
     */
    public FeedbackCallback createCallback() {
        // Returns a new DefaultCallback on every call. Overriding this changes where results and
        // back presses are reported.
        return new DefaultCallback();
    }

    /**
     * 创建用户行为响应器
     *
     * @return 响应器实例
     * @see SubmitCallback
     */
    public SubmitCallback createPresenter() {
        // Called once in onCreate. It passes this activity as the view the presenter works with.
        return new DefaultPresenter(this);
    }

    /**
     * 提交时显示等待
     */
    @Override
    public void submit() {
        // Only shows the loading indicator with the submitting message; the upload itself is
        // started by commitFeedback through presenter.submitFeedback.
        showLoading(getString(R.string.feedback_update_opinion_now));

    }

    @Override
    public void showResult(boolean result, String detail) {
        // The loading indicator is dismissed first so it does not stay over the result. The
        // outcome and detail text are then handed to the callback from createCallback.
        dismissLoading();
        if (createCallback() != null) {
            createCallback().onResult(this, result, detail);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.feedback_activity_feedback;
    }

    @Override
    public int getLoadingColor() {
        // The loading indicator uses the main theme color read from the launching intent.
        return mainThemeColor;
    }


    @Override
    public void initViews() {
        // Looks up all views and sets this activity as click listener on the finish, sub-select,
        // capture, commit and back views, whose ids are handled in onDebouncedClick.
        titleLayout = findViewById(R.id.layout_title);
        titleText = findViewById(R.id.tv_title);
        backImage = findViewById(R.id.iv_back);

        successLayout = findViewById(R.id.layout_success);
        successText = findViewById(R.id.tv_success);
        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        feedbackLayout = findViewById(R.id.layout_feedback);
        // The form starts visible and the success panel hidden; showSuccess later swaps them.
        successLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.VISIBLE);

        helpTitleLayout = findViewById(R.id.layout_help_title);
        helpSectionLayout = findViewById(R.id.layout_help_section);
        helpDecoView = findViewById(R.id.view_deco_help);
        helpGrid = findViewById(R.id.gv_help);

        feedbackDecoView = findViewById(R.id.view_deco_feedback);
        mainTypeGrid = findViewById(R.id.gv_main_type);
        subTypeTitle = findViewById(R.id.tv_sub_type_title);
        subTypesGrid = findViewById(R.id.gv_sub_types);
        subInputTitle = findViewById(R.id.tv_sub_input_title);
        subInputEdit = findViewById(R.id.edt_sub_input);
        subSelectTitle = findViewById(R.id.tv_sub_select_title);
        subSelectEdit = findViewById(R.id.tv_sub_select);
        subSelectEdit.setOnClickListener(this);
        opinionEdit = findViewById(R.id.edt_opinion);
        imagesLayout = findViewById(R.id.layout_images);
        uploadImagesLayout = findViewById(R.id.layout_upload_images);
        captureImage = findViewById(R.id.iv_capture);
        contactEdit = findViewById(R.id.edt_contact);
        commitButton = findViewById(R.id.btn_commit);
        captureImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        backImage.setOnClickListener(this);

        mainIssueLayout = findViewById(R.id.layout_main_issue);
        subIssueLayout = findViewById(R.id.layout_sub_issue);
        subTypeLayout = findViewById(R.id.layout_sub_type);
        subInputLayout = findViewById(R.id.layout_sub_input);
        subSelectLayout = findViewById(R.id.layout_sub_select);

        // Header styling reads headerBgColor and headerForeLight, so those fields must already be
        // set when this runs.
        titleLayout.setBackgroundColor(headerBgColor);
        if (headerForeLight) {
            titleText.setTextColor(Color.WHITE);
            backImage.setImageResource(R.drawable.feedback_gs_back_light);
        } else {
            titleText.setTextColor(Color.BLACK);
            backImage.setImageResource(R.drawable.feedback_gs_back_dark);
        }
    }


    @Override
    public void setupWindow() {
        super.setupWindow();
        // Both branches keep SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN so content still lays out under the
        // status bar; only the icon style follows headerForeLight.
        if (!headerForeLight) {
            //设置状态栏文字颜色及图标为深色
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            //要单独处理状态栏文字颜色及图标为浅色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // The request built here is shared by loadIssueTypes and commitFeedback. Fields set now
        // persist across repeated submits.
        request = new FeedbackRequest(this);
        Serializable paremTxtObj = getIntent().getSerializableExtra("KEY_PARAM_TXT_MAP");
        // The instanceof checks skip extras that are missing or are not maps, so such an extra
        // leaves the request's params untouched.
        if (paremTxtObj instanceof Map) {
            request.putTxtParams((Map) paremTxtObj);
        }
        Serializable paramIntObj = getIntent().getSerializableExtra("KEY_PARAMS_INT_MAP");
        if (paramIntObj instanceof Map) {
            request.putIntParams((Map) paramIntObj);
        }

        recordId = getIntent().getStringExtra("KEY_RID");
        uniqueId = getIntent().getStringExtra("KEY_UQID");
        request.recordId = recordId;
        request.uniqueId = uniqueId;
        // Missing color extras fall back to fixed ARGB defaults, and a missing foreground flag
        // defaults to light.
        headerBgColor = getIntent().getIntExtra("KEY_HEADER_BG_COLOR", 0xFF428DF7);
        headerForeLight = getIntent().getBooleanExtra("KEY_HEADER_FORE_LIGHT", true);
        mainThemeColor = getIntent().getIntExtra("KEY_MAIN_THEME_COLOR", 0xFF428DF7);
        secondThemeColor = getIntent().getIntExtra("KEY_SECOND_THEME_COLOR", 0xFFADD8E6);

        // These three string extras are stored as the request's extraNote, extraTag and extraInfo;
        // extraTag is what loadIssueTypes passes to fetchIssueTypes. hasExtra defaults to true
        // when its flag is absent.
        request.extraNote = getIntent().getStringExtra("KEY_URL_PIC_UPLOAD");
        request.extraTag = getIntent().getStringExtra("KEY_URL_ISSUE_TYPE");
        request.extraInfo = getIntent().getStringExtra("KEY_URL_OPINION_COMMIT");
        request.hasExtra = getIntent().getBooleanExtra("KEY_NEED_ENCRYPT", true);
        // The header map is cast straight to HashMap; when the extra is absent the field becomes
        // null.
        request.extraParams = (HashMap) getIntent().getSerializableExtra("KEY_HEADER");
    }

    @Override
    public void onDebouncedClick(View view) {
        // Dispatches clicks by view id. All image thumbnails share the id 100 set in addImage, so
        // they are told apart by their position in uploadImagesLayout.
        int viewId = view.getId();
        if (viewId == R.id.iv_capture) {
            requestImagePick();
        } else if (viewId == R.id.btn_commit) {
            commitFeedback();
        } else if (viewId == R.id.btn_finish) {
            finish();
        } else if (viewId == R.id.iv_back) {
            if (createCallback() != null) {
                createCallback().onBack(this);
            }
        } else if (viewId == 100) {
            // 点击已添加的图片，进入预览
            int count = uploadImagesLayout.getChildCount();
            // The child index equals the index in imagePaths because addImage and deleteImage
            // change both at the same position. The preview gets the path and index and, under
            // request code 1, can send them back for deletion in onActivityResult.
            for (int i = 0; i < count; i++) {
                if (uploadImagesLayout.getChildAt(i) == view) {
                    String sdCardPath = imagePaths.get(i);
                    Intent intent = new Intent(this, ActivityPreview.class);
                    intent.putExtra("imagePath", sdCardPath);
                    intent.putExtra("index", i);
                    startActivityForResult(intent, 1);
                    return;
                }
            }
        } else if (viewId == R.id.tv_sub_select) {
            // 发送请求并记录结果
            int mainTypePosition = mainTypeAdapter.getSelectedPosition();
            int selectId = issueTypes.get(mainTypePosition).select_id;
            // 开始请求
            SelectIntent intent = null;
            for (int i = 0; i < selectIntents.size(); i++) {
                SelectIntent candidate = selectIntents.valueAt(i);
                if (candidate.id == selectId) {
                    intent = candidate;
                    break;
                }
            }
            if (intent != null) {
                this.startActivityForResult(intent.intent, intent.requestCode);
            }
        }
    }

    /**
     * 选择一张图像，进行压缩
     *
     * @param imageData image info
     */
    public final void addImage(ImageData imageData) {
        // Builds the cache path from the display name, or, when that is empty, from the last path
        // segment including its slash. For example, "/sdcard/DCIM/a.jpg" gives getImageDir() +
        // "/a.jpg".
        String targetImagePath;
        if (TextUtils.isEmpty(imageData.displayName)) {
            targetImagePath = getImageDir() +
                    imageData.path.substring(imageData.path.lastIndexOf("/"));
        } else {
            targetImagePath = getImageDir() + imageData.displayName;
        }

        // A picture whose target path is already in imagePaths is rejected with a toast, so the
        // same name cannot be attached twice.
        for (String alreadyPath : imagePaths) {
            if (TextUtils.equals(alreadyPath, targetImagePath)) {
                Toast.makeText(this, R.string.feedback_no_reselect, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Decodes the source with the 720 and 1280 limits passed to BitmapCompressor. A null
        // bitmap means the file could not be read, and nothing is added.
        final Bitmap originBitmap = BitmapCompressor.decodeBitmap(imageData.path, 720, 1280);
        if (originBitmap == null) {
            Toast.makeText(this, R.string.feedback_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // The copy saved at targetImagePath is the path later handed to submitFeedback. The
        // thumbnail below is decoded separately from the original path: density times 65 wide, and
        // that width times aspectRatio high.
        BitmapCompressor.saveBitmap(originBitmap, targetImagePath);
        final ViewGroup imageItemLayout = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.feedback_image_feedback, null);
        ImageView iv_image = imageItemLayout.findViewById(R.id.image);
        Bitmap bitmap = BitmapCompressor.decodeBitmap(imageData.path,
                (int) (density * 65.0F),
                (int) (density * 65.0F * aspectRatio));
        iv_image.setImageBitmap(bitmap);

        ImageView imageTopDel = imageItemLayout.findViewById(R.id.image_top_del);
        imageTopDel.setColorFilter(mainThemeColor);
        // The delete button looks up the index when clicked rather than capturing it, because
        // earlier deletions shift later items down. An index of -1 means the image is already
        // gone.
        imageTopDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = imagePaths.indexOf(targetImagePath);
                if (index != -1) {
                    deleteImage(index, targetImagePath);
                }
            }
        });
        // Id 100 routes thumbnail clicks to the preview branch of onDebouncedClick. The view and
        // its path are appended together, so both land at the same index.
        imageItemLayout.setId(100);
        imageItemLayout.setOnClickListener(this);
        uploadImagesLayout.addView(imageItemLayout);
        imagePaths.add(targetImagePath);
        // The capture button hides once three images are attached; deleteImage shows it again.
        if (imagePaths.size() == 3) {
            captureImage.setVisibility(View.GONE);
        }
        // Only the large decoded bitmap is recycled, after it has been saved; the thumbnail bitmap
        // stays in use by the ImageView.
        originBitmap.recycle();
    }

    /**
     * Request code for the storage permission dialog, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 651;

    /**
     * 选择一张图像
     */
    public void requestImagePick() {
        // The album opens directly only when both storage permissions are granted. If the check
        // throws, granted stays false and the permission dialog is shown instead.
        String[] PERMISSIONS_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"};
        boolean granted =  false;
        try{
            int permission_Write = ContextCompat.checkSelfPermission(this,
                    PERMISSIONS_STORAGE[0]);
            int permission_Read = ContextCompat.checkSelfPermission(this,
                    PERMISSIONS_STORAGE[1]);
            granted = (permission_Write == PackageManager.PERMISSION_GRANTED) && (permission_Read == PackageManager.PERMISSION_GRANTED);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        if (granted) {
            openAlbum();
            return;
        }
        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    public void openAlbum() {
        // The header colors are forwarded so the picker matches this screen. The picked image
        // returns under request code 0 and is added in onActivityResult.
        Intent intent = new Intent(ActivityFeedback.this, ActivityShowImages.class);
        intent.putExtra("KEY_HEADER_BG_COLOR", headerBgColor);
        intent.putExtra("KEY_HEADER_FORE_LIGHT",headerForeLight);
        startActivityForResult(intent, 0);
        applyTransitionAnim();
    }

    /**
     * @return 压缩文件路径
     */
    public String getImageDir() {
        // Returns a relative path under data/data/<package>/feedback/ with a trailing slash, so
        // callers append a file name directly. A plain file at that path is deleted and replaced
        // by a directory, and a missing directory is created.
        String dirPath = "data/data/" + getPackageName() + "/feedback/";
        File feedbackDir = new File(dirPath);
        if (feedbackDir.isFile()) {
            feedbackDir.delete();
            feedbackDir.mkdirs();
        }
        if (!feedbackDir.exists()) feedbackDir.mkdirs();
        return dirPath;
    }

    /**
     * 清空缓存
     */
    public final void clearImageCache() {
        // Deletes every file directly inside the cache folder, then the folder itself. It runs in
        // onCreate and onDestroy, so compressed images from an earlier session are removed.
        String dirPath = getImageDir();
        File feedbackDir = new File(dirPath);
        // 删除所有
        if (feedbackDir.exists() && feedbackDir.isDirectory()) {
            File[] files = feedbackDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.exists()) file.delete();
            }
            feedbackDir.delete();
        }
    }

    /**
     * 提交反馈
     */
    public final void commitFeedback() {
        // Checks run in order, and the first failure shows a toast and stops: network, non-empty
        // opinion, at least 10 characters, then contact. The opinion is not trimmed, so "app
        // broken" (10 characters) passes while "app crash" (9) is rejected.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.feedback_net_unusable,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查反馈内容
        String content = opinionEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_opinion_content,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() < 10) {
            Toast.makeText(this, R.string.feedback_opinion_content_too_short,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查联系人方式
        String contact = contactEdit.getText().toString().trim();
        // An empty contact is allowed; otherwise it must pass either the phone check or the email
        // check.
        if (!TextUtils.isEmpty(contact) && !TextFormatter.isPhoneNumber(contact)) {
            if (!TextFormatter.isEmail(contact)) {
                Toast.makeText(this, R.string.feedback_user_input_legal_contact,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 填入联系方式
        request.content = content;
        request.contact = contact;
        // 填入问题类型
        if (issueTypes.size() > mainTypeAdapter.getSelectedPosition()) {
            IssueType mainType = issueTypes.get(mainTypeAdapter.getSelectedPosition());
            // 主问题
            request.mainIssueType = mainType.issueId;
            // 清空上次提交留下的子问题参数
            request.subIssueType = 0;
            // These resets are needed because the request object is reused. Without them, a
            // resubmit after switching type would keep the previous input text, select text and
            // picker parameters.
            request.appName = request.appNameFallback = null;
            request.putSelectIntParams(null);
            request.putSelectTxtParams(null);
            // 子问题
            SubIssueType[] subTypes = mainType.subIssueType;
            // The sub-issue index is checked against the array length before use; with no
            // sub-types, subIssueType stays 0.
            if (subTypes != null && subTypes.length > subTypeAdapter.getSelectedPosition()) {
                SubIssueType subType = mainType.subIssueType[subTypeAdapter.getSelectedPosition()];
                request.subIssueType = subType.subTypeId;
            }
            // 输入框
            if (mainType.hasInput()) {
                // appName carries the free text input and appNameFallback the select field text,
                // each only for types that show that field.
                request.appName = subInputEdit.getText().toString().trim();
            }
            // select 选项
            if (mainType.hasSelect()) {
                request.appNameFallback = subSelectEdit.getText().toString().trim();
                request.putSelectIntParams(selectIntMap);
                request.putSelectTxtParams(selectTxtMap);
            }
        }

        // 上传数据
        if (presenter != null) {
            // The presenter receives the shared request and the live imagePaths list.
            presenter.submitFeedback(request, imagePaths);
        }

    }

    /**
     * 删除图片
     */
    public final void deleteImage(int index, String path) {
        // Removes the cached file, then the path and the thumbnail at the same index, keeping
        // imagePaths and uploadImagesLayout aligned. The capture button is shown again because a
        // slot has been freed.
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        imagePaths.remove(index);
        uploadImagesLayout.removeViewAt(index);
        captureImage.setVisibility(View.VISIBLE);
    }

    public final void initHelpSection() {
        Intent intent = getIntent();
        // Help entries come from a parcelable array extra; when there are none, the whole help
        // area is hidden.
        Parcelable[] helpParcels = intent.getParcelableArrayExtra("KEY_INTENT_HELP");
        if (helpParcels == null || helpParcels.length == 0) {
            // 隐藏帮助视图
            helpTitleLayout.setVisibility(View.GONE);
            helpSectionLayout.setVisibility(View.GONE);
            return;
        }

        final HelpIntent[] helps;
        // Arrays.copyOf with HelpIntent[].class converts the Parcelable[] into a typed array; an
        // element of another type makes it throw ArrayStoreException.
        helps = Arrays.copyOf(helpParcels, helpParcels.length, HelpIntent[].class);

        helpTitleLayout.setVisibility(View.VISIBLE);
        helpSectionLayout.setVisibility(View.VISIBLE);
        // 清空先前的记录
        helpIntents.clear();
        for (HelpIntent help : helps) {
            helpIntents.put(help.title, help.intent);
        }

        // The adapter shows the map's key set, so titles appear in HashMap iteration order rather
        // than extra order. startHelpIntent maps a tapped position back to its intent through the
        // adapter's text.
        Set<String> signTitles = helpIntents.keySet();
        helpAdapter = new HelpAdapter(this, signTitles, mainThemeColor);
        helpGrid.setAdapter(helpAdapter);
        helpGrid.setOnItemClickListener(this);
        helpGrid.setNumColumns(3);
    }


    public final void loadIssueTypes() {
        Intent intent = getIntent();
        // 检查是否显示网络请求loading
        boolean fetchIssueFromServer = intent
                .getBooleanExtra("KEY_FETCH_ISSUE_FROM_SERVER", false);
        // When the server flag is set, the fixed list is ignored. The loading indicator is shown
        // and fetchIssueTypes gets request.extraTag; without a presenter, the issue area is hidden
        // through showIssueTypes(null).
        if (fetchIssueFromServer) {
            if (presenter != null) {
                final String start = getString(R.string.feedback_fetching_issue_types);
                showLoading(start);
                presenter.fetchIssueTypes(request.extraTag);
            } else {
                showIssueTypes(null);
            }
            // 首次的数据需要从服务器加载
            return;
        }

        Parcelable[] issuesParcels = intent.getParcelableArrayExtra("KEY_FIXED_ISSUE_TYPE");
        // 如果没有找到数据，也要显示
        if (issuesParcels == null || issuesParcels.length == 0) {
            showIssueTypes(null);
            return;
        }

        final IssueType[] types;
        // The fixed types are shown in the order the extra lists them.
        types = Arrays.copyOf(issuesParcels,
                issuesParcels.length, IssueType[].class);

        showIssueTypes(Arrays.asList(types));
    }


    public final void loadSelectIntents() {
        // Rebuilt from scratch on each call, so pickers from an earlier call do not remain.
        selectIntents.clear();
        Intent intent = getIntent();
        Parcelable[] issuesParcels2 = intent.getParcelableArrayExtra("KEY_INTENT_SELECT");
        if (issuesParcels2 != null) {
            final SelectIntent[] intents;
            intents = Arrays.copyOf(issuesParcels2, issuesParcels2.length, SelectIntent[].class);
            for (SelectIntent mainIntent : intents) {
                selectIntents.put(mainIntent.requestCode, mainIntent);
            }
        }
    }

    /*
     * 应用主题颜色
     */
    public final void applyThemeColors() {
        feedbackDecoView.setBackgroundColor(mainThemeColor);
        helpDecoView.setBackgroundColor(mainThemeColor);
        // 提交按钮
        StateListDrawable stateList = new StateListDrawable();
        GradientDrawable pressDrawable = (GradientDrawable) getResources()
                .getDrawable(R.drawable.feedback_bg_submit).mutate();
        // The pressed color keeps the theme's RGB and replaces its alpha with 0x55; for example,
        // theme 0xFF112233 becomes 0x55112233. mutate() gives each drawable its own state, so
        // recoloring does not affect other users of the same resource.
        pressDrawable.setColor(0x55000000 | (0x00FFFFFF & mainThemeColor));
        GradientDrawable norDrawable = (GradientDrawable) getResources()
                .getDrawable(R.drawable.feedback_bg_submit).mutate();
        norDrawable.setColor(mainThemeColor);
        // The pressed state is added before the empty state set, because StateListDrawable uses
        // the first matching entry and an empty set matches every state.
        stateList.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        stateList.addState(new int[]{}, norDrawable);
        commitButton.setBackgroundDrawable(stateList);
        finishButton.setBackgroundDrawable(stateList);
        successText.setTextColor(mainThemeColor);
    }

    public final void startHelpIntent(int position) {
        // The position is resolved to a title through the adapter, then to an intent; a title with
        // no intent does nothing.
        String title = helpAdapter.getItemText(position);
        Intent nextIntent = helpIntents.get(title);
        if (nextIntent != null) {
            startActivity(nextIntent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter must exist before loadIssueTypes, which may call fetchIssueTypes on it.
        // The later steps use views that must already be found.
        presenter = createPresenter();

        loadIssueTypes();

        initHelpSection();

        loadSelectIntents();

        applyThemeColors();

        // Removes compressed images left from an earlier session before any new ones are added.
        clearImageCache();
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity itself.
        return this.getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearImageCache();
    }

    @Override
    public JSONObject attachDeviceInfo(JSONObject dataObj) {
        // Adds no device fields and returns the same object.
        return dataObj;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Grids are told apart by view id. The sub-issue area is rebuilt only when the main
        // selection actually moves, so tapping the already selected type keeps what was entered.
        if (adapterView.getId() == helpGrid.getId()) {
            startHelpIntent(i);
        } else if (adapterView.getId() == mainTypeGrid.getId()) {
            int oldPos = mainTypeAdapter.getSelectedPosition();
            mainTypeAdapter.setSelectedPosition(i);
            if (oldPos != i) {// 有发生变换需要更新子类型
                updateSubIssueUi();
            }
        } else if (adapterView.getId() == subTypesGrid.getId()) {
            subTypeAdapter.setSelectedPosition(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 and 1 belong to the album and preview screens. Any other code is treated
        // as a select picker and is accepted only when its registered resultCode matches and data
        // is present.
        if ((data != null) && requestCode == 0) {
            Bundle bd = data.getBundleExtra("image");
            if (bd != null) {
                ImageData imageData = (ImageData) bd.getSerializable("image");
                if (imageData != null) addImage(imageData);
            }
        } else if ((data != null) && requestCode == 1) {
            String imagePath = data.getStringExtra("imagePath");
            int index = data.getIntExtra("index", -1);
            // The preview returns the path and index of an image to delete; an index of -1 or an
            // empty path is ignored.
            if (index >= 0 && !TextUtils.isEmpty(imagePath)) {
                deleteImage(index, imagePath);
            }
        } else if ((selectIntents.get(requestCode) != null) && (selectIntents.get(requestCode)
                .resultCode == resultCode) && data != null) {
            // The picker's display text goes into the select field, and its two parameter maps
            // replace selectTxtMap and selectIntMap, read under the key names stored on the
            // SelectIntent.
            String result = data.getStringExtra(selectIntents.get(requestCode).keyResult);
            selectTxtMap = (Map<String, String>) data.getSerializableExtra(selectIntents.get(requestCode).keyExtraString);
            selectIntMap = (Map<String, Integer>) data
                    .getSerializableExtra(selectIntents.get(requestCode).keyExtraInt);
            // 获取到了显示数据
            subSelectEdit.setText(result);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The album opens when the first entry of grantResults, matching the first
                    // requested permission, is granted; otherwise a toast says the album cannot
                    // load.
                    openAlbum();
                } else {
                    // permission denied
                    Toast.makeText(this, R.string.feedback_cannot_load_album_without_permission, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * 展现问题类型 view
     */
    public void showIssueTypes(List<IssueType> data) {
        // Clears issueTypes and copies in the new data, then rebuilds both grid adapters so
        // selection state starts fresh. The sub-type adapter starts with no items until
        // updateSubIssueUi fills it.
        issueTypes.clear();
        if (data != null) {
            issueTypes.addAll(data);
        }

        List<String> mainTypes = new ArrayList<>();
        // 主问题列表
        for (IssueType type : issueTypes) {
            mainTypes.add(type.issueName);
        }

        mainTypeAdapter = new IssueAdapter(this, mainTypes, mainThemeColor, secondThemeColor);
        mainTypeGrid.setAdapter(mainTypeAdapter);
        mainTypeGrid.setOnItemClickListener(this);
        mainTypeGrid.setNumColumns(2);

        subTypeAdapter = new SubIssueAdapter(this, null, mainThemeColor, secondThemeColor);
        subTypesGrid.setAdapter(subTypeAdapter);
        subTypesGrid.setOnItemClickListener(this);

        // With at least one type, the sub-issue area is built for the adapter's current selection;
        // null or empty data hides both issue areas.
        if (data != null && data.size() != 0) {
            // 显示问题列表
            mainIssueLayout.setVisibility(View.VISIBLE);
            // 子问题
            subIssueLayout.setVisibility(View.VISIBLE);
            updateSubIssueUi();
        } else {
            // 隐藏问题
            mainIssueLayout.setVisibility(View.GONE);
            subIssueLayout.setVisibility(View.GONE);
        }
    }

    public final void updateSubIssueUi() {
        // 清空
        subInputEdit.setText("");
        subSelectEdit.setText("");
        selectTxtMap = null;
        selectIntMap = null;
        // 确定依据
        int position = mainTypeAdapter.getSelectedPosition();
        IssueType issueType = issueTypes.get(position);
        boolean hasSubType = issueType.hasSubType();
        boolean hasInput = issueType.hasInput();
        boolean hasSelect = issueType.hasSelect();
        // A type with no sub-types, input or select hides the whole sub-issue area and stops here.
        if (!hasInput && !hasSelect && !hasSubType) {
            // 隐藏
            subIssueLayout.setVisibility(View.GONE);
            return;
        }

        subIssueLayout.setVisibility(View.VISIBLE);
        // ui
        if (hasInput) {
            subInputLayout.setVisibility(View.VISIBLE);
            subInputTitle.setText(issueType.input_title);
            subInputEdit.setHint(issueType.input_hint);
        } else {
            subInputLayout.setVisibility(View.GONE);
        }
        if (hasSelect) {
            subSelectLayout.setVisibility(View.VISIBLE);
            subSelectTitle.setText(issueType.select_title);
            subSelectEdit.setHint(issueType.select_hint);
            // When the type presets both select_key and select_value, the field is prefilled,
            // preferring select_display_value. selectTxtMap gets that single pair, e.g. key "a"
            // with value "b" gives {a=b}, so a submit carries it without opening the picker.
            if (!TextUtils.isEmpty(issueType.select_key) &&
                    !TextUtils.isEmpty(issueType.select_value)) {
                if (!TextUtils.isEmpty(issueType.select_display_value)) {
                    // 如果有显示内容，则显示时候优先显示
                    subSelectEdit.setText(issueType.select_display_value);
                } else {
                    subSelectEdit.setText(issueType.select_value);
                }
                Map<String, String> paramInts = new HashMap<>();
                paramInts.put(issueType.select_key, issueType.select_value);
                selectTxtMap = paramInts;
            }
        } else {
            subSelectLayout.setVisibility(View.GONE);
        }

        if (hasSubType) {
            List<String> subTypes = new ArrayList<>();
            for (SubIssueType subType : issueType.subIssueType) {
                subTypes.add(subType.subTypeName);
            }
            // The column count comes from the type, and the first sub-type is selected by default.
            // That default is what commitFeedback reads if the user never taps a sub-type.
            subTypesGrid.setNumColumns(issueType.subTypeColumn);
            subTypeAdapter.setItems(subTypes);
            subTypeAdapter.setSelectedPosition(0);
            subTypeLayout.setVisibility(View.VISIBLE);
            subTypeTitle.setText(issueType.sub_type_title);
        } else {
            subTypeLayout.setVisibility(View.GONE);
        }
    }

    public void showSuccess() {
        // Swaps the form for the success panel, whose finish button closes the activity.
        feedbackLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String message) {
        // The message is first parsed as JSON for a ResponseData holding a list of IssueType, and
        // when that yields data those types are shown. Any other message or a parse error shows no
        // types, which hides the issue area.
        dismissLoading();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ResponseData<List<IssueType>>>() {
            }.getType();
            ResponseData<List<IssueType>> datas = gson.fromJson(message, type);
            if (datas != null && datas.data != null) {
                showIssueTypes(datas.data);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showIssueTypes(null);
    }
}
