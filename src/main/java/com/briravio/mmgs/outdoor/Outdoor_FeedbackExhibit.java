/*
 * Shows a museum's visitor feedback for one exhibition or exhibit and lets the visitor post new
 * feedback. A ViewFlipper holds two pages, each with its own top bar: page 0 lists feedback
 * bubbles loaded by getfeedback, and page 1 is a form with two spinners and two text fields.
 * onCreate wires both pages, then fetches the museum's exhibitions and exhibits into parallel
 * title and ID lists that the spinners read. Choosing a spinner item overwrites exhibit_id, which
 * the feedback task uses to post the typed name and text along with uuid. The fields isAuto,
 * target and selectedType coordinate how the two spinners preselect and map items.
 */
package com.briravio.mmgs.outdoor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.briravio.mmgs.R;
import com.briravio.mmgs.library.HttpTask;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.ui.LangString;
import com.briravio.mmgs.ui.ListItemAdapter;
import com.briravio.mmgs.ui.StaticImageView;
import com.briravio.mmgs.ui.myButton;
import com.briravio.mmgs.ui.myEditText;
import com.briravio.mmgs.ui.myTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Outdoor_FeedbackExhibit extends Activity {

	/**
	 * Alias for this, so anonymous listeners and tasks can pass the activity as a Context.
	 */
	final Context context = this;

	LayoutInflater layoutInflater;

	SharedPreferences settings;

	int museum_id;

	/**
	 * Starts as the intent's id and is overwritten whenever the content spinner changes;
	 * getfeedback and feedback both read it when they build their URLs.
	 */
	String exhibit_id;

	/**
	 * Device id from UsefulScript.getUUID; it becomes a path segment of the POST URL.
	 */
	String uuid = "";

	/**
	 * Picks the type spinner row to preselect: true gives row 0 (Exhibition), false gives row 1
	 * (Exhibit). It stays true when there are no extras, but Bundle.getBoolean returns false when
	 * extras exist without the key.
	 */
	boolean isExhibition = true;

	private ProgressDialog mDialog;

	Typeface Panton;

	ViewFlipper vf_feedback;

	FrameLayout topbar_1;

	FrameLayout topbar_2;

	LinearLayout all_feedback;

	Spinner spinner_type;

	Spinner spinner_content;

	TelephonyManager tManager;

	myEditText feeback_edit_text;

	myEditText name_edit_text;

	String feedback_username = "";

	String feedback_content = "";

	/**
	 * The four lists are parallel in pairs: exhibitionTitle[i] belongs to exhibitionID[i], and
	 * exhibitTitle[i] belongs to exhibitID[i]. They are only filled in taskSuccessful.
	 */
	ArrayList<LangString> exhibitionTitle = new ArrayList<LangString>();

	ArrayList<LangString> exhibitTitle = new ArrayList<LangString>();

	ArrayList<String> exhibitionID = new ArrayList<String>();

	ArrayList<String> exhibitID = new ArrayList<String>();

	/**
	 * While true, the next type selection also moves the content spinner to target. The type
	 * listener clears it after one use, and the New button sets it again.
	 */
	boolean isAuto = true;

	/**
	 * Mirrors the type spinner position (0 or 1) and tells the content listener which ID list to
	 * index.
	 */
	int selectedType = 0;

	/**
	 * Index of the intent's exhibit_id, written by both parsing loops, so a match in exhibits
	 * overrides one in exhibitions. For example, a match at exhibitions index 3 and none in
	 * exhibits leaves 3. With no match at all it stays 0.
	 */
	int target = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_exhibit);

		mDialog = new ProgressDialog(this, R.style.MyTheme);
		// Not cancelable, so the spinner stays up until a task callback dismisses it.
		mDialog.setCancelable(false);
		mDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The "Language" int in these preferences selects the dialog texts in InputError and
		// SendSuccess.
		settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		uuid = UsefulScript.getUUID(getApplicationContext());

		Panton = Typeface.createFromAsset(getAssets(),
				"fonts/Panton-Regular.otf");

		Bundle extra = getIntent().getExtras();
		// Without extras, museum_id stays 0 and exhibit_id stays null.
		if (extra != null) {
			museum_id = extra.getInt("id");
			exhibit_id = extra.getString("exhibit_id");
			isExhibition = extra.getBoolean("isExhibition");
		}

		topbar_1 = (FrameLayout) findViewById(R.id.topbar_1);
		topbar_2 = (FrameLayout) findViewById(R.id.topbar_2);

		vf_feedback = (ViewFlipper) findViewById(R.id.vf_feedback);

		all_feedback = (LinearLayout) findViewById(R.id.all_feedback);

		spinner_type = (Spinner) findViewById(R.id.spinner_type);
		spinner_content = (Spinner) findViewById(R.id.spinner_content);

		// Both setups run after the extras are read, because setAllFeeback starts getfeedback with
		// exhibit_id. They also run before the request, so the spinner listeners exist when
		// taskSuccessful selects a type.
		setAllFeeback();
		setAddFeedback();

		mDialog.show();
		HttpTask trailMuseumDetailstask = new HttpTask();
		trailMuseumDetailstask.setTaskHandler(new HttpTask.HttpTaskHandler() {
			@Override
			public void taskSuccessful(JSONObject jsonObj) {
				Log.d("mmgs_http", jsonObj.toString());
				try {
					JSONArray jsonArray = jsonObj.getJSONArray("exhibitions");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);

						exhibitionTitle.add(new LangString(obj
								.getString("exhibit_title_eng"), obj
								.getString("exhibit_title_cht"), obj
								.getString("exhibit_title_chn")));
						exhibitionID.add(obj.getString("exhibit_id"));
						// String.equals returns false for a null exhibit_id, so target then stays
						// 0.
						if (obj.getString("exhibit_id").equals(exhibit_id)) {
							target = i;
						}
					}
					// The exhibits array uses the same keys as the exhibitions array.
					jsonArray = jsonObj.getJSONArray("exhibits");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);

						exhibitTitle.add(new LangString(obj
								.getString("exhibit_title_eng"), obj
								.getString("exhibit_title_cht"), obj
								.getString("exhibit_title_chn")));
						exhibitID.add(obj.getString("exhibit_id"));
						if (obj.getString("exhibit_id").equals(exhibit_id)) {
							target = i;
						}
					}

					// The type listener in setAddFeedback picks up this selection. It rebuilds the
					// content adapter from the lists just filled and, while isAuto is true,
					// applies target.
					if (isExhibition)
						spinner_type.setSelection(0);
					else
						spinner_type.setSelection(1);

				} catch (Exception e) {
					// A missing key or array ends parsing here, and entries added before it stay
					// in the lists. The dialog below is dismissed either way.
					Log.d("mmgs_json", e.toString());
				}
				mDialog.dismiss();
			}

			@Override
			public void taskFailed() {
				Log.d("mmgs_http", "Load Json Failed");
				mDialog.dismiss();
				UsefulScript.noNetworkReminder_trail(context, Panton);
			}
		});
		// The request URL is the traildomin string resource followed by getTrailMuseumDetails/ and
		// the museum id, for example .../getTrailMuseumDetails/0 when no extras were passed.
		trailMuseumDetailstask.execute(getString(R.string.traildomin)
				+ "getTrailMuseumDetails/" + museum_id);

	}

	/**
	 * Sets up page 0 (back button, title and New button) and starts loading the existing feedback.
	 */
	public void setAllFeeback() {
		final StaticImageView btn_Back_1 = (StaticImageView) findViewById(R.id.btn_Back_1);
		btn_Back_1.eng = "Back";
		btn_Back_1.cht = "返回";
		btn_Back_1.chn = "返回";
		btn_Back_1.setDefault(this);
		btn_Back_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// Tints the button only while the finger is down. Returning false lets the click listener
		// still receive the tap.
		btn_Back_1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_Back_1.setBackgroundColor(getResources().getColor(
							R.color.buttonpress));
				} else {
					btn_Back_1.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});

		myTextView tv_topbar_title_1 = (myTextView) findViewById(R.id.topbar_title_1);
		tv_topbar_title_1.eng = "Feedback";
		tv_topbar_title_1.cht = "意見回饋";
		tv_topbar_title_1.chn = "意见回馈";
		tv_topbar_title_1.setDefault(this);
		tv_topbar_title_1.setTypeface(Panton, Typeface.BOLD);

		final StaticImageView btn_new = (StaticImageView) findViewById(R.id.btn_new);
		btn_new.eng = "New";
		btn_new.cht = "新增";
		btn_new.chn = "新增";
		btn_new.setDefault(this);
		btn_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Swaps top bars, re-arms isAuto so the type listener reapplies target, reselects
				// the intent's type, then slides in the form page.
				topbar_1.setVisibility(View.GONE);
				topbar_2.setVisibility(View.VISIBLE);
				isAuto = true;
				if (isExhibition)
					spinner_type.setSelection(0);
				else
					spinner_type.setSelection(1);
				vf_feedback.setInAnimation(UsefulScript.inFromRightAnimation());
				vf_feedback.setOutAnimation(UsefulScript.outToLeftAnimation());
				vf_feedback.showNext();
			}
		});
		btn_new.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_new.setBackgroundColor(getResources().getColor(
							R.color.buttonpress));
				} else {
					btn_new.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});

		// The argument is ignored; getfeedback reads exhibit_id from the field when it runs in the
		// background.
		new getfeedback().execute("");
	}

	/**
	 * Sets up page 1: labels, the name and message fields, the Send button, and the two linked
	 * spinners.
	 */
	public void setAddFeedback() {
		final StaticImageView btn_Back_2 = (StaticImageView) findViewById(R.id.btn_Back_2);
		btn_Back_2.eng = "Back";
		btn_Back_2.cht = "返回";
		btn_Back_2.chn = "返回";
		btn_Back_2.setDefault(this);
		btn_Back_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		btn_Back_2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_Back_2.setBackgroundColor(getResources().getColor(
							R.color.buttonpress));
				} else {
					btn_Back_2.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});

		myTextView tv_topbar_title_2 = (myTextView) findViewById(R.id.topbar_title_2);
		tv_topbar_title_2.eng = "Feedback";
		tv_topbar_title_2.cht = "意見回饋";
		tv_topbar_title_2.chn = "意见回馈";
		tv_topbar_title_2.setDefault(this);
		tv_topbar_title_2.setTypeface(Panton, Typeface.BOLD);

		myTextView tv_name = (myTextView) findViewById(R.id.name_text);
		tv_name.eng = "Your name:";
		tv_name.cht = "你的名字：";
		tv_name.chn = "你的名字：";
		tv_name.setDefault(this);
		tv_name.setTypeface(Panton, Typeface.BOLD);
		name_edit_text = (myEditText) findViewById(R.id.name_edit_text);
		name_edit_text.setDefault(this);
		name_edit_text.setTypeface(Panton);
		// Hides the soft keyboard whenever a field loses focus.
		name_edit_text
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == false) {
							hideKeyboard(v);
						}
					}

				});
		feeback_edit_text = (myEditText) findViewById(R.id.feeback_edit_text);
		feeback_edit_text.setDefault(this);
		feeback_edit_text.setTypeface(Panton);
		feeback_edit_text
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == false) {
							hideKeyboard(v);
						}
					}

				});

		final myButton btn_send = (myButton) findViewById(R.id.btn_send);
		btn_send.eng = "Send";
		btn_send.cht = "發送";
		btn_send.chn = "发送";
		btn_send.setDefault(this);
		btn_send.setTypeface(Panton, Typeface.BOLD);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				feedback_username = name_edit_text.getText().toString();
				feedback_content = feeback_edit_text.getText().toString();
				// Empty name or message shows InputError without any request. Otherwise the
				// progress dialog stays up until feedback.onPostExecute dismisses it.
				if (feedback_username.isEmpty() || feedback_content.isEmpty()) {
					InputError();
				} else {
					mDialog.show();
					new feedback().execute("");
				}
			}
		});

		btn_send.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A grey MULTIPLY filter darkens the background while the button is held; a
					// null filter restores it.
					btn_send.getBackground().setColorFilter(0xff808080,
							PorterDuff.Mode.MULTIPLY);
				} else {
					btn_send.getBackground().setColorFilter(null);
				}
				return false;
			}
		});

		myTextView tv_feedbackon = (myTextView) findViewById(R.id.tv_feedbackon);
		tv_feedbackon.setTypeface(Panton, Typeface.BOLD);
		tv_feedbackon.eng = "Feedback on:";
		tv_feedbackon.cht = "回應對象：";
		tv_feedbackon.chn = "回应对象：";
		tv_feedbackon.setDefault(context);

		// Row order matters: position 0 maps to exhibitions and position 1 to exhibits, matching
		// the selectedType values used below.
		ArrayList<LangString> arrayList = new ArrayList<LangString>();
		arrayList.add(new LangString("Exhibition", "展覽", "展览"));
		arrayList.add(new LangString("Exhibit", "展品", "展品"));

		ListItemAdapter adapter = new ListItemAdapter(context, arrayList,
				R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner_type.setAdapter(adapter);
		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// Each selection builds a new adapter over the shared list, so it shows whatever
				// taskSuccessful has loaded by then.
				switch (pos) {
				case 0:
					selectedType = 0;
					ListItemAdapter adapter = new ListItemAdapter(context,
							exhibitionTitle, R.layout.spinner_item);
					adapter.setDropDownViewResource(R.layout.spinner_item);
					spinner_content.setAdapter(adapter);
					break;
				case 1:
					selectedType = 1;
					adapter = new ListItemAdapter(context, exhibitTitle,
							R.layout.spinner_item);
					adapter.setDropDownViewResource(R.layout.spinner_item);
					spinner_content.setAdapter(adapter);
					break;
				}
				if (isAuto) {
					// target is applied as an index into whichever list was just chosen.
					spinner_content.setSelection(target);
				}
				isAuto = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinner_content.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// Turns the selected position into an ID through the parallel list of the current
				// type. For example, pos 2 with selectedType 1 gives exhibitID.get(2).
				switch (selectedType) {
				case 0:
					exhibit_id = exhibitionID.get(pos);
					break;
				case 1:
					exhibit_id = exhibitID.get(pos);
					break;
				}
				Log.d("mmgs.mmgs", "exhibit_id: " + exhibit_id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Uses the window token of the view that lost focus to close the soft keyboard.
	 */
	public void hideKeyboard(View v) {
		InputMethodManager mgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		// On the list page, back leaves the activity with a slide-right transition. On the form
		// page, it restores top bar 1 and slides back to the list with the reverse animations.
		if (vf_feedback.getDisplayedChild() == 0) {
			super.onBackPressed();
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		} else {
			topbar_1.setVisibility(View.VISIBLE);
			topbar_2.setVisibility(View.GONE);
			vf_feedback.setInAnimation(UsefulScript.inFromLeftAnimation());
			vf_feedback.setOutAnimation(UsefulScript.outToRightAnimation());
			vf_feedback.showPrevious();
		}
	}

	/**
	 * Non-cancelable, so only the confirm button closes it.
	 */
	public void InputError() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);

		final TextView content = (TextView) dialog.findViewById(R.id.content);
		content.setTypeface(Panton);
		final Button confirm = (Button) dialog.findViewById(R.id.confirm);
		confirm.setTypeface(Panton);

		// 0 is English, 1 Traditional Chinese and 2 Simplified Chinese. Any other value, including
		// -1 when the key is unset, leaves the layout's own texts.
		switch (settings.getInt("Language", -1)) {
		case 0:
			content.setText("Sorry, your input has error. Please modify it and try again.");
			confirm.setText("ok");
			break;
		case 1:
			content.setText("很抱歉，你輸入的內容不正確。請修改後再試。");
			confirm.setText("確定");
			break;
		case 2:
			content.setText("很抱歉，你输入的内容不正确。请修改后再试。");
			confirm.setText("确定");
			break;
		}

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	public void SendSuccess() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);

		final TextView content = (TextView) dialog.findViewById(R.id.content);
		content.setTypeface(Panton);
		content.setGravity(Gravity.CENTER);
		final Button confirm = (Button) dialog.findViewById(R.id.confirm);
		confirm.setTypeface(Panton);

		switch (settings.getInt("Language", -1)) {
		case 0:
			content.setText("Successfully sent");
			confirm.setText("ok");
			break;
		case 1:
			content.setText("已成功送出");
			confirm.setText("確定");
			break;
		case 2:
			content.setText("已成功送出");
			confirm.setText("确定");
			break;
		}

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls onBackPressed before dismissing; sent from the form page, this returns to
				// the feedback list.
				onBackPressed();
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Loads the feedback for exhibit_id and appends one bubble per entry to all_feedback.
	 */
	private class getfeedback extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			String responseString = null;
			HttpClient httpclient = UsefulScript.getNewHttpClient();
			// Connect and read timeouts are both 10 seconds. Any exception, including a timeout,
			// leaves responseString null.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					10000); // Timeout Limit
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
			HttpGet httpget = new HttpGet(getString(R.string.traildomin)
					+ "getfeedback/" + exhibit_id);
			try {
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity httpentity = response.getEntity();
				if (httpentity != null) {
					responseString = EntityUtils.toString(httpentity);
				}
			} catch (Exception e) {
				Log.d("mmgs.mmgs", e.toString());
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					// The body must be a top-level JSON array; anything else throws and is only
					// logged.
					JSONArray Jarray = new JSONArray(result);

					for (int i = 0; i < Jarray.length(); i++) {
						String name = Jarray.getJSONObject(i).getString(
								"feedback_username");
						String feeback = Jarray.getJSONObject(i).getString(
								"feedback_content");
						String updated_at = Jarray.getJSONObject(i).getString(
								"created_at");

						LinearLayout feedbackbubble;
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Bubbles alternate sides: even indexes use the right layout with a 15dp
						// left margin, and odd indexes use the left layout with a 17dp right
						// margin. Both get a 10dp bottom gap. For example, entries 0, 1 and 2 go
						// right, left, right.
						if (i % 2 == 0) {
							feedbackbubble = (LinearLayout) layoutInflater
									.inflate(R.layout.feedbackbubble_right,
											null);
							lp.setMargins(UsefulScript.dpToPx(15), 0, 0,
									UsefulScript.dpToPx(10));
							feedbackbubble.setLayoutParams(lp);
						} else {
							feedbackbubble = (LinearLayout) layoutInflater
									.inflate(R.layout.feedbackbubble_left, null);
							lp.setMargins(0, 0, UsefulScript.dpToPx(17),
									UsefulScript.dpToPx(10));
							feedbackbubble.setLayoutParams(lp);
						}

						myTextView tv_name = (myTextView) feedbackbubble
								.findViewById(R.id.tv_name);
						tv_name.setTypeface(Panton, Typeface.BOLD);
						// All three language fields get the same text, so setDefault shows the
						// user's words whatever the language.
						tv_name.eng = name;
						tv_name.cht = name;
						tv_name.chn = name;
						tv_name.setDefault(context);

						myTextView tv_msg = (myTextView) feedbackbubble
								.findViewById(R.id.tv_msg);
						tv_msg.setTypeface(Panton);
						tv_msg.eng = feeback;
						tv_msg.cht = feeback;
						tv_msg.chn = feeback;
						tv_msg.setDefault(context);

						TextView tv_time = (TextView) feedbackbubble
								.findViewById(R.id.tv_time);
						tv_time.setTypeface(Panton);
						// created_at is shown as received, without reformatting.
						tv_time.setText(updated_at);

						all_feedback.addView(feedbackbubble);

					}

				} catch (Exception e) {
					Log.d("mmgs_json", e.toString());
				}

			} else {
				Log.d("mmgs.mmgs", "network error");
			}
		}

	}

	/**
	 * Posts the form's name and message for exhibit_id, then reports the outcome in a dialog.
	 */
	private class feedback extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			String responseString = null;
			HttpClient httpclient = UsefulScript.getNewHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					10000); // Timeout Limit
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);

			// The URL carries both the device uuid and the selected exhibit_id as path segments,
			// for example traildomin + feedback/<uuid>/<exhibit_id>.
			String url = getString(R.string.traildomin) + "feedback/" + uuid
					+ "/" + exhibit_id;

			HttpPost httppost = new HttpPost(url);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("feedback_username",
						feedback_username));
				nameValuePairs.add(new BasicNameValuePair("feedback_content",
						feedback_content));
				// Sent as a UTF-8 form body so the Chinese text in the fields is encoded
				// correctly.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpentity = response.getEntity();

				if (httpentity != null) {
					responseString = EntityUtils.toString(httpentity);
				}
			} catch (Exception e) {
				Log.d("mmgs.mmgs", e.toString());
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first, so the progress dialog closes on every outcome.
			mDialog.dismiss();
			if (result != null) {
				// Success is any body containing ":1", such as {"status":1}. Any other body shows
				// InputError, and a null result (network failure or exception) shows the
				// no-network reminder.
				if (result.contains(":1")) {
					SendSuccess();
				} else
					InputError();
			} else {
				UsefulScript.noNetworkReminder(context, Panton);
			}
		}
	}
}
