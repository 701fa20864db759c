/*
 * Declares an empty interface, with no methods, for types to implement.
 */
package app.lessons;

public interface MemberElement {
}
