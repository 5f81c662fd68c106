package com.alravik.android.news.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alravik.android.news.R;

import java.util.List;

/**
 * Names shown in a feature's header spinner (leagues, conferences, snapshot sections). The spinner
 * itself shows the selected name; the choices are the drop-down rows.
 */
public class FeatureHeaderSpinnerAdapter extends ArrayAdapter<String> {

    public FeatureHeaderSpinnerAdapter(Context context, List<String> names) {
        this(context, names, false);
    }

    /**
     * @param singleChoiceRows true for a spinner whose choices open in a single-choice list
     *            (CustomSpinnerDialog), which then marks the current choice.
     */
    public FeatureHeaderSpinnerAdapter(Context context, List<String> names, boolean singleChoiceRows) {
        super(context, R.layout.feature_header_spinner_item, android.R.id.text1, names);
        setDropDownViewResource(singleChoiceRows ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_spinner_dropdown_item);
    }
}
