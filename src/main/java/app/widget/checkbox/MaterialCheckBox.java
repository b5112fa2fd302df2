/*
 * Checkbox that wraps its context in a theme overlay and applies any buttonTint found in its
 * attributes. It can instead tint the button with a color list derived from theme colors. That
 * theme-color list is built lazily and cached in materialTint. It is applied on attach only when
 * useMaterialThemeColors is set and no tint is present yet.
 */
package app.widget.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.R;

import color.ThemeColors;

import compat.ButtonTintHelper;

import overlay.ThemeOverlays;

import resources.ResourceColors;

import theme.ThemeAttributes;

public class MaterialCheckBox extends AppCompatCheckBox {
    public static final int DEF_STYLE_RES;
    public static final int[][] CHECKBOX_STATES;
    public ColorStateList materialTint;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context) {
        this(context, (AttributeSet) null);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ThemeOverlays.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
        // Reassigned to the wrapped context from getContext, so attributes and theme colors
        // resolve against the overlay rather than the caller's context.
        context = this.getContext();
        TypedArray attributes = ThemeAttributes.obtainStyledAttributes(context, attrs, R.styleable.MaterialCheckBox, defStyleAttr, DEF_STYLE_RES);
        if (attributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            ButtonTintHelper.setButtonTintList(this, ResourceColors.getColorStateList(context, attributes, R.styleable.MaterialCheckBox_buttonTint));
        }

        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built on first use, then reused as is.
        if (this.materialTint == null) {
            int[][] states = CHECKBOX_STATES;
            int[] colors = new int[states.length];
            int colorControlActivated = ThemeColors.resolve(this, R.attr.colorControlActivated);
            int colorSurface = ThemeColors.resolve(this, R.attr.colorSurface);
            int colorOnSurface = ThemeColors.resolve(this, R.attr.colorOnSurface);
            // Each color layers an overlay on colorSurface: index 0 uses colorControlActivated at
            // full alpha, index 1 uses colorOnSurface at 0.54, and indexes 2 and 3 use it at 0.38;
            // the indexes match CHECKBOX_STATES.
            colors[0] = ThemeColors.layer(colorSurface, colorControlActivated, 1.0F);
            colors[1] = ThemeColors.layer(colorSurface, colorOnSurface, 0.54F);
            colors[2] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38F);
            colors[3] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38F);
            this.materialTint = new ColorStateList(states, colors);
        }

        return this.materialTint;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An existing tint, such as a buttonTint from the attributes, takes precedence over theme
        // colors.
        if (this.useMaterialThemeColors && ButtonTintHelper.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            ButtonTintHelper.setButtonTintList(this, this.getMaterialThemeColorsTintList());
        } else {
            // Turning this off clears the tint entirely, including one that came from buttonTint.
            ButtonTintHelper.setButtonTintList(this, (ColorStateList) null);
        }

    }

    static {
        DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
        // Four state sets, each pairing two state attributes that are either required or negated
        // by a minus sign; their order fixes which color in the tint list applies.
        CHECKBOX_STATES = new int[][]{new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    }
}
