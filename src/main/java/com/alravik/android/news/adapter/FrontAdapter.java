/*
 * Renders a list of ModuleGrouping items in a RecyclerView, one FrontGroupingLayout per grouping.
 * Each item's view type is its GroupingType id, which onCreateViewHolder turns back into a
 * GroupingType to get the matching layout, and onBindViewHolder hands the grouping to that layout
 * through setAdapter.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alravik.android.news.ui.view.FrontGroupingLayout;
import com.alravik.android.news.ui.view.GroupingType;
import com.alravik.android.news.ui.view.ModuleGrouping;

import java.util.List;

public class FrontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModuleGrouping> moduleGroupingList;
    private Context context;

    public FrontAdapter(Context context, List<ModuleGrouping> moduleGroupingList){
        this.moduleGroupingList = moduleGroupingList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Ids must round-trip through GroupingType.getById, since onCreateViewHolder receives only
        // this integer.
        return moduleGroupingList.get(position).getGroupingType().getId();
    }

    @Override
    public int getItemCount(){
        return moduleGroupingList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder vh;

        GroupingType groupingType = GroupingType.getById(viewType);

        vh = new FrontGroupingViewHolder(groupingType.getGroupingLayout(parent));

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
        // The cast holds because onCreateViewHolder only creates FrontGroupingViewHolder
        // instances.
        FrontGroupingViewHolder frontGroupingViewHolder = (FrontGroupingViewHolder)viewHolder;

        frontGroupingViewHolder.view.setAdapter(moduleGroupingList.get(position));
    }

    public static class FrontGroupingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept typed as FrontGroupingLayout so binding needs no cast of itemView.
         */
        FrontGroupingLayout view;

        public FrontGroupingViewHolder(FrontGroupingLayout v){
            super(v);
            view = v;
        }
    }
}
