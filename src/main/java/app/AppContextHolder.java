package app;

/** app.context.AppContextHolder under the name some files import. */
public class AppContextHolder extends app.context.AppContextHolder {
}
