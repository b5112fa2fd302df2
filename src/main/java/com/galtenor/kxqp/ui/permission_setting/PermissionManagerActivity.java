/*
 * Shows the privacy permission settings screen: a switch backed by shared preferences and a list
 * of permission cells built by PermissionManagerViewModel. onCreate sets the layout and gets the
 * preferences before initView, which needs both to find views and to read the switch's stored
 * value.
 */
package com.galtenor.kxqp.ui.permission_setting;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.SpUtils;

import ui.adapter.ClickBindingDelegate;
import ui.adapter.ItemAdapter;

import decoration.DividerDecoration;

/**
 * 权限设置
 */
public class PermissionManagerActivity extends TitleActivity {

    private SpUtils spUtils;
    private Switch swCustomization;
    private RecyclerView rvPermissions;

    private void initView() {
        swCustomization = findViewById(R.id.customization);
        rvPermissions = findViewById(R.id.rv_permissions);
        // The listener is attached before setChecked, so if restoring the stored value changes the
        // switch, the listener writes that same value back. With no stored value, the default true
        // is read and may be saved this way.
        swCustomization.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spUtils.putBoolean("SP_KEY_CUSTOMIZATION_AD", isChecked);
            }
        });
        swCustomization.setChecked(spUtils.getBoolean("SP_KEY_CUSTOMIZATION_AD", true));
        rvPermissions.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rvPermissions.setLayoutManager(new LinearLayoutManager(this));
        // Converts 12dp to pixels for the divider; at a density of 2.0 this is 24px, then rounded
        // below.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        rvPermissions.addItemDecoration(new DividerDecoration.Builder(this).setColor(Color.parseColor("#f5f5f5")).setSize(Math.round(px)).build());
        // The view model is attached before build is called, since build reads the activity
        // through it to check each permission.
        PermissionManagerViewModel viewModel = attachSupportViewModel(PermissionManagerViewModel.class);
        ItemAdapter adapter = new ItemAdapter(viewModel);
        adapter.registerDelegate(PermissionCell.class, new ClickBindingDelegate(6, 9, R.layout.item_permission_manager));
        adapter.submitList(viewModel.build());
        rvPermissions.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("隐私权限设置");
        setContentView(R.layout.activity_permission_manager);
        spUtils = SpUtils.getInstance(getBaseContext(), "sp_customization");
        initView();
    }
}
