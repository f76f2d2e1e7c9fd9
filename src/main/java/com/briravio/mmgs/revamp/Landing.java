/*
 * Drives a landing screen where the user swipes a carousel of enabled museums and sees that
 * museum's tips, a website button and two exhibition lists. On create, a status request decides
 * which of six known museums are enabled. It fills the carousel in a fixed order, builds two maps
 * between museum ids and carousel positions, and selects the position for the museum id passed in
 * the intent. Every position change stores the museum id in the Setting preferences, restyles the
 * bullets and website card, and fetches museum JSON on a worker thread. That JSON is posted to
 * MuseumHandler, which parses it, fills JsonStore and the views, and resets the tab styling to Now
 * Showing. Text arrays hold three entries in the order English, traditional Chinese, simplified
 * Chinese, indexed by the current language.
 */
package com.briravio.mmgs.revamp;

import alirezat775.lib.carouselview.Carousel;
import alirezat775.lib.carouselview.CarouselListener;
import alirezat775.lib.carouselview.CarouselModel;
import alirezat775.lib.carouselview.CarouselView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.library.HttpTask;
import com.briravio.mmgs.revamp.adapter.ExhibitionAdapter;
import com.briravio.mmgs.revamp.adapter.LandingCarouselAdapter;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.revamp.model.MuseumCarouselModel;
import com.briravio.mmgs.ui.myButton;
import com.briravio.mmgs.ui.myTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the listener of its own carousel; every click first goes to the base class's
 * onClick before the ids handled here are checked.
 */
public class Landing extends BaseTabActivity implements CarouselListener {

    private static final String TAG = "Landing";

    private CarouselView carouselView;
    private Carousel carousel;
    /**
     * Holds six indicator views, one per slot; slots past the enabled museum count are hidden once
     * the status response arrives.
     */
    private TextView[] bullet;

    private LinearLayout ll_tips;
    private myTextView tv_exhibition;
    private myTextView tv_upcoming;
    private RecyclerView rv_exhibition;
    private CardView cv_goto_website;
    private myButton btn_goto_website;
    private myTextView tv_tips_title;
    private myTextView tv_tips_content;
    public ArrayList<ExhibitionBean> getUpcomingExhibitionBeans() {
        return upcomingExhibitionBeans;
    }

    public void setUpcomingExhibitionBeans(ArrayList<ExhibitionBean> upcomingExhibitionBeans) {
        this.upcomingExhibitionBeans = upcomingExhibitionBeans;
    }

    /**
     * Stays null until the first museum response is parsed; each response replaces the list with a
     * new one rather than appending.
     */
    private ArrayList<ExhibitionBean> upcomingExhibitionBeans;
    /**
     * Set to an empty list in onCreate, so Now Showing clicks before the first response find size
     * zero and do nothing.
     */
    private ArrayList<ExhibitionBean> exhibitionBeans;

    public ArrayList<ExhibitionBean> getExhibitionBeans() {
        return exhibitionBeans;
    }

    public void setExhibitionBeans(ArrayList<ExhibitionBean> exhibitionBeans) {
        this.exhibitionBeans = exhibitionBeans;
    }

    public String getMuseumJson() {
        return museumJson;
    }

    public void setMuseumJson(String museumJson) {
        this.museumJson = museumJson;
    }

    /**
     * Holds website links per language and is null until the first museum response. Missing
     * website keys give three empty strings, which the click handler skips.
     */
    private String[] url;
    /**
     * Maps museum id to carousel position. For example, with only museums 1 and 12 enabled this
     * holds {1:0, 12:1}.
     */
    private Map<Integer, Integer> idPositionMap = new HashMap<>();
    /**
     * Inverse of idPositionMap, filled in the same step: {0:1, 1:12} for the same example.
     */
    private Map<Integer, Integer> positionIdMap = new HashMap<>();
    private String museumJson;
    /**
     * Matches the number of bullet views and of museum keys the status handler recognises.
     */
    private static final int museumTotal = 6;
    /**
     * Counts every status key whose value is "enabled", including keys other than the six known
     * ones; it decides how many bullets stay visible.
     */
    private int enabledMuseumCount;
    private boolean scmEnabled, spmEnabled, trailEnabled, mcdEnabled, sysmEnabled, rmmEnabled;
    /**
     * Holds the museum id from the intent until the status response arrives, then the carousel
     * position derived from that id.
     */
    private int defaultMuseum;

    public Landing() {
        this.setEnableTab(false);
    }

    /**
     * Scans the carousel items in order and returns the first whose id matches, or null if none
     * does. Every item is cast to MuseumCarouselModel, so any other model type in the carousel
     * would throw here.
     */
    public MuseumCarouselModel getMuseumCarouselModel(int id){
        for(CarouselModel m: this.carousel.getItems()){
            MuseumCarouselModel mm = (MuseumCarouselModel) m;
            if(mm != null && mm.getId() == id){
                return mm;
            }
        }
        return null;
    }

    /**
     * Created with the Handler(Callback) constructor, so it binds to the looper of the thread that
     * builds the activity. handleMessage therefore runs there and may update views.
     */
    final Handler MuseumHandler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message message) {
            // The body arrives under the key json; if it is null or malformed, parsing fails and
            // control jumps to the catch.
            Bundle bundle = message.getData();
            String json = bundle.getString("json");

            try {
                // Runs before parsing, so JsonStore's museum and the raw JSON are recorded even
                // when the body later fails to parse.
                JsonStore.getInstance().setMuseum(getMuseum());
                setMuseumJson(json);

                JSONObject jsonObject = new JSONObject(json);
                JsonStore.getInstance().setMuseumJson(jsonObject);

                // Tips are hidden when both English keys are absent, or when both are present but
                // empty. optString returns an empty string for a missing key, so title "" with no
                // content key also hides them.
                if (!jsonObject.has("tips_title_eng") && !jsonObject.has("tips_content_eng")) {
                    ll_tips.setVisibility(View.GONE);
                    findViewById(R.id.sp_tips).setVisibility(View.GONE);
                }else if(jsonObject.optString("tips_title_eng").isEmpty() && jsonObject.optString("tips_content_eng").isEmpty()){
                    ll_tips.setVisibility(View.GONE);
                    findViewById(R.id.sp_tips).setVisibility(View.GONE);
                }else{
                    ll_tips.setVisibility(View.VISIBLE);
                    findViewById(R.id.sp_tips).setVisibility(View.VISIBLE);
                }

                if (jsonObject.has("tips_title_eng")) {
                    // Once the English key is present, getString requires the cht and chn keys
                    // too. If either is missing, the exception skips every step after this one.
                    tv_tips_title.setLanguageText(new String[]{jsonObject.getString("tips_title_eng"),
                            jsonObject.getString("tips_title_cht"),
                            jsonObject.getString("tips_title_chn")});
                } else {
                    tv_tips_title.setLanguageText(new String[]{"", "", ""});
                }

                if (jsonObject.has("tips_content_eng")) {
                    tv_tips_content.setLanguageText(new String[]{jsonObject.getString("tips_content_eng"),
                            jsonObject.getString("tips_content_cht"),
                            jsonObject.getString("tips_content_chn")});
                } else {
                    tv_tips_content.setLanguageText(new String[]{"", "", ""});
                }

                // Same rule as the tips: the English key decides, and the other two languages must
                // then exist.
                if (jsonObject.has("website_eng")) {
                    url = new String[]{jsonObject.getString("website_eng"),
                            jsonObject.getString("website_cht"),
                            jsonObject.getString("website_chn")};
                } else {
                    url = new String[]{"", "", ""};
                }

                JsonStore.getInstance().setWebsite(url);

                // A missing exhibitions array throws, which leaves the lists, visibility and tab
                // styling from the previous response in place.
                JSONArray exhibitions = jsonObject.getJSONArray("exhibitions");

                exhibitionBeans = new ArrayList<>();

                for(int i = 0; i < exhibitions.length(); i++){
                    // Each array element must be a JSON object with an exhibit_config object, or
                    // the cast or lookup throws.
                    JSONObject exhibition = (JSONObject) exhibitions.get(i);
                    JSONObject config = exhibition.getJSONObject("exhibit_config");
                    exhibitionBeans.add(new ExhibitionBean(
                            exhibition.getInt("exhibit_id"),
                            new String[] {exhibition.getString("exhibit_title_eng"),
                                    exhibition.getString("exhibit_title_cht"),
                                    exhibition.getString("exhibit_title_chn")},
                            new String[] {exhibition.getString("exhibit_desc_eng"),
                                    exhibition.getString("exhibit_desc_cht"),
                                    exhibition.getString("exhibit_desc_chn")},
                            config.getString("exhibit_poster"),
                            config.getString("exhibit_share_image"),
                            config.getString("exhibit_share_text"),
                            exhibition.getString("cache_updated_at"),
                            exhibition.getString("exhibit_from"),
                            exhibition.getString("exhibit_to")
                    ));
                }

                // Always shows the Now Showing list after a load, matching the tab styling reset
                // at the end of this method.
                rv_exhibition.setAdapter(new ExhibitionAdapter(getApplicationContext(), exhibitionBeans));
                JsonStore.getInstance().setExhibitionBeans(exhibitionBeans);

                // Hides the heading, list and bottom spacer together when there are no current
                // exhibitions. The list can still be shown again through the Upcoming tab.
                if(exhibitionBeans.size() > 0) {
                    tv_exhibition.setVisibility(View.VISIBLE);
                    rv_exhibition.setVisibility(View.VISIBLE);
                    findViewById(R.id.exhibition_bottom_space).setVisibility(View.VISIBLE);
                }else{
                    tv_exhibition.setVisibility(View.GONE);
                    rv_exhibition.setVisibility(View.GONE);
                    findViewById(R.id.exhibition_bottom_space).setVisibility(View.GONE);
                }

                JSONArray upcomingExhibitions = jsonObject.getJSONArray("upcoming_exhibitions");

                upcomingExhibitionBeans = new ArrayList<>();

                for(int i = 0; i < upcomingExhibitions.length(); i++){
                    JSONObject upcomingExhibition = (JSONObject) upcomingExhibitions.get(i);
                    // Upcoming entries use the shorter constructor with only title, description
                    // and poster, and read the poster directly from the entry, not from
                    // exhibit_config.
                    upcomingExhibitionBeans.add(new ExhibitionBean(
                            new String[] {upcomingExhibition.getString("exhibit_title_eng"),
                                    upcomingExhibition.getString("exhibit_title_cht"),
                                    upcomingExhibition.getString("exhibit_title_chn")},
                            new String[] {upcomingExhibition.getString("exhibit_desc_eng"),
                                    upcomingExhibition.getString("exhibit_desc_cht"),
                                    upcomingExhibition.getString("exhibit_desc_chn")},
                            upcomingExhibition.getString("exhibit_poster")
                    ));
                }
                // Only the Upcoming heading is toggled; the shared list's visibility was already
                // set by the current-exhibition count.
                if(upcomingExhibitionBeans.size()==0){

                    tv_upcoming.setVisibility(View.GONE);
                }
                else {

                    tv_upcoming.setVisibility(View.VISIBLE);
                }

                // Resets the tab styling to Now Showing on every load, even if Upcoming was
                // selected before the museum changed.
                tv_exhibition.setTypeface(Typeface.DEFAULT_BOLD);
                tv_exhibition.setPaintFlags(tv_exhibition.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                tv_upcoming.setTypeface(Typeface.DEFAULT);
                // Passing 0 clears every paint flag on this view, not only the underline.
                tv_upcoming.setPaintFlags(0);

            } catch (Exception e) {
                // Any parse failure is only logged; views keep whatever state earlier steps of
                // this call or earlier responses left them in.
                e.printStackTrace();
            }
            // Returning false lets the Handler's own handleMessage run as well; the plain Handler
            // used here does nothing there.
            return false;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A value of -1 means no museum was requested, and later resolves to carousel position 0.
        defaultMuseum = intent.getIntExtra("museum", -1);
        exhibitionBeans = new ArrayList<>();
        // The success callback of this request reads bullet and carousel, which are assigned
        // further down in this method.
        loadMuseumStatus();
        carouselView = (CarouselView) findViewById(R.id.carousel_view);

        // one bullet indicator per museum in the carousel
        bullet = new TextView[museumTotal];
        bullet[0] = (TextView) findViewById(R.id.bullet_1);
        bullet[1] = (TextView) findViewById(R.id.bullet_2);
        bullet[2] = (TextView) findViewById(R.id.bullet_3);
        bullet[3] = (TextView) findViewById(R.id.bullet_4);
        bullet[4] = (TextView) findViewById(R.id.bullet_5);
        bullet[5] = (TextView) findViewById(R.id.bullet_6);

        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        tv_tips_title = findViewById(R.id.tv_tips_title);
        tv_tips_content = findViewById(R.id.tv_tips_content);

        tv_exhibition = findViewById(R.id.tv_exhibition);
        tv_upcoming = findViewById(R.id.tv_upcoming);

        rv_exhibition = findViewById(R.id.rv_exhibition);
        // Horizontal, non-reversed list shared by the Now Showing and Upcoming tabs; clicks swap
        // its adapter.
        rv_exhibition.setLayoutManager(
                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        cv_goto_website = findViewById(R.id.cv_goto_website);
        btn_goto_website = findViewById(R.id.btn_goto_website);
        btn_goto_website.setLanguageText(new String[]{"Go to Website", "前往網站", "前往网站"});
        btn_goto_website.setDefault(this);
        // Both the card and the button inside it lead to the same website branch in onClick.
        cv_goto_website.setOnClickListener(this);
        btn_goto_website.setOnClickListener(this);

        tv_tips_title.setDefault(this);
        tv_tips_content.setDefault(this);

        tv_exhibition.setLanguageText(new String[]{"Now Showing", "現正展出", "现正展出"});
        tv_exhibition.setDefault(this);

        tv_upcoming.setLanguageText(new String[]{"Upcoming", "展覽預告", "展览预告"});
        tv_upcoming.setDefault(this);

        // The two headings act as tabs; onClick swaps the adapter and the bold and underline
        // styling between them.
        tv_exhibition.setOnClickListener(this);
        tv_upcoming.setOnClickListener(this);

        LandingCarouselAdapter adapter = new LandingCarouselAdapter(this);
        carousel = new Carousel(this, carouselView, adapter);
        carousel.setOrientation(LinearLayoutManager.HORIZONTAL, false, true);
        carousel.scaleView(true);
        carousel.addCarouselListener(this);
        // Evaluates to 50f.
        carousel.scrollSpeed(5000f / 100);
    }

    @Override
    public void onClick(View v){
        super.onClick(v);

        switch (v.getId()){
            case R.id.btn_goto_website:
            case R.id.cv_goto_website:

                SharedPreferences settings = this.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);

                // The Language preference, 0 by default, indexes the three-entry url array. If no
                // response has set url yet, or the link for that language is empty, the click is
                // ignored.
                if (url != null && !url[settings.getInt("Language", 0)].isEmpty()) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url[settings.getInt("Language", 0)]));
                    this.startActivity(i);
                }
                break;
            case R.id.tv_exhibition:
                // An empty list keeps the current adapter and styling, so the tab cannot be
                // selected with nothing to show.
                if(exhibitionBeans.size() > 0) {
                    rv_exhibition.setAdapter(new ExhibitionAdapter(this, exhibitionBeans));
                    tv_exhibition.setTypeface(Typeface.DEFAULT_BOLD);
                    tv_upcoming.setTypeface(Typeface.DEFAULT);
                    tv_exhibition.setPaintFlags(tv_exhibition.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    tv_upcoming.setPaintFlags(0);
                }
                break;
            case R.id.tv_upcoming:
                // Needs a null check because this list exists only after the first museum
                // response, unlike exhibitionBeans.
                if(upcomingExhibitionBeans != null && upcomingExhibitionBeans.size() > 0) {
                    rv_exhibition.setAdapter(new ExhibitionAdapter(this, upcomingExhibitionBeans));
                    // Makes the list visible because it is hidden when there are no current
                    // exhibitions. For example, with zero current and two upcoming, the list is
                    // hidden after loading and this tap reveals it.
                    rv_exhibition.setVisibility(View.VISIBLE);
                    tv_exhibition.setTypeface(Typeface.DEFAULT);
                    tv_upcoming.setTypeface(Typeface.DEFAULT_BOLD);
                    tv_exhibition.setPaintFlags(0);
                    tv_upcoming.setPaintFlags(tv_upcoming.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                break;
        }
    }

    @Override
    public void onPositionChange(int position){

        SharedPreferences settings = this.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores the museum id for the new position, or -1 if the position has no mapping.
        editor.putInt("museum", getMuseumIdOfPosition(position));
        editor.apply();
        changeColor();

        // Resets every bullet to one shared colour first, so only the one set below stands out.
        for(TextView tv : bullet) {
            tv.setTextColor(getResources().getColor(R.color.colorBulletSYSM));
        }

        // Descriptions are fixed per bullet slot, not taken from the carousel item at that slot.
        // The reference comparison is true only for the slot whose index equals position.
        if (AppHelper.getInstance(Landing.this).getCurrentLanguage() == 0){
            if (bullet[0] == bullet[position]){
                bullet[0].setContentDescription("Hong Kong Science museum Indicator， selected");
            } else {
                bullet[0].setContentDescription("Hong Kong Science museum Indicator.");
            }
            if (bullet[1] == bullet[position]){
                bullet[1].setContentDescription("Hong Kong Space museum Indicator， selected");
            } else {
                bullet[1].setContentDescription("Hong Kong Space museum Indicator.");
            }
            if (bullet[2] == bullet[position]){
                bullet[2].setContentDescription("Dr Sum Yat-Sen Historical Trail Indicator， selected");
            } else {
                bullet[2].setContentDescription("Dr Sum Yat-Sen Historical Trail Indicator.");
            }
            if (bullet[3] == bullet[position]){
                bullet[3].setContentDescription("Hong Kong Museum of the war of resistance and coastal defence Indicator， selected");
            } else {
                bullet[3].setContentDescription("Hong Kong Museum of the war of resistance and coastal defence Indicator.");
            }
            if (bullet[4] == bullet[position]){
                bullet[4].setContentDescription("Dr Sum Yat-sen museum Indicator， selected");
            } else {
                bullet[4].setContentDescription("Dr Sum Yat-sen museum Indicator");
            }
            if (bullet[5] == bullet[position]){
                bullet[5].setContentDescription("Hong Kong Railway Museum Indicator， selected");
            } else {
                bullet[5].setContentDescription("Hong Kong Railway Museum Indicator");
            }

        }

        // Languages 1 and 2 use the same description strings.
        if (AppHelper.getInstance(Landing.this).getCurrentLanguage() == 1){
            if (bullet[0] == bullet[position]){
                bullet[0].setContentDescription("香港科學館，點指示器，已選擇");
            } else {
                bullet[0].setContentDescription("香港科學館，點指示器");
            }
            if (bullet[1] == bullet[position]){
                bullet[1].setContentDescription("香港太空館，點指示器，已選擇");
            } else {
                bullet[1].setContentDescription("香港太空館，點指示器。.");
            }
            if (bullet[2] == bullet[position]){
                bullet[2].setContentDescription("孫中山史跡徑，點指示器，已選擇");
            } else {
                bullet[2].setContentDescription("孫中山史跡徑，點指示器.");
            }
            if (bullet[3] == bullet[position]){
                bullet[3].setContentDescription("香港抗戰及海防博物館，點指示器，已選擇");
            } else {
                bullet[3].setContentDescription("香港抗戰及海防博物館，點指示器");
            }
            if (bullet[4] == bullet[position]){
                bullet[4].setContentDescription("孫中山紀念館，點指示器，已選擇");
            } else {
                bullet[4].setContentDescription("孫中山紀念館，點指示器");
            }
            if (bullet[5] == bullet[position]){
                bullet[5].setContentDescription("香港鐵路博物館，點指示器，已選擇");
            } else {
                bullet[5].setContentDescription("香港鐵路博物館，點指示器");
            }
        }


        if (AppHelper.getInstance(Landing.this).getCurrentLanguage() == 2){
            if (bullet[0] == bullet[position]){
                bullet[0].setContentDescription("香港科學館，點指示器，已選擇");
            } else {
                bullet[0].setContentDescription("香港科學館，點指示器");
            }
            if (bullet[1] == bullet[position]){
                bullet[1].setContentDescription("香港太空館，點指示器，已選擇");
            } else {
                bullet[1].setContentDescription("香港太空館，點指示器。.");
            }
            if (bullet[2] == bullet[position]){
                bullet[2].setContentDescription("孫中山史跡徑，點指示器，已選擇");
            } else {
                bullet[2].setContentDescription("孫中山史跡徑，點指示器.");
            }
            if (bullet[3] == bullet[position]){
                bullet[3].setContentDescription("香港抗戰及海防博物館，點指示器，已選擇");
            } else {
                bullet[3].setContentDescription("香港抗戰及海防博物館，點指示器");
            }
            if (bullet[4] == bullet[position]){
                bullet[4].setContentDescription("孫中山紀念館，點指示器，已選擇");
            } else {
                bullet[4].setContentDescription("孫中山紀念館，點指示器");
            }
            if (bullet[5] == bullet[position]){
                bullet[5].setContentDescription("香港鐵路博物館，點指示器，已選擇");
            } else {
                bullet[5].setContentDescription("香港鐵路博物館，點指示器");
            }
        }

        tv_exhibition.setTextColor(getResources().getColor(this.getFontColor()));
        tv_upcoming.setTextColor(getResources().getColor(this.getFontColor()));


        // Each of positions 0 to 5 has its own highlight colour; any other position leaves every
        // bullet in the shared colour.
        if (position == 0)
            bullet[position].setTextColor(getResources().getColor(R.color.colorPrimaryLCSD2));
        else if (position == 1)
            bullet[position].setTextColor(getResources().getColor(R.color.colorPrimarySCM2));
        else if (position == 2)
            bullet[position].setTextColor(getResources().getColor(R.color.colorPrimarySPM2));
        else if (position == 3)
            bullet[position].setTextColor(getResources().getColor(R.color.colorPrimaryTRAIL2));
        else if (position == 4)
           bullet[position].setTextColor(getResources().getColor(R.color.colorPrimaryMCD2));
        else if (position == 5)
            bullet[position].setTextColor(getResources().getColor(R.color.colorPrimarySYSM2));

        cv_goto_website.setCardBackgroundColor(getResources().getColor(this.getThemeColor()));

        // Drops cached museum details when JsonStore holds data for a different museum than the
        // current one, so detail screens do not show a previous museum's data.
        if(JsonStore.getInstance().getMuseum() != getMuseum()){
            JsonStore.getInstance().setMuseumDetailsJson(null);
        }

        // Every position change, including the initial setCurrentPosition, triggers a fresh museum
        // request.
        loadMuseum();


    }


    private void loadMuseum() {

        // The network call runs on the shared thread pool. Its result reaches the UI only through
        // MuseumHandler.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    restConnector.setEndpoint(getDomain());
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("json", restConnector.get("getMuseum"));
                    msg.setData(b);
                    // sendMessage queues the message on the handler's looper, so parsing and view
                    // updates happen on that thread, not on the worker.
                    MuseumHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Uses runOnUiThread because the alert must be shown from the UI thread while
                    // this code runs on a pool thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Calls the no-argument showNoNetworkAlert, not the overload with a
                            // retry listener declared in this class.
                            showNoNetworkAlert();
                        }
                    });
                    e.printStackTrace();

                }
            }
        });
    }

    @Override
    public void onScroll(int currentPosition, int scrolledOffset) {
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(JsonStore.getInstance().getMuseum() != getMuseum()){
            JsonStore.getInstance().setMuseumDetailsJson(null);
        }
    }



    /**
     * Returns -1 for an id that is not enabled; with only museums 1 and 12 enabled, id 12 gives 1
     * and id 0 gives -1.
     */
    protected int getCarouselMuseumPosition(Integer museumId){
        Integer i = idPositionMap.get(museumId);
        return i == null? -1 : i;
    }

    /**
     * Returns -1 for a position with no museum, which onPositionChange then stores as the museum
     * id.
     */
    protected int getMuseumIdOfPosition(Integer position){
        Integer i = positionIdMap.get(position);
        return i == null? -1 : i;
    }

    /**
     * Requests the museum status and, on success, builds the carousel. On failure it shows a
     * network alert whose retry button calls this method again.
     */
    private void loadMuseumStatus(){
        HttpTask task = new HttpTask();
        task.setTaskHandler(new HttpTask.HttpTaskHandler() {
            @Override
            public void taskSuccessful(JSONObject result) {

                Iterator<String> itt = result.keys();
                while(itt.hasNext()){
                    String key = itt.next();
                    try {
                        // Comparison ignores case; a key whose value cannot be read as a string is
                        // logged and the loop moves on to the next key.
                        if (result.getString(key).equalsIgnoreCase("enabled")) {
                            enabledMuseumCount++;
                            if(key.equals("scm")){
                                scmEnabled = true;
                            }else if(key.equals("spm")){
                                spmEnabled = true;
                            }else if(key.equals("trail")){
                                trailEnabled = true;
                            }else if(key.equals("mcd")){
                                mcdEnabled = true;
                            }else if(key.equals("sysm")){
                                sysmEnabled = true;
                            }else if(key.equals("rmm")) {
                                rmmEnabled = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Hides slots from the end down to the enabled count. For example, a count of 4
                // hides bullet[5] and bullet[4]; a count of 6 or more hides none.
                for(int i = museumTotal; i > enabledMuseumCount; i--){
                    bullet[i-1].setVisibility(View.GONE);
                }

                // c is the next free carousel position, so positions stay consecutive whichever
                // museums are disabled.
                int c = 0;

                // The fixed order here decides carousel positions. Ids 0, 1, 11, 12, 13 and 14 are
                // stored in both maps as each model is added.
                if(scmEnabled) {
                    MuseumCarouselModel scm = new MuseumCarouselModel(new int[]{R.drawable.scm_landing},
                            new String[]{"Hong Kong Science Museum", "香港科學館", "香港科学馆"}, 0);
                    carousel.add(scm);
                    positionIdMap.put(c, 0);
                    idPositionMap.put(0, c);
                    c++;
                }

                if(spmEnabled) {
                    MuseumCarouselModel spm = new MuseumCarouselModel(new int[]{R.drawable.spm_landing},
                            new String[]{"Hong Kong Space Museum", "香港太空館", "香港太空馆"}, 1);
                    carousel.add(spm);
                    positionIdMap.put(c, 1);
                    idPositionMap.put(1, c);
                    c++;
                }
                if(trailEnabled) {
                    MuseumCarouselModel trail = new MuseumCarouselModel(new int[]{R.drawable.trail_landing},
                            new String[]{"Dr Sun Yat-Sen Historical Trail", "孫中山史跡徑", "孙中山史迹径"}, 11);
                    carousel.add(trail);
                    positionIdMap.put(c, 11);
                    idPositionMap.put(11, c);
                    c++;
                }
                if(mcdEnabled) {
                    MuseumCarouselModel mcd = new MuseumCarouselModel(new int[]{R.drawable.mcd_landing},
                            new String[]{"Hong Kong Museum of the War of Resistance and Coastal Defence", "香港抗戰及海防博物館", "香港抗战及海防博物馆"}, 12);
                    carousel.add(mcd);
                    positionIdMap.put(c, 12);
                    idPositionMap.put(12, c);
                    c++;
                }
                if(sysmEnabled) {
                    // one landing image per language
                    int[] landingIconIds =
                            new int[] {
                                R.drawable.sysm_open_2025_en_01,
                                R.drawable.sysm_open_2025_tc_01,
                                R.drawable.sysm_open_2025_sc_01,
                            };

                    // This museum's model gets three landing images where the others get one.
                    MuseumCarouselModel sysm = new MuseumCarouselModel(landingIconIds,
                            new String[]{"Dr Sun Yat-sen Museum", "孫中山紀念館", "孙中山纪念馆"}, 13);
                    carousel.add(sysm);
                    positionIdMap.put(c, 13);
                    idPositionMap.put(13, c);
                    c++;
                }
                if(rmmEnabled) {
                    MuseumCarouselModel rmm = new MuseumCarouselModel(new int[]{R.drawable.rmm_landing},
                            new String[]{"Hong Kong Railway Museum\n", "香港鐵路博物館", "香港铁路博物馆"}, 14);
                    carousel.add(rmm);
                    positionIdMap.put(c, 14);
                    // c is not incremented after this block because it is the last one.
                    idPositionMap.put(14, c);
                }



                // Converts the intent's museum id into a carousel position. From here on,
                // defaultMuseum holds a position, or -1 when no id was given or that museum is not
                // enabled.
                defaultMuseum = getCarouselMuseumPosition(defaultMuseum);

                // Falls back to the first item when the requested museum is missing; this
                // selection fires onPositionChange and so the first museum load.
                if(defaultMuseum == -1)
                    carousel.setCurrentPosition(0);
                else
                    carousel.setCurrentPosition(defaultMuseum);

                // Alert text holds three entries in the order en, tc, sc, matching the language
                // index.
                String[] alertMsg = new String[3];
                boolean showAlert = false;

                try{
                    if (result.has("messages")){

                        JSONArray messages = result.getJSONArray("messages");

                        // Only the first message is shown; any missing language key becomes an
                        // empty string.
                        if(messages.length() > 0){
                            showAlert = true;
                            JSONObject msg = messages.getJSONObject(0);
                            alertMsg[0] =  msg.optString("en", "");
                            alertMsg[1] =  msg.optString("tc", "");
                            alertMsg[2] =  msg.optString("sc", "");
                        }
                    }

                }catch(Exception e){
                    e.printStackTrace();
                    alertMsg[0] =   "";
                    alertMsg[1] =   "";
                    alertMsg[2] =   "";
                    showAlert = false;
                }


                if(defaultMuseum == -1)
                    carousel.setCurrentPosition(0);
                else
                    carousel.setCurrentPosition(defaultMuseum);

                // Logs the whole status response under the alertMsg tag.
                Log.d("alertMsg", "alertMsg" + result);

                if(showAlert) {
                    showMuseumCloseAlert(alertMsg);
                }


            }

            @Override
            public void taskFailed() {

                showNoNetworkAlert(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retries the whole status request, then dismisses the dialog saved in
                        // networkAlert.
                        loadMuseumStatus();
                        networkAlert.dismiss();
                    }
                });

            }
        });
        // The status URL comes from string resources, not from getDomain as the museum request
        // does.
        task.execute(new String[] {getString(R.string.getMuseumStatusUrl)});
    }

    /**
     * Delegates to AppHelper with the three language texts built in loadMuseumStatus.
     */
    protected void showMuseumCloseAlert(String[] messages){
        AppHelper.getInstance(this).showMuseumCloseAlert(messages);
    }

    /**
     * Holds the most recent dialog from the listener overload, so the retry listener can dismiss
     * it.
     */
    Dialog networkAlert;

    /**
     * Keeps the returned dialog in networkAlert; each call replaces the reference held before.
     */
    protected void showNoNetworkAlert(View.OnClickListener listener){
        networkAlert = AppHelper.getInstance(this).showNoNetworkAlert(listener);
    }

    @Override
    protected int getResourceLayoutId() {
        return 0;
    }

    @Override
    protected int getDynamicLayout() {
        return R.layout.content_landing;
    }

}
