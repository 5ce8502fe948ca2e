package cn.synoza.throne.steel.common.http;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * SUPPORT_CLASSES is immutable, so adding at runtime throws; new types belong in its list.
 */
public class RestTemplateHelper {

    /**
     * Scalar classes whose toString is used as a request value.
     */
    public static final Set<Class<?>> SUPPORT_CLASSES = ImmutableSet.of(String.class, Byte.class, Short.class,
            Integer.class, Long.class, Float.class, Double.class, Boolean.class, Character.class);
}
