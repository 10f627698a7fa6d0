package com.garnoren.rex.utils;

import java.util.UUID;

public class AppUtils {

    /**
     * A new random id, used as the primary key of locally created records.
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
