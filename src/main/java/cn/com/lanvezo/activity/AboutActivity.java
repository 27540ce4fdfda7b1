/*
 * Shows the about screen and turns on its title bar's back area, whose tap finishes the activity
 * and returns to the screen beneath.
 */
package cn.com.lanvezo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.com.lanvezo.R;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		View rlBack = findViewById(R.id.rl_title_back);
		rlBack.setVisibility(View.VISIBLE);
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
