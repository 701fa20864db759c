/*
 * Forwards an adjacent-node lookup to a Guava ValueGraph through raw types.
 */
package app.lessons;

import com.google.common.graph.ValueGraph;

public final class ValueGraphUtil<N, V> {
    public static Iterable adjacentNodes(ValueGraph valueGraph, Object obj) {
        return valueGraph.adjacentNodes(obj);
    }
}
