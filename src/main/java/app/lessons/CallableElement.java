/*
 * Lets an element report the elements it overrides, each of them again a CallableElement.
 */
package app.lessons;

import java.util.Collection;

public interface CallableElement {
    Collection<? extends CallableElement> getOverriddenDescriptors();
}
