package com.galbeno.musicdownloader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the pager pages: builds the page's view through initViews and loads its data through
 * initData, lazily, when the page is first seen.
 *
 * A page counts as visible while its view exists, it is resumed and its user-visible hint is set
 * (FragmentPagerAdapter sets the hint on the current page only). Data loads the first time the page
 * becomes visible, and again whenever it becomes visible while force-load is set; each load clears
 * force-load.
 */
public abstract class BaseFragment extends Fragment {

    private boolean isFragmentVisible = false;
    private boolean isForceLoad = false;
    private boolean isDataLoaded = false;
    private boolean isViewReady = false;
    private boolean isPageResumed = false;

    /**
     * Gives the page's view. Runs from onViewCreated, so requireView() already returns the page's
     * container here (the returned view is added to it afterwards).
     */
    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Loads the page's data; called when the page becomes visible (see the class comment).
     */
    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup root = (ViewGroup) view;
        View content = initViews(getLayoutInflater(), root, savedInstanceState);
        if (content != null && content.getParent() == null) {
            root.addView(content);
        }
        isViewReady = true;
        checkVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPageResumed = true;
        checkVisibility();
    }

    @Override
    public void onPause() {
        isPageResumed = false;
        checkVisibility();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        isViewReady = false;
        // A new view starts with empty lists, so its first visibility loads again.
        isDataLoaded = false;
        checkVisibility();
        super.onDestroyView();
    }

    private void checkVisibility() {
        boolean visible = isViewReady && isPageResumed && isAdded() && getUserVisibleHint();
        if (visible == isFragmentVisible) {
            return;
        }
        isFragmentVisible = visible;
        if (visible && (!isDataLoaded || isForceLoad)) {
            isDataLoaded = true;
            isForceLoad = false;
            initData();
        }
    }

    public boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    public boolean isForceLoad() {
        return isForceLoad;
    }

    /**
     * Asks for a load the next time the page becomes visible.
     */
    public void setForceLoad(boolean forceLoad) {
        isForceLoad = forceLoad;
    }
}
