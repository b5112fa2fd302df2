/*
 * Part of the server stand-in (see StandIn): the endpoints of the app's start and shell (issue 3).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StartEndpoints {

    /** The crash reports received, by the file name that the app gave each. */
    static final Map<String, String> crashReports = new ConcurrentHashMap<>();

    private static final Pattern PART = Pattern.compile(
            "filename=\"([^\"]*)\"\\r\\n\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);

    private StartEndpoints() {
    }

    static void register(StandIn s) {
        // crash reports (service/LBService): one multipart file "uploadedfile" a request
        StandIn.Handler crash = req -> {
            Matcher m = PART.matcher(new String(req.body, StandardCharsets.UTF_8));
            if (!"POST".equals(req.method) || !m.find()) {
                return StandIn.Reply.status(400);
            }
            crashReports.put(m.group(1), m.group(2));
            return StandIn.Reply.text("ok");
        };
        s.on("log.vendor.example/uploadlog.php", crash);
        s.on("log.vendor.example/uploadlogvip.php", crash);
    }
}
