/*
 * Hands out a configuration object, typed only as Object, through one accessor.
 */
package app.lessons;

public interface ConfigSource {
    Object getConfig();
}
