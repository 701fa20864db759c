/*
 * A tree node that gives its parent as required or nullable, and accepts visitors with
 * caller-supplied data.
 */
package app.lessons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExpressionNode extends TreeElement, TaggedElement {

    @NotNull
    ExpressionNode getParent();

    @Nullable
    ExpressionNode getOptionalParent();

    <R, D> R accept(NodeVisitor<R, D> visitor, D data);
}
