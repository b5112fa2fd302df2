/*
 * Declares lookup of a typed instance by implementation name, plus a default.
 */
package app.plugin.resources;

public interface ComponentLookup {
    <T> T findInstance(String implName, Class<T> implClass);

    Object getDefault();
}
