package com.melsato;

import java.util.Collection;

/**
 * Helpers that apply {@link Closure}s to collections.
 */
public interface CollectionUtils
{
    /**
     * Run the closure on each element of the collection, in iteration order.
     *
     * @param collection the elements (may be empty)
     * @param closure the action
     */
    <T> void forAllDo(Collection<? extends T> collection, Closure<? super T> closure);
}
