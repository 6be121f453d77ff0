package com.valdezo.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.baidu.aip.face.turnstile.activity.BaseActivity;
import com.hskj.jstx.R;
import com.valdezo.app.fragment.AFragment;
import com.valdezo.app.fragment.BFragment;
import com.valdezo.app.fragment.CFragment;
import com.valdezo.app.fragment.EFragment;

/**
 * The owner's home: a bottom tab bar over the home, services, contact and mine tabs. Each tab's
 * fragment is added once and then shown or hidden; as a pager does, each is told whether it is
 * the one shown, so the tab shown reloads.
 */
public class HomeActivityNew extends BaseActivity {
    private Fragment[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        tabs = new Fragment[]{new AFragment(), new BFragment(), new CFragment(), new EFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            transaction.add(R.id.fragment_container, tabs[i]);
            if (i > 0) transaction.hide(tabs[i]);
        }
        transaction.commit();
        ((RadioGroup) findViewById(R.id.tab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) transaction.show(tabs[i]);
            else transaction.hide(tabs[i]);
            tabs[i].setUserVisibleHint(i == index);
        }
        transaction.commit();
    }
}
