/*
 * A mutable holder for the content of one ad to be rendered: text, image and video URLs, bitmaps,
 * a type code and the source object it came from. Callers fill it through setters and read it
 * through getters. It does no validation and no loading itself. Two boolean flags default to true
 * and change how a render view treats the close view and the image.
 */
package com.galtenor.kxqp.avds.data;

import android.graphics.Bitmap;

import java.util.List;

public class RenderBean {

    /**
     * Codes for the type field. The field starts at 0, so a bean whose type is never set reads as
     * RENDER_TYPE_UNKNOWN.
     */
    public static final int RENDER_TYPE_UNKNOWN = 0;
    public static final int RENDER_TYPE_SINGLE_BITMAP = 1;
    public static final int RENDER_TYPE_VERTICAL_BITMAP = 2;
    public static final int RENDER_TYPE_LAND_VIDEO = 3;
    public static final int RENDER_TYPE_VERTICAL_VIDEO = 4;

    /**
     * Bitmaps are held directly in memory, unlike the icon and image, which also have URL fields.
     */
    private Bitmap adLogoBitmap;
    private String adIconUrl;
    private Bitmap adIconBitmap;
    private String imageUrl;
    private String videoUrl;
    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through this bean.
     */
    private List<String> imageUrls;
    private String title;
    private String description;
    /**
     * Kept separate from type and has no constants of its own in this class. Default is 0.
     */
    private int type;
    private int layoutType;
    private boolean isApp;
    /**
     * Untyped reference to the source ad object. Readers must cast it back to the type that was
     * stored.
     */
    private Object originData;
    /**
     * Defaults to true. Only setDealCloseView(false) turns it off.
     */
    private boolean dealCloseView = true;
    /**
     * False when the ad SDK fills the image view itself, so the render view loads no image.
     */
    private boolean renderImg = true;

    public boolean isRenderImg() {
        return renderImg;
    }

    public void setRenderImg(boolean renderImg) {
        this.renderImg = renderImg;
    }

    public Bitmap getAdLogoBitmap() {
        return adLogoBitmap;
    }

    public void setAdLogoBitmap(Bitmap adLogoBitmap) {
        this.adLogoBitmap = adLogoBitmap;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public Bitmap getAdIconBitmap() {
        return adIconBitmap;
    }

    public void setAdIconBitmap(Bitmap adIconBitmap) {
        this.adIconBitmap = adIconBitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Backed by the field isApp. The setter is named setApp, following the usual boolean-property
     * naming.
     */
    public boolean isApp() {
        return isApp;
    }

    public void setApp(boolean app) {
        isApp = app;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public Object getOriginData() {
        return originData;
    }

    public void setOriginData(Object originData) {
        this.originData = originData;
    }

    public boolean isDealCloseView() {
        return dealCloseView;
    }

    public void setDealCloseView(boolean dealCloseView) {
        this.dealCloseView = dealCloseView;
    }

    /**
     * Lists content fields for logging. renderImg and dealCloseView are left out. The Bitmap
     * fields print through Bitmap's own toString, not their pixel data.
     */
    @Override
    public String toString() {
        return "RenderBean{" +
                "type=" + type +
                "layoutType=" + layoutType +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", adLogoBitmap=" + adLogoBitmap +
                ", adIconUrl='" + adIconUrl + '\'' +
                ", adIconBitmap='" + adIconBitmap + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageUrls=" + imageUrls +
                ", videoUrl='" + videoUrl + '\'' +
                ", isApp=" + isApp +
                ", originData=" + originData +
                '}';
    }
}
