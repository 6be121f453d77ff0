package com.valdezo.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that loads its data only once it is both shown and visible to the user. The view is
 * inflated from setContentView() and set up by init() once; lazyLoad() runs once, the first time
 * the view exists while the user-visible hint is true (FragmentPagerAdapter clears the hint on
 * pages that are not current and sets it when a page becomes current; outside a pager it stays
 * true).
 */
public abstract class LazyloadFragment extends Fragment {

    /** The inflated layout. It is kept when the pager detaches the page and reused after. */
    protected View rootView;
    private boolean prepared;
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(setContentView(), container, false);
            init();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        prepared = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLazyLoad();
        }
    }

    private void tryLazyLoad() {
        if (prepared && !loaded && getUserVisibleHint()) {
            loaded = true;
            lazyLoad();
        }
    }

    /** The layout resource inflated as rootView. */
    protected abstract int setContentView();

    /** Finds and sets up views in rootView. Runs once, right after inflation. */
    protected abstract void init();

    /** Loads the data. Runs once, when the fragment is first both prepared and visible. */
    protected abstract void lazyLoad();

    /** An id telling pages of the same kind apart; "" unless a subclass overrides it. */
    protected String getPageId() {
        return "";
    }
}
