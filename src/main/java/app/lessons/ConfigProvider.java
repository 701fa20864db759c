/*
 * Narrows ConfigSource so that getConfig is annotated never to return null.
 */
package app.lessons;

import org.jetbrains.annotations.NotNull;

public interface ConfigProvider extends ConfigSource {
    @NotNull
    @Override
    ExpressionNode getConfig();
}
