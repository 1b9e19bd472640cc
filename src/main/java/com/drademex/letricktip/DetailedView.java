/*
 * Shows one trick taken from gs.detailed: its title, its description, the shared colours, an
 * embedded video in a WebView and a checkbox for its check flag. check() writes each toggle back
 * into the matching entries of gs.TrickTips, and watch() opens the stored uri through an
 * ACTION_VIEW intent. The embed page is blanked in onPause and loaded again in onResume.
 */
package com.drademex.letricktip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

public class DetailedView extends Activity {
	GlobalState gs;
	boolean check;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description);
		Log.i("DetailedView", "super");
		gs = (GlobalState) getApplication();
		// Local copy of the flag; check() keeps it, the checkbox and the list entries in step.
		check = gs.detailed.check;
		((CheckBox) findViewById(R.id.detailedcheck)).setChecked(check);
		Log.i("DetailedView", "application");

		((TextView) findViewById(R.id.title)).setText(gs.detailed.title);
		((TextView) findViewById(R.id.descript)).setText("Description: \n\n" + this.gs.detailed.desc);
		Log.i("DetailedView", "hmm: \"" + gs.detailed.desc + "\"");
		// A null or empty description replaces the text set just above.
		if (gs.detailed.desc == null || gs.detailed.desc.equals("")) {
			((TextView) findViewById(R.id.descript)).setText("Working on Description");
		}
		Log.i("DetailedView", "setTexts");

		findViewById(R.id.layoutkeeper).setBackgroundColor(this.gs.bg);
		((TextView) findViewById(R.id.title)).setTextColor(this.gs.text);
		((TextView) findViewById(R.id.descript)).setTextColor(this.gs.text);
		((CheckBox) findViewById(R.id.detailedcheck)).setTextColor(this.gs.text);
		findViewById(R.id.sv).setBackgroundColor(this.gs.bg);
		WebView myWebView = (WebView) findViewById(R.id.webview_compontent);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setPluginsEnabled(true);
		// Drops the first 31 characters of the stored uri and appends the rest to the embed
		// address; a uri shorter than 31 characters makes substring throw.
		myWebView.loadUrl("https://www.youtube.com/embed/" + gs.detailed.uri.substring(31));
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		Log.i("DetailedView", "setColor");
	}

	public void onPause() {
		super.onPause();
		WebView myWebView = (WebView) findViewById(R.id.webview_compontent);
		// Loading an empty HTML page replaces the embed page while the activity is paused.
		myWebView.loadData("", "text/html", "utf-8");
	}

	public void onResume() {
		super.onResume();
		WebView myWebView = (WebView) findViewById(R.id.webview_compontent);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setPluginsEnabled(true);
		myWebView.loadUrl("https://www.youtube.com/embed/" + gs.detailed.uri.substring(31));
	}

	/**
	 * Screen width as a percentage of 640; for example, 480 px gives 480 / 640 * 100 = 75.
	 */
	private int getScale() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		Double val = new Double(width) / new Double(640);
		val = val * 100d;
		return val.intValue();
	}

	public void watch(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gs.detailed.uri));
		startActivity(intent);
	}

	public void check(View v) {
		for (int i = 0; i < gs.TrickTips.size(); i++) {
			// Matches by id instead of writing to gs.detailed alone, so every list entry with that
			// id gets the new value.
			if (gs.TrickTips.get(i).id.equals(gs.detailed.id)) {
				gs.TrickTips.get(i).check = !check;
			}
		}
		// Flipped only after the loop, so the list entries receive !check, the same value the
		// local flag takes here.
		check = check ? false : true;
		((CheckBox) findViewById(R.id.detailedcheck)).setChecked(check);
	}
}
