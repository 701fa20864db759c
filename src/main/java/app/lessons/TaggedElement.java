/*
 * Declares an empty interface that has no methods at all.
 */
package app.lessons;

public interface TaggedElement {
}
