package apk;

import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.util.FileUtil;

import org.json.JSONObject;

import app.download3.DownBean;
import check.Module;

/**
 * The MD5 check of the download manager: announces the check (".act.check.md5" with the game's
 * package), and on a mismatch decodes the file once and checks it again.
 */
public class ApkModule extends Module {

    public Context context;

    public ApkModule(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean check(DownBean bean, String filePath) {
        try {
            Intent intent = new Intent(context.getPackageName() + ".act.check.md5");
            intent.putExtra("pkg", new JSONObject(bean.downInfo.extra).optString("pkg"));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean ok = super.check(bean, filePath);
        if (!ok) {
            FileUtil.decodeApk(filePath);
            ok = super.check(bean, filePath);
        }
        return ok;
    }
}
