/*
 * Stand-in for the one-tap login SDK (see cn.fly.verify.FlyVerify): the look of its authorization
 * page, kept by name for a page that is never shown here.
 */
package cn.fly.verify.datatype;

import java.util.LinkedHashMap;
import java.util.Map;

public class UiSettings {
    public final Map<String, Object> values;

    UiSettings(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder setAgreementBaseTextColorId(int value) {
            values.put("AgreementBaseTextColorId", value);
            return this;
        }

        public Builder setAgreementCmccText(String value) {
            values.put("AgreementCmccText", value);
            return this;
        }

        public Builder setAgreementColorId(int value) {
            values.put("AgreementColorId", value);
            return this;
        }

        public Builder setAgreementCtccText(String value) {
            values.put("AgreementCtccText", value);
            return this;
        }

        public Builder setAgreementCuccText(String value) {
            values.put("AgreementCuccText", value);
            return this;
        }

        public Builder setAgreementGravityLeft(boolean value) {
            values.put("AgreementGravityLeft", value);
            return this;
        }

        public Builder setAgreementOffsetRightX(int value) {
            values.put("AgreementOffsetRightX", value);
            return this;
        }

        public Builder setAgreementOffsetX(int value) {
            values.put("AgreementOffsetX", value);
            return this;
        }

        public Builder setAgreementOffsetY(int value) {
            values.put("AgreementOffsetY", value);
            return this;
        }

        public Builder setAgreementTextEnd(String value) {
            values.put("AgreementTextEnd", value);
            return this;
        }

        public Builder setAgreementTextStart(String value) {
            values.put("AgreementTextStart", value);
            return this;
        }

        public Builder setBackgroundImgId(int value) {
            values.put("BackgroundImgId", value);
            return this;
        }

        public Builder setCheckboxImgId(int value) {
            values.put("CheckboxImgId", value);
            return this;
        }

        public Builder setCusAgreementNameId1(String value) {
            values.put("CusAgreementNameId1", value);
            return this;
        }

        public Builder setCusAgreementNameId2(String value) {
            values.put("CusAgreementNameId2", value);
            return this;
        }

        public Builder setCusAgreementUrl1(String value) {
            values.put("CusAgreementUrl1", value);
            return this;
        }

        public Builder setCusAgreementUrl2(String value) {
            values.put("CusAgreementUrl2", value);
            return this;
        }

        public Builder setDialogHeight(int value) {
            values.put("DialogHeight", value);
            return this;
        }

        public Builder setDialogMaskBackgroundClickClose(boolean value) {
            values.put("DialogMaskBackgroundClickClose", value);
            return this;
        }

        public Builder setDialogTheme(boolean value) {
            values.put("DialogTheme", value);
            return this;
        }

        public Builder setDialogWidth(int value) {
            values.put("DialogWidth", value);
            return this;
        }

        public Builder setLoginBtnImgId(int value) {
            values.put("LoginBtnImgId", value);
            return this;
        }

        public Builder setLoginBtnOffsetRightX(int value) {
            values.put("LoginBtnOffsetRightX", value);
            return this;
        }

        public Builder setLoginBtnOffsetX(int value) {
            values.put("LoginBtnOffsetX", value);
            return this;
        }

        public Builder setLoginBtnOffsetY(int value) {
            values.put("LoginBtnOffsetY", value);
            return this;
        }

        public Builder setLoginBtnTextBold(boolean value) {
            values.put("LoginBtnTextBold", value);
            return this;
        }

        public Builder setLoginBtnTextColorId(int value) {
            values.put("LoginBtnTextColorId", value);
            return this;
        }

        public Builder setLoginBtnTextId(String value) {
            values.put("LoginBtnTextId", value);
            return this;
        }

        public Builder setLoginBtnTextSize(int value) {
            values.put("LoginBtnTextSize", value);
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            values.put("LogoHidden", value);
            return this;
        }

        public Builder setNavCloseImgHidden(boolean value) {
            values.put("NavCloseImgHidden", value);
            return this;
        }

        public Builder setNumberBold(boolean value) {
            values.put("NumberBold", value);
            return this;
        }

        public Builder setNumberColorId(int value) {
            values.put("NumberColorId", value);
            return this;
        }

        public Builder setNumberOffsetY(int value) {
            values.put("NumberOffsetY", value);
            return this;
        }

        public Builder setNumberSizeId(int value) {
            values.put("NumberSizeId", value);
            return this;
        }

        public Builder setSloganHidden(boolean value) {
            values.put("SloganHidden", value);
            return this;
        }

        public Builder setSwitchAccColorId(int value) {
            values.put("SwitchAccColorId", value);
            return this;
        }

        public Builder setSwitchAccOffsetY(int value) {
            values.put("SwitchAccOffsetY", value);
            return this;
        }

        public Builder setSwitchAccText(String value) {
            values.put("SwitchAccText", value);
            return this;
        }

        public Builder setSwitchAccTextBold(boolean value) {
            values.put("SwitchAccTextBold", value);
            return this;
        }

        public Builder setSwitchAccTextSize(int value) {
            values.put("SwitchAccTextSize", value);
            return this;
        }

        public UiSettings build() {
            return new UiSettings(new LinkedHashMap<>(values));
        }
    }
}
