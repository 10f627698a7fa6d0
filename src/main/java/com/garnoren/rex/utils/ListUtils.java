package com.garnoren.rex.utils;

import io.realm.RealmList;

public class ListUtils {

    public static <T> RealmList<T> newRealmList() {
        return new RealmList<>();
    }

    /**
     * The size of a list that holds nothing yet.
     */
    public static long defaultSize() {
        return 0L;
    }
}
