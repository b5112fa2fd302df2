/*
 * Verifies a finished temporary file, accepting it when its MD5 digest equals the expected check
 * data or, when no check data is set, when its length equals the expected size.
 */
package com.galtenor.kxqp.network.multi.down.check;

import android.text.TextUtils;

import com.galtenor.kxqp.file.FileUtils;
import com.galtenor.kxqp.network.multi.down.CheckFile;
import com.galtenor.kxqp.network.multi.down.model.DownBean;

import java.io.File;

public class Md5Check implements CheckFile{
    @Override
    public boolean check(DownBean downBean,final String tempPath) {
        final String fileMD5 = FileUtils.computeFileMd5(tempPath);
        final String checkData = downBean.mDownInfo.checkData;
        // Without check data, an existing file of exactly the expected size passes and a missing
        // path fails; a size mismatch falls through to the digest comparison.
        if (TextUtils.isEmpty(checkData)) {
            File downFile = new File(tempPath);
            if (!(downFile.exists() && downFile.isFile())) {
                return false;
            }
            if (downFile.length() == downBean.mDownInfo.size) {
                return true;
            }
        }
        return TextUtils.equals(fileMD5, checkData);
    }

    @Override
    public String method() {
        return "md5";
    }
}
