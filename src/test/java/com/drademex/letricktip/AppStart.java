package com.drademex.letricktip;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does Android's part under Robolectric, the app's host. It creates the launcher
 * activity as Android would (create, start, resume) and prints what the list shows.
 * Run with: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		LongboardTrickTipsActivity activity = Robolectric.buildActivity(LongboardTrickTipsActivity.class).setup().get();
		ListView lv = activity.getListView();
		for (int i = 1; i < lv.getChildCount(); i++) {
			TrickTip tip = (TrickTip) lv.getItemAtPosition(i);
			System.out.println((((CheckBox) lv.getChildAt(i).findViewById(R.id.check)).isChecked() ? "[x] " : "[ ] ")
					+ ((TextView) lv.getChildAt(i).findViewById(R.id.title)).getText() + " (" + tip.type + ")");
		}
	}
}
