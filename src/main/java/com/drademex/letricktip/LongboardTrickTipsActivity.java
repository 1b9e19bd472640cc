/*
 * Shows the trick list under a style-filter header, loading it from SharedPreferences or, when
 * none is stored, downloading it as JSON on a background thread. UpdateList fills a temporary
 * list, swaps it into gs.TrickTips on the UI thread, then calls getRiderInfo, which marks this
 * device's checked tricks from the server. Checkbox taps here and in DetailedView set
 * TrickTip.check. onPause and onStop write the list back to preferences, and saveData uploads the
 * checked ids whenever they differ from gs.mydetails. The download methods share the result, is,
 * sb and jArray fields.
 */
package com.drademex.letricktip;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LongboardTrickTipsActivity extends ListActivity implements AdapterView.OnItemClickListener {

	public static final String PREFS_NAME = "LongboardTrickTipPrefsss";
	VideoView vv;
	LayoutInflater myInflater;
	ListView lv;
	ArrayAdapter<TrickTip> myAdapter;
	ArrayAdapter<TrickTip> mySelAdapter;
	ArrayList<TrickTip> SelectedTrickTips;
	/**
	 * Built in onCreate and sent as the "id" form field by saveData and getRiderInfo; getRiderInfo
	 * also compares it with each row's "name".
	 */
	String deviceId;
	GlobalState gs;
	String result = null;
	/**
	 * Never assigned here, so startActivityForResult receives 0.
	 */
	int requestcode;
	/**
	 * Set by whichever download ran last; the reading step after each request uses it.
	 */
	InputStream is = null;
	StringBuilder sb = null;
	JSONArray jArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("function", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainad);
		this.gs = (GlobalState) getApplication();
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null identifier into the text "null", so hashCode below
		// never meets null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits are the android id hash. The low 64 bits are the device hash shifted
		// into the upper half, OR'd with the serial hash. A negative serial hash is sign-extended
		// to long, which fills the upper half with ones.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		deviceId = deviceUuid.toString();
		if (this.gs.TrickTips == null) {
			this.gs.TrickTips = new ArrayList<TrickTip>();
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// "nr" holds the count written by onPause/onStop, and keys "0" to "nr-1" hold each
			// trick's coded string.
			if (settings.contains("nr")) {
				for (int i = 0; i < settings.getInt("nr", 0); i++) {
					this.gs.TrickTips.add(new TrickTip(settings.getString("" + i, "")));
				}
			} else {
				// With nothing stored yet, the list stays empty until UpdateList swaps in the
				// download.
				new Thread(new Runnable() {
					public void run() {
						UpdateList();
					}
				}).start();
			}
		}

		lv = getListView();
		lv.setTextFilterEnabled(true);
		myInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View header = myInflater.inflate(R.layout.list_header, null);
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.categoryspinner,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) header.findViewById(R.id.categoryspinner);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View v, int pos, long l) {
				String style = adapter.getItem(pos).toString();
				// "All styles" restores the full-list adapter; any other label filters by exact
				// match on TrickTip.type.
				if (style.equals("All styles")) {
					lv.setAdapter(myAdapter);
				} else
					handleChange(style);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		lv.addHeaderView(header);
		// The adapter wraps gs.TrickTips itself, so UpdateList must change that list in place
		// rather than replace it.
		myAdapter = new TrickTipAdapter(this, R.layout.list_item, this.gs.TrickTips);
		lv.setBackgroundColor(this.gs.bg);
		lv.setCacheColorHint(this.gs.bg);
		lv.setAdapter(myAdapter);
		lv.setOnItemClickListener(this);
		Log.i("function", "onCreateFinished");
	}

	@Override
	public void onResume() {
		Log.i("function", "onResume");
		super.onResume();
		Log.i("function", "onResumeFinished");
	}

	protected void onStop() {
		super.onStop();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		TrickTip tmp;
		// Writes the same keys that onCreate reads: one coded string per index, plus the count.
		for (int i = 0; i < this.gs.TrickTips.size(); i++) {
			tmp = this.gs.TrickTips.get(i);
			editor.putString("" + i, tmp.toCodedString());
		}
		editor.putInt("nr", this.gs.TrickTips.size());
		editor.commit();
	}

	protected void Populate(Bundle savedInstanceState) {
		Log.i("function", "Populate");
		Log.i("function", "PopulateFinished");
	}

	@Override
	public void onPause() {
		Log.i("function", "onPause");
		Log.i("devid", deviceId);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		TrickTip tmp;
		// Persists the same way onStop does, then saveData uploads the checked ids if they
		// changed.
		for (int i = 0; i < this.gs.TrickTips.size(); i++) {
			tmp = this.gs.TrickTips.get(i);
			editor.putString("" + i, tmp.toCodedString());
		}
		editor.putInt("nr", this.gs.TrickTips.size());
		editor.commit();
		saveData();
		Log.i("function", "onPauseFinished");
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i("function", "onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
		// Only checked tricks are stored, each keyed by its id.
		for (int i = 0; i < this.gs.TrickTips.size(); i++) {
			if (this.gs.TrickTips.get(i).check) {
				savedInstanceState.putBoolean(this.gs.TrickTips.get(i).id, this.gs.TrickTips.get(i).check);
			}
		}
		saveData();
		Log.i("function", "onSaveInstanceStateFinished");
	}

	@Override
	public void onDestroy() {
		Log.i("function", "onDestroy");
		super.onDestroy();
		Log.i("function", "onDestroyFinished");
	}

	public void inapp(View v) {
		startActivity(new Intent(getBaseContext(), inAppPurchase.class));
	}

	public void update(View v) {
		Toast.makeText(getBaseContext(), "Updating...", Toast.LENGTH_SHORT).show();
		Log.i("function", "Update");
		new Thread(new Runnable() {
			public void run() {
				UpdateList();
			}
		}).start();
		// The download runs on another thread, so this toast appears right away rather than when
		// the update has finished.
		Toast.makeText(getBaseContext(), "Done...", Toast.LENGTH_SHORT).show();
		Log.i("function", "UpdateFinished");
	}

	public void handleChange(String style) {
		Log.i("function", "handleChange");
		this.SelectedTrickTips = new ArrayList<TrickTip>();
		this.SelectedTrickTips.clear();
		// The filtered list holds the same TrickTip objects as gs.TrickTips, so checkbox changes
		// shown through it reach the master list.
		for (int i = 0; i < this.gs.TrickTips.size(); i++) {
			if (this.gs.TrickTips.get(i).type.equals(style)) {
				this.SelectedTrickTips.add(this.gs.TrickTips.get(i));
			}
		}
		mySelAdapter = new TrickTipAdapter(this, R.layout.list_item, SelectedTrickTips);
		lv.setAdapter(mySelAdapter);
		Log.i("function", "HandleChangeFinished");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("function", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Runs when DetailedView returns; it redraws the rows so flags changed there show up.
		lv.setBackgroundColor(gs.bg);
		lv.setCacheColorHint(gs.bg);
		myAdapter.notifyDataSetChanged();
		Log.i("function", "onActivityResultFinished");
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Log.i("function", "onItemClick");
		TrickTip tmp;
		try {
			// Finds the trick by comparing titles with the tapped row's text; pos is not used. The
			// loop does not break, so duplicate titles each start an activity, and gs.detailed
			// ends on the last match. Any exception is ignored.
			for (int i = 0; i < this.gs.TrickTips.size(); i++) {
				tmp = this.gs.TrickTips.get(i);
				if (tmp.title.equals(((TextView) view.findViewById(R.id.title)).getText())) {
					this.gs.detailed = tmp;
					startActivityForResult(new Intent(getBaseContext(), DetailedView.class), requestcode);
				}
			}
		} catch (Exception er) {
		}
		Log.i("function", "onItemClickFinished");
	}

	public void saveData() {
		Log.i("function", "saveData");
		// Each checked id is wrapped in commas, so ids 3 and 7 give ",3,,7,", and no checked ids
		// give "".
		String data = new String();
		for (int i = 0; i < this.gs.TrickTips.size(); i++) {
			if (this.gs.TrickTips.get(i).check) {
				data += "," + this.gs.TrickTips.get(i).id + ",";
			}
		}
		Log.i("test", gs.mydetails + " " + data);
		// Uploads only on change; with nothing checked the string matches the initial "" and no
		// request is sent.
		if (!gs.mydetails.equals(data)) {
			Log.i("test", "saving");
			final String saved = gs.mydetails;
			// gs.mydetails is updated before the upload. The worker puts the old value back on
			// failure, so the next call sees a difference and retries.
			gs.mydetails = data;
			final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				nameValuePairs.add(new BasicNameValuePair("id", deviceId));
				nameValuePairs.add(new BasicNameValuePair("tricks", data));
			} catch (Exception e) {

			}
			new Thread(new Runnable() {
				public void run() {
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost("http://tricktips.example/android/insert_into_usertricktip_list.php");
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						Log.i("test", is.toString());
						is.close();
					} catch (Exception e) {
						gs.mydetails = saved;
					}
				}
			}).start();
		}
		Log.i("function", "saveDataFinished");
	}

	/**
	 * Blocking network call: posts deviceId, reads the reply as ISO-8859-1 text and expects a JSON
	 * array of objects with "name" and "info".
	 */
	public void getRiderInfo() {
		Log.i("function", "getRiderInfo");
		result = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			nameValuePairs.add(new BasicNameValuePair("id", deviceId));
		} catch (Exception e) {

		}
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.tricktips.example/android/query_tricktip_rider_via_id.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			response.getStatusLine();
			is = entity.getContent();
			Log.i("test", is.toString());
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection" + e.toString());
			toast("Unable to connect");
		}
		/* Converts the response to a String */
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			sb = new StringBuilder();
			// When the reply is empty, readLine returns null and the buffer becomes "null\n",
			// which the JSON step rejects.
			sb.append(reader.readLine() + "\n");
			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			toast("Error in convert");
		}
		/* Parses the result and marks this rider's saved tricks as checked */
		try {
			Log.i("HTTPGOT", result);
			this.jArray = new JSONArray(result);
			Log.i("HTTPGOT", "isarraynow");
			JSONObject json_data;
			Log.i("HTTPGOT", "for");
			for (int i = 0; i < jArray.length(); i++) {
				json_data = jArray.getJSONObject(i);
				try {
					String id = URLDecoder.decode(json_data.getString("name"), "ISO-8859-1");
					final String tricks = URLDecoder.decode(json_data.getString("info"), "ISO-8859-1");
					Log.i("test", id + " " + deviceId);
					// Only the row whose name equals this device's id is applied. Rows missing a
					// field are skipped by the inner catch.
					if (id.equals(deviceId)) {
						// List and adapter changes go through the UI thread because this method
						// runs on a worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								gs.mydetails = tricks;
								for (int j = 0; j < gs.TrickTips.size(); j++) {
									// Matching ",id," against the comma-wrapped string from
									// saveData keeps id 3 from matching inside ",13,". Flags are
									// only set to true here, never cleared.
									if (tricks.contains("," + gs.TrickTips.get(j).id + ",")) {
										gs.TrickTips.get(j).check = true;
									}
								}
								myAdapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception er) {
				}
			}
			Log.i("failsafe", "for finished");
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing rider info " + e.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.i("function", "getRiderInfoFinished");
	}

	/**
	 * synchronized on the activity, so the onCreate thread and the update button's threads take
	 * turns using the shared download fields.
	 */
	public synchronized void UpdateList() {
		Log.i("function", "UpdateList");
		result = "";

		JSONObject json_data;
		final ArrayList<TrickTip> temptips = new ArrayList<TrickTip>();
		TrickTip tmptricktip;
		/* Creates a HTTP-connection to download the list */
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet("http://www.tricktips.example/android/query_tricktip_list.php");
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection" + e.toString());
			toast("Unable to connect");
		}
		/* Converts the response to a String */
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");
			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			toast("Error in convert");
		}
		/* Converts the result to JSONArray to create a list */
		try {
			Log.i("HTTPGOT", result);
			this.jArray = new JSONArray(result);
			Log.i("HTTPGOT", "isarraynow");
			Log.i("HTTPGOT", "for");
			for (int i = 0; i < jArray.length(); i++) {
				json_data = jArray.getJSONObject(i);
				try {
					// A row missing any of these six keys throws, and the inner catch drops just
					// that row.
					String id = URLDecoder.decode(json_data.getString("id"), "ISO-8859-1");
					String title = URLDecoder.decode(json_data.getString("name"), "ISO-8859-1");
					String desc = URLDecoder.decode(json_data.getString("info"), "ISO-8859-1");
					String url = URLDecoder.decode(json_data.getString("video"), "ISO-8859-1");
					String tag = URLDecoder.decode(json_data.getString("tags"), "ISO-8859-1");
					String type = URLDecoder.decode(json_data.getString("ridestyle"), "ISO-8859-1");
					tmptricktip = new TrickTip(title, url, tag, type, desc, id);
					temptips.add(tmptricktip);
				} catch (Exception er) {
				}
			}
			// clear and addAll keep the list object that myAdapter wraps. A failed parse leaves
			// the old list untouched.
			runOnUiThread(new Runnable() {
				public void run() {
					gs.TrickTips.clear();
					gs.TrickTips.addAll(temptips);
					myAdapter.notifyDataSetChanged();
				}
			});
		} catch (JSONException e) {
			toast("No Trick Tips found");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// run() instead of start() executes getRiderInfo on the current thread, inside this lock,
		// before UpdateList returns; the tricks it marks are therefore from the list just swapped
		// in.
		new Thread(new Runnable() {
			public void run() {
				getRiderInfo();
			}
		}).run();
		Log.i("function", "UpdateListFinished");
	}

	/**
	 * Posts to the UI thread, so the worker threads can call it.
	 */
	public void toast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The data field holds whichever list the adapter was built with: the full list or a filtered
	 * one.
	 */
	public class TrickTipAdapter extends ArrayAdapter<TrickTip> {
		int layoutResourceId;
		Context context;
		ArrayList<TrickTip> data = null;

		public TrickTipAdapter(Context context, int layoutResourceId, ArrayList<TrickTip> selectedTrickTips) {
			super(context, layoutResourceId, selectedTrickTips);

			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = selectedTrickTips;
		}

		public View getView(final int pos, View cv, ViewGroup parent) {
			// A fresh row is inflated and fully set up; a recycled row is rebound in the else
			// branch. Text colour is set only when a row is inflated.
			if (cv == null) {
				try {
					cv = myInflater.inflate(R.layout.list_item, parent, false);
					CheckBox chb = (CheckBox) cv.findViewById(R.id.check);
					TextView tv = (TextView) cv.findViewById(R.id.title);
					ImageView iv = (ImageView) cv.findViewById(R.id.thumb);
					tv.setTextColor(gs.text);
					String title = data.get(pos).title;
					String type = data.get(pos).type;
					boolean checked = data.get(pos).check;
					tv.setText(title);
					// Types outside these four set no thumbnail, so a recycled row keeps its
					// previous image.
					if (type.equals("Dancing")) {
						iv.setBackgroundResource(R.drawable.dance);
					}
					if (type.equals("Freestyle")) {
						iv.setBackgroundResource(R.drawable.freestyle);
					}
					if (type.equals("Pool")) {
						iv.setBackgroundResource(R.drawable.pool);
					}
					if (type.equals("Sliding")) {
						iv.setBackgroundResource(R.drawable.slide);
					}
					chb.setChecked(checked);
					// The listener finds the trick by the row's title, reached through the
					// checkbox's parent layout and its textpart child. It then updates
					// gs.TrickTips rather than data, so taps in a filtered view change the master
					// list.
					chb.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							for (int i = 0; i < gs.TrickTips.size(); i++) {
								if (gs.TrickTips.get(i).title.equals(((TextView) ((LinearLayout) v.getParent()).findViewById(R.id.textpart)
										.findViewById(R.id.title)).getText())) {
									if (((CheckBox) v).isChecked()) {
										gs.TrickTips.get(i).check = true;
									} else {
										gs.TrickTips.get(i).check = false;
									}
									break;
								}
							}
						}
					});
				} catch (Exception er) {
					// On any exception the row is still returned, possibly only partly filled.
					Log.w("create", "" + er);
				}
			} else {
				CheckBox chb = (CheckBox) cv.findViewById(R.id.check);
				TextView tv = (TextView) cv.findViewById(R.id.title);
				ImageView iv = (ImageView) cv.findViewById(R.id.thumb);
				String title = data.get(pos).title;
				String type = data.get(pos).type;
				boolean checked = data.get(pos).check;
				tv.setText(title);
				if (type.equals("Dancing")) {
					iv.setBackgroundResource(R.drawable.dance);
				}
				if (type.equals("Freestyle")) {
					iv.setBackgroundResource(R.drawable.freestyle);
				}
				if (type.equals("Pool")) {
					iv.setBackgroundResource(R.drawable.pool);
				}
				if (type.equals("Sliding")) {
					iv.setBackgroundResource(R.drawable.slide);
				}
				chb.setChecked(checked);
				// A new listener is set on each rebind, replacing the one left from the row's
				// previous position.
				chb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						for (int i = 0; i < gs.TrickTips.size(); i++) {
							if (gs.TrickTips.get(i).title.equals(((TextView) ((LinearLayout) v.getParent()).findViewById(R.id.textpart)
									.findViewById(R.id.title)).getText())) {
								if (((CheckBox) v).isChecked()) {
									gs.TrickTips.get(i).check = true;
								} else {
									gs.TrickTips.get(i).check = false;
								}
								break;
							}
						}
					}
				});
			}
			return cv;
		}
	}
}
