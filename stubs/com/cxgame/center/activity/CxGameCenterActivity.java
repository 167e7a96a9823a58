// Stand-in for com.cxgame.center.activity.CxGameCenterActivity, the maker's separate game-centre module
// (not shipped here): a plain Activity that shows the extras FloatView passes (userId, hostType).
package com.cxgame.center.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CxGameCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText("游戏中心\n用户：" + getIntent().getStringExtra("userId")
				+ "\n环境：" + getIntent().getIntExtra("hostType", 0));
		setContentView(textView);
	}
}
