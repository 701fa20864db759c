/*
 * Describes a callable member that tracks the callables it overrides and can be copied with a new
 * owner, modality, visibility and kind. Kind separates real declarations from synthesized entries,
 * and isReal is false only for FAKE_OVERRIDE.
 */
package app.lessons;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface CallableDescriptor extends CallableElement, MemberElement {

    void addOverridden(@NotNull Collection<? extends CallableDescriptor> overridden);

    @NotNull
    CallableDescriptor getOriginal();

    @Override
    @NotNull
    Collection<? extends CallableDescriptor> getOverriddenDescriptors();

    @NotNull
    Kind getKind();

    @NotNull
    CallableDescriptor copy(ExpressionNode newOwner, MemberModality newModality, MemberVisibility newVisibility, Kind kind, boolean copyOverrides);

    public enum Kind {
        DECLARATION,
        FAKE_OVERRIDE,
        DELEGATION,
        SYNTHESIZED;

        public boolean isReal() {
            return this != FAKE_OVERRIDE;
        }
    }
}
