package app.adapter.position;

import java.util.List;

/**
 * Both members are final, so a subclass cannot replace the throwing bodies.
 */
abstract public class PositionHelper<TDiff> {

    // always fails with a NullPointerException
    public final int getPositionOffset(int attrPosition) {
        throw null;
    }

    // always fails with a NullPointerException
    public final int findPositionInList(List<TDiff> list, int matchedType) {
        throw null;
    }
}
