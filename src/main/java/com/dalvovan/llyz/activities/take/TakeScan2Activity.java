/*
 * Screen that only inflates the activity_take_scan2 layout on top of BaseActivity's setup, with no
 * listeners or data attached.
 */
package com.dalvovan.llyz.activities.take;

import android.os.Bundle;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;

public class TakeScan2Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_scan2);
	}
}
