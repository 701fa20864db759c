/*
 * Declares an empty interface with no methods that types may implement.
 */
package app.lessons;

public interface MemberModality {
}
