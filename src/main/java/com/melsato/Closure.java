package com.melsato;

/**
 * An action applied to one object, e.g. to every element of a collection.
 *
 * @param <T> the type of the objects acted on
 */
public interface Closure<T>
{
    /**
     * Act on one object.
     *
     * @param object the object
     */
    void execute(T object);
}
