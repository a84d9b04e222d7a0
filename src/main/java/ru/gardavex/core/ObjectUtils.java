package ru.gardavex.core;

/**
 * Основные функции для работы с объектами.
 */
public class ObjectUtils {

    public static boolean equals(Object obj1, Object obj2) {
        // True when both are null. A null first argument never calls equals.
        return obj1 == obj2 || (nonNull(obj1) && obj1.equals(obj2));
    }

    public static boolean nonNull(Object obj) {
        return obj != null;
    }
}
