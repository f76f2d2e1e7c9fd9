/*
 * Runs a stamp-collecting game for one museum. It shows the stamps passed in by the launching
 * intent in a two-column grid and merges in the collected stamps and prize flags from a per-museum
 * save file. The user collects more by scanning a QR code or typing a code. Each scan or typed
 * code becomes an exhibit id, and a location fix is then obtained: the fused last location when
 * Google services exist, otherwise LocationManager updates. The stamp is added only when the user
 * is under 0.5 km from it, unless the location check is bypassed. Adding a stamp reports it to the
 * server, updates the shared stamp list, the score and the completion flags, shows a popup the
 * first time a subset or the full set is finished, and rewrites the save file. The scan handler,
 * both location callbacks and addStamp share scanned_Exhibitid, index and exist, so
 * checkStampIndexExist must run before addStamp reads index.
 */
package com.briravio.mmgs.revamp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.briravio.mmgs.R;
import com.briravio.mmgs.library.HttpTask;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.outdoor.StampViewAdapter;
import com.briravio.mmgs.revamp.bean.ExhibitBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.revamp.utility.RestConnector;
import com.briravio.mmgs.ui.myButton;
import com.briravio.mmgs.ui.myTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so the activity itself can be registered with LocationManager;
 * onLocationChanged receives those fixes.
 */
public class Stamp extends BaseActivity implements LocationListener {

    /**
     * Exhibit records parsed from the museum details JSON, taken either from JsonStore or from the
     * server through MuseumDetailsHandler; checkStampIndexExist uses them to map a sub-item code
     * to its main stamp.
     */
    public ArrayList<ExhibitBean> exhibitBeans;
    public RecyclerView recyclerView;
    /**
     * Number of slots shown after the slash in the score; onCreate raises it by the prize slots
     * when havePrize is set, and museum 14's score subtracts two of them back out.
     */
    public int totalnum;
    public int museum_id;
    public StampViewAdapter myAdapter;
    /**
     * Stamp list shared with the adapter; onCreate replaces it with the intent's parcelable list,
     * and entries get exist set as they are found in the save file or collected.
     */
    public ArrayList<com.briravio.mmgs.outdoor.Stamp> stamps = new ArrayList<>();
    Point size;
    public String[] subset_complete_msg = new String[3];
    public String[] fullset_complete_msg = new String[3];
    public String[] complete_img = new String[3];
    public Bitmap background;
    public Boolean havePrize = false;
    /**
     * Prize flags are written to the save file under "result" plus museum_id, read back in
     * onCreate, and copied into the adapter's fields of the same name whenever a prize is won.
     */
    private Boolean get_fullset_prize;
    private Boolean get_subset_prize;
    private Boolean get_mcd10_prize;
    private Boolean get_mcd14_prize;
    private myButton scanQRcode;
    private ImageButton cancelButton;
    private ProgressDialog pd;
    LayoutInflater layoutInflater;
    public int numofsp;
    public int numOfSubCheckpoint;
    public View stampview;
    LocationManager lm = null;
    Location location;
    TextView tv_score;
    public String uuid;
    /**
     * Set when a scan arrives while the device location mode is off, so onResume can start the
     * location check once location is on again; both location paths clear it before deciding.
     */
    Boolean scanned;
    /**
     * Exhibit id from the latest scan, typed code or intent; addStamp reports it to the server and
     * then resets it to an empty string.
     */
    String scanned_Exhibitid;
    /**
     * When the launching intent carries this id, onCreate treats it as already scanned and starts
     * the location check at once.
     */
    private String stampExhibitId;
    int stampCount;
    /**
     * Completion state as of the last UpdateCompleteState call; addStamp compares it with a fresh
     * checkCollectionComplete result, so each popup appears only on the change to complete.
     */
    Boolean is_fullset_complete;
    Boolean is_subset_complete;
    Boolean is_mcd10_complete;
    Boolean is_mcd14_complete;
    /**
     * Slot in ImageList for the next popup image; it goes up by one after each LoadImage call,
     * matching the one slot each call appends.
     */
    int imageID;
    private List<Boolean> ImageList = new ArrayList<Boolean>();
    protected RestConnector restConnector = RestConnector.getInstance();
    /**
     * Runs the blocking REST call in loadMuseumDetails off the main thread.
     */
    protected ExecutorService threadPool = Executors.newCachedThreadPool();

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * A Handler built without an explicit Looper binds to the thread that creates the activity,
     * the main thread, so the exhibit list and the progress dialog are touched on the UI thread.
     * It parses the "json" bundle string, caches it in JsonStore and appends one ExhibitBean per
     * "exhibits" entry. The message is queued while onCreate is still running, so pd exists by the
     * time this runs.
     */
    final Handler MuseumDetailsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Bundle data = message.getData();
            String jsonString = data.getString("json");
            try {
                JSONObject museumDetailsJson = new JSONObject(jsonString);
                JsonStore.getInstance().setMuseumDetailsJson(museumDetailsJson);

                JSONArray arr = museumDetailsJson.getJSONArray("exhibits");

                for(int i = 0; i<arr.length(); i++){
                    JSONObject item = (JSONObject)arr.get(i);
                    ExhibitBean tmpExhibitBean = new ExhibitBean(item.toString());

                    exhibitBeans.add(tmpExhibitBean);
                }
            } catch (Exception e) {
                // A parse failure can leave exhibitBeans partly filled, but the dialog is still
                // dismissed below.
                e.printStackTrace();
            }

            pd.dismiss();
            return false;
        }
    });

    /**
     * Hands the base activity the title in three languages; onCreate shows the current one through
     * getCurrentLanguageString.
     */
    public Stamp(){
        super("Game","遊戲","游戏");
        this.setCustomActionBar(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because startLocationUpdates may run at the end of onCreate and needs this
        // client.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Replaces the default action bar with a centred custom toolbar in the theme colour,
        // hiding the built-in title, icon, home button and up arrow.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(getThemeColor())));
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.toolbar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        Toolbar parent = v.findViewById(R.id.toolbar);
        parent.setBackgroundColor(getResources().getColor(getThemeColor()));

        toolbar_title = v.findViewById(R.id.toolbar_title);
        toolbar_title.setText(this.getCurrentLanguageString(this.title));

        actionBar.setCustomView(v,params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(false);

        getWindow().setStatusBarColor(getResources().getColor(getThemeColor()));

        Intent intent = getIntent();
        uuid = getUUID();
        // The list must exist before loadMuseumDetails starts, since the handler appends to it.
        exhibitBeans = new ArrayList<>();

        try{
            JSONObject museumDetailsJson = JsonStore.getInstance().getMuseumDetailsJson();

            // With nothing cached, details are fetched in the background and a progress dialog
            // stays up until MuseumDetailsHandler dismisses it; otherwise the cached exhibits are
            // parsed at once.
            if (museumDetailsJson == null){
                loadMuseumDetails();

                final SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
                pd = new ProgressDialog(this);

                // Language ids 0, 1 and 2 pick one message; an unset preference reads as -1 and
                // shows the bilingual default.
                int currentLanguageID = sharedpreferences.getInt("Language", -1);
                String pdTitle = "";

                switch(currentLanguageID) {
                    case 2:
                        pdTitle = "载入中";
                        break;
                    case 1:
                        pdTitle = "載入中";
                        break;
                    case 0:
                        pdTitle = "Loading data";
                        break;
                    default:
                        pdTitle = "載入中 Loading data";
                        break;
                }

                pd.setMessage(pdTitle);
                pd.show();
            }
            else{
                JSONArray arr = museumDetailsJson.getJSONArray("exhibits");

                for(int i = 0; i<arr.length(); i++){
                    JSONObject item = (JSONObject)arr.get(i);

                    ExhibitBean tmpExhibitBean = new ExhibitBean(item.toString());
                    exhibitBeans.add(tmpExhibitBean);
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        // The stamp list comes only from the intent; the loops below iterate it without a null
        // check.
        stamps = intent.getParcelableArrayListExtra("stamps");

        Log.d("stamps", String.valueOf(stamps));
        int width = intent.getIntExtra("width", 0);
        int height =intent.getIntExtra("height", 0);
        size = new Point(width,height);
        havePrize = intent.getBooleanExtra("havePrize", false);
        museum_id = intent.getIntExtra("museum_id", 0);
        get_fullset_prize = false;
        get_subset_prize = false;
        get_mcd10_prize = false;
        get_mcd14_prize = false;
        numofsp = intent.getIntExtra("numofsp",0);
        totalnum = intent.getIntExtra("totalnum",0);
        complete_img = intent.getStringArrayExtra("complete_img");
        fullset_complete_msg = intent.getStringArrayExtra("fullset_complete_msg");
        subset_complete_msg = intent.getStringArrayExtra("subset_complete_msg");
        stampExhibitId = intent.getStringExtra("stampExhibitId");

        // Adds prize slots to the totals. Museum 14 with totalnum 9 becomes 11 and numofsp 0.
        // Another museum with numofsp 5 and totalnum 10 becomes 6 and 12, one extra slot each for
        // the subset and full-set prize; with numofsp 0 only totalnum goes up, by 1.
        if (havePrize){
            //if museum ==12, then add 3 complete stamp (subset, fullset and mcd)
            if (museum_id == 12){
                numofsp = 0;
                totalnum+=3;
            }
            else if (museum_id == 14){
                numofsp = 0;
                totalnum+=2;
            }
            else{
                if (numofsp > 0){
                    numofsp++;
                    totalnum+=2;
                }
                else{
                    numofsp = numofsp;
                    totalnum++;
                }

            }

        }
        else{
            numofsp = numofsp;
            totalnum = totalnum;
        }

        // Starts each activity instance with no pending scan and image slot 0.
        imageID = 0;
        scanned = false;
        scanned_Exhibitid = "";

        RelativeLayout stampbookbg = findViewById(R.id.stampbookbg);
        stampbookbg.setBackground(getResources().getDrawable(getThemeBackground()));

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        int j;
        try {
            // Reads the save file "stamp" plus museum_id; mReadJsonData returns null when the file
            // is missing, such as on first run, and that gives an empty JSONObject.
            if (mReadJsonData("stamp" + museum_id) != null) {
                stampexist = new JSONObject(mReadJsonData("stamp" + museum_id));
                try {
                    JSONArray stampexistjson = stampexist.getJSONArray("stamps");
                    // For each saved entry, finds the stamp with the same exhibit id, copies its
                    // saved date and marks it collected; saved ids not in the current list are
                    // neither matched nor counted.
                    for (int i = 0; i < stampexistjson.length(); i++) {
                        j=-1;
                        for(com.briravio.mmgs.outdoor.Stamp stamp : stamps) {
                            if (stamp.getExhibit_id().equals(stampexistjson.getJSONObject(i).getString("id"))){
                                j = stamps.indexOf(stamp);
                                stamp.date = stampexistjson.getJSONObject(i).getString("date");
                                break;
                            }
                        }
                        if (j>-1) {
                            stampCount++;
                            stamps.get(j).exist = true;
                        }

                    }

                } catch (JSONException ignored) {
                    Log.d("Stamp", "Get Stamp Fail");
                }

                // Prize flags come from the first object of the "result" plus museum_id array
                // written by formJSONresponse. If the array or a key is missing, the outer catch
                // resets stampexist to empty, while flags and counts already read stay as they
                // are.
                get_subset_prize = stampexist.getJSONArray("result" + museum_id).getJSONObject(0).getBoolean("subset_prize");
                get_fullset_prize = stampexist.getJSONArray("result" + museum_id).getJSONObject(0).getBoolean("fullset_prize");
                get_mcd10_prize = stampexist.getJSONArray("result" + museum_id).getJSONObject(0).getBoolean("mcd10_prize");
                get_mcd14_prize = stampexist.getJSONArray("result" + museum_id).getJSONObject(0).getBoolean("mcd14_prize");

                // Each prize already won counts as one collected stamp, except museum 14's subset
                // and full-set prizes, whose slots the score leaves out.
                if (get_subset_prize && museum_id != 14){stampCount++;}
                if (get_fullset_prize && museum_id != 14){stampCount++;}
                if (get_mcd10_prize){stampCount++;}
                if (get_mcd14_prize){stampCount++;}

            } else {
                stampexist = new JSONObject();
            }
        }catch(Exception e){

            String errorMessage = e.getMessage();
            e.printStackTrace();
            Log.d("Stamp book init data", "Failed, " + errorMessage);

            stampexist = new JSONObject();
        }

        // Runs after the saved state is applied, so the is_ flags describe it before any new scan.
        UpdateCompleteState();

        Log.d("Stamp book init debug","Adapter init");

        // Museum 12's adapter gets the two mcd-related flags instead of a subset count and subset
        // flag. Half the stored width is passed, matching the two-column grid set below.
        if (museum_id == 12) {
            myAdapter = new StampViewAdapter(this, museum_id, size.x / 2, stamps, totalnum, stampexist,havePrize,get_fullset_prize, get_mcd14_prize,get_mcd10_prize);
        } else {
            myAdapter = new StampViewAdapter(this, museum_id, size.x / 2, stamps, numofsp, totalnum, stampexist, havePrize ,get_subset_prize,get_fullset_prize);
        }
        myAdapter.setStamp(stamps);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.setAdapter(myAdapter);

        CardView cvScanQRCode = findViewById(R.id.cvScanQRCode);
        cvScanQRCode.setCardBackgroundColor(getResources().getColor(getThemeColor()));
        scanQRcode = findViewById(R.id.btnScanQRCode);
        scanQRcode.eng = "Scan to Collect";
        scanQRcode.cht = "掃瞄收集印章";
        scanQRcode.chn = "扫瞄收集印章";
        scanQRcode.setDefault(this);
        final Stamp activity = this;

        scanQRcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Scanning needs the GPS provider enabled and then fine location permission; if
                // either is missing, a dialog opens whose button requests the permission.
                LocationManager lm = (LocationManager) v.getContext().getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch(Exception ignored) {}

                if (!gps_enabled){
                    showNoLocationDialog(activity, v.getContext(), "service");
                }
                else{
                    int permission = ContextCompat.checkSelfPermission(v.getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION);

                    if (permission != PackageManager.PERMISSION_GRANTED){
                        showNoLocationDialog(activity, v.getContext(), "permission");
                    }
                    else {
                        Intent intent = new Intent(v.getContext(), QRCodeScanner.class);
                        intent.putExtra("AutoFocus", true);
                        intent.putExtra("UseFlash", false);

                        // Museum 14 turns off typed input in the scanner, so only QR codes reach
                        // onActivityResult for it.
                        if (museum_id == 14){
                            intent.putExtra("CanInput", false);
                        }
                        else {
                            intent.putExtra("CanInput", true);
                        }

                        // The scanner's result comes back to onActivityResult under
                        // RC_BARCODE_CAPTURE.
                        startActivityForResult(intent, RC_BARCODE_CAPTURE);
                    }
                }

            }
        });

        myTextView type = this.findViewById(R.id.type);
        type.setLanguageText(new String [] {"Stamp Collection","印章","印章"});
        myTextView title = this.findViewById(R.id.title);
        title.setLanguageText(new String [] {"Stamp Collected","收集到的印章","收集到的印章"});
        tv_score = (TextView)findViewById(R.id.score);

        // For museum 14 the two prize slots are left out of the shown total; for example 3
        // collected with totalnum 11 shows "3/9".
        if (museum_id == 14) {
            tv_score.setText(stampCount + "/" + (totalnum - 2));
        }else {
            tv_score.setText(stampCount + "/" + totalnum);
        }

        if (stampExhibitId != null){
            scanned_Exhibitid = stampExhibitId;
            startLocationUpdates();
        }
    }

    /**
     * Shows a non-cancelable confirm dialog. A type of "service" picks the location-service
     * message and any other type picks the permission message. Language defaults to 0, English; an
     * unknown id leaves both the message and the button label empty. The button always requests
     * fine location permission with request code 3, whatever the type, then closes the dialog.
     */
    private void showNoLocationDialog(Activity activity, Context context, String type){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        final TextView content =  (TextView) dialog.findViewById(R.id.content);
        content.setTypeface(null);
        final Button btn = (Button)dialog.findViewById(R.id.confirm);
        btn.setTypeface(null);
        SharedPreferences sharedpreferences = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);

        String message = "";
        String buttonLabel = "OK";

        if (Objects.equals(type, "service")) {
            switch(sharedpreferences.getInt("Language", 0)) {
                case 1:
                    message = "請開啟位置服務";
                    break;
                case 0:
                    message = "Please enable location service.";
                    break;
                case 2:
                    message = "请开启位置服务";
                    break;
                default:
                    buttonLabel = "";
                    break;
            }
        }
        else{
            switch(sharedpreferences.getInt("Language", 0)) {
                case 1:
                    message = "沒有取得位置權限";
                    break;
                case 0:
                    message = "Location Permission Denied";
                    break;
                case 2:
                    message = "没有取得位置权限";
                    break;
                default:
                    buttonLabel = "";
                    break;
            }

        }

        content.setText(message);
        btn.setText(buttonLabel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},3);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * On a worker thread, sets the REST endpoint from getDomain, fetches "getMuseumDetails" and
     * passes the raw JSON to MuseumDetailsHandler in a message bundle. If the call throws, no
     * message is sent and the handler does not run.
     */
    private void loadMuseumDetails(){
        threadPool.execute(new Runnable(){
            @Override
            public void run() {
                try{
                    restConnector.setEndpoint(getDomain());

                    Message message = new Message();
                    Bundle data = new Bundle();
                    String json = restConnector.get("getMuseumDetails");

                    data.putString("json", json);

                    message.setData(data);
                    MuseumDetailsHandler.sendMessage(message);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        exist = false;
        scanned = false;
        checkStampIndexExist();
        // && binds tighter than ||, so when AppHelper.bypassLocationCheck() is true the stamp is
        // added regardless of exist or distance.
        if(exist && CalculationByDistance(new LatLng(location.getLatitude(), location.getLongitude()),stamps.get(index).getLatLng())<0.5 || AppHelper.bypassLocationCheck()) {
            Log.d("stamp scanedd", String.valueOf(stamps.get(index)));
            addStamp();
        } else {
            UsefulScript.invaildstampreminder(this, null, scanned, true);
        }
        stopLocationUpdates();
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Results of checkStampIndexExist, read by addStamp. index keeps its old value when nothing
     * matches, so exist is what tells whether it is current.
     */
    int index = -1;
    boolean exist = false;
    /**
     * Resolves scanned_Exhibitid to a position in stamps, first by direct exhibit id and then by
     * the exhibit's item code.
     */
    private void checkStampIndexExist() {
        for (com.briravio.mmgs.outdoor.Stamp stamp : stamps) {
            if (stamp.getExhibit_id().equals(scanned_Exhibitid)) {
                index = stamps.indexOf(stamp);
                // A stamp whose subcheckpoint is not "false" names another exhibit id, and index
                // moves to that stamp, so scanning a sub-checkpoint credits its main stamp. The
                // loop has no break, so a later matching stamp overrides an earlier one.
                if (!stamp.getSubcheckpoint().equals("false")) {
                    Optional<com.briravio.mmgs.outdoor.Stamp> opStamp = stamps.stream().filter((stamp1) -> stamp1.getExhibit_id().equals(stamp.getSubcheckpoint())).findFirst();
                    if (opStamp.isPresent()) {
                        index = stamps.indexOf(opStamp.get());
                    }
                }
                exist = true;
            }
        }

        // Fallback for ids not in the stamp list: the exhibit's config item_id has its last
        // character replaced by "a", so "12c" becomes "12a", and index goes to the stamp whose
        // exhibit carries that main item id.
        if (!exist) {
            for (ExhibitBean exhibitBean: exhibitBeans) {
                try {
                    if (exhibitBean.getExhibit_id().equals(scanned_Exhibitid)) {
                        String item_id  = exhibitBean.getExhibit_config().getString("item_id");
                        String main_id = item_id.substring(0, item_id.length() - 1) + "a";

                        for (com.briravio.mmgs.outdoor.Stamp stamp : stamps) {
                            for (ExhibitBean exhibitBean1: exhibitBeans) {
                                if (exhibitBean1.getExhibit_id().equals(stamp.getExhibit_id())) {
                                    if (exhibitBean1.getExhibit_config().getString("item_id").equals(main_id)) {
                                        index = stamps.indexOf(stamp);
                                        exist = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Stops scanning exhibits once one has resolved to a stamp.
                        if (exist) {
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs index to point at a stamp in the list; it records the date in "dd/MM/yyyy HH:mm" in
     * the default locale.
     */
    private void addStamp() {
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String date = df.format(Calendar.getInstance().getTime());
        StampViewAdapter myAdaptery = (StampViewAdapter) recyclerView.getAdapter();
        // The server report goes out before the local update and its result is only logged, so the
        // stamp is added locally whatever the server answers.
        requestAddStamp(scanned_Exhibitid, date);
        scanned_Exhibitid = "";

        // A stamp that was already collected keeps its first date and does not raise the count,
        // but it is still reported and the success dialog still shows.
        if (!stamps.get(index).exist) {
            stamps.get(index).exist = true;
            stamps.get(index).date = date;
            addStampCount();
        }

        //if first subset complete,open subset dialog
        if (checkCollectionComplete(0) && !is_subset_complete && numofsp > 0) {
            initiatePopupWindow(0);
            addStampCount();
        }

        //if first fullset complete,open fullset dialog
        if (checkCollectionComplete(1) && !is_fullset_complete) {
            initiatePopupWindow(1);
            if (museum_id != 14) {
                addStampCount();
            }
        }

        // Museum 14 uses fixed thresholds instead: the collected count reaching 4 shows the subset
        // popup and 9 the full-set popup. Each sets the prize flag and refreshes the adapter.
        if (museum_id == 14) {
            if (stampCount == 4 && !is_subset_complete) {
                initiatePopupWindow(0);
                get_subset_prize = true;
                ((StampViewAdapter) recyclerView.getAdapter()).get_subset_prize = true;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            if (stampCount == 9 && !is_fullset_complete) {
                initiatePopupWindow(1);
                get_fullset_prize = true;
                ((StampViewAdapter) recyclerView.getAdapter()).get_fullset_prize = true;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        // Refreshes the completion flags only now, after the checks above used the old values,
        // then gives the adapter the updated list.
        UpdateCompleteState();
        myAdaptery.setStamp(stamps);

        // save the current stamp state to file
        mCreateAndSaveFile(formJSONresponse());

        success_add_stamp();


    }

    /**
     * Raises the count on the calling thread and updates the score label through runOnUiThread.
     * Museum 14 again shows totalnum minus its two prize slots.
     */
    private void addStampCount() {
        stampCount = stampCount + 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("i", stampCount + "/" + totalnum);
                        if (museum_id == 14) {
                           tv_score.setText(stampCount + "/" + (totalnum-2));
                        }else {
                            tv_score.setText(stampCount + "/" + totalnum);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Inflates the game menu, which holds the quit action handled below.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_menu, menu);
        return true;
    }

    /**
     * The quit action sets a spoken label for the current language first;
     * MenuItem.setContentDescription needs API 26, hence the version checks. It then finishes the
     * activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_quit){

            if (AppHelper.getInstance(this).getCurrentLanguage() == 0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    item.setContentDescription("Back Button");
                }
            }

            if (AppHelper.getInstance(this).getCurrentLanguage() == 1){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    item.setContentDescription("返回按鈕");
                }
            }

            if (AppHelper.getInstance(this).getCurrentLanguage() == 2){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    item.setContentDescription("返回按鈕");
                }
            }

            finish();
            return true;

        }
        else {return super.onOptionsItemSelected(item);}
    }

    /**
     * Type 0 checks only stamps flagged subset, and type 1 checks every stamp. A category with no
     * stamps, or any other type value, counts as complete; for example, three subset stamps with
     * one missing give false for type 0.
     */
    private boolean checkCollectionComplete(int type) {
        boolean complete = true;
        switch (type) {
            case 0:
                for (com.briravio.mmgs.outdoor.Stamp stamp : stamps) {
                    if (stamp.subset) {
                        if (!stamp.exist) {
                    complete = false;
                }
            }
            }
                break;
            case 1:
                for (com.briravio.mmgs.outdoor.Stamp stamp : stamps) {
                    if (!stamp.exist) {
                        complete = false;
                    }
                }
        }
        return complete;
    }

    /**
     * Recomputes both flags from the stamp list. A missing subset stamp clears both, and a missing
     * other stamp clears only the full set. With numofsp 0 the subset is never complete.
     */
    private void UpdateCompleteState(){
        is_subset_complete = true;
        is_fullset_complete = true;

        for (com.briravio.mmgs.outdoor.Stamp stamp : stamps) {
            if (stamp.subset) {
                if(!stamp.exist) {
                    is_subset_complete = false;
                    is_fullset_complete = false;
                }
            } else if(!stamp.exist) {
                is_fullset_complete = false;
            }
        }
        if (numofsp ==0){
            is_subset_complete = false;
        }

    }

    /**
     * Shows a focusable completion popup centred over the scan button, sized from the intent's
     * width and height; 1080 by 1920 gives 864 by 960. The language picks the image URL from
     * complete_img, and an unknown language loads no image. Type 0 shows the subset message and
     * type 1 the full-set message. Any exception, such as a null message array, is only printed.
     */
    private void initiatePopupWindow(int type) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.stamp_popup, null);
            Double heignt = size.y*0.5;
            Double width = size.x*0.8;
            final PopupWindow pw = new PopupWindow(layout, width.intValue(), heignt.intValue(), true);
            pw.showAtLocation(this.scanQRcode, Gravity.CENTER, 0, 0);

            ImageView completeimg = (ImageView) layout.findViewById(R.id.img_complete);
            final SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences
                    ("Setting", Context.MODE_PRIVATE);
            switch(sharedpreferences.getInt("Language", -1)) {
                case 0:
                    LoadImage(completeimg, complete_img[0], imageID);
                    imageID+=1;
                    break;
                case 1:
                    LoadImage(completeimg, complete_img[1], imageID);
                    imageID+=1;
                    break;
                case 2:
                    LoadImage(completeimg, complete_img[2], imageID);
                    imageID+=1;
                    break;
            }
            myTextView completemsg = (myTextView) layout.findViewById(R.id.tv_complete_msg);
            switch (type) {
                case 0:

                    //subset_complete_msg

                    completemsg.eng = this.subset_complete_msg[0];
                    completemsg.cht = this.subset_complete_msg[1];
                    completemsg.chn = this.subset_complete_msg[2];
                    completemsg.setDefault(this);
                    break;
                case 1:

                    completemsg.eng = this.fullset_complete_msg[0];
                    completemsg.cht = this.fullset_complete_msg[1];
                    completemsg.chn = this.fullset_complete_msg[2];

                    completemsg.setDefault(this);
                    break;
            }

            cancelButton = (ImageButton)layout.findViewById(R.id.popupexitbtn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a pending slot to ImageList, and the Target marks slot imageID done on load or on
     * failure. The Target is stored as the view's tag because Picasso keeps targets only weakly,
     * and it could otherwise be collected before the load finishes. The bitmap is decoded as
     * RGB_565 and only scaled down, to fit 512 by 512.
     */
    public void LoadImage(final ImageView image, String url, final int imageID) {
        ImageList.add(false);
        Target t = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ImageList.set(imageID, true);
                image.setImageBitmap(bitmap);
                for (int i = 0; i < ImageList.size(); i++) {
                    boolean flag = ImageList.get(i);
                    if (!flag) {
                        return;
                    }
                }
            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                ImageList.set(imageID, true);
                for (int i = 0; i < ImageList.size(); i++) {
                    boolean flag = ImageList.get(i);
                    if (!flag) {
                        return;
                    }
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }
        };

        image.setTag(t);
        Picasso.with(this)
                .load(url)
                .config(Bitmap.Config.RGB_565)
                .resize(512, 512)
                .onlyScaleDown()
                .centerInside()
                .into(t);

    }

    @Override
    protected int getResourceLayoutId() {
        return R.layout.content_stamp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case RC_BARCODE_CAPTURE:
                switch(resultCode) {
                    case RC_BARCODE_CAPTURE:
                        if (data != null) {
                            String Barcode = data.getStringExtra("Barcode");
                            Point size = new Point();
                            getWindowManager().getDefaultDisplay().getSize(size);

                            // The first pattern captures a numeric exhibit id and a museum id. A
                            // museum id that differs from this one shows the invalid reminder, and
                            // break then leaves the result-code switch. The second pattern accepts
                            // an id with lowercase letters and no museum id, which is how the
                            // prize codes arrive. No match at all gives an empty id.
                            Pattern pattern = Pattern.compile("http:\\/\\/www\\.museum-guide\\.example\\/imguide\\/index\\.html\\?id=([0-9]+)\\&museum_id=([0-9]+)");
                            Matcher matcher = pattern.matcher(Barcode);
                            if (matcher.find()) {
                                scanned_Exhibitid = matcher.group(1);
                                String museumid = matcher.group(2);
                                if (!Integer.toString(museum_id).equals(museumid)) {
                                    UsefulScript.invaildstampreminder(this, null, true,false);
                                    break;
                                }
                            } else {
                                pattern = Pattern.compile("http:\\/\\/www\\.museum-guide\\.example\\/imguide\\/index\\.html\\?id=([a-z0-9]+)");
                                matcher = pattern.matcher(Barcode);
                                if (matcher.find()) {
                                    scanned_Exhibitid = matcher.group(1);
                                } else {
                                    scanned_Exhibitid = "";
                                }
                            }
                            // Prize codes are handled directly, without a location check or server
                            // report. Museum 12 accepts the full-set and two mcd codes, and other
                            // museums accept the subset and full-set codes. Each sets its flag,
                            // refreshes the adapter, counts one stamp and saves the file.
                            if(museum_id == 12) {
                                if (scanned_Exhibitid.equals("fullsetcomplete")) {
                                    get_fullset_prize=true;
                                    ((StampViewAdapter)recyclerView.getAdapter()).get_fullset_prize = true;
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    addStampCount();
                                    mCreateAndSaveFile(formJSONresponse());
                                } else if (scanned_Exhibitid.equals("mcd10complete")) {
                                    get_mcd10_prize=true;
                                    ((StampViewAdapter)recyclerView.getAdapter()).get_mcd10_prize = true;
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    addStampCount();
                                    mCreateAndSaveFile(formJSONresponse());
                                } else if (scanned_Exhibitid.equals("mcd14complete")) {
                                    get_mcd14_prize=true;
                                    ((StampViewAdapter)recyclerView.getAdapter()).get_mcd14_prize = true;
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    addStampCount();
                                    mCreateAndSaveFile(formJSONresponse());
                                } else if (getGPSsetting() == 0){
                                    scanned = true;
                                } else if (!scanned_Exhibitid.equals("")) {
                                    startLocationUpdates();
                                } else {
                                    UsefulScript.invaildstampreminder(this, null, true,false);
                                }
                            } else {
                                if (scanned_Exhibitid.equals("subsetcomplete")) {
                                    get_subset_prize=true;
                                    ((StampViewAdapter)recyclerView.getAdapter()).get_subset_prize = true;
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    addStampCount();
                                    mCreateAndSaveFile(formJSONresponse());
                                } else if (scanned_Exhibitid.equals("fullsetcomplete")) {
                                    get_fullset_prize=true;
                                    ((StampViewAdapter)recyclerView.getAdapter()).get_fullset_prize = true;
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    addStampCount();
                                    mCreateAndSaveFile(formJSONresponse());
                                } else if (getGPSsetting() == 0) {
                                    scanned = true;
                                } else if (!scanned_Exhibitid.equals("")) {
                                    startLocationUpdates();
                                } else {
                                    UsefulScript.invaildstampreminder(this, null, true,false);
                                }
                            }
                        }
                        break;
                    // A typed code is looked up on the server through getMuseumExhibitidbycode
                    // with the museum id and code. An empty exhibit_id shows the invalid reminder,
                    // any other value goes through the same location check as a scan, and a
                    // network failure shows the no-network reminder.
                    case input_by_text:
                        if (data != null) {
                            String Exhibit_id = data.getStringExtra("Exhibit_id");
                            HttpTask httpTask = new HttpTask();
                            // run the stuff after page finihing on the server

                            httpTask.setTaskHandler(new HttpTask.HttpTaskHandler() {
                                @Override
                                public void taskSuccessful(JSONObject RestJsonObj) {
                                    try {
                                        if (RestJsonObj.getString("exhibit_id").equals("")){
                                            UsefulScript.invaildstampreminder(Stamp.this, null, true,false);

                                        } else {
                                            scanned_Exhibitid = RestJsonObj.getString("exhibit_id");
                                            startLocationUpdates();
                                        }
                                    } catch (JSONException e) {
                                        Log.d("mmgs_http", "Load Json Failed");
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void taskFailed() {
                                    UsefulScript.noNetworkReminder_trail(Stamp.this, null);
                                    Log.d("mmgs_http", "Load Json Failed");
                                }
                            });

                            String DOMAIN = getString(R.string.traildomin);
                            if (museum_id == 12) {
                                DOMAIN = getString(R.string.mcddomain);
                            }
                            httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{DOMAIN + "getMuseumExhibitidbycode/" + museum_id + "/" + Exhibit_id});
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode,resultCode,data);
                break;
        }
    }

    /**
     * The scanner activity's request code, also the result code it returns for a scanned code.
     */
    final private static int RC_BARCODE_CAPTURE = 9001;
    /**
     * Result code the scanner returns when the user typed a code.
     */
    final private static int input_by_text = 2001;

    /**
     * Reports a collected stamp with a GET to getDeviceStamps, passing the exhibit id, this
     * device's uuid and the OS. Museum 12 uses the mcd domain resource and every other museum the
     * trail domain. The response is only logged.
     */
    protected void requestAddStamp(String Exhibitid, String date){
        HttpTask httpTask = new HttpTask();
        // run the stuff after page finihing on the server
        httpTask.setTaskHandler(new HttpTask.HttpTaskHandler() {
            @Override
            public void taskSuccessful(JSONObject RestJsonObj) {
                Log.d("mmgs_http", RestJsonObj.toString());
            }

            @Override
            public void taskFailed() {
                Log.d("mmgs_http", "Add Failed");
            }
        });

        String DOMAIN = getString(R.string.traildomin);

        if(museum_id == 12) {
            DOMAIN = getString(R.string.mcddomain);
        }


        httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{DOMAIN + "getDeviceStamps?exhibit_id=" +
                Exhibitid + "&device_key=" + uuid + "&os=Android"});

        Log.d("getdata", DOMAIN + "getDeviceStamps?exhibit_id=" +
                Exhibitid + "&device_key=" + uuid + "&os=Android");

    }

    /**
     * Haversine great-circle distance with an earth radius of 6371, so the result is in
     * kilometres. For example, two points 0.001 degrees of latitude apart give about 0.111 km,
     * inside the 0.5 km range. The rounded values are only logged; the unrounded distance is
     * returned.
     */
    public double CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius=6371;
        double lat1=StartP.latitude;
        double lat2=EndP.latitude;
        double lon1=StartP.longitude;
        double lon2=EndP.longitude;
        double dLat=Math.toRadians(lat2-lat1);
        double dLon=Math.toRadians(lon2-lon1);
        double a=Math.sin(dLat/2)*Math.sin(dLat/2)+Math.cos(Math.toRadians(lat1))
                *Math.cos(Math.toRadians(lat2))*Math.sin(dLon/2)
                *Math.sin(dLon/2);
        double c=2*Math.asin(Math.sqrt(a));
        double valueResult= Radius*c;
        double km=valueResult/1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec =  Integer.valueOf(newFormat.format(km));
        double meter=valueResult%1000;
        int meterInDec= Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", valueResult   + "   KM  " + kmInDec
                + " Meter   " + meterInDec);
        return valueResult;
    }

    /**
     * In-memory copy of the save file; formJSONresponse adds to it, and it is written back whole
     * after each change.
     */
    JSONObject stampexist;

    /**
     * Reads the whole file in the app's data directory with a single read sized by available(),
     * decoded with the platform default charset. Any exception, such as a missing file, returns
     * null.
     */
    public String mReadJsonData(String id) {
        try{
            File f = new File(getDataDir() + "/" + id);
            FileInputStream is = new FileInputStream(f);

            byte[] data = new byte[is.available()];
            is.read(data);
            is.close();
            return new String(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overwrites the museum's save file with the given JSON text; null is skipped and write errors
     * are only printed.
     */
    public void mCreateAndSaveFile(String params) {
        if (params != null) {
            try {
                FileWriter file;
                file = new FileWriter(getDataDir() + "/" + "stamp" + museum_id);
                file.write(params);
                file.flush();
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the save-file JSON by merging collected stamps into stampexist and returns it as
     * text.
     */
    public String formJSONresponse(){
        ArrayList<com.briravio.mmgs.outdoor.Stamp> newStamps = new ArrayList<>();
        int j;
        for(com.briravio.mmgs.outdoor.Stamp stamp : stamps) {
            if (stamp.exist)
                newStamps.add(stamp);
        }

        if (stampexist == null){
            stampexist = new JSONObject();
        }

        // The "stamps" array is created only when at least one stamp is collected, and only if it
        // is not already there.
        if (newStamps.size() > 0) {

        try {
            stampexist.getJSONArray("stamps");
        } catch (JSONException e) {
            try {
                stampexist.put("stamps",new JSONArray());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        try {
            for (com.briravio.mmgs.outdoor.Stamp stamp : newStamps) {
                j = -1;
                // Linear search by id; j set to 1 means already saved. Each id therefore appears
                // once, and an existing entry keeps its first saved date.
                for (int i = 0; i < stampexist.getJSONArray("stamps").length(); i++) {
                    try {
                        if (stampexist.getJSONArray("stamps").getJSONObject(i).getString("id").equals(stamp.getExhibit_id())) {
                            j = 1;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (j < 1) {
                    try {
                        JSONObject stampjo = new JSONObject();
                        stampjo.put("id", stamp.getExhibit_id());
                        stampjo.put("date", stamp.getDate());
                        stampexist.getJSONArray("stamps").put(stampjo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            Log.d("Stamp", "Save stamp not success");
        }
        }
        try {
            // put replaces any earlier array, so the result array always holds exactly one object,
            // the one onCreate reads at index 0.
            stampexist.put("result" + museum_id,new JSONArray());
            JSONObject resultJsonObject = new JSONObject();

            resultJsonObject.put("subset_prize", get_subset_prize);
            resultJsonObject.put("fullset_prize", get_fullset_prize);
            resultJsonObject.put("mcd10_prize", get_mcd10_prize);
            resultJsonObject.put("mcd14_prize", get_mcd14_prize);

            stampexist.getJSONArray("result" + museum_id).put(resultJsonObject);
        } catch (JSONException e) {
            Log.d("Stamp", "Save result not success ");
        }
    return stampexist.toString();

    }

    /**
     * Checks the GPS provider and permissions, then gets a fix through LocationManager or the
     * fused client. Each path ends either in addStamp or in the invalid reminder.
     */
    private void startLocationUpdates(){

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ignored) {}

        if (!gps_enabled){
            showNoLocationDialog(this, this, "service");
        }
        else{
            int fine_permission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            int coarse_permission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

            // Fine permission is enough on its own. Coarse permission alone is accepted only when
            // Google services exist.
            if (fine_permission != PackageManager.PERMISSION_GRANTED && (coarse_permission != PackageManager.PERMISSION_GRANTED || !AppHelper.getInstance(this).isGMSExist())){
                showNoLocationDialog(this, this, "permission");
            }
            else if (!AppHelper.getInstance(this).isGMSExist()) {
                // Without Google services, GPS updates are requested with zero minimum time and
                // distance; onLocationChanged takes the first fix and removes the listener.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            else{
                Activity activity = this;
                // The fused path applies the same distance rule to the last known location. No
                // updates are registered on this path, so none need stopping.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    Log.d("location", "" + location);

                                    exist = false;
                                    scanned = false;
                                    checkStampIndexExist();
                                    if(exist && CalculationByDistance(new LatLng(location.getLatitude(), location.getLongitude()),stamps.get(index).getLatLng())<0.5 || AppHelper.bypassLocationCheck()) {
                                        Log.d("stamp scaned", String.valueOf(stamps.get(index)));
                                        addStamp();
                                    } else {
                                        UsefulScript.invaildstampreminder(activity, null, scanned, true);
                                    }
                                } else {
                                    // With no last location, it falls back to LocationManager
                                    // updates from GPS when fine permission is granted and
                                    // otherwise from the network provider, and onLocationChanged
                                    // handles them.
                                    lm.requestLocationUpdates(fine_permission == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 0, 0, Stamp.this);
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Any failure of the last-location request is shown as the
                                // permission dialog.
                                showNoLocationDialog(activity, activity, "permission");
                            }
                        });
            }
        }
        }

    /**
     * Reads the system location mode, where 0 means location is off; a missing setting also
     * returns 0.
     */
    private int getGPSsetting() {
        int gps_signal = 0;

        try {
            Context context = getApplicationContext();
            gps_signal = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return gps_signal;
    }

    /**
     * Called after each handled fix and from onDestroy; it uses the LocationManager field set in
     * onCreate.
     */
    private void stopLocationUpdates(){
        lm.removeUpdates(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(scanned && getGPSsetting() != 0){
            startLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }

    /**
     * Shows a non-cancelable success dialog. The Chinese texts use a different word when
     * getMuseum() returns 14, and an unset language (-1) leaves the layout's own text in place.
     */
    public void success_add_stamp() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        final TextView content =  (TextView) dialog.findViewById(R.id.content);
        final Button btn = (Button)dialog.findViewById(R.id.confirm);
        SharedPreferences sharedpreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        switch(sharedpreferences.getInt("Language", -1)) {
            case 1:
                if(getMuseum() == 14) {
                    content.setText("成功取得印章");
                } else {
                    content.setText("成功取得郵票");
                }
                btn.setText("Ok");
                break;
            case 0:
                content.setText("Successfully add stamp");
                btn.setText("Ok");
                break;
            case 2:
                if(getMuseum() == 14) {
                    content.setText("成功取得印章");
                } else {
                    content.setText("成功取得邮票");
                }
                btn.setText("Ok");
                break;
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}
