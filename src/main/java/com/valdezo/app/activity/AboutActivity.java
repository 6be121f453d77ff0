package com.valdezo.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.aip.face.turnstile.activity.BaseActivity;
import com.hskj.jstx.R;

/**
 * One text of the about menu, by the String extra "type": "1" user agreement, "2" privacy policy,
 * "3" about the app.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setBack_iv(this);
        int index = Integer.parseInt(getIntent().getStringExtra("type")) - 1;
        ((TextView) findViewById(R.id.title_tv)).setText(getResources().getStringArray(R.array.about_titles)[index]);
        ((TextView) findViewById(R.id.content)).setText(getResources().getStringArray(R.array.about_texts)[index]);
    }
}
