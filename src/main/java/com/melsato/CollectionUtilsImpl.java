/*
 * Runs a closure once per element of a collection, in the collection's iteration order.
 */
package com.melsato;

import java.util.Collection;

/**
 * Plain {@link CollectionUtils}.
 */
public class CollectionUtilsImpl implements CollectionUtils
{
    /** {@inheritDoc} */
    @Override
    public <T> void forAllDo(final Collection<? extends T> collection, final Closure<? super T> closure)
    {
        // An empty collection never calls the closure.
        for (final T element : collection)
        {
            closure.execute(element);
        }
    }
}
