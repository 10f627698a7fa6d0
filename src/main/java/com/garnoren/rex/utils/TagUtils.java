package com.garnoren.rex.utils;

import android.content.Context;

import androidx.core.util.Pair;

import com.garnoren.rex.R;

import java.util.Arrays;
import java.util.List;

/**
 * The event tags: ids in first, names in second at the same index. A tag's id is the position of
 * its name in R.array.event_tags, so the array may only grow at its end.
 */
public final class TagUtils {

    private TagUtils() {
    }

    public static Pair<List<Integer>, List<String>> getTagOptions(Context context) {
        List<String> names = Arrays.asList(context.getResources().getStringArray(R.array.event_tags));
        List<Integer> ids = ListUtils.newArrayList();
        for (int i = 0; i < names.size(); i++) {
            ids.add(i);
        }
        return new Pair<>(ids, names);
    }

    public static Pair<List<Integer>, List<String>> getTagLists(Context context) {
        return getTagOptions(context);
    }
}
