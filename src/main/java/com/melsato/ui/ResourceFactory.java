package com.melsato.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the {@link Resources} of an owner class, one shared instance per owner. Needs no
 * set-up, so it may be called from static initialisers.
 */
public final class ResourceFactory
{
    private static final Map<Class<?>, Resources> CACHE = new ConcurrentHashMap<>();

    private ResourceFactory()
    {
    }

    /**
     * Resources of the given owner: strings from the bundle named after the class, images from
     * PNG files beside it.
     */
    public static Resources get(Class<?> owner)
    {
        // computeIfAbsent creates at most one Resources per class, even under concurrent calls;
        // entries are never removed.
        return CACHE.computeIfAbsent(owner, Resources::new);
    }
}
