/*
 * Declares an interface without any methods, usable only as a type.
 */
package app.lessons;

public interface MemberVisibility {
}
