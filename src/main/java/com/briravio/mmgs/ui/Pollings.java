/*
 * Builds the poll screen for one exhibit from a JSON object and sends the visitor's answers to a
 * server. The constructor reads the three exhibit titles, the poll id and the question array, and
 * inflates the title row into item_polling. setPolling is called afterwards to build view_polling:
 * each question gets a bold text followed by a RadioGroup of its options, in the language held in
 * the "Language" preference, and a send button goes at the end. Pressing send reads the checked
 * option of every group into L_ans and starts SendData. SendData posts the answers to a host
 * picked by museumid, then shows either a success dialog or the network reminder.
 */
package com.briravio.mmgs.ui;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.library.UsefulScript;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The views callers display are the public item_polling and view_polling, not this View itself.
 */
public final class Pollings extends View{

    Context context;
    /**
     * Expected keys are exhibit_title_eng/cht/chn, polling_id and questions. Each question holds
     * eng/cht/chn objects, and each of those has a "question" string and an "answer" string array.
     */
    public JSONObject polling;
    public View item_polling;
    /**
     * SendData reads this to pick the host. 1 selects domin2, 0 selects domin, and a match with
     * UsefulScript.getDefaultMuseumID() selects traildomin2. Any other value leaves the URL empty.
     */
    public int museumid;
    String polling_id;
    int savedMuseumId;
    JSONArray questions;

    /**
     * setPolling sets lang from the Language preference. For a value outside 0..2 it stays "",
     * q.getJSONObject("") then throws, and no question is built.
     */
    String uuid="",lang="";
    /**
     * Text size in dp, recomputed in inflateLayout as FontSize*2+14; for example, FontSize 2 gives
     * 18.
     */
    int size=16;
    public LinearLayout view_polling;
    /**
     * One group per question, in question order. Group i becomes form field i+1, and L_ans holds
     * the checked ids as strings, in the same order.
     */
    List<RadioGroup> L_RadioGroup = new ArrayList<RadioGroup>();
    List<String> L_ans = new ArrayList<String>();

    /**
     * Indexed 0 = English, 1 = traditional Chinese, 2 = simplified Chinese, matching the Language
     * preference values.
     */
    String[] exhibit_title = new String[3];

    SharedPreferences settings;
    Typeface Panton;
    /**
     * A non-cancelable spinner shown from the send click until SendData's onPostExecute dismisses
     * it.
     */
    private ProgressDialog mDialog;

    TelephonyManager tManager;

    public Pollings(Context context, JSONObject polling) {
        super(context);
        this.context = context;
        this.polling = polling;
        SharedPreferences sp = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        savedMuseumId = sp.getInt("museum",-1);
        inflateLayout();
    }

    /**
     * Runs once from the constructor, so settings, the font, uuid and size are ready before
     * setPolling uses them.
     */
    private void inflateLayout(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        settings = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);

        mDialog = new ProgressDialog(context,R.style.MyTheme);
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        uuid= UsefulScript.getUUID(getContext());

        size = settings.getInt("FontSize",0)*2+14;
        Panton= Typeface.createFromAsset(context.getAssets(),"fonts/Panton-Regular.otf");

        // Keys are read in order, and the first missing one ends the try. For example, a missing
        // exhibit_title_cht leaves polling_id and questions null.
        try {
            exhibit_title[0]= polling.getString("exhibit_title_eng");
            exhibit_title[1]= polling.getString("exhibit_title_cht");
            exhibit_title[2]= polling.getString("exhibit_title_chn");
            polling_id= polling.getString("polling_id");
            questions= polling.getJSONArray("questions");
        } catch (Exception e) {
            Log.d("mmgs.mmgs",e.toString());
        }

        // Inflated without a parent; the caller attaches it.
        item_polling = inflater.inflate(R.layout.item_exhibit,null);

        // The three titles must be assigned before setDefault is called.
        myTextView title = (myTextView) item_polling.findViewById(R.id.itemName);
        title .setTypeface(Panton);
        title .eng =exhibit_title[0];
        title .cht =exhibit_title[1];
        title .chn =exhibit_title[2];
        title .setDefault(context);
    }

    /**
     * Rebuilds view_polling from scratch on each call. The lists are cleared so groups from an
     * earlier build are not validated or sent.
     */
    public void setPolling(){
        view_polling = new LinearLayout(context);
        view_polling.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        view_polling.setPadding(UsefulScript.dpToPx(20),UsefulScript.dpToPx(20),UsefulScript.dpToPx(20),UsefulScript.dpToPx(20));
        view_polling.setOrientation(LinearLayout.VERTICAL);

        L_RadioGroup.clear();
        L_ans.clear();

        final Button btn_sent = new Button(context);
        LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_btn.setMargins(0, UsefulScript.dpToPx(20),0, UsefulScript.dpToPx(20));
        lp_btn.gravity= Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        btn_sent.setBackground(context.getResources().getDrawable(R.drawable.btn_news_multimedia));
        btn_sent.setLayoutParams(lp_btn);
        btn_sent.setPadding(0,UsefulScript.dpToPx(5),0,0);
        btn_sent.setTextColor(Color.BLACK);
        btn_sent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        btn_sent.setTypeface(Panton, Typeface.BOLD);

        // Validation happens on click, so a half-answered poll never reaches SendData.
        btn_sent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // answers from an earlier attempt must not be sent again
                L_ans.clear();
                for (int i = 0; i < L_RadioGroup.size(); i++) {
                    Log.d("mmgs.mmgs",i+": "+L_RadioGroup.get(i).getCheckedRadioButtonId());
                    // An id of -1 means nothing is checked in that group. The first unanswered
                    // question clears the collected answers, shows InputError and stops.
                    if(L_RadioGroup.get(i).getCheckedRadioButtonId()==-1){
                        L_ans.clear();
                        InputError();
                        return;
                    }
                    // Ids equal the option's position, so this sends a zero-based index; for
                    // example, checking the second option stores "1".
                    L_ans.add(String.valueOf(L_RadioGroup.get(i).getCheckedRadioButtonId()));
                }
                // The spinner is shown before the task starts, so the user cannot press send again
                // while it runs.
                mDialog.show();
                new SendData().execute("");
            }
        });
        // Darkens the button by multiplying with grey while pressed and clears the filter on any
        // other action. Returning false lets the click listener still fire.
        btn_sent.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_sent.getBackground().setColorFilter(0xFF808080, PorterDuff.Mode.MULTIPLY);
                }else{
                    btn_sent.getBackground().setColorFilter(null);
                }
                return false;
            }

        });


        try {
            // Language 0/1/2 picks eng/cht/chn and the button label. Other values set neither.
            switch (settings.getInt("Language",-1)) {
                case 0:
                    lang="eng";
                    btn_sent.setText("Send");
                    break;
                case 1:
                    lang="cht";
                    btn_sent.setText("發送");
                    break;
                case 2:
                    lang="chn";
                    btn_sent.setText("发送");
                    break;
            }

            for(int i=0; i<questions.length(); i++){
                JSONObject q = questions.getJSONObject(i);
                // A missing language object throws here, which ends the building loop.
                JSONObject q_lang= q.getJSONObject(lang);

                TextView q_question = new TextView(context);
                q_question.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Question and answer strings go through Html.fromHtml, so they may carry HTML
                // markup.
                q_question.setText(Html.fromHtml(q_lang.getString("question")));
                q_question.setTextColor(Color.BLACK);
                q_question.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
                q_question.setTypeface(Panton, Typeface.BOLD);
                q_question.setLineSpacing(0,1.1f);
                view_polling.addView(q_question);

                RadioGroup answers = new RadioGroup(context);
                answers.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                answers.setPadding(0,0,0,UsefulScript.dpToPx(20));
                answers.setOrientation(LinearLayout.VERTICAL);

                JSONArray answer = q_lang.getJSONArray("answer");
                for(int j=0; j<answer.length();j++){
                    // The themed context gives each option the checkBoxStyle look.
                    RadioButton answer_opt = new RadioButton(new ContextThemeWrapper(context,R.style.checkBoxStyle));
                    answer_opt.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    answer_opt.setText(Html.fromHtml(answer.getString(j)));
                    answer_opt.setTextColor(Color.BLACK);
                    answer_opt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
                    answer_opt.setTypeface(Panton);
                    // Ids restart at 0 in every group. That is enough because each group is
                    // queried on its own with getCheckedRadioButtonId.
                    answer_opt.setId(j);
                    answers.addView(answer_opt);
                }
                L_RadioGroup.add(answers);
                view_polling.addView(answers);
            }
        } catch (Exception e) {
            Log.d("mmgs.mmgs",e.toString());
        }
        // Added outside the try, so the button is present even when question building fails.
        view_polling.addView(btn_sent);
    }

    /**
     * A blocking notice for an unanswered question. With a Language value outside 0..2 the
     * layout's own texts remain.
     */
    public void InputError(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        content.setTypeface(Panton);

        final Button btn_ok =(Button) dialog.findViewById(R.id.confirm);
        btn_ok.setTypeface(Panton);

        switch (settings.getInt("Language", -1)) {
            case 0:
                content.setText("Sorry, your input has error. Please modify it and try again.");
                btn_ok.setText("ok");
                break;
            case 1:
                content.setText("很抱歉，你輸入的內容不正確。請修改後再試。");
                btn_ok.setText("確定");
                break;
            case 2:
                content.setText("很抱歉，你输入的内容不正确。请修改后再试。");
                btn_ok.setText("确定");
                break;
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Confirms a successful send. Pressing OK dismisses the dialog and then injects a BACK key
     * press.
     */
    public void SendSuccess(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        content.setTypeface(Panton);
        content.setGravity(Gravity.CENTER);

        final Button btn_ok =(Button) dialog.findViewById(R.id.confirm);
        btn_ok.setTypeface(Panton);

        switch (settings.getInt("Language", -1)) {
            case 0:
                content.setText("Successfully sent");
                btn_ok.setText("ok");
                break;
            case 1:
                content.setText("已成功送出");
                btn_ok.setText("確定");
                break;
            case 2:
                content.setText("已成功送出");
                btn_ok.setText("确定");
                break;
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Instrumentation's synchronous key injection waits for the event to be handled
                // and is not meant for the main thread, so it runs on a new thread.
                new Thread(){
                    public void run(){
                        try{
                            Instrumentation inst=new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        }
                        catch(Exception e){
                            Log.d("mmgs.mmgs",e.toString());
                        }
                    }
                }.start();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the answers in the background. doInBackground returns the response body, or null on a
     * non-2xx status, a missing entity or any exception. onPostExecute runs on the main thread.
     */
    private class SendData extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            HttpClient httpClient = UsefulScript.getNewHttpClient();

            // connect and read timeouts of 10 seconds
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);

            String url="";
            if(museumid ==1) url=context.getString(R.string.domin2)+"poll/"+uuid+"/"+polling_id;
            else if(museumid ==0) url=context.getString(R.string.domin)+"poll/"+uuid+"/"+polling_id;
            else if(museumid ==UsefulScript.getDefaultMuseumID()) url=context.getString(R.string.traildomin2)+"poll/"+uuid+"/"+polling_id;

            HttpPost post = new HttpPost(url);

            try {
                // Form fields are named "1".."n" after the question position. For example, picking
                // the 1st, 3rd and 2nd options of three questions sends 1=0, 2=2 and 3=1. L_ans is
                // full here because the click handler only starts the task after every group has
                // an answer.
                List<NameValuePair> postParams = new ArrayList<NameValuePair>(L_RadioGroup.size());
                for(int i=0; i<L_RadioGroup.size(); i++){
                    postParams.add(new BasicNameValuePair(String.valueOf(i+1),L_ans.get(i)));
                }

                post.setEntity(new UrlEncodedFormEntity(postParams));
                HttpResponse response = httpClient.execute(post);
                // Any status outside 200..299 is treated like a network failure.
                if (response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() > 299)
                    return null;

                HttpEntity resEntity = response.getEntity();
                return resEntity != null ? EntityUtils.toString(resEntity) : null;
            }
            catch(Exception e){
                Log.d("mmgs.mmgs",e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is dismissed before either outcome dialog appears.
            mDialog.dismiss();
            if(result!=null){
                SendSuccess();
            }
            else{
                Log.d("mmgs.mmgs","postError");
                UsefulScript.noNetworkReminder(context,Panton);
            }
        }
    }
}
