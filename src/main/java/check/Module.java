package check;

import android.text.TextUtils;

import com.galtenor.kxqp.util.FileUtil;

import java.io.File;

import app.download3.DownBean;
import download.TaskChecker;

/**
 * The download's file check by MD5 (method "md5"): the file's MD5 must equal checkData; with no
 * checkData, a file of exactly the expected size passes.
 */
public class Module implements TaskChecker {

    public String getCheckMethod() {
        return "md5";
    }

    @Override
    public boolean check(DownBean bean, String filePath) {
        String checkData = bean.downInfo.checkData;
        if (TextUtils.isEmpty(checkData)) {
            File file = new File(filePath);
            return file.isFile() && file.length() == bean.downInfo.size;
        }
        return TextUtils.equals(FileUtil.computeFileMd5(filePath), checkData);
    }
}
