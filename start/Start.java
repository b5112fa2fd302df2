import android.app.Activity;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.List;
import java.util.Set;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in its host, Robolectric, as Android would start it.
 * The manifest's Application is created, the launcher activity (or -Dstart=an activity class or an
 * intent action) is launched, the activities it starts are followed, and the taps in -Dtaps (a
 * view's text or id name, a posted notification's title, or "back", separated by ";") are made one
 * by one. For each screen it prints the visible texts (dialogs, toasts and notifications included) and writes target/screens/NN-Name.png.
 * The app's data stays in target/start-data from one run to the next, as on a phone (delete it for
 * a first start). Not a test: it asserts nothing.
 */
public class Start {

    public static void main(String[] args) {
        // As on a phone, a platform handler stands behind the app's own crash handler (which
        // would otherwise end this JVM): the crash is printed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The host's package manager service is Robolectric's, a local object with no binder behind
     * it: asked for its binder it has none (Robolectric's own answer throws), the rest is Robolectric's.
     * Named in src/test/resources/robolectric.properties, for the tests and this start.
     */
    @Implements(className = "android.app.ActivityThread", isInAndroidSdk = false)
    public static class LocalPackageService extends ShadowActivityThread {
        @Implementation
        public static Object getPackageManager() {
            Object robolectrics = ShadowActivityThread.getPackageManager();
            Class<?> service = robolectrics.getClass().getInterfaces()[0];
            return java.lang.reflect.Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
                    (proxy, method, args) -> {
                        if (method.getName().equals("asBinder")) {
                            return null;
                        }
                        try {
                            return method.invoke(robolectrics, args);
                        } catch (java.lang.reflect.InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
    }

    /**
     * As on a phone, the storage has free space: StatFs gives the space of the disk that holds the
     * path (Robolectric's gives none). Named in robolectric.properties, for the tests and this start.
     */
    @Implements(android.os.StatFs.class)
    public static class DiskSpace extends ShadowStatFs {
        @Implementation
        @Override
        protected void restat(String path) {
            File disk = new File(path);
            java.util.function.ToIntFunction<Long> blocks = bytes -> (int) Math.min(Integer.MAX_VALUE, bytes / BLOCK_SIZE);
            registerStats(path, blocks.applyAsInt(disk.getTotalSpace()), blocks.applyAsInt(disk.getFreeSpace()),
                    blocks.applyAsInt(disk.getUsableSpace()));
            super.restat(path);
        }
    }

    /** As on a phone, the installed app carries its signing certificate (here the stand-in's). */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class SignedApp extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
            PackageInfo info = super.getPackageInfo(packageName, flags);
            if (packageName.equals("com.mibelor.na") && info.signatures == null) {
                try {
                    info.signatures = new Signature[]{new Signature(Files.readAllBytes(Path.of("target/stand-in/server.cer")))};
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return info;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Start.SignedApp.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public static class Host {
        private final List<Activity> activities = new ArrayList<>();
        private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
        private final Set<Activity> stopped = new HashSet<>();
        private static volatile boolean done;
        /** Each started activity's caller and intent, until its result goes back to the caller. */
        private final Map<Activity, Object[]> callers = new HashMap<>();
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private int serviceStarts;
        private int screen;
        /** The other app on top (a game this app started), until `back` returns from it; else null. */
        private String outside;


        private static void copy(Path from, Path to) throws Exception {
            if (!Files.isDirectory(from)) {
                return;
            }
            try (java.util.stream.Stream<Path> all = Files.walk(from)) {
                for (Path p : (Iterable<Path>) all::iterator) {
                    Path t = to.resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(t);
                    } else {
                        Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }

        @Test
        public void run() throws Exception {
            StandIn.start();
            // the app may end its own process (System.exit), as it does on a phone
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (!done) {
                    System.out.println("== the app ended its process");
                }
            }));
            // Before the app is made: a phone has an ANDROID_ID, and the app's data of the last
            // run (target/start-data) stays.
            Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a7e51a2d0c1e9f4");
            copy(new File("target/start-data").toPath(),
                    RuntimeEnvironment.getTempDirectory().createIfNotExists("com.mibelor.na-dataDir"));
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("== application " + app.getClass().getName());
            // As on a phone, the process makes the manifest's content providers at its start.
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ShadowContentResolver.getProvider(Uri.parse("content://" + p.authority.split(";")[0]));
            }
            // As on a phone, the shared storage is mounted.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
            putPictures(app, System.getProperty("pictures", ""));
            // The phone's games (-Dgames=PACKAGE,...), installed from the game server's files
            // (PACKAGE@VERSIONCODE: an older version of the game, built as the stand-in builds it).
            for (String pkg : System.getProperty("games", "").split(",")) {
                if (!pkg.trim().isEmpty()) {
                    installGame(app, pkg.trim().split("@"));
                }
            }
            // Other apps on the phone (-Dapps=PACKAGE,...), which the app only looks up (WeChat:
            // com.tencent.mm, for its SDK's stand-in); none of their screens is here.
            for (String pkg : System.getProperty("apps", "").split(",")) {
                if (!pkg.trim().isEmpty()) {
                    android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
                    info.packageName = pkg.trim();
                    shadowOf(app.getPackageManager()).installPackage(info);
                }
            }
            // As on a phone, the system holds the network's state as a sticky broadcast, which a
            // receiver gets when it registers.
            app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            String start = System.getProperty("start", "");
            Intent intent;
            if (start.isEmpty()) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            } else if (start.contains(".") && isActivityClass(start)) {
                intent = new Intent().setClassName(app, start);
            } else {
                intent = new Intent(start);
            }
            intent.setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // the intent's string extras (-Dextras=NAME=VALUE;...)
            for (String extra : System.getProperty("extras", "").split(";")) {
                if (extra.contains("=")) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
            }
            if (intent.getComponent() == null && app.getPackageManager().resolveActivity(intent, 0) == null
                    && app.getPackageManager().resolveService(intent, 0) != null) {
                // an action that no screen answers but one of the app's services: the service is started
                app.startService(intent);
            } else {
                if (intent.getComponent() == null) {
                    ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                    if (ri == null) {
                        throw new IllegalStateException("no activity answers " + intent);
                    }
                    intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                }
                launch(intent);
            }
            settle();
            follow();
            for (String tap : System.getProperty("taps", "").split(";")) {
                if (tap.trim().isEmpty()) {
                    continue;
                }
                tap(tap.trim());
                settle();
                follow();
            }
            copy(app.getDataDir().toPath(), new File("target/start-data").toPath());
            done = true;
        }

        /**
         * The phone's pictures (-Dpictures=FILE,...): each file is copied to the shared storage's
         * Pictures folder and put in the phone's media store, which the app's pickers list.
         */
        private static void putPictures(Application app, String files) throws Exception {
            ProviderInfo info = new ProviderInfo();
            info.authority = android.provider.MediaStore.AUTHORITY;
            Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
            File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
            long now = System.currentTimeMillis() / 1000;
            for (String name : files.split(",")) {
                if (name.trim().isEmpty()) {
                    continue;
                }
                File file = new File(dir, new File(name.trim()).getName());
                dir.mkdirs();
                Files.copy(Path.of(name.trim()), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                android.graphics.BitmapFactory.decodeFile(file.getPath(), bounds);
                android.content.ContentValues row = new android.content.ContentValues();
                row.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                row.put(android.provider.MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                row.put(android.provider.MediaStore.MediaColumns.SIZE, file.length());
                row.put(android.provider.MediaStore.MediaColumns.WIDTH, bounds.outWidth);
                row.put(android.provider.MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
                row.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, bounds.outMimeType);
                // the first named is the newest, as the pickers list the newest first
                row.put(android.provider.MediaStore.MediaColumns.DATE_ADDED, now--);
                app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
                System.out.println("== picture " + file);
            }
        }

        /** The phone's media store of images: its rows in a database, a row's file opened by its uri. */
        public static class MediaStoreProvider extends android.content.ContentProvider {
            private android.database.sqlite.SQLiteDatabase db;

            @Override
            public boolean onCreate() {
                db = android.database.sqlite.SQLiteDatabase.create(null);
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, _size INTEGER,"
                        + " width INTEGER, height INTEGER, mime_type TEXT, date_added INTEGER)");
                return true;
            }

            @Override
            public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                List<String> values = new ArrayList<>();
                if (uri.getLastPathSegment().matches("\\d+")) {
                    // one row, by its id
                    values.add(uri.getLastPathSegment());
                    selection = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
                }
                values.addAll(args == null ? List.of() : java.util.Arrays.asList(args));
                return db.query("images", projection, selection, values.toArray(new String[0]), null, null, sort);
            }

            @Override
            public Uri insert(Uri uri, android.content.ContentValues values) {
                return android.content.ContentUris.withAppendedId(uri, db.insert("images", null, values));
            }

            @Override
            public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
                try (android.database.Cursor row = query(uri, new String[] {"_data"}, null, null, null)) {
                    if (!row.moveToFirst()) {
                        throw new java.io.FileNotFoundException(uri.toString());
                    }
                    return android.os.ParcelFileDescriptor.open(new File(row.getString(0)), android.os.ParcelFileDescriptor.parseMode(mode));
                }
            }

            @Override
            public String getType(Uri uri) {
                return "image/*";
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
                return 0;
            }
        }

        private static void installGame(Application app, String... spec) throws Exception {
            String pkg = spec[0];
            byte[] apk = spec.length == 1 ? standin.GamesEngineEndpoints.apk(pkg)
                    : standin.GamesEngineEndpoints.appApk(pkg, Integer.parseInt(spec[1]), "0." + spec[1], 4096);
            if (apk == null) {
                throw new IllegalArgumentException("the game server has no file of " + pkg);
            }
            File file = new File("target/start-games", pkg + ".apk");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), apk);
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getAbsolutePath();
            shadowOf(app.getPackageManager()).installPackage(info);
            android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
            System.out.println("== installed " + pkg + " " + info.versionName);
        }

        private static boolean isActivityClass(String name) {
            try {
                return Activity.class.isAssignableFrom(Class.forName(name));
            } catch (ClassNotFoundException e) {
                return false;
            }
        }

        private void launch(Intent intent) throws Exception {
            if (!isActivityClass(intent.getComponent().getClassName())) {
                // another app's screen (an installed game): it opens outside this app
                System.out.println("== start other app " + intent);
                Activity below = top();
                if (outside == null && below != null) {
                    // as on a phone, this app's screen pauses and stops under the other app's
                    controllers.get(below).pause().stop();
                    stopped.add(below);
                    outside = intent.getComponent().getPackageName();
                }
                return;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("== start " + cls.getName() + " " + intent);
            Activity caller = top();
            if (caller != null) {
                // as on a phone, the screen below pauses and stops, and resumes when it is on top again
                controllers.get(caller).pause();
            }
            // the new screen's window takes the focus
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
            Activity started = controller.get();
            controllers.put(started, controller);
            activities.add(started);
            if (caller != null) {
                controllers.get(caller).stop();
                stopped.add(caller);
                callers.put(started, new Object[] {caller, intent});
            }
        }

        /** Resumes the screen on top if it was stopped under another one. */
        private void resumeTop() throws InterruptedException {
            Activity top = top();
            if (outside != null) {
                return;
            }
            if (top != null && stopped.remove(top)) {
                controllers.get(top).restart().resume().windowFocusChanged(true);
                settle();
            }
        }

        /** Hands the result of each finished activity to the activity that started it for one. */
        private boolean deliverResults() {
            boolean delivered = false;
            for (java.util.Iterator<Map.Entry<Activity, Object[]>> it = callers.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Activity, Object[]> e = it.next();
                if (!e.getKey().isFinishing()) {
                    continue;
                }
                it.remove();
                try {
                    shadowOf((Activity) e.getValue()[0]).receiveResult((Intent) e.getValue()[1],
                            shadowOf(e.getKey()).getResultCode(), shadowOf(e.getKey()).getResultIntent());
                    delivered = true;
                } catch (RuntimeException notForResult) {
                    // started without a request for its result
                }
            }
            return delivered;
        }

        /** Lets the main looper and the app's background threads run for a while. */
        private void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
        }

        /** Runs the services and launches the activities that were started, and shows the screen. */
        private void follow() throws Exception {
            // results, finished screens, and the services and screens that start others are handled
            // in turn, until none is left
            for (int round = 0; round < 10; round++) {
                boolean moved = false;
                while (deliverResults()) {
                    settle();
                    moved = true;
                }
                moved |= closeFinished();
                moved |= runServices();
                moved |= launchStarted();
                if (!moved) {
                    break;
                }
            }
            resumeTop();
            show();
        }

        /** As on a phone, a finished screen is destroyed, and the screen below it comes back. */
        private boolean closeFinished() throws Exception {
            boolean closed = false;
            for (Activity a : new ArrayList<>(activities)) {
                if (a.isFinishing() && !a.isDestroyed()) {
                    if (!stopped.remove(a)) {
                        controllers.get(a).pause().stop();
                    }
                    controllers.get(a).destroy();
                    closed = true;
                }
            }
            if (closed) {
                settle();
                resumeTop();
            }
            return closed;
        }

        /** Launches the activities that were started, in the order they were started. */
        private boolean launchStarted() throws Exception {
            boolean launched = false;
            for (int i = 0; i < 10; i++) {
                Intent next = nextStartedActivity();
                if (next == null) {
                    break;
                }
                if (next.getComponent() == null) {
                    ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                        allowPermissions();
                        continue;
                    }
                    if (next == android.net.VpnService.prepare(RuntimeEnvironment.getApplication())) {
                        // the phone's VPN consent dialog, where the user allows the app's VPN
                        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
                        System.out.println("== VPN allowed");
                        shadowOf(top()).receiveResult(next, Activity.RESULT_OK, null);
                        settle();
                        continue;
                    }
                    if (android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction())) {
                        // the phone's settings page, where the user lets the app install apps
                        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
                        System.out.println("== installs from this app allowed");
                        continue;
                    }
                    if ("com.android.camera.action.CROP".equals(next.getAction())) {
                        crop(next);
                        continue;
                    }
                    if (ri == null) {
                        System.out.println("== not in this app: " + next);
                        continue;
                    }
                    next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                }
                launch(next);
                settle();
                runServices();
                launched = true;
            }
            return launched;
        }

        /**
         * The phone's crop app, where the user keeps the square in the picture's middle: it is
         * written, outputX by outputY, to the output the app named.
         */
        private void crop(Intent request) throws Exception {
            android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            Bitmap picture;
            try (java.io.InputStream in = resolver.openInputStream(request.getData())) {
                picture = android.graphics.BitmapFactory.decodeStream(in);
            }
            int side = Math.min(picture.getWidth(), picture.getHeight());
            Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
            Uri output = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            try (java.io.OutputStream out = resolver.openOutputStream(output)) {
                Bitmap.createScaledBitmap(square, request.getIntExtra("outputX", side), request.getIntExtra("outputY", side), true)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            System.out.println("== picture cropped: " + output);
            shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(output));
            settle();
        }

        /** The phone's permission dialog, where the user allows: the screen's request is granted and answered. */
        private void allowPermissions() throws Exception {
            Activity top = top();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            System.out.println("== permissions allowed: " + String.join(", ", request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // the answer comes back as the system's: the activity may ask again afterwards
            java.lang.reflect.Method answer = Activity.class.getDeclaredMethod("dispatchActivityResult",
                    String.class, int.class, int.class, Intent.class, String.class);
            answer.setAccessible(true);
            answer.invoke(top, "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]), "permissions");
            settle();
        }

        /** The activities started and not launched yet, in the order they were started. */
        private final java.util.ArrayDeque<Intent> started = new java.util.ArrayDeque<>();

        private Intent nextStartedActivity() {
            // Robolectric hands the started activities back latest first
            List<Intent> latestFirst = new ArrayList<>();
            for (Intent in; (in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                latestFirst.add(in);
            }
            for (Activity a : activities) {
                for (Intent in; (in = shadowOf(a).getNextStartedActivity()) != null; ) {
                    latestFirst.add(in);
                }
            }
            for (int k = latestFirst.size() - 1; k >= 0; k--) {
                started.add(latestFirst.get(k));
            }
            return started.poll();
        }

        /** Runs the services that were started (a screen, a receiver or a service may start one). */
        private boolean runServices() throws Exception {
            boolean ran = false;
            for (Intent svc; (svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveService(svc, 0);
                if (ri == null) {
                    System.out.println("== no service answers " + svc);
                    continue;
                }
                System.out.println("== service " + ri.serviceInfo.name + " " + svc);
                ServiceController<? extends Service> running = services.get(ri.serviceInfo.name);
                if (running == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(ri.serviceInfo.name);
                    running = Robolectric.buildService(cls, svc).create();
                    services.put(ri.serviceInfo.name, running);
                }
                running.withIntent(svc).startCommand(0, ++serviceStarts);
                settle();
                ran = true;
            }
            return ran;
        }

        private Activity top() {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                    return activities.get(i);
                }
            }
            return null;
        }

        /**
         * Whether a window is out of sight: the screen of an activity under the top one (or a panel on it), or a
         * window (a dialog's too) of an activity that has finished, which a phone removes.
         */
        private boolean hidden(View root, Activity top) {
            for (Activity a : activities) {
                View decor = a.getWindow().getDecorView();
                if (root == decor) {
                    return a != top;
                }
                // a panel on another screen's window is behind the top screen
                if (a != top && decor.getWindowToken() != null && root.getLayoutParams() instanceof WindowManager.LayoutParams
                        && ((WindowManager.LayoutParams) root.getLayoutParams()).token == decor.getWindowToken()) {
                    return true;
                }
            }
            Context c = root.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            return c instanceof Activity && (((Activity) c).isFinishing() || ((Activity) c).isDestroyed());
        }

        @SuppressWarnings("unchecked")
        private static List<View> windows() throws Exception {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object global = wmg.getMethod("getInstance").invoke(null);
            Field f = wmg.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(global));
        }

        private void show() throws Exception {
            Activity top = top();
            screen++;
            if (outside != null) {
                System.out.println("== screen " + screen + ": another app, " + outside);
                return;
            }
            String name = top == null ? "none" : top.getClass().getSimpleName();
            System.out.println("== screen " + screen + ": " + (top == null ? "no activity left (the app closed)" : top.getClass().getName()));
            File dir = new File("target/screens");
            dir.mkdirs();
            Bitmap bitmap = null;
            Canvas canvas = null;
            List<View> roots = windows();
            // the activity's own window lies under its dialogs, even those shown before it was added
            if (top != null && roots.remove(top.getWindow().getDecorView())) {
                roots.add(0, top.getWindow().getDecorView());
            }
            for (View root : roots) {
                if (root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) {
                    continue;
                }
                boolean isTop = top != null && root == top.getWindow().getDecorView();
                if (hidden(root, top)) {
                    continue;
                }
                System.out.println(isTop ? "-- window" : "-- dialog " + root.getClass().getSimpleName());
                printTexts(root, "   ");
                if (root.getWidth() == 0) {
                    int w = 360 * 2;
                    root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(640 * 2, View.MeasureSpec.AT_MOST));
                    root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
                }
                if (bitmap == null) {
                    int w = isTop ? root.getWidth() : 720;
                    int h = isTop ? root.getHeight() : 1280;
                    bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                }
                if (isTop) {
                    root.draw(canvas);
                } else {
                    // a dialog dims what is behind it and sits in the middle; a window placed at
                    // the top left (a floating entry) is drawn where it was placed, inside the screen
                    WindowManager.LayoutParams lp = root.getLayoutParams() instanceof WindowManager.LayoutParams
                            ? (WindowManager.LayoutParams) root.getLayoutParams() : null;
                    if (lp == null || (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                        canvas.drawColor(0x99000000);
                    }
                    int save = canvas.save();
                    if (lp != null && Gravity.getAbsoluteGravity(lp.gravity, 0) == (Gravity.TOP | Gravity.LEFT)) {
                        canvas.translate(Math.max(0, Math.min(lp.x, bitmap.getWidth() - root.getWidth())),
                                Math.max(0, Math.min(lp.y, bitmap.getHeight() - root.getHeight())));
                    } else {
                        canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
                    }
                    root.draw(canvas);
                    canvas.restoreToCount(save);
                }
            }
            for (android.app.Notification n : notifications()) {
                System.out.println("-- notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            if (bitmap != null) {
                File png = new File(dir, String.format("%02d-%s.png", screen, name));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("-- png " + png.getPath());
            }
        }

        private static void printTexts(View v, String indent) {
            if (v instanceof android.webkit.WebView && v.getVisibility() == View.VISIBLE
                    && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) {
                // the host lays out and draws no web page: the page's address
                System.out.println(indent + "web page " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl() + idName(v));
            }
            // views scrolled or paged out of sight (a tab that isn't shown) are left out
            if (v.getVisibility() != View.VISIBLE
                    || v.getRootView().getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect())) {
                return;
            }
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                CharSequence hint = ((TextView) v).getHint();
                if (t != null && t.length() > 0) {
                    System.out.println(indent + t + idName(v));
                } else if (hint != null && hint.length() > 0) {
                    System.out.println(indent + "(" + hint + ")" + idName(v));
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    printTexts(g.getChildAt(i), indent);
                }
            }
        }

        private static String idName(View v) {
            try {
                return v.getId() == View.NO_ID ? "" : "  [" + v.getResources().getResourceEntryName(v.getId()) + "]";
            } catch (Exception e) {
                return "";
            }
        }

        private void tap(String what) throws Exception {
            System.out.println("== tap " + what);
            Activity top = top();
            if (what.equals("back")) {
                if (outside != null) {
                    // back in the other app closes it, and this app's screen comes back
                    outside = null;
                    resumeTop();
                } else if (top != null) {
                    top.onBackPressed();
                }
                return;
            }
            List<View> roots = windows();
            roots.removeIf(root -> hidden(root, top));
            int eq = what.indexOf('=');
            for (int i = roots.size() - 1; i >= 0 && eq > 0; i--) {
                // "ID=TEXT" types the text into that field
                View field = find(roots.get(i), what.substring(0, eq));
                if (field instanceof TextView) {
                    ((TextView) field).setText(what.substring(eq + 1));
                    return;
                }
            }
            // as a user scrolls to it: the lists of the screen's windows, top first, go down a screen at a time
            for (int scrolls = 0; scrolls < 10; scrolls++, roots = windows(), roots.removeIf(root -> hidden(root, top))) {
                for (int i = roots.size() - 1; i >= 0; i--) {
                    View hit = find(roots.get(i), what);
                    if (hit != null) {
                        touch(roots.get(i), hit);
                        return;
                    }
                }
                boolean moved = false;
                for (int i = roots.size() - 1; i >= 0 && !moved; i--) {
                    moved = scroll(roots.get(i));
                }
                if (!moved) {
                    break;
                }
                settle();
            }
            // else a posted notification with that title: tapping it sends its intent (and an
            // auto-cancel one goes, as the system does)
            android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
            for (android.service.notification.StatusBarNotification sbn : nm.getActiveNotifications()) {
                android.app.Notification n = sbn.getNotification();
                if (what.contentEquals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) {
                    if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
                        nm.cancel(sbn.getTag(), sbn.getId());
                    }
                    n.contentIntent.send();
                    return;
                }
            }
            System.out.println("-- nothing to tap: " + what);
        }

        /** A finger's tap: the view scrolled into sight, then down and up at its centre, on its window. */
        private static void touch(View root, View v) {
            v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            android.graphics.Rect r = new android.graphics.Rect();
            v.getGlobalVisibleRect(r);
            long t = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, r.exactCenterX(), r.exactCenterY(), 0);
                e.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
                root.dispatchTouchEvent(e);
                e.recycle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Scrolls the lists under v down by their height; whether one moved. */
        private static boolean scroll(View v) {
            boolean moved = false;
            if (v instanceof androidx.recyclerview.widget.RecyclerView && v.canScrollVertically(1)) {
                ((androidx.recyclerview.widget.RecyclerView) v).scrollBy(0, v.getHeight());
                moved = true;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    moved |= scroll(((ViewGroup) v).getChildAt(i));
                }
            }
            return moved;
        }

        private static List<android.app.Notification> notifications() {
            return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        }

        private static View find(View v, String what) {
            // NAME#N: the Nth view of that name (the cells of a picture grid share one id)
            int n = what.matches(".+#\\d+") ? Integer.parseInt(what.substring(what.lastIndexOf('#') + 1)) : 0;
            return n == 0 ? find(v, what, new int[] {1}) : find(v, what.substring(0, what.lastIndexOf('#')), new int[] {n});
        }

        /** The view of that name, the left[0]th in the window's order. */
        private static View find(View v, String what, int[] left) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            if ((v instanceof TextView && (what.contentEquals(String.valueOf(((TextView) v).getText()))
                    || what.contentEquals(String.valueOf(((TextView) v).getHint())))
                    || idName(v).equals("  [" + what + "]")) && --left[0] == 0) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View hit = find(g.getChildAt(i), what, left);
                    if (hit != null) {
                        return hit;
                    }
                }
            }
            return null;
        }
    }
}
