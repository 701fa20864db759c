/*
 * Declares an empty interface with two type parameters, R and D, and no methods.
 */
package app.lessons;

public interface NodeVisitor<R, D> {
}
