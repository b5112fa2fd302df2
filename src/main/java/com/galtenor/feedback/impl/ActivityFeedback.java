/*
 * Runs the feedback screen: it reads its colors, request URLs, fixed parameters, help shortcuts,
 * third-party select intents and issue types from the launching Intent, then builds a form with a
 * help grid, main and sub issue-type grids, optional input and select fields, the opinion and
 * contact fields, and up to three attached images. Issue types come either from the Intent or from
 * the presenter, which answers through onIssueTypesResponse. commitOpinion validates the form,
 * copies the current choices into requestData and passes it with imagePaths to the presenter;
 * progress and results return through onCommitStart and onCommitResult. Attached images are
 * re-encoded into a private cache folder that is emptied when the screen is created and destroyed,
 * and imagePaths stays index-aligned with the thumbnails in layoutUploadImages.
 */
package com.galtenor.feedback.impl;

import android.Manifest;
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

import androidx.core.app.ActivityCompat;

import com.galtenor.feedback.R;
import com.galtenor.feedback.impl.a.HelpAdapter;
import com.galtenor.feedback.impl.a.MainTypeAdapter;
import com.galtenor.feedback.impl.a.SubTypeAdapter;
import com.galtenor.feedback.impl.b.FeedbackHandler;
import com.galtenor.feedback.impl.b.FeedbackHandlerImpl;
import com.galtenor.feedback.impl.c.FeedbackPresenterImpl;
import com.galtenor.feedback.impl.d.RequestData;
import com.galtenor.feedback.impl.data.ResponseData;
import com.galtenor.feedback.impl.data.parcelable.HelpIntent;
import com.galtenor.feedback.impl.data.parcelable.IssueType;
import com.galtenor.feedback.impl.data.parcelable.SelectIntent;
import com.galtenor.feedback.impl.data.parcelable.SubIssueType;
import com.galtenor.feedback.impl.e.ContactValidator;
import com.galtenor.feedback.impl.e.ImageUtils;
import com.galtenor.feedback.impl.e.NetworkUtils;
import com.galtenor.feedback.impl.images.ActivityShowImages;
import com.galtenor.feedback.impl.images.ImageItem;
import com.galtenor.feedback.impl.preview.ActivityPreview;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 意见反馈、常用帮助等内容
 */
public class ActivityFeedback extends BaseFeedbackActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener, IssueTypeLoader.IssueCallback {

    private ViewGroup layoutTitle;
    private TextView tvTitle;
    private ImageView ivBack;

    private ViewGroup layoutSuccess;
    private TextView tvSuccess;
    private Button btnFinish;

    private ViewGroup layoutFeedback;

    private ViewGroup layoutHelpTitle;//常用帮助部分
    private ViewGroup layoutHelpSection;
    private View viewDecoHelp;//标题左侧修饰圆点
    private GridView gvHelp;

    private View viewDecoFeedback;//标题左侧修饰圆点
    private ViewGroup layoutMainIssue;
    private GridView gvMainType;//问题分类
    private ViewGroup layoutSubIssue;
    private ViewGroup layoutSubType;//问题子分类
    private TextView tvSubTypeTitle;//子分类选框标题
    private GridView gvSubTypes;//问题子分类

    private ViewGroup layoutSubInput;
    private TextView tvSubInputTitle;
    private EditText edtSubInput;

    private ViewGroup layoutSubSelect;
    private TextView tvSubSelectTitle;
    private EditText edtSubSelect;

    private EditText edtOpinion;//意见反馈内容
    private EditText edtContact;//联系方式

    private Button btnCommit;//提交按钮

    private ViewGroup layoutImages;//用户上传图片部分
    private ViewGroup layoutUploadImages;//已经上传的图片显示区域
    private ImageView ivCapture;//添加图片图标

    private HelpAdapter helpAdapter;
    private MainTypeAdapter mainTypeAdapter;
    private SubTypeAdapter subTypeAdapter;

    /**
     * Keyed by help title, so a repeated title keeps only the last intent, and the help grid lists
     * titles in this HashMap's iteration order, not in the order of the Intent array.
     */
    private Map<String, Intent> helpIntents = new HashMap<>();//帮助内容点击跳转
    /**
     * Keyed by each SelectIntent's requestCode, so onActivityResult can find the entry for a
     * returning result; the select field's click handler instead searches the values by id.
     */
    private SparseArray<SelectIntent> selectIntents = new SparseArray<>();//第三方跳转结果

    /**
     * Positions match mainTypeAdapter positions, so the adapter's selected position indexes this
     * list directly.
     */
    private List<IssueType> issueTypes = new ArrayList<>();//问题分类

    /**
     * Cache paths of attached images; entry i always belongs to child view i of
     * layoutUploadImages, so both must be added and removed together.
     */
    private List<String> imagePaths = new ArrayList<>();//已选择图片路径

    /**
     * Created in initIntentData and reused for every commit; commitOpinion overwrites its fields
     * before each submit.
     */
    private RequestData requestData;

    protected int headerBgColor;
    protected boolean headerForeLight;
    protected int mainThemeColor;
    protected int secondThemeColor;
    protected IssueTypeLoader.FeedbackPresenter presenter;

    private String rid, uqid;

    /**
     * Set by a select result or by a preset in refreshSubIssueViews and cleared on every category
     * switch; commitOpinion sends them only when the current issue type has a select field, and
     * either may still be null then.
     */
    Map<String, String> txtParams;// 问题标签选择用到的需要附加的参数
    Map<String, Integer> intParams;// 问题标签选择用到的需要附加的参数

    // 第三方定制需要实现的操作
    protected FeedbackHandler createHandler() {
        // Each call builds a new handler instance; subclasses override this to supply their own
        // back-click and commit-result behavior.
        return new FeedbackHandlerImpl();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_activity_feedback;
    }

    /**
     * The order matters: the presenter must exist before loadIssueTypes checks it,
     * setupCommitButton needs mainThemeColor from the Intent, and clearing the cache removes
     * images left over from an earlier session.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // 获取问题类型
        loadIssueTypes();
        // 处理帮助列表
        initHelpItems();
        initSelectIntents();
        setupCommitButton();
        clearCacheDir();
    }

    @Override
    protected void initIntentData() {
        // The RequestData is built first so the parameter maps, ids and URLs read below can be
        // stored on it.
        requestData = new RequestData(this);

        // The instanceof checks leave requestData's own parameter maps in place when an extra is
        // missing or not a Map.
        Serializable txtMap = getIntent().getSerializableExtra("KEY_PARAM_TXT_MAP");
        if (txtMap instanceof Map) {
            //noinspection unchecked
            requestData.setTxtParams((Map<String, String>) txtMap);
        }

        Serializable intMap = getIntent().getSerializableExtra("KEY_PARAMS_INT_MAP");
        if (intMap instanceof Map) {
            //noinspection unchecked
            requestData.setIntParams((Map<String, Integer>) intMap);
        }

        // 固定参数
        rid = getIntent().getStringExtra("KEY_RID");
        uqid = getIntent().getStringExtra("KEY_UQID");
        requestData.rid = rid;
        requestData.uqid = uqid;

        // Each color falls back to a fixed ARGB default when its extra is absent; headerForeLight
        // defaults to true, which selects white title text and the light back icon in initViews.
        headerBgColor = getIntent().getIntExtra("KEY_HEADER_BG_COLOR", -12415497);
        headerForeLight = getIntent().getBooleanExtra("KEY_HEADER_FORE_LIGHT", true);
        mainThemeColor = getIntent().getIntExtra("KEY_MAIN_THEME_COLOR", -12415497);
        secondThemeColor = getIntent().getIntExtra("KEY_SECOND_THEME_COLOR", -5383962);

        // 后台请求参数

        requestData.urlPicUpload = getIntent().getStringExtra("KEY_URL_PIC_UPLOAD");
        requestData.urlIssueType = getIntent().getStringExtra("KEY_URL_ISSUE_TYPE");
        requestData.urlOpinionCommit = getIntent().getStringExtra("KEY_URL_OPINION_COMMIT");
    }

    @Override
    protected void setupWindowFlags() {
        super.setupWindowFlags();

        // With a dark foreground the light-status-bar flag is added; both branches keep the layout
        // drawn behind the status bar.
        if (!headerForeLight) {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_capture) {
            checkPermissionAndPickImage();
        } else if (id == R.id.btn_commit) {
            commitOpinion();
        } else if (id == R.id.btn_finish) {
            finish();
        } else if (id == R.id.iv_back) {
            // 返回按钮
            if (createHandler() != null) {
                createHandler().onBackClick(this);
            }
        } else if (id == 100) {
            int count = layoutUploadImages.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = layoutUploadImages.getChildAt(i);
                if (childView == view) {
                    // 查找图片位置
                    String imagePath = imagePaths.get(i);
                    // 打开预览
                    Intent intent = new Intent(this, ActivityPreview.class);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("index", i);
                    startActivityForResult(intent, 1);
                    break;
                }
            }
        } else {
            // Finds the SelectIntent whose id equals the current issue type's select_id and
            // launches it with its own requestCode; if none matches, the click does nothing.
            if (id == R.id.tv_sub_select) {
                // 选择
                int mainIndex = mainTypeAdapter.getSelectedPosition();
                int selectId = issueTypes.get(mainIndex).select_id;
                SelectIntent intent = null;
                for (int i = 0; i < selectIntents.size(); i++) {
                    SelectIntent sIntent = selectIntents.valueAt(i);
                    if (sIntent.id == selectId) {
                        intent = sIntent;
                        break;
                    }
                }
                if (intent != null) {
                    startActivityForResult(intent.intent, intent.requestCode);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        layoutTitle = findViewById(R.id.layout_title);
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        layoutSuccess = findViewById(R.id.layout_success);
        tvSuccess = findViewById(R.id.tv_success);

        btnFinish = findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);

        layoutFeedback = findViewById(R.id.layout_feedback);
        //初始显示反馈区域
        layoutSuccess.setVisibility(View.GONE);
        layoutFeedback.setVisibility(View.VISIBLE);

        layoutHelpTitle = findViewById(R.id.layout_help_title);
        layoutHelpSection = findViewById(R.id.layout_help_section);
        viewDecoHelp = findViewById(R.id.view_deco_help);
        gvHelp = findViewById(R.id.gv_help);

        viewDecoFeedback = findViewById(R.id.view_deco_feedback);
        gvMainType = findViewById(R.id.gv_main_type);

        tvSubTypeTitle = findViewById(R.id.tv_sub_type_title);
        gvSubTypes = findViewById(R.id.gv_sub_types);

        tvSubInputTitle = findViewById(R.id.tv_sub_input_title);
        edtSubInput = findViewById(R.id.edt_sub_input);

        tvSubSelectTitle = findViewById(R.id.tv_sub_select_title);
        // The EditText with id tv_sub_select acts as a button, its clicks reaching the select
        // branch of onViewClicked.
        edtSubSelect = findViewById(R.id.tv_sub_select);
        edtSubSelect.setOnClickListener(this);

        edtOpinion = findViewById(R.id.edt_opinion);

        layoutImages = findViewById(R.id.layout_images);
        layoutUploadImages = findViewById(R.id.layout_upload_images);
        ivCapture = findViewById(R.id.iv_capture);

        edtContact = findViewById(R.id.edt_contact);

        btnCommit = findViewById(R.id.btn_commit);

        ivCapture.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        //分区域控制GONE/VISIBLE
        layoutMainIssue = findViewById(R.id.layout_main_issue);
        layoutSubIssue = findViewById(R.id.layout_sub_issue);
        layoutSubType = findViewById(R.id.layout_sub_type);
        layoutSubInput = findViewById(R.id.layout_sub_input);
        layoutSubSelect = findViewById(R.id.layout_sub_select);
        //设置颜色
        layoutTitle.setBackgroundColor(headerBgColor);
        if (headerForeLight) {
            tvTitle.setTextColor(Color.WHITE);
            ivBack.setImageResource(R.drawable.feedback_gs_back_light);
        } else {
            tvTitle.setTextColor(Color.BLACK);
            ivBack.setImageResource(R.drawable.feedback_gs_back_dark);
        }
    }

    /**
     * 初始化常用帮助项目
     */
    private void initHelpItems() {
        // Without help intents both help sections are hidden and no adapter is set, so gvHelp
        // never reports clicks.
        Intent intent = getIntent();
        // 获取额外传递过来的帮助信息
        Parcelable[] parcelables = intent.getParcelableArrayExtra("KEY_INTENT_HELP");
        if (parcelables == null || parcelables.length == 0) {
            // 不显示直接帮助控件
            layoutHelpTitle.setVisibility(View.GONE);
            layoutHelpSection.setVisibility(View.GONE);
            return;
        } else {
            layoutHelpTitle.setVisibility(View.VISIBLE);
            layoutHelpSection.setVisibility(View.VISIBLE);
        }

        // Arrays.copyOf with HelpIntent[].class throws ArrayStoreException if any element is not a
        // HelpIntent.
        HelpIntent[] helpIntents = Arrays.copyOf(parcelables, parcelables.length, HelpIntent[].class);
        this.helpIntents.clear();
        // 根据获得的意图设置帮助项目
        for (HelpIntent helpIntent : helpIntents) {
            this.helpIntents.put(helpIntent.title, helpIntent.intent);
        }

        Set<String> helpKeys = this.helpIntents.keySet();
        helpAdapter = new HelpAdapter(this, helpKeys, mainThemeColor);
        gvHelp.setAdapter(helpAdapter);
        gvHelp.setOnItemClickListener(this);
        gvHelp.setNumColumns(3);
    }

    /**
     * A later SelectIntent with the same requestCode replaces an earlier one; with no extra the
     * map stays empty and the select field launches nothing.
     */
    private void initSelectIntents() {
        selectIntents.clear();
        Intent intent = getIntent();
        Parcelable[] parcelables = intent.getParcelableArrayExtra("KEY_INTENT_SELECT");
        if (parcelables != null) {
            SelectIntent[] selectIntents = Arrays.copyOf(parcelables, parcelables.length, SelectIntent[].class);
            for (SelectIntent selectIntent :
                selectIntents) {
                this.selectIntents.put(selectIntent.requestCode, selectIntent);
            }
        }
    }

    /**
     * With KEY_FETCH_ISSUE_FROM_SERVER true the list arrives later through onIssueTypesResponse,
     * and a loading dialog covers the wait; otherwise KEY_FIXED_ISSUE_TYPE is shown at once, and a
     * missing or empty array hides the issue sections.
     */
    private void loadIssueTypes() {
        Intent intent = getIntent();
        boolean fetchFromServer = intent.getBooleanExtra("KEY_FETCH_ISSUE_FROM_SERVER", false);
        if (fetchFromServer) {
            // 从服务器获取
            if (presenter != null) {
                // 显示获取反馈类型的菊花
                showLoading(getString(R.string.feedback_fetching_issue_types));
                // 获取反馈问题类型
                presenter.fetchIssueTypes(requestData.urlIssueType);
            } else {
                //失败不显示控件
                showIssueTypes(null);
            }
        } else {
            // 问题类型从局部读取
            Parcelable[] parcelables = intent.getParcelableArrayExtra("KEY_FIXED_ISSUE_TYPE");
            if (parcelables == null || parcelables.length == 0) {
                showIssueTypes(null);
            } else {
                IssueType[] issueTypes = Arrays.copyOf(parcelables, parcelables.length, IssueType[].class);
                // 显示问题分类
                showIssueTypes(Arrays.asList(issueTypes));
            }
        }
    }

    /**
     * 显示意见反馈问题分类布局
     *
     * @param issueTypes 反馈的问题类型
     */
    public void showIssueTypes(List<IssueType> issueTypes) {
        // Both adapters are rebuilt on every call, and the sub-type adapter starts without data;
        // refreshSubIssueViews runs only for a non-empty list because it reads the item at the
        // selected main position.
        this.issueTypes.clear();

        if (issueTypes != null) {
            this.issueTypes.addAll(issueTypes);
        }

        List<String> typeNames = new ArrayList<>();
        for (IssueType issueType : this.issueTypes) {
            typeNames.add(issueType.issueName);
        }

        // 布局控件
        mainTypeAdapter = new MainTypeAdapter(this, typeNames, mainThemeColor, secondThemeColor);
        gvMainType.setAdapter(mainTypeAdapter);
        gvMainType.setOnItemClickListener(this);
        gvMainType.setNumColumns(2);
        subTypeAdapter = new SubTypeAdapter(this, null, mainThemeColor, secondThemeColor);
        gvSubTypes.setAdapter(subTypeAdapter);
        gvSubTypes.setOnItemClickListener(this);

        if (issueTypes == null || issueTypes.size() == 0) {
            // 不显示问题布局
            layoutMainIssue.setVisibility(View.GONE);
            layoutSubIssue.setVisibility(View.GONE);
        } else {
            // 显示问题布局
            layoutMainIssue.setVisibility(View.VISIBLE);
            layoutSubIssue.setVisibility(View.VISIBLE);
            refreshSubIssueViews();
        }
    }

    /**
     * The decorative dots, both buttons and the success text all take mainThemeColor, so this runs
     * after initIntentData has read it.
     */
    private void setupCommitButton() {
        // 设置标题修饰线颜色
        viewDecoFeedback.setBackgroundColor(mainThemeColor);
        viewDecoHelp.setBackgroundColor(mainThemeColor);

        // 提交按钮背景
        StateListDrawable stateListDrawable = new StateListDrawable();
        // mutate() gives each drawable its own state, so recoloring the pressed copy does not also
        // recolor the normal one.
        GradientDrawable pressDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.feedback_bg_submit).mutate();
        //设置透明度
        pressDrawable.setColor((mainThemeColor & 0x00FFFFFF) | 0x55000000);
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.feedback_bg_submit).mutate();
        normalDrawable.setColor(mainThemeColor);

        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        // The empty state set matches every state, so it is added after the pressed entry, because
        // a StateListDrawable uses the first entry that matches.
        stateListDrawable.addState(new int[]{}, normalDrawable);
        btnCommit.setBackgroundDrawable(stateListDrawable);

        btnFinish.setBackgroundDrawable(stateListDrawable);
        tvSuccess.setTextColor(mainThemeColor);
    }

    @Override
    protected int getThemeColor() {
        return mainThemeColor;
    }

    /**
     * 提交意见
     */
    private void commitOpinion() {
        // Checks run in order (network, non-empty opinion, minimum length, contact format) and
        // stop at the first failure with a toast, so nothing is sent to the presenter unless all
        // pass.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.feedback_net_unusable, Toast.LENGTH_SHORT).show();
            return;
        }

        String opinion = edtOpinion.getText().toString();
        if (TextUtils.isEmpty(opinion)) {
            Toast.makeText(this, R.string.feedback_opinion_content, Toast.LENGTH_SHORT).show();
            return;
        }

        // The length counts the untrimmed text, so a 9-character opinion is rejected while a
        // 10-character one passes, spaces included.
        if (opinion.length() < 10) {
            Toast.makeText(this, R.string.feedback_opinion_content_too_short, Toast.LENGTH_SHORT).show();
            return;
        }

        String contact = edtContact.getText().toString().trim();
        // Contact is optional; an empty value is accepted, but a non-empty one must match either
        // the phone or the email check.
        if (!TextUtils.isEmpty(contact)) {
            if (!ContactValidator.isPhoneNumber(contact) && !ContactValidator.isEmail(contact)) {
                Toast.makeText(this, R.string.feedback_user_input_legal_contact, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 设置参数值
        requestData.opinion = opinion;
        requestData.contact = contact;

        // 提交反馈意见
        if (issueTypes.size() > mainTypeAdapter.getSelectedPosition()) {
            // 当前主要问题选择类别
            IssueType curIssueType = issueTypes.get(mainTypeAdapter.getSelectedPosition());
            // 问题分类
            requestData.issueId = curIssueType.issueId;

            //子问题类别
            if (curIssueType.subIssueType != null
                && curIssueType.subIssueType.length > subTypeAdapter.getSelectedPosition()) {
                SubIssueType curSubIssueType = curIssueType.subIssueType[subTypeAdapter.getSelectedPosition()];
                requestData.subTypeId = curSubIssueType.subTypeId;
            } else {
                // A fresh RequestData supplies the field's default value, clearing any sub type
                // left from an earlier commit.
                requestData.subTypeId = new RequestData(this).subTypeId;
            }

            // 自定义输入参数
            if (curIssueType.hasInput()) {
                requestData.inputContent = edtSubInput.getText().toString().trim();
            } else {
                requestData.inputContent = new RequestData(this).inputContent;
            }

            // 自定义选择参数
            if (curIssueType.hasSelect()) {
                requestData.selectContent = edtSubSelect.getText().toString().trim();
                // The maps hold whatever the last select result or preset stored, and may be null.
                requestData.putSelectIntParams(intParams);
                requestData.putSelectTxtParams(txtParams);
            } else {
                requestData.selectContent = new RequestData(this).selectContent;
                requestData.putSelectIntParams(null);
                requestData.putSelectTxtParams(null);
            }
        }

        if (presenter != null) {
            presenter.commit(requestData, imagePaths);
        }
    }

    @Override
    public Context getContext() {
        // The presenter receives the application context rather than the Activity.
        return getApplicationContext();
    }

    @Override
    public void onIssueTypesResponse(String response) {
        // Parse failures, a null body or a missing data list all fall through to
        // showIssueTypes(null), which hides the issue sections instead of leaving the loading
        // state.
        hideLoading();

        try {
            ResponseData<List<IssueType>> responseData =
                new Gson().fromJson(response, new TypeToken<ResponseData<List<IssueType>>>() {
                }.getType());
            if (responseData != null && responseData.data != null) {
                showIssueTypes(responseData.data);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //失败不显示控件
        showIssueTypes(null);
    }

    @Override
    public void onCommitStart() {
        showLoading(getString(R.string.feedback_update_opinion_now));
    }

    @Override
    public void onCommitResult(boolean success, String message) {
        // The loading dialog is hidden before the handler runs, whatever the outcome.
        hideLoading();
        if (createHandler() != null) {
            createHandler().onCommitResult(this, success, message);
        }
    }

    @Override
    public JSONObject onExtraJson(JSONObject json) {
        // Returns the JSON unchanged; subclasses can override this to add fields.
        return json;
    }

    /**
     * 删除选中图片
     *
     * @param index 图片位置
     * @param path  图片路径
     */
    private void removeImage(int index, String path) {
        //删除已经保存的图片
        File file = new File(path);
        // index must refer to the same entry in imagePaths and in layoutUploadImages; the cached
        // copy is deleted, and the add icon returns because the count is now below the limit of
        // three.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        imagePaths.remove(index);
        layoutUploadImages.removeViewAt(index);
        //恢复添加图片显示
        ivCapture.setVisibility(View.VISIBLE);
    }

    /**
     * 添加用户选择的本地图片到预览区域
     *
     * @param item 用户选择的图片对象
     */
    private void addImage(ImageItem item) {
        // The cache path comes from the item's name, or else from the file name at the end of its
        // source path: for path /sdcard/DCIM/a.jpg and no name, substring keeps the slash and
        // gives the cache folder plus /a.jpg.
        String path;
        if (TextUtils.isEmpty(item.name)) {
            int index = item.path.lastIndexOf("/");
            path = getCacheDirPath() + item.path.substring(index);
        } else {
            path = getCacheDirPath() + item.name;
        }

        // Duplicates are detected by cache path, so two different source files with the same name
        // count as the same image.
        boolean createView = true;
        //检查是否已选择过该图片
        for (String str : imagePaths) {
            if (TextUtils.equals(str, path)) {
                Toast.makeText(this, R.string.feedback_no_reselect, Toast.LENGTH_SHORT).show();
                createView = false;
                break;
            }
        }
        if (!createView) return;

        //限定选择图片的宽与高
        Bitmap bitmap = ImageUtils.decodeBitmap(item.path, 720, 1280);
        if (bitmap == null) {
            Toast.makeText(this, R.string.feedback_file_not_found, Toast.LENGTH_SHORT).show();
        } else {
            //保存图片到缓存文件夹
            ImageUtils.saveBitmap(bitmap, path);
            //添加图片
            ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.feedback_image_feedback, null);
            ImageView ivImage = view.findViewById(R.id.image);
            //返回符合显示条件的图片
            Bitmap showBitmap = ImageUtils.decodeBitmap(item.path, (int) (density * 65.0F),
                (int) (density * 65.0F * screenRatio));
            ivImage.setImageBitmap(showBitmap);
            //删除按钮点击
            ImageView ivDel = view.findViewById(R.id.image_top_del);
            ivDel.setColorFilter(mainThemeColor);// 调整图标颜色，由主题决定
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查找图片位置
                    int index = imagePaths.indexOf(path);
                    if (index != -1) {
                        removeImage(index, path);
                    }
                }
            });
            view.setId(100);// 动态的ID，固定值
            view.setOnClickListener(this);
            layoutUploadImages.addView(view);
            imagePaths.add(path);
            // 控制添加图标的隐藏与显示
            if (imagePaths.size() == 3) {
                ivCapture.setVisibility(View.GONE);
            }
            // The full-size bitmap is only needed for saving, so it is recycled; the thumbnail is
            // a separate bitmap.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 清空缓存的图片
     */
    private void clearCacheDir() {
        // getCacheDirPath creates the folder before it is checked here; only the files directly
        // inside are deleted, and File.delete() does not remove a directory that still has
        // entries.
        String cachePath = getCacheDirPath();
        File dir = new File(cachePath);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.exists()) {
                    file.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * A plain file at this path is replaced by a directory; the returned path ends with a slash so
     * callers append file names directly.
     */
    public String getCacheDirPath() {
        String pathStr = "data/data/" + getPackageName() + "/feedback/";
        File dir = new File(pathStr);
        if (dir.isFile()) {
            dir.delete();
            dir.mkdirs();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return pathStr;
    }

    /**
     * Request code 0 is the album, 1 is the preview's delete request, and any other code is looked
     * up in selectIntents; a select result counts only when its resultCode matches the registered
     * one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && requestCode == 0) {
            //选择图片返回
            Bundle bundle = data.getBundleExtra("image");
            if (bundle != null) {
                ImageItem item = (ImageItem) bundle.getSerializable("image");
                if (item != null) {
                    addImage(item);
                }
            }
        } else if (data != null && requestCode == 1) {
            //预览图片删除
            String imagePath = data.getStringExtra("imagePath");
            int index = data.getIntExtra("index", -1);
            if (index >= 0 && !TextUtils.isEmpty(imagePath)) {
                removeImage(index, imagePath);
            }
        } else if (selectIntents.get(requestCode) != null && selectIntents.get(requestCode).resultCode == resultCode) {
            // 第三方选择问题详细信息
            if (data != null) {
                String result = data.getStringExtra(selectIntents.get(requestCode).keyResult);
                // The returned maps replace any preset stored by refreshSubIssueViews; a missing
                // extra sets them to null.
                txtParams = (Map<String, String>) data.getSerializableExtra(selectIntents.get(requestCode).keyExtraString);
                intParams = (Map<String, Integer>) data.getSerializableExtra(selectIntents.get(requestCode).keyExtraInt);
                edtSubSelect.setText(result);
            }
        }
    }

    /**
     * Cached image copies are deleted when the screen is destroyed, whether or not they were
     * submitted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearCacheDir();
    }

    /**
     * 打开图片选择页面
     */
    protected void openAlbum() {
        //展示图片列表
        Intent intent = new Intent(this, ActivityShowImages.class);
        // The album screen gets the same header colors, and its reply comes back with request code
        // 0, which leads to addImage.
        intent.putExtra("KEY_HEADER_BG_COLOR", headerBgColor);
        intent.putExtra("KEY_HEADER_FORE_LIGHT", headerForeLight);
        startActivityForResult(intent, 0);
        applyEnterTransition();
    }

    /**
     * 读写SD卡权限
     */
    public void checkPermissionAndPickImage() {
        // Both storage permissions must be granted to open the album; a failing check leaves
        // hasPermission false, and request code 651 ties the reply to onRequestPermissionsResult.
        boolean hasPermission = false;
        String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        try {
            int checkA = ActivityCompat.checkSelfPermission(this, permissions[0]);
            int checkB = ActivityCompat.checkSelfPermission(this, permissions[1]);
            hasPermission = checkA == PackageManager.PERMISSION_GRANTED
                && checkB == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasPermission) {
            // 显示图片
            openAlbum();
        } else {
            // 申请权限
            ActivityCompat.requestPermissions(this, permissions, 651);
        }
    }

    /**
     * Only request code 651 is handled; a granted first result opens the album, anything else
     * shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限申请回调
        if (requestCode == 651) {
            // 存储权限申请结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                Toast.makeText(this, R.string.feedback_cannot_load_album_without_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // region 选项卡点击部分

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The three grids share this listener and are told apart by id; picking the already
        // selected main type does nothing, so its inputs are not cleared.
        if (parent.getId() == gvHelp.getId()) {
            openHelpItem(position);
        } else if (parent.getId() == gvMainType.getId()) {
            int lastPos = mainTypeAdapter.getSelectedPosition();
            mainTypeAdapter.setSelectedPosition(position);
            if (lastPos != position) {
                refreshSubIssueViews();
            }
        } else if (parent.getId() == gvSubTypes.getId()) {
            subTypeAdapter.setSelectedPosition(position);
        }
    }

    /**
     * 打开帮助项目
     */
    private void openHelpItem(int position) {
        // The title shown at the position maps back to its Intent in helpIntents.
        String title = helpAdapter.getTitle(position);
        Intent intent = helpIntents.get(title);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 刷新子问题相关的控件
     */
    private void refreshSubIssueViews() {
        // Switching category always discards the previous input, select text and select parameters.
        edtSubInput.setText("");
        edtSubSelect.setText("");
        txtParams = null;
        intParams = null;

        // 当前问题
        int curMainIndex = mainTypeAdapter.getSelectedPosition();
        // Uses the main adapter's selected position, so it must only run when issueTypes is
        // non-empty.
        IssueType issueType = issueTypes.get(curMainIndex);
        // 控件显隐
        boolean hasSub = issueType.hasSubType();
        boolean hasInput = issueType.hasInput();
        boolean hasSelect = issueType.hasSelect();

        if (hasInput || hasSelect || hasSub) {
            //任一控件显示
            layoutSubIssue.setVisibility(View.VISIBLE);
        } else {
            //全部控件隐藏
            layoutSubIssue.setVisibility(View.GONE);
            return;
        }

        //根据控件情况，设置显隐
        if (hasInput) {
            layoutSubInput.setVisibility(View.VISIBLE);
            tvSubInputTitle.setText(issueType.input_title);
            edtSubInput.setHint(issueType.input_hint);
        } else {
            layoutSubInput.setVisibility(View.GONE);
        }

        if (hasSelect) {
            layoutSubSelect.setVisibility(View.VISIBLE);
            tvSubSelectTitle.setText(issueType.select_title);
            edtSubSelect.setHint(issueType.select_hint);

            // A preset key/value pre-fills the field and replaces txtParams with that single
            // entry. Without one, txtParams stays empty until a select result arrives.
            if (!TextUtils.isEmpty(issueType.select_key) &&
                !TextUtils.isEmpty(issueType.select_value)) {
                if (!TextUtils.isEmpty(issueType.select_display_value)) {
                    edtSubSelect.setText(issueType.select_display_value);
                } else {
                    edtSubSelect.setText(issueType.select_value);
                }

                // 添加到参数
                Map<String, String> txtParams = new HashMap<>();
                txtParams.put(issueType.select_key, issueType.select_value);
                this.txtParams = txtParams;
            }
        } else {
            layoutSubSelect.setVisibility(View.GONE);
        }

        //刷新子问题类型分区
        if (hasSub) {
            List<String> list = new ArrayList<>();
            for (SubIssueType issue : issueType.subIssueType) {
                list.add(issue.subTypeName);
            }
            // The column count comes from the issue type, and selection resets to the first sub
            // type, which commitOpinion sends unless the user picks another.
            gvSubTypes.setNumColumns(issueType.subTypeColumn);
            subTypeAdapter.setData(list);
            subTypeAdapter.setSelectedPosition(0);
            layoutSubType.setVisibility(View.VISIBLE);
            tvSubTypeTitle.setText(issueType.sub_type_title);
        } else {
            layoutSubType.setVisibility(View.GONE);
        }

    }

    // endregion

    public void showSuccessLayout() {
        // Swaps the form for the success panel, whose finish button closes the screen through
        // onViewClicked.
        layoutFeedback.setVisibility(View.GONE);
        layoutSuccess.setVisibility(View.VISIBLE);
    }

    /**
     * Called in onCreate before loadIssueTypes; subclasses override it to supply a different
     * presenter.
     */
    protected IssueTypeLoader.FeedbackPresenter createPresenter() {
        return new FeedbackPresenterImpl(this);
    }
}
