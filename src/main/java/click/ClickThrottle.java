package click;

/** app.accelerate.ui.ClickGuard under the name its caller imports. */
public class ClickThrottle extends app.accelerate.ui.ClickGuard {
}
