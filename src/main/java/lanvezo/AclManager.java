/*
 * AclManager writes and reads per-package ACL rule files, chosen by package name and VIP flag.
 * refreshAclFiles writes a sectioned file ([proxy_all], [bypass_list], [dl_list], [si_list]) under
 * the ACL directory and a tag-grouped file under the zs config directory, ends each with "#[end]",
 * then reports the second file's last line through BiReporter. getSsAclFilePath and
 * getZsAclFilePath accept a cached per-package file only when its last line is exactly "#[end]".
 * Otherwise they rebuild a common file from the "zs_common.acl" asset, inserting the local IP list
 * through writeProxyAclFile or writeBypassAclFile. readAclDomains collects the [dl_list] entries
 * from whatever path getSsAclFilePath returns. refreshAclFiles and the two path getters are
 * synchronized on the single shared instance, so none of them can run while another is running.
 */
package lanvezo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.PathUtil;

import app.repository.PelriLioRepository;
import app.stats3.BiReporter;

import fileio.LineReader;
import util.IoUtils;
import logging.Logger;
import java.nio.charset.StandardCharsets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Single shared instance: the constructor is private, and the only instance is the one
 * InstanceHolder creates when that class is initialized.
 */
public class AclManager {

    public static String TAG = "GameSourceConfig";

    /**
     * Returns the instance created eagerly in InstanceHolder, so every caller shares one lock for
     * the synchronized methods.
     */
    public static AclManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 刷新
     * @param dlAclCache,下载加速的acl列表
     * @param siList,指定支持的ip
     * @param tagDomainCache,根据tag来分组的acl
     */
    synchronized public void refreshAclFiles(List<String> bypassTotalList, List<String> dlAclCache, List<String> siList, Map<String, List<String>> tagDomainCache, Context context, String packageName, boolean isVip) {

        // The directory and name match the cached file that getSsAclFilePath checks first. For
        // example, package "com.a" with isVip true gives "dl_vip_com.a.acl".
        final File aclFile = new File(PathUtil.getAclPath(context), getAclFileName(packageName, isVip));
        BufferedWriter bufferedWriter = null;
        OutputStreamWriter outputStream = null;

        // Only IOException is caught, so the three lists and tagDomainCache must not be null. When
        // all three lists are empty, the existing file is left as it was rather than deleted.
        try {
            //三个列表全为空时不写入
            if (!bypassTotalList.isEmpty() || !dlAclCache.isEmpty() || !siList.isEmpty()) {
                if (aclFile.exists()) {
                    aclFile.delete();
                }
                if (!aclFile.getParentFile().exists()) {
                    aclFile.getParentFile().mkdirs();
                }
                if (!aclFile.exists()) {
                    aclFile.createNewFile();
                }
                outputStream = new OutputStreamWriter(new FileOutputStream(aclFile), "UTF-8");
                bufferedWriter = new BufferedWriter(outputStream);
                // Trace with bypass ["a","b"] and dl ["d"]: the lines come out as "[proxy_all]",
                // "", "[bypass_list]", "a", "b", "[dl_list]", "d", "#[end]".
                bufferedWriter.write("[proxy_all]");
                bufferedWriter.newLine();

                //白名单列表
                if (bypassTotalList.size() > 0) {
                    bufferedWriter.newLine();
                    bufferedWriter.write("[bypass_list]");
                    final int listSize = bypassTotalList.size();
                    bufferedWriter.newLine();
                    // Items are joined without a trailing newline. The next section's leading
                    // newLine, or the one before the marker, ends the last item.
                    for (int i = 0; i < listSize; i++) {
                        bufferedWriter.write(bypassTotalList.get(i));
                        if (i != listSize - 1) {
                            bufferedWriter.newLine();
                        }
                    }
                }

                //下载加速列表
                if (dlAclCache.size() > 0) {
                    bufferedWriter.newLine();
                    bufferedWriter.write("[dl_list]");
                    final int listSize = dlAclCache.size();
                    bufferedWriter.newLine();
                    for (int i = 0; i < listSize; i++) {
                        bufferedWriter.write(dlAclCache.get(i));
                        if (i != listSize - 1) {
                            bufferedWriter.newLine();
                        }
                    }
                }

                //指定ip列表
                if (siList.size() > 0) {
                    bufferedWriter.newLine();
                    bufferedWriter.write("[si_list]");
                    final int listSize = siList.size();
                    bufferedWriter.newLine();
                    for (int i = 0; i < listSize; i++) {
                        bufferedWriter.write(siList.get(i));
                        if (i != listSize - 1) {
                            bufferedWriter.newLine();
                        }
                    }
                }

                // This newline puts the marker on its own line. Without it, "#[end]" would be
                // appended to the last entry, and the last-line check in getSsAclFilePath would
                // reject the file.
                bufferedWriter.newLine();
                //需要换行
                bufferedWriter.write("#[end]");
                bufferedWriter.flush();
            }

        } catch (IOException e) {
            // A write failure here is only printed and is not reported. The method still goes on
            // to write the tag-grouped file.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bufferedWriter);
            IoUtils.closeQuietly(outputStream);
        }

        // These report fields are sent once per call, either on the empty-cache early return or in
        // the finally block below. last_line stays "no_line" until a file is read back.
        String errMsg = "";
        String lastLine = "no_line";
        final HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("open_situation", "zsAcl检查");
        paramMap.put("last_line", lastLine);
        paramMap.put("is_vip", String.valueOf(isVip));

        //按tag分组写入下载加速acl
        if(tagDomainCache == null || tagDomainCache.isEmpty()){
            errMsg = "acl 是空的";
            paramMap.put("error_msg", errMsg);
            BiReporter.reportStartGame(paramMap);
            return;
        }
        // getDlAclPath points at the same directory and name that getZsAclFilePath checks. So this
        // tag-grouped file is what that method returns when its marker is intact. The writer
        // variables are reused because the first pair is already closed.
        final File file = new File(getInstance().getDlAclPath(context, packageName, isVip));
        boolean hasTag = false;
        LineReader lineReader = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            outputStream = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            bufferedWriter = new BufferedWriter(outputStream);

            final Set<String> keySet = tagDomainCache.keySet();
            // Each non-empty tag becomes a header, then one domain per line, then a blank line.
            // For example, {"g":["x.com"]} gives "[g]", "x.com", "", "#[end]". Tags come out in
            // the map's keySet order.
            for (String tag : keySet) {
                final List<String> tagList = tagDomainCache.get(tag);
                if (tagList == null || tagList.isEmpty()) {
                    continue;
                }
                bufferedWriter.write("[" + tag + "]");
                bufferedWriter.newLine();
                for (String domain : tagList) {
                    bufferedWriter.write(domain);
                    bufferedWriter.newLine();
                }
                bufferedWriter.newLine();
                hasTag = true;
            }
            // When every tag list is null or empty, no marker is written, so the file does not end
            // in "#[end]".
            if (hasTag) {
                //需要换行
                bufferedWriter.write("#[end]");
            }
            bufferedWriter.flush();
        } catch (IOException e) {
            // The error is recorded in error_msg. The report is still sent from the finally block.
            Log.e(TAG, "refreshList: ex when write zs acl,ex=" + e.getMessage(), e);
            paramMap.put("error_msg", e.getMessage());
        } finally {
            IoUtils.closeQuietly(bufferedWriter);
            IoUtils.closeQuietly(outputStream);


            //读取最后一行校验写入结果
            try {
                // The file is read back to confirm the write. On success the last line is
                // "#[end]", and it is reported with the VIP flag, e.g. "#[end] true". A read
                // failure replaces any error_msg set by a write failure.
                lineReader = new LineReader(file, StandardCharsets.UTF_8);
                lastLine = lineReader.readLastLine();

            } catch (IOException e){
                paramMap.put("error_msg","err when validate acl ,msg=" + e.getMessage());
            }finally {
                IoUtils.closeQuietly(lineReader);
            }

            paramMap.put("last_line", lastLine + " " + isVip);
            BiReporter.reportStartGame(paramMap);
        }

    }

    private AclManager() {

    }

    /**
     * Type 1 is the only type readAclDomains handles; it selects the "[dl_list]" section.
     */
    public Set<String> getDlDomains(Context context, String packageName, boolean isVip) {
        return readAclDomains(context, 1, packageName, isVip);
    }

    /**
     * 读取acl文件获得domain列表
     * @param type ，1==下载加速
     */
    public final Set<String> readAclDomains(Context context, int type, String packageName, boolean isVip) {
        Set<String> result = new HashSet<>();
        String selectTag = "";
        if (1 == type) {
            selectTag = "[dl_list]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("getAclDomainSet: select tagName = ").append(selectTag);
        if (!TextUtils.isEmpty(selectTag)) {
            final String path = getSsAclFilePath(context, packageName, isVip);
            if (!TextUtils.isEmpty(path)) {
                File aclFile = new File(path);

                // Read exceptions are only appended to sb, and the set collected so far is
                // returned. The reader uses the platform default charset, while the writers use
                // UTF-8.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(aclFile)))) {
                    String tFile = "";
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are trimmed before matching, so indented headers still count.
                        // Lines are collected from the selected header up to the next line
                        // starting with "[".
                        // Blank lines and the "#[end]" marker are skipped.
                        line = line.trim();
                        if (line.isEmpty() || TextUtils.equals(line, "#[end]")) {
                            continue;
                        }
                        // Trace: the lines "[proxy_all]", "[bypass_list]", "a", "[dl_list]", "d",
                        // "[si_list]" move tFile from header to header. Only "d" is added, and the
                        // loop breaks at "[si_list]" because tFile already equals the selected
                        // tag.
                        if (line.startsWith("[")) {
                            //目标tag已读完，直接退出
                            if (TextUtils.equals(tFile, selectTag)) {
                                break;
                            }
                            //刷新tFile值
                            tFile = line;
                            Logger.d(TAG, "getAclDomainSet: newTag=" + tFile);
                        } else {
                            if (TextUtils.equals(tFile, selectTag)) {
                                Logger.d(TAG, "getAclDomainSet: tag=" + tFile + ",domain=" + line);
                                result.add(line);
                            }
                        }
                    }

                } catch (Exception e) {
                    sb.append("getAclDomainSet: ex=").append(e.getMessage());
                }

            } else {
                Log.e(TAG, "getAclDomainSet:file not exist, path=" + path);

            }
        } else {
            Log.e(TAG, "getAclDomainSet:Unsupported type=" + type);
        }

        return result;
    }

    /**
     * Same directory and name scheme as getZsAclFilePath, so the two paths name the same file.
     */
    public final String getDlAclPath(Context context, String packageName, boolean isVip) {
        final File file = new File(PathUtil.getZsConfigAclPath(context), getAclFileName(packageName, isVip));
        return file.getAbsolutePath();
    }

    /**
     * An empty or null package name gives "dl.acl" regardless of the VIP flag. For example,
     * "com.a" with isVip false gives "dl_com.a.acl".
     */
    public final String getAclFileName(String packageName, boolean isVip) {
        String fileName = "dl.acl";
        if (!TextUtils.isEmpty(packageName)) {
            fileName = isVip ? "dl_vip_" + packageName + ".acl" : "dl_" + packageName + ".acl";
        }
        return fileName;
    }

    //将json数组解析为非空字符串列表
    public List<String> parseStringList(JSONArray array) {

        List<String> list = new ArrayList<>();
        if (array != null) {
            final int length = array.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    final String value = array.optString(i);
                    if (!TextUtils.isEmpty(value)) {
                        list.add(value);
                    }
                }
            }
        }
        return list;
    }


    /**
     * 获取ss协议使用的acl文件路径，缓存不可用时由assets生成通用acl
     */
    synchronized public String getSsAclFilePath(Context context, String packageName, boolean isVip) {
        final HashMap<String, String> paramMap = new HashMap<>();
        final StringBuilder sb = new StringBuilder();
        //1.读取缓存内最新的acl
        final String fileName = getAclFileName(packageName, isVip);
        final File file = new File(PathUtil.getAclPath(context), fileName);
        if (file.exists()) {
            try (LineReader lineReader = new LineReader(file, StandardCharsets.UTF_8)) {
                final String lastLine = lineReader.readLastLine();
                // The match must be exact, so a file cut off mid-write falls through to the
                // rebuild.
                if (TextUtils.equals(lastLine, "#[end]")) {
                    return file.getAbsolutePath();
                } else {
                    paramMap.put("last_line", lastLine + " " + isVip);
                    sb.append("read pkgAcl ").append(isVip);
                }
            } catch (IOException e) {
                sb.append("read pkgAcl ").append(isVip).append("-").append(e.getMessage());
                Log.e(TAG, "getSsAclFilePath: " + e);
            }
        } else {
            sb.append("no pkgAcl ").append(isVip);
        }

        //2.缓存不可用，由assets重新生成通用acl
        paramMap.put("open_situation", "commonAcl-ss");
        try {
            File commonFile = new File(PathUtil.getAclPath(context), "ss_common.acl");
            if (commonFile.exists()) {
                if (!commonFile.delete()) {
                    sb.append(" -del ss_common.acl failure.");
                }
            }
            try (InputStream inputStream = context.getAssets().open("zs_common.acl")) {
                // createNewFile returns false if the file still exists, for example after a failed
                // delete. The code then skips the rebuild and reports failure.
                if (commonFile.createNewFile()) {
                    List<String> localIpList = PelriLioRepository.Companion.getInstance().readLocalIpList(context);
                    if (localIpList.isEmpty()) {
                        sb.append(" -no china ip");
                    }
                    // The asset's ":"-style headers are converted here into the section names that
                    // readAclDomains and refreshAclFiles use.
                    AclManager.writeProxyAclFile(inputStream, commonFile, localIpList);
                    sb.append(" -success");
                    paramMap.put("error_msg", sb.toString());
                    BiReporter.reportStartGame(paramMap);
                    return commonFile.getAbsolutePath();
                }
            } catch (IOException e) {
                sb.append(" -create ss_common.acl ").append(e.getMessage());
                Log.e(TAG, "create ss_common.acl: " + e);
                // The partly written file is removed so it is not left in place after a failed
                // rebuild.
                commonFile.delete();
            }

        } catch (Exception e) {
            sb.append(" -create/read ss_common.acl ").append(e.getMessage());
        }
        // Reached when createNewFile returned false or an exception was caught. The accumulated
        // notes are reported with " -failure" and an empty path is returned.
        paramMap.put("error_msg", sb.append(" -failure").toString());
        BiReporter.reportStartGame(paramMap);
        return "";
    }

    /**
     * 获取加速器的acl文件路径
     */
    synchronized public String getZsAclFilePath(Context context, String packageName, boolean isVip) {
        final HashMap<String, String> paramMap = new HashMap<>();
        final StringBuilder sb = new StringBuilder();

        //1.读取缓存内最新的acl
        final String fileName = getAclFileName(packageName, isVip);
        final File file = new File(PathUtil.getZsConfigAclPath(context), fileName);
        if (file.exists()) {
            try (LineReader lineReader = new LineReader(file, StandardCharsets.UTF_8)) {
                final String lastLine = lineReader.readLastLine();
                if (TextUtils.equals(lastLine, "#[end]")) {
                    return file.getAbsolutePath();
                } else {
                    paramMap.put("last_line", lastLine + " " + isVip);
                    sb.append("read pkgAcl ").append(isVip);
                }
            } catch (IOException e) {
                sb.append("read pkgAcl ").append(isVip).append("-").append(e.getMessage());
                Log.e(TAG, "getZsAclFilePath: " + e);
            }
        } else {
            sb.append("no pkgAcl ").append(isVip);
        }

        //2.缓存不可用，由assets重新生成通用acl
        paramMap.put("open_situation", "commonAcl");
        try {
            File commonFile = new File(PathUtil.getZsConfigAclPath(context), "zs_common.acl");
            if (commonFile.exists()) {
                if (!commonFile.delete()) {
                    sb.append(" -del zs_common.acl failure.");
                }
            }
            try (InputStream inputStream = context.getAssets().open("zs_common.acl")) {
                if (commonFile.createNewFile()) {
                    List<String> localIpList = PelriLioRepository.Companion.getInstance().readLocalIpList(context);
                    if (localIpList.isEmpty()) {
                        sb.append(" -no china ip");
                    }
                    AclManager.writeBypassAclFile(inputStream, commonFile, localIpList);
                    sb.append(" -success");
                    paramMap.put("error_msg", sb.toString());
                    BiReporter.reportStartGame(paramMap);
                    return commonFile.getAbsolutePath();
                }
            } catch (IOException e) {
                sb.append(" -create zs_common.acl ").append(e.getMessage());
                Log.e(TAG, "create zs_common.acl: " + e);
                commonFile.delete();
            }

        } catch (Exception e) {
            sb.append(" -create/read zs_common.acl ").append(e.getMessage());
        }
        paramMap.put("error_msg", sb.append(" -failure").toString());
        BiReporter.reportStartGame(paramMap);
        return "";
    }


    /**
     * Holds the eagerly created instance that getInstance returns.
     */
    public static class InstanceHolder {

        public static AclManager instance = new AclManager();

        public static AclManager getInstance() {
            return instance;
        }
    }

    /**
     * 复制acl模板，并在[:bypass]行后倒序插入本地ip列表
     */
    public static void writeBypassAclFile(InputStream inputStream, File commonFile, List<String> localIpList) throws IOException {

        BufferedWriter bufferedWriter = null;
        BufferedReader bufferedReader = null;
        try {

            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(commonFile), StandardCharsets.UTF_8), 1024 * 8);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 1024 * 8);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                bufferedWriter.write(line);
                bufferedWriter.newLine();

                if (TextUtils.equals(line, "[:bypass]")) {
                    if (!localIpList.isEmpty()) {
                        //倒序写入本地ip
                        for (int i = localIpList.size() - 1; i >= 0; i--) {
                            String ip = localIpList.get(i);
                            if (!TextUtils.isEmpty(ip)) {
                                bufferedWriter.write(ip);
                                bufferedWriter.newLine();
                            }
                        }
                    }
                }
            }
            //acl文件结束符
            bufferedWriter.newLine();
            bufferedWriter.write("#[end]");
            bufferedWriter.flush();
        } finally {
            IoUtils.closeQuietly(bufferedWriter);
            // Closing the reader also closes the caller's asset stream, which the caller's
            // try-with-resources closes again.
            IoUtils.closeQuietly(bufferedReader);
        }

    }

    /**
     * 将acl模板转换为ss格式的acl，并在[bypass_list]后倒序插入本地ip列表
     */
    public static void writeProxyAclFile(InputStream inputStream, File commonFile, List<String> localIpList) throws IOException {
        BufferedWriter bufferedWriter = null;
        BufferedReader bufferedReader = null;
        try {

            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(commonFile), StandardCharsets.UTF_8), 1024 * 8);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 1024 * 8);
            String line;
            bufferedWriter.write("[proxy_all]");
            while ((line = bufferedReader.readLine()) != null) {
                bufferedWriter.newLine();
                if (TextUtils.equals(line, "[:bypass]")) {
                    bufferedWriter.write("[bypass_list]");
                    if (!localIpList.isEmpty()) {
                        //倒序写入本地ip
                        for (int i = localIpList.size() - 1; i >= 0; i--) {
                            String ip = localIpList.get(i);
                            if (!TextUtils.isEmpty(ip)) {
                                bufferedWriter.newLine();
                                bufferedWriter.write(ip);
                            }
                        }
                    }
                } else if (TextUtils.equals(line, "[:dl]")) {
                    bufferedWriter.write("[dl_list]");
                } else if (TextUtils.equals(line, "[:si]")) {
                    bufferedWriter.write("[si_list]");
                } else {
                    bufferedWriter.write(line);
                }
            }
            //ss协议的acl文件结束符
            bufferedWriter.newLine();
            // The marker ends the file, so the cached-file check in getSsAclFilePath accepts it on
            // later calls.
            bufferedWriter.write("#[end]");
            bufferedWriter.flush();
        } finally {
            IoUtils.closeQuietly(bufferedWriter);
            IoUtils.closeQuietly(bufferedReader);
        }

    }

}
