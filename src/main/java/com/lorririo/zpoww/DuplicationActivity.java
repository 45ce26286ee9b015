/*
 * Shows the duplication layout and registers itself with the shared ActivityManager when created,
 * then removes itself on destroy so the manager does not keep a finished instance.
 */
package com.lorririo.zpoww;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lorririo.zpoww.manager.ActivityManager;

public class DuplicationActivity extends Activity {

	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_duplication);
		
		context = this;
		ActivityManager.getInstance().addActivity(this);
		
		init();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityManager.getInstance().removeActivity(this);
	}
	
	
	/* Initialize */
	private void init() {
		initUI();
	}
	private void initUI() {
		
	}
	
	
	private void showDialog() {
		
	}
}
