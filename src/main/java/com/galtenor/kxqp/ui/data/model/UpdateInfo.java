/*
 * Carries an app update's version, size, checksum, download link, force flag, update text and
 * whether market update data was merged in, and can be written to a Parcel. mergeMarketUpdateInfo
 * overlays a MarketUpdateInfo onto it, and toMarketUpdateInfo converts it back.
 */
package com.galtenor.kxqp.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mibelor.marketupdate.base.MarketUpdateInfo;

public class UpdateInfo implements Parcelable {
    public int vercode;
    public String vername;
    public long size;
    public String md5;
    public String link;
    public int force;
    public String upd_content;
    public boolean marketUpdate = false;

    public UpdateInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misreads every later field. marketUpdate is true only for a stored byte of 1.
     */
    public UpdateInfo(Parcel in) {
        vercode = in.readInt();
        vername = in.readString();
        size = in.readLong();
        md5 = in.readString();
        link = in.readString();
        force = in.readInt();
        upd_content = in.readString();
        marketUpdate = in.readByte() == 1;
    }


    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "vercode=" + vercode +
                ", vername='" + vername + '\'' +
                ", size=" + size +
                ", md5='" + md5 + '\'' +
                ", link='" + link + '\'' +
                ", force=" + force +
                ", upd_content='" + upd_content + '\'' +
                ", marketUpdate='" + marketUpdate + '\'' +
                '}';
    }

    /**
     * Only meaningful values override: a version code of 0 or an empty name keeps the current one.
     * Link, md5 and size are replaced together, only when the URL and md5 are non-empty and the
     * size is positive. upd_content takes the file path. marketUpdate becomes true whatever was
     * merged, and the same object is returned.
     */
    public UpdateInfo mergeMarketUpdateInfo(MarketUpdateInfo updateInfo) {
        if (updateInfo.getVersionCode() > 0) {
            this.vercode = updateInfo.getVersionCode();
        }
        if (!TextUtils.isEmpty(updateInfo.getVersionName())) {
            this.vername = updateInfo.getVersionName();
        }

        if (!TextUtils.isEmpty(updateInfo.getUrl())
                && !TextUtils.isEmpty(updateInfo.getMd5())
                && updateInfo.getSize() > 0) {
            this.md5 = updateInfo.getMd5();
            this.link = updateInfo.getUrl();
            this.size = updateInfo.getSize();
        }
        if (!TextUtils.isEmpty(updateInfo.getFilePath())) {
            this.upd_content = updateInfo.getFilePath();
        }
        this.marketUpdate = true;
        return this;
    }

    /**
     * force and marketUpdate have no counterpart here and are not carried over; upd_content goes
     * into the file path.
     */
    public MarketUpdateInfo toMarketUpdateInfo() {
        MarketUpdateInfo marketUpdateInfo = new MarketUpdateInfo();
        marketUpdateInfo.setVersionCode(vercode);
        marketUpdateInfo.setVersionName(vername);
        marketUpdateInfo.setMd5(md5);
        marketUpdateInfo.setUrl(link);
        marketUpdateInfo.setSize(size);
        marketUpdateInfo.setFilePath(upd_content);
        return marketUpdateInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor; the boolean is stored as a byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vercode);
        dest.writeString(vername);
        dest.writeLong(size);
        dest.writeString(md5);
        dest.writeString(link);
        dest.writeInt(force);
        dest.writeString(upd_content);
        dest.writeByte((byte) (marketUpdate ? 1 : 0));
    }

}
