/*
 * Asks the system package service to compile an app's secondary .apk and .jar files ahead of time,
 * reaching hidden platform APIs through reflection. init finds the instruction set, the package
 * manager's binder proxy and whichever notifyDexLoad overload this SDK has. compile then copies
 * changed files into a save directory, registers them through notifyDexLoad, and sends a shell
 * "compile" transaction over the binder, up to five times, until an oat directory appears. A stamp
 * of the form path|length|mtime|filter detects changed sources; new stamps are queued during the
 * copy and written only at the end. On S and S_V2 only the registration step runs.
 */
package com.galtenor.kxqp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fileutil.FileUtils;

public final class LBPackageDexOptimizer {

    /**
     * Created lazily by getInstance under the class lock. sContext is overwritten by every
     * constructor call.
     */
    public static LBPackageDexOptimizer sInstance;
    public static Context sContext;

    // Binder shell command transaction code ('_CMD')
    public final int transactionCode = 1598246212;

    /**
     * Value of the mPM field read from the app's PackageManager, used as the receiver for
     * notifyDexLoad. It stays null if reflection fails, and compile then returns at once.
     */
    public Object mPackageManager;
    public String mPackageName;
    /**
     * Used when compile receives a null instruction set. It falls back to "arm64" if VMRuntime
     * cannot be queried.
     */
    public String mInstructionSet;
    /**
     * Target of sendCompileCommand. init sets it only when a notifyDexLoad overload was found and
     * the proxy yields a binder.
     */
    public IBinder mBinder;
    /**
     * List-based overload, looked up only below R. On R and later mNotifyDexLoadMapVer is looked
     * up instead, so init sets at most one of the two.
     */
    public Method mNotifyDexLoad = null;

    public Method mNotifyDexLoadMapVer = null;

    /**
     * Pairs of (stamp file path, new stamp text) queued by checkAndRecordStamp and written by
     * flushStamps. The list is cleared only when copyDexFiles starts scanning a non-empty
     * directory.
     */
    public final ArrayList<Pair<String, String>> mDelaySaveFileList = new ArrayList<>();

    /**
     * A first call with a null context returns null. Once an instance exists, the context argument
     * is ignored.
     */
    public static LBPackageDexOptimizer getInstance(Context context) {
        synchronized (LBPackageDexOptimizer.class) {
            if (sInstance == null && context != null) {
                sInstance = new LBPackageDexOptimizer(context);
            }
            return sInstance;
        }
    }

    /**
     * Does nothing on S and S_V2. packagePath may be a file, in which case its parent directory is
     * used, or a directory. Example: /a/b/base.jar gives srcDir /a/b, and /a/b/oat is copied to
     * targetPath/oat. Then base.jar is deleted, and /a/b/oat after it. For a directory, only its
     * top-level .jar files are deleted. If there is no oat directory, nothing is touched.
     */
    public static void copyOatAndClean(String packagePath, String targetPath) {

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.S &&
                Build.VERSION.SDK_INT != Build.VERSION_CODES.S_V2) {

            File source = new File(packagePath);
            String srcDir = packagePath;
            if (source.isFile()) {
                srcDir = source.getParent();
            }
            File oat = new File(srcDir, "oat");
            if (oat.exists()) {

                File target = new File(targetPath, "oat");
                // A failed copy leaves the sources and oat directory below in place.
                try {
                    FileUtils.copyDirectory(oat, target);
                } catch (Exception ignored) {
                    return;
                }

                if (source.isFile()) {
                    source.delete();
                } else if (source.isDirectory()) {
                    File[] files = source.listFiles();
                    if (null != files) {
                        for (File f : files) {
                            if (f.isFile() &&
                                    f.getName().endsWith(".jar")) {
                                f.delete();
                            }
                        }
                    }
                }

                FileUtils.deleteDirectory(srcDir + File.separator + "oat");
            }
        }
    }

    /**
     * Builds the same stamp as checkAndRecordStamp and compares it with the stamp file's content.
     * For example, "/d/a.jar|4096|12345|speed" must match exactly. A missing or unreadable stamp
     * file leaves fileStamp null, which never equals the built string, so the result is false.
     */
    public static boolean isStampValid(File sourceFile, String compileFilter) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%s|%s|%s", sourceFile.getAbsolutePath(), sourceFile.length(),
                sourceFile.lastModified()));
        if (compileFilter != null) {
            builder.append("|");
            builder.append(compileFilter);
        }
        String sourceStamp = builder.toString();


        // The stamp sits beside its source: /d/a.jar uses /d/.dex2oat_a.jar_stamp.
        String stampFileName = ".dex2oat_" + sourceFile.getName() + "_stamp";
        File stampFile = new File(sourceFile.getParent(), stampFileName);

        String fileStamp = null;
        if (stampFile.exists()) {
            try {
                fileStamp = new String(FileUtils.readBytes(stampFile));
            } catch (Exception ignore) {
            }
        }
        boolean FilterValid = TextUtils.equals(sourceStamp, fileStamp);

        return FilterValid;
    }

    /**
     * Produces "compile -m <filter> -f --secondary-dex <package>". The -f flag forces compilation,
     * and --secondary-dex restricts it to the secondary dex files this package has registered
     * through notifyDexLoad.
     */
    public final String[] buildCompileArgs(String compilerFilter) {
        List<String> args = new ArrayList<>();
        args.add("compile");
        args.add("-m");
        args.add(compilerFilter);
        args.add("-f");
        args.add("--secondary-dex");
        args.add(mPackageName);

        return args.toArray(new String[args.size()]);
    }

    public LBPackageDexOptimizer(Context context) {
        sContext = context;
        // init must run before compile. Each field it fails to resolve stays null, and compile's
        // precondition checks then make it a no-op.
        init(sContext);
    }

    public final void init(Context context) {

        if (context == null) {
            return;
        }

        try {
            // VMRuntime.getCurrentInstructionSet is a hidden static method, so the invoke call
            // passes a null receiver.
            Class<?> VMRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            Method getCurrentInstructionSet = VMRuntimeClass.getDeclaredMethod(
                    "getCurrentInstructionSet");
            mInstructionSet = (String) getCurrentInstructionSet.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();

            mInstructionSet = "arm64";
        }

        mPackageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Field mPMField = null;
        Class<?> PackageManagerClass = null;


        // Two class names are tried in turn. If neither resolves, the package manager, binder and
        // notifyDexLoad fields are all left null.
        try {
            PackageManagerClass = Class.forName("android.app.ApplicationPackageManager");
        } catch (Exception ignore) {
        }

        if (PackageManagerClass == null) {
            try {
                PackageManagerClass = Class.forName("android.app.ContextImpl$ApplicationPackageManager");
            } catch (Exception ignore) {
            }
        }

        if (PackageManagerClass == null) {
            return;
        }

        try {
            // mPM holds the IPackageManager proxy behind the public PackageManager. Both the
            // reflective notifyDexLoad calls and the raw binder transaction go through it.
            mPMField = PackageManagerClass.getDeclaredField("mPM");

            if (mPMField == null) {
                return;
            }

            mPMField.setAccessible(true);
            mPackageManager = mPMField.get(packageManager);

        } catch (Exception ignore) {
        }


        try {
            Class<?> clazz = Class.forName("android.content.pm.IPackageManager");

            // From R on, notifyDexLoad takes a map from dex path to class loader context. Before R
            // it takes parallel lists of loader names and class paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                mNotifyDexLoadMapVer = clazz.getDeclaredMethod("notifyDexLoad",
                        String.class,
                        Map.class,
                        String.class);

                if (mNotifyDexLoadMapVer != null) {
                    mNotifyDexLoadMapVer.setAccessible(true);
                }
            } else {
                mNotifyDexLoad = clazz.getDeclaredMethod("notifyDexLoad",
                        String.class,
                        List.class,
                        List.class,
                        String.class);

                if (mNotifyDexLoad != null) {
                    mNotifyDexLoad.setAccessible(true);
                }
            }

        } catch (Exception ignore) {
        }

        // Without an overload there is nothing to register files with, so the binder is not
        // captured and compile later refuses to run.
        if (mNotifyDexLoad == null && mNotifyDexLoadMapVer == null) {
            return;
        }

        if (mPackageManager instanceof IInterface) {
            IBinder iBinder = ((IInterface) mPackageManager).asBinder();
            if (iBinder != null) {
                mBinder = iBinder;
            }
        }
    }

    /**
     * Deletes targetFile and recreates it as a directory readable by all users. It then copies
     * only the .apk and .jar files whose stamps changed, and returns true if at least one was
     * copied. Any exception is printed and the method returns whatever was copied up to that
     * point. The caller, compile, uses false to skip all later work.
     */
    public final boolean copyDexFiles(File sourceFile, File targetFile, String compileFilter) {
        if (!sourceFile.exists()) {
            return false;
        }

        // true once at least one changed dex file has been copied
        boolean copied = false;
        try {
            if (targetFile.exists()) {
                FileUtils.deletePath(targetFile.getPath());
            }
            targetFile.mkdirs();

            // setReadable(true, false) grants read access to every user, not just the owner. Each
            // copied file gets the same treatment.
            targetFile.setReadable(true, false);

            if (sourceFile.isDirectory()) {
                File[] files = sourceFile.listFiles();

                if (files != null && files.length > 0) {
                    mDelaySaveFileList.clear();

                    for (File file : files) {

                        // Lower-casing makes the extension test case-insensitive, so "A.JAR"
                        // matches.
                        String filePath = file.getPath().toLowerCase();
                        // checkAndRecordStamp comes last in the condition, so only .apk and .jar
                        // files get stamps queued.
                        if (file.isFile() &&
                                (filePath.endsWith(".apk") || filePath.endsWith(".jar")) &&
                                checkAndRecordStamp(file, compileFilter)) {
                            File target = new File(targetFile, file.getName());
                            FileUtils.copyFile(file, target);
                            target.setReadable(true, false);
                            copied = true;
                        }
                    }
                }
            } else if (sourceFile.isFile()) {
                String filePath = sourceFile.getPath().toLowerCase();
                if (sourceFile.isFile() &&
                        (filePath.endsWith(".apk") || filePath.endsWith(".jar")) &&
                        checkAndRecordStamp(sourceFile, compileFilter)) {
                    File target = new File(targetFile, sourceFile.getName());
                    FileUtils.copyFile(sourceFile, target);
                    target.setReadable(true, false);
                    copied = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return copied;
    }

    /**
     * Builds a shell-command transaction: the stdin, stdout and stderr descriptors, the argument
     * array, a null shell callback, and a ResultReceiver. transact with flag 0 blocks until the
     * service replies. Any exception, including one read back from the reply, is swallowed. The
     * finally block recycles both parcels.
     */
    public final void sendCompileCommand(String[] options) {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        in.writeFileDescriptor(FileDescriptor.in);
        in.writeFileDescriptor(FileDescriptor.out);
        in.writeFileDescriptor(FileDescriptor.err);
        in.writeStringArray(options);
        in.writeStrongBinder(null);
        ResultReceiverCallback resultReceiver = new ResultReceiverCallback();
        resultReceiver.writeToParcel(in, 0);

        try {
            mBinder.transact(transactionCode, in, out, 0);
            out.readException();
        } catch (Exception ignore) {
        } finally {
            in.recycle();
            out.recycle();
        }
    }

    /**
     * Unlike isStampValid, this returns true when the source changed. The new stamp is queued
     * rather than written, so it is saved only after compile has run its attempt.
     */
    public final boolean checkAndRecordStamp(File file, String compileFilter) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%s|%s|%s", file.getAbsolutePath(), file.length(),
                file.lastModified()));
        if (compileFilter != null) {
            builder.append("|");
            builder.append(compileFilter);
        }
        String sourceStamp = builder.toString();

        String stampFileName = ".dex2oat_" + file.getName() + "_stamp";
        File stampFile = new File(file.getParent(), stampFileName);

        String fileStamp = null;
        if (stampFile.exists()) {
            try {
                fileStamp = new String(FileUtils.readBytes(stampFile));
            } catch (Exception ignore) {
            }
        }
        boolean sourceChanged = !TextUtils.equals(sourceStamp, fileStamp);
        if (sourceChanged) {

            mDelaySaveFileList.add(new Pair<>(stampFile.getPath(), sourceStamp));
        }

        return sourceChanged;
    }

    /**
     * On R and later, classLoader is used and dexParentFileList is ignored. Below R it is the
     * other way round.
     */
    public final boolean dispatchNotifyDexLoad(String targetPath, String instructionSet,
                                               String classLoader, String dexParentFileList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return notifyDexLoadMapVer(targetPath, instructionSet, classLoader);
        } else {
            return notifyDexLoadVer(targetPath, instructionSet, dexParentFileList);
        }
    }

    /**
     * All .apk and .jar files in the directory are joined into one class path for the first
     * DexClassLoader entry. Each entry of dexParentFileList then adds another entry. Example:
     * a.apk, b.jar and parents "/p1:/p2" give three DexClassLoader names with class paths
     * ["dir/a.apk:dir/b.jar", "/p1", "/p2"]. The order within the first entry follows listFiles.
     */
    public final boolean notifyDexLoadVer(String targetPath, String instructionSet,
                                          String dexParentFileList) {
        File targetFile = new File(targetPath);

        if (!targetFile.exists() || !targetFile.isDirectory()) {
            return false;
        }

        List<String> paths = new ArrayList<>();
        for (File f : targetFile.listFiles()) {
            String name = f.getPath().toLowerCase();
            if (f.exists() && (name.endsWith(".apk") || name.endsWith(".jar"))) {
                paths.add(f.getPath());
            }
        }
        if (paths.isEmpty()) {
            return false;
        }

        String classpath = TextUtils.join(File.pathSeparator, paths);
        ArrayList<String> loaderList = new ArrayList<>();
        ArrayList<String> classpathList = new ArrayList<>();
        loaderList.add("dalvik.system.DexClassLoader");
        classpathList.add(classpath);

        if (dexParentFileList != null) {
            for (String extPath : dexParentFileList.split(File.pathSeparator)) {
                loaderList.add("dalvik.system.DexClassLoader");
                classpathList.add(extPath);
            }
        }
        try {

            mNotifyDexLoad.invoke(mPackageManager, mPackageName, loaderList, classpathList,
                    instructionSet);
            return true;
        } catch (Exception ignore) {
        }

        return false;
    }

    /**
     * Maps every .apk and .jar in the directory to the same class loader context string. It
     * returns false if the directory is missing or has no such files, or if the invoke call fails.
     */
    public final boolean notifyDexLoadMapVer(String dexPath, String instructionSet, String classLoader) {
        File targetFile = new File(dexPath);

        if (!targetFile.exists() || !targetFile.isDirectory()) {
            return false;
        }

        Map<String, String> pathMap = new HashMap<>();
        for (File f : targetFile.listFiles()) {
            String path = f.getPath().toLowerCase();
            if (f.exists() && (path.endsWith(".apk") || path.endsWith(".jar"))) {
                // A null or empty classLoader falls back to the context string "PCL[]".
                final String dexClassLoader = TextUtils.isEmpty(classLoader) ? "PCL[]" : classLoader;
                pathMap.put(f.getPath(), dexClassLoader);
            }
        }

        if (pathMap.isEmpty()) {
            return false;
        }

        try {
            mNotifyDexLoadMapVer.invoke(mPackageManager, mPackageName, pathMap, instructionSet);
            return true;
        } catch (Exception ignore) {
        }

        return false;
    }


    /**
     * Each stamp is written on its own, and a failed write does not stop the rest. The list is not
     * cleared here.
     */
    public final void flushStamps() {

        if (mDelaySaveFileList.size() > 0) {
            for (Pair<String, String> pair : mDelaySaveFileList) {
                try {
                    FileUtils.writeBytes(new File(pair.first), pair.second.getBytes());
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Returns silently unless init resolved the binder, proxy, package name and an overload, and
     * targetPath exists. A null filter becomes "speed", and a null instruction set becomes
     * mInstructionSet.
     */
    public void compile(String compilerFilter, String targetPath, String saveFilePath,
                        String instructionSet, String classLoader, String dexParentFileList) {
        if (targetPath == null || saveFilePath == null || mBinder == null || mPackageName == null
                || mPackageManager == null) {
            return;
        }
        if (mNotifyDexLoad == null && mNotifyDexLoadMapVer == null) {
            return;
        }
        if (!new File(targetPath).exists()) {
            return;
        }
        if (compilerFilter == null) {
            compilerFilter = "speed";
        }
        if (instructionSet == null) {
            instructionSet = mInstructionSet;
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2) {

            // On S and S_V2 the files at targetPath are registered directly. Nothing is copied, no
            // stamps are checked and no compile command is sent.
            dispatchNotifyDexLoad(targetPath, instructionSet, classLoader, dexParentFileList);
        } else {
            // The lock on this instance serializes the whole copy, notify, command and flush
            // sequence, including use of the shared mDelaySaveFileList.
            synchronized (this) {

                boolean waitOat = copyDexFiles(new File(targetPath), new File(saveFilePath),
                        compilerFilter);
                if (!waitOat) {
                    // Returning here also skips flushStamps, because there are no new stamps to
                    // write.
                    return;
                }

                // The existence of this oat directory is the only success signal checked after
                // each command.
                File oatSaveFile = new File(saveFilePath, "oat");

                boolean doOat = dispatchNotifyDexLoad(saveFilePath, instructionSet, classLoader, dexParentFileList);

                if (doOat) {
                    String[] compileCommand = buildCompileArgs(compilerFilter);
                    // At most five commands are sent. The loop stops after the first one that
                    // leaves the oat directory in place.
                    int tryCount = 5;
                    for (int i = 0; i < tryCount; i++) {
                        sendCompileCommand(compileCommand);
                        if (oatSaveFile.exists()) {
                            break;
                        }
                    }

                }
                // Stamps are written whether or not the notify step or any command succeeded.
                // Those sources then count as unchanged on the next call.
                flushStamps();
            }
        }
    }

    /**
     * The result is ignored. The null Handler means onReceiveResult would run directly on the
     * binder thread that delivers it.
     */
    public class ResultReceiverCallback extends ResultReceiver {
        public ResultReceiverCallback() {
            super(null);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
        }
    }
}
