// Stand-in for the pager-bottom-tab-strip library's navigation controller: tracks the checked tab of a
// PageNavigationView, colours its titles, and keeps it in step with a ViewPager both ways.
package me.majiajie.pagerbottomtabstrip;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class NavigationController {
    private final PageNavigationView view;
    private final List<ImageView> images;
    private final List<TextView> labels;
    private final List<Integer> checkedColors;
    private final int defaultColor;
    private ViewPager pager;

    NavigationController(PageNavigationView view, List<ImageView> images, List<TextView> labels,
                         List<Integer> checkedColors, int defaultColor) {
        this.view = view; this.images = images; this.labels = labels;
        this.checkedColors = checkedColors; this.defaultColor = defaultColor;
        if (!labels.isEmpty()) setSelect(0);
    }

    public int getItemCount() { return labels.size(); }

    /** Checks tab index (title in its checked colour, the others in the default colour) and turns the pager to it. */
    void setSelect(int index) {
        if (index < 0 || index >= labels.size()) return;
        for (int i = 0; i < labels.size(); i++) {
            boolean on = i == index;
            labels.get(i).setTextColor(on ? checkedColors.get(i) : defaultColor);
            images.get(i).setSelected(on);
            view.getChildAt(i).setSelected(on);
        }
        if (pager != null && pager.getCurrentItem() != index) pager.setCurrentItem(index);
    }

    /** Tabs turn the pager; swiping the pager checks the tab. */
    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { setSelect(position); }
        });
        setSelect(viewPager.getCurrentItem());
    }
}
