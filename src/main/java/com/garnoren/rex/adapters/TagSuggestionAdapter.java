package com.garnoren.rex.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Tag names offered while typing a tag; the list filters by the typed prefix.
 */
public class TagSuggestionAdapter extends ArrayAdapter<String> {

    public TagSuggestionAdapter(Context context, int resource, List<String> tags) {
        super(context, resource, tags);
    }
}
