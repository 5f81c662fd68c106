/*
 * Hosts a vertical RecyclerView inflated from the front layout and fills it either with a
 * FrontAdapter supplied by the caller or with one built from a list of ModuleGrouping objects.
 * Whichever of setAdapter and setModules runs last decides what the list shows.
 */
package com.alravik.android.news.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.FrontAdapter;

import java.util.List;

public class Front extends FrameLayout {
    private RecyclerView recyclerView;
    private FrontAdapter frontAdapter;
    private List<ModuleGrouping> moduleGroupingList;

    public Front(Context context) {
        super(context);
        init();
    }

    public Front(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Front(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Front(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        // Every constructor runs this, so recyclerView is set before either setter can be called;
        // the layout must contain a RecyclerView with the id list.
        inflate(getContext(), R.layout.front, this);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Keeps a reference to the adapter as well as attaching it to the list.
     */
    public void setAdapter(FrontAdapter frontAdapter){
        this.frontAdapter = frontAdapter;
        recyclerView.setAdapter(frontAdapter);
    }

    public void setModules(List<ModuleGrouping> moduleGroupings){
        // Each call builds a new FrontAdapter from the given list and attaches it, replacing the
        // adapter the list showed before. After this call, the adapter stored by setAdapter is not the one shown.
        recyclerView.setAdapter(new FrontAdapter(getContext(), moduleGroupings));
    }

    /**
     * A module supplies its own view for a given parent.
     */
    public interface FrontModule{
        public View getView(ViewGroup parent);
    }

}
