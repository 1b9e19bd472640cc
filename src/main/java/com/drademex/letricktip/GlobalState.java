/*
 * Holds app-wide state for both activities: the trick list, the selected trick, the colours and
 * the last uploaded checked-id string.
 */
package com.drademex.letricktip;

import android.app.Application;
import android.graphics.Color;

import java.util.ArrayList;

public class GlobalState extends Application {
	ArrayList<TrickTip> TrickTips;
	TrickTip detailed;
	int bg = Color.rgb(255, 255, 255);
	int text = Color.rgb(0, 159, 63);
	String mydetails = "";
}
