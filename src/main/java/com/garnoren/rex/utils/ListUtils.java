/*
 * Small list factories. The varargs newArrayList copies the items into a growable ArrayList.
 * listOf wraps the array with Arrays.asList, which has a fixed size: add and remove throw, and set
 * writes through to the array. The RealmList methods return new, empty, unmanaged lists.
 */
package com.garnoren.rex.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.RealmList;

public class ListUtils {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <T> List<T> newArrayList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return Arrays.asList(items);
    }

    public static <T> RealmList<T> emptyList() {
        return new RealmList<>();
    }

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
