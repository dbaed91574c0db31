/*
 * Shows the user's courses by placing a CourseListFragment into the layout_bg container when the
 * activity is created, under a title bar with an up button.
 */
package com.landelia.fundqualification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.landelia.fundqualification.lesson.CourseListFragment;

public class MyCourseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_course);
		
		initTitleBar();
		enableHomeUp();
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = CourseListFragment.newInstance();
		transaction.replace(R.id.layout_bg, fragment);
		transaction.commit();
	}
	
}
