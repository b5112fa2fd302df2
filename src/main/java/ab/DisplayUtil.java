package ab;

/** dp to px (com.android.app.util.resource.ResourceUtil.dip2px) under the name its callers import. */
public class DisplayUtil extends com.android.app.util.resource.ResourceUtil {
}
