package com.drademex.letricktip;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does Android's part under Robolectric, the app's host. It creates the launcher
 * activity as Android would (create, start, resume), lets its download come in, and prints what the list shows.
 * Run with: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		LongboardTrickTipsActivity activity = Robolectric.buildActivity(LongboardTrickTipsActivity.class).setup().get();
		settle();
		ListView lv = activity.getListView();
		// Starts at 1 because child 0 is the header row holding Update and Donate, not a trick.
		for (int i = 1; i < lv.getChildCount(); i++) {
			TrickTip tip = (TrickTip) lv.getItemAtPosition(i);
			System.out.println((((CheckBox) lv.getChildAt(i).findViewById(R.id.check)).isChecked() ? "[x] " : "[ ] ")
					+ ((TextView) lv.getChildAt(i).findViewById(R.id.title)).getText() + " (" + tip.type + ")");
		}
	}

	/**
	 * Waits for the threads that the activity starts (Thread-n, from starting until they leave its code),
	 * then runs what they handed to the main thread, as Android's main loop would.
	 */
	static void settle() {
		// A Thread- thread with fewer than two frames has not entered its run code yet, so it
		// still counts as pending. It is done once no frame belongs to the activity or its inner
		// classes.
		while (Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getName().startsWith("Thread-")
				&& (thread.getValue().length < 2 || Arrays.stream(thread.getValue())
						.anyMatch(frame -> frame.getClassName().startsWith(LongboardTrickTipsActivity.class.getName()))))) {
			Thread.yield();
		}
		// Runs only after the workers end, so the tasks they posted to the main thread are already
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
