/*
 * Declares a method-free interface that classes may implement as a type.
 */
package app.lessons;

public interface TreeElement {
}
