/*
 * A Kotlin function object that turns each update into its name, so that several updates read as
 * "One, Two" in one text.
 */
package update;

import kotlin.jvm.functions.Function1;

// Labels an update by its name in the list of several updates
public final class UpdateLabelTransform implements Function1<UpdateInfo, CharSequence> {

    @Override
    public CharSequence invoke(UpdateInfo update) {
        return update.name;
    }
}
