/*
 * Holds one update entry. It also parses a JSON response whose "data" array lists such entries
 * into a Serializable list.
 */
package app.qualavik;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新信息
 */
public class UpdateInfo2 implements Serializable
{
    @Nullable
    public String type;
    public boolean force;
    @Nullable
    public String url;
    @Nullable
    public String version;
    @Nullable
    public String size;
    @Nullable
    public String md5;

    public UpdateInfo2(@Nullable String type, boolean force, @Nullable String url, @Nullable String version, @Nullable String size, @Nullable String md5)
    {
        this.type = type;
        this.force = force;
        this.url = url;
        this.version = version;
        this.size = size;
        this.md5 = md5;
    }

    /**
     * Parses ver as a JSON object and converts each element of its "data" array in order. Any
     * exception stops parsing and returns the entries collected so far, possibly none. Causes
     * include a null or invalid ver and a non-object element.
     */
    public static List<UpdateInfo2> parseUpdateInfos(@Nullable String ver, @Nullable String pkg)
    {
        List<UpdateInfo2> infos = new ArrayList<UpdateInfo2>();
        try
        {
            JSONObject response = new JSONObject(ver);
            JSONArray array = response.optJSONArray("data");

            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject src = array.optJSONObject(i);
                    String type = src.optString("tp", null);      // 更新应用类型
                    String flag = src.optString("flag");    // 强制更新,1:是
                    String source = src.optString("source", null);// 更新资源
                    String vcode = src.optString("vcode", null);  // 版本号
                    String vsize = src.optString("vsize", null);  // 应用大小
                    String vmd5 = src.optString("vmd5", null);    // md5
                    // 如果type, flag, source, vcode, vsize, vmd5任一为null,则不添加到列表
                    if (type == null || flag == null || source == null || vcode == null || vsize == null || vmd5 == null)
                    {
                        continue;
                    }
                    // force is true only for the exact string "1". Example:
                    // {"tp":"a","flag":"1","source":"u","vcode":"5","vsize":"10","vmd5":"m"} gives
                    // one entry with force=true; the same element without "vmd5" is skipped.
                    infos.add(new UpdateInfo2(type, flag.equals("1"), source, vcode, vsize, vmd5));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return infos;
    }

    @NonNull
    @Override
    public String toString()
    {
        // Null fields print as "null", and the output always ends with a semicolon.
        return "type=" + type + ";force=" + force + ";url=" + url + ";version=" + version + ";size=" + size + ";md5=" + md5 + ";";
    }
}
