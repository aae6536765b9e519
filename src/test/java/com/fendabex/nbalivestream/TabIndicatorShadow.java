package com.fendabex.nbalivestream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's ShadowTabHost adds each tab's indicator view to the TabHost itself; this puts it in
 * the TabWidget, as Android does, so the tab bar shows and its tabs can be tapped, and marks the
 * current tab's indicator selected. Use with @Config(shadows = TabIndicatorShadow.class).
 */
@Implements(TabHost.class)
public class TabIndicatorShadow extends ShadowTabHost {

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec tabSpec) {
        super.addTab(tabSpec);
        View indicator = ((ShadowTabSpec) Shadow.extract(tabSpec)).getIndicatorAsView();
        ((ViewGroup) indicator.getParent()).removeView(indicator);
        indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        getTabWidget().addView(indicator);
        getTabWidget().setCurrentTab(getCurrentTab());
    }

    @Implementation
    @Override
    protected void setCurrentTabByTag(String tag) {
        super.setCurrentTabByTag(tag);
        getTabWidget().setCurrentTab(getCurrentTab());
    }
}
