/*
 * Holds a Gson-parsed description of per-package file data: a package name, a type, two version
 * numbers and a list of file entries. Each nested entry pairs a source path and MD5 with a target
 * path, action and MD5. The SerializedName annotations, not the Java field names, decide which
 * JSON keys fill each field, so targetPath is filled from targetFilePath.
 */
package com.galtenor.kxqp.hanzify;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HanzifyParseInfo {
    @SerializedName("pkg")
    public String pkg;

    @SerializedName("type")
    public String type;

    @SerializedName("apkCode")
    public int apkCode;

    @SerializedName("verCode")
    public long verCode;


    /**
     * Filled from the JSON key files; Gson leaves it null when that key is absent, so code
     * iterating it needs a null check.
     */
    @SerializedName("files")
    public List<HanzifyFileInfo> mSingleLanguageFileInfos;

    @Override
    public String toString() {
        return "LanguageParseInfo{" +
                "pkg='" + pkg + '\'' +
                ", type='" + type + '\'' +
                ", verCode=" + verCode +
                ", mSingleLanguageFileInfos=" + mSingleLanguageFileInfos +
                '}';
    }

    public static class HanzifyFileInfo {
        @SerializedName("targetFileMd5")
        public String targetFileMd5;

        @SerializedName("targetFileAction")
        public String targetFileAction;

        @SerializedName("targetFilePath")
        public String targetPath;

        @SerializedName("sourceFilePath")
        public String sourceFilePath;

        @SerializedName("sourceFileMd5")
        public String sourceFileMd5;

        @Override
        public String toString() {
            return "SingleLanguageFileInfo{" +
                    "targetFileMd5='" + targetFileMd5 + '\'' +
                    ", targetPathType='" + targetFileAction + '\'' +
                    ", targetPath='" + targetPath + '\'' +
                    ", fileName='" + sourceFilePath + '\'' +
                    ", sourceFileMd5='" + sourceFileMd5 + '\'' +
                    '}';
        }
    }
}
