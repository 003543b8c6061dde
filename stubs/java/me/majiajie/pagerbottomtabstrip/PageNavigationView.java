// Stand-in for the unserved pager-bottom-tab-strip library's PageNavigationView: only what MainActivity
// calls. A horizontal row of tabs (icon above title) built by material().addItem(..)...build().
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.List;

public class PageNavigationView extends LinearLayout {

    public PageNavigationView(Context context) { this(context, null); }

    public PageNavigationView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public PageNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /** Starts a tab row in the material style. */
    public MaterialBuilder material() { return new MaterialBuilder(); }

    public class MaterialBuilder {
        private final List<Integer> icons = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private final List<Integer> checkedColors = new ArrayList<>();
        private int defaultColor = 0x56000000;

        public MaterialBuilder addItem(@DrawableRes int drawable, String title, int checkedColor) {
            icons.add(drawable); titles.add(title); checkedColors.add(checkedColor);
            return this;
        }

        public MaterialBuilder setDefaultColor(int color) { defaultColor = color; return this; }

        /** This stand-in draws every mode the same way. */
        public MaterialBuilder setMode(int mode) { return this; }

        public NavigationController build() {
            removeAllViews();
            Context c = getContext();
            float dp = getResources().getDisplayMetrics().density;
            List<TextView> labels = new ArrayList<>();
            List<ImageView> images = new ArrayList<>();
            for (int i = 0; i < titles.size(); i++) {
                LinearLayout tab = new LinearLayout(c);
                tab.setOrientation(VERTICAL);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(0, (int) (6 * dp), 0, (int) (6 * dp));
                tab.setClickable(true);
                ImageView image = new ImageView(c);
                image.setImageResource(icons.get(i));
                tab.addView(image, new LayoutParams((int) (24 * dp), (int) (24 * dp)));
                TextView label = new TextView(c);
                label.setText(titles.get(i));
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                label.setGravity(Gravity.CENTER);
                tab.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
                labels.add(label);
                images.add(image);
            }
            NavigationController controller = new NavigationController(PageNavigationView.this, images, labels,
                    checkedColors, defaultColor);
            for (int i = 0; i < labels.size(); i++) {
                final int index = i;
                getChildAt(i).setOnClickListener(v -> controller.setSelect(index));
            }
            return controller;
        }
    }
}
