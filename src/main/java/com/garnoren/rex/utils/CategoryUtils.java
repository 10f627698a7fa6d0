/*
 * Maps category codes 0 to 14 to labels: getSortedCategories pairs the alphabetically sorted
 * labels of the categories string array with each label's code, and getCategoryLabel turns a code
 * into its string resource id. The two lists in the returned Pair line up by position, so the code
 * at index i belongs to the label at index i.
 */
package com.garnoren.rex.utils;

import android.content.Context;

import androidx.core.util.Pair;

import com.garnoren.rex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CategoryUtils {

    /**
     * Entry i holds code i, so a label's position in the resource array is its code; the array can
     * have at most 15 entries, or the lookup below throws.
     */
    private static final List<Integer> categoryIds = ListUtils.newArrayList(new Integer[]{
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13,
            14});

    public static Pair<List<Integer>, List<String>> getSortedCategories(Context context) {
        List<String> categoriesList = Arrays.asList(context.getResources().getStringArray(R.array.categories));
        List<String> sortedList = new ArrayList<>(categoriesList);

        Collections.sort(sortedList);

        List<Integer> categoryIds = ListUtils.newArrayList();

        for (int i = 0, size = sortedList.size(); i < size; i++) {
            // Example: labels Sports, Arts, Causes sort to Arts, Causes, Sports and give codes 1,
            // 2, 0; duplicate labels all take the first one's code.
            int index = categoriesList.indexOf(sortedList.get(i));
            categoryIds.add(CategoryUtils.categoryIds.get(index));
        }
        return new Pair<>(categoryIds, sortedList);
    }

    public static int getCategoryLabel(int code) {
        switch (code) {
            case 0:
                return R.string.label_category_sports;
            case 1:
                return R.string.label_category_arts;
            case 2:
                return R.string.label_category_causes;
            case 3:
                return R.string.label_category_entertainment;
            case 4:
                return R.string.label_category_social;
            case 5:
                return R.string.label_category_learning;
            case 6:
                return R.string.label_category_wellness;
            case 7:
                return R.string.label_category_technology;
            case 8:
                return R.string.label_category_business;
            case 9:
                return R.string.label_category_lifestyle;
            case 10:
                return R.string.label_category_politics;
            case 11:
                return R.string.label_category_competitions;
            case 12:
                return R.string.label_category_entrepreneurship;
            case 13:
                return R.string.label_category_food_drinks;
            case 14:
                return R.string.label_category_fitness;
            // Codes outside 0 to 14 return -1, so callers must check before using the result as a
            // resource.
            default:
                return -1;
        }
    }

}
