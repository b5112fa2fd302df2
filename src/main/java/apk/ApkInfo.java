/*
 * Abstract description of an installed app: package name, data directory, install path, signature
 * and version code. Subclasses supply the values, and isSameApp compares two such descriptions
 * heuristically.
 */
package apk;

import java.io.File;

/**
 * 通用的apk信息
 */
public abstract class ApkInfo {
    /**
     * Sentinel for an unknown path; isSameApp returns false when this app's apk path equals it.
     */
    public static final File EMPTY_FILE = new File("");

    /**
     * 包名
     */
    public abstract String getPackageName();

    /**
     * 数据文件目录
     */
    public abstract File getDataPath();

    /**
     * 安装路径
     */
    public abstract File getApkPath();

    /**
     * 签名信息
     */
    public abstract String getSignature();

    /**
     * 版本号
     */
    public abstract int getVersionCode();

    /**
     * 是否同一个应用
     *
     * @return true 可能是同一应用
     */
    public boolean isSameApp(ApkInfo other) {
        if (!this.getPackageName().equals(other.getPackageName())) {
            return false;
        }
        if (this.getPackageName().equals("")) {
            return false;
        }
        if (this.getApkPath().equals(EMPTY_FILE)) {
            return false;
        }
        // Checks run in order. First, equal non-empty package names are required, and a shared
        // data directory alone is then enough. Otherwise the install paths must match and both
        // signatures must be non-null and equal; other must be non-null throughout.
        if (this.getDataPath().equals(other.getDataPath())) {
            return true;
        }
        if (this.getApkPath().equals(other.getApkPath())) {
            String thisSignature = this.getSignature();
            String otherSignature = other.getSignature();
            return otherSignature != null && thisSignature != null && otherSignature.equals(thisSignature);
        }
        return false;
    }
}
