package com.alravik.android.news.ui.view.frontmodule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.GroupingType;
import com.alravik.android.news.ui.view.ModuleGrouping;
import com.alravik.android.news.ui.view.frontmodule.factory.FrontModuleFactory;
import com.alravik.android.news.ui.view.frontmodule.factory.FrontModuleResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Front modules for a list of headlines: the module at a location shows the headline at that
 * place in the list, and a tap on it goes to the listener.
 */
public class HeadlineModuleResolver implements FrontModuleResolver {

    public interface OnHeadlineClickListener {
        void onHeadlineClicked(Article article, int location);
    }

    private final List<Content> headlines;
    private final OnHeadlineClickListener listener;

    public HeadlineModuleResolver(List<Content> headlines, OnHeadlineClickListener listener) {
        this.headlines = headlines;
        this.listener = listener;
    }

    /**
     * Rows of the given grouping over all headlines; what is left over for a last, shorter row
     * goes into the grouping with that many cells.
     */
    public List<ModuleGrouping> getModuleGroupings(GroupingType groupingType) {
        FrontModuleFactory factory = new FrontModuleFactory();
        List<ModuleGrouping> groupings = new ArrayList<>();
        int left = headlines.size();
        while (left > 0) {
            GroupingType type = left >= groupingType.getCellCount() ? groupingType : GroupingType.getByCellCount(left);
            groupings.add(new ModuleGrouping(type, factory.getFrontModules(type.getCellCount(), this)));
            left -= type.getCellCount();
        }
        return groupings;
    }

    @Override
    public Front.FrontModule getFrontModule(int index, final int location) {
        final Article article = (Article) headlines.get(location);
        return new Front.FrontModule() {
            @Override
            public View getView(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.front_module_headline, parent, false);
                ((TextView) view.findViewById(R.id.frontModuleHeadline)).setText(article.getTitle());
                ((TextView) view.findViewById(R.id.frontModuleDescription)).setText(article.getDescription());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onHeadlineClicked(article, location);
                    }
                });
                return view;
            }
        };
    }
}
