/*
 * Shows a two-column grid of a museum's stamps and adds a stamp when the user scans or types an
 * exhibit code while within 100 m of that exhibit. initview reads the arguments and the saved JSON
 * file, marks collected stamps and builds the adapter, which onCreateView then attaches. A scan or
 * typed code sets scanned_Exhibitid and starts location updates; onLocationChanged checks the
 * distance, reports the stamp to the server, updates the adapter and rewrites the file through
 * formJSONresponse and mCreateAndSaveFile. Prize codes skip the location step and only set prize
 * flags, which are saved with the stamps. Museum 12 uses its own file name and its own set of
 * prize flags.
 */
package com.briravio.mmgs.outdoor;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.briravio.mmgs.R;
import com.briravio.mmgs.library.HttpTask;
import com.briravio.mmgs.library.PicassoTrustAll;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.ui.myButton;
import com.briravio.mmgs.ui.myTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also its own LocationListener; of the listener callbacks, only
 * onLocationChanged does any work.
 */
public class StampBookView2 extends Fragment implements LocationListener{

    /**
     * Request code for the capture activity; onActivityResult also expects this same value back as
     * the result code for a scanned barcode.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    /**
     * Result code from the capture activity when the user typed an exhibit code instead of
     * scanning; a server request turns that code into an exhibit id.
     */
    private static final int input_by_text = 2001;

    public RecyclerView recyclerView;
    private myButton scanQRcode;
    public View stampview;
    /**
     * Replaced in initview by the list passed in the arguments; items get exist and date set from
     * the saved file and from successful scans.
     */
    public ArrayList<Stamp> stamps=new ArrayList<>() ;
    LayoutInflater layoutInflater;
    public StampViewAdapter myAdapter;

    /**
     * Set when a scan arrives while device location is off, so onResume can start location updates
     * once it is switched on; cleared on the next location fix.
     */
    Boolean scanned;
    /**
     * Exhibit id waiting for a location fix, or empty when nothing is pending; it is cleared only
     * after a stamp is added.
     */
    String scanned_Exhibitid;
    Location location;
    public String uuid;
    /**
     * Screen size from the arguments; x sets the cell width given to the adapter, and both sizes
     * scale the popup.
     */
    Point size;

    public Bitmap background;
    private Boolean get_fullset_prize;
    private Boolean get_subset_prize;
    private Boolean get_mcd10_prize;
    private Boolean get_mcd14_prize;
    public int numofsp;
    public int museum_id;
    public int totalnum;

    Typeface Panton;
    Context context;
    private ImageButton cancelButton;
    int imageID;

    /**
     * One flag per LoadImage call, set true when that image has finished; positions follow
     * imageID.
     */
    private List<Boolean> ImageList = new ArrayList<>();
    /**
     * Index 0, 1 and 2 are copied into the eng, cht and chn fields of the popup text; this class
     * only reads these arrays.
     */
    public String[] subset_complete_msg = new String[3];
    public String[] fullset_complete_msg = new String[3];
    /**
     * Indexed by the saved Language setting, 0 to 2, when the completion popup loads its image.
     */
    public String[] complete_img = new String[3];
    /**
     * Completion state as of the last UpdateCompleteState call; onLocationChanged compares it with
     * the fresh state, so a popup appears only when a set becomes complete.
     */
    Boolean is_fullset_complete;
    Boolean is_subset_complete;

    /**
     * Parsed saved progress: a "stamps" array of id/date records and a "result<museum_id>" array
     * whose first object holds the prize flags.
     */
    JSONObject stampexist;
    /**
     * Set in initview, which therefore has to run before any location request.
     */
    LocationManager lm = null;
    public Boolean havePrize = false;

    /**
     * Loads arguments and saved progress and builds the adapter; onCreateView uses context and
     * myAdapter from here, so this runs before the view is created.
     */
    public void initview(Context context)
    {
        this.context = context;
        stamps=getArguments().getParcelableArrayList("stamps");
        size=new Point(getArguments().getInt("width"),getArguments().getInt("height"));
        havePrize = getArguments().getBoolean("havePrize");
        museum_id = getArguments().getInt("museum_id");
        get_fullset_prize = false;
        get_subset_prize = false;
        get_mcd10_prize = false;
        get_mcd14_prize = false;
        numofsp = getArguments().getInt("numofsp");
        // This local shadows the field, so the field is assigned only in the branches below.
        int totalnum = getArguments().getInt("totalnum");
        // With a prize, extra cells are counted: numofsp 3 and totalnum 20 give 4 and 22; museum
        // 12 instead adds 3 to totalnum; any other museum adds 1.
        if (this.havePrize) {
            if (numofsp > 0) {
                this.totalnum = totalnum + 2;
                this.numofsp += 1;
            } else if (museum_id == 12) {
                this.totalnum = totalnum + 3;
            }
            else{
                this.totalnum = totalnum + 1;
            }
        }
        else{
            this.numofsp = numofsp;
            // Without a prize, the field takes the argument total unchanged.
            this.totalnum = totalnum;
        }
        imageID=0;
        scanned=false;
        Panton=Typeface.createFromAsset(context.getAssets(), "fonts/Panton-Regular.otf");
        scanned_Exhibitid="";
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Museum 12 keeps progress in "stampMCD" with mcd10, mcd14 and full-set prizes; other
            // museums use "stamp" with subset and full-set prizes, the same names
            // mCreateAndSaveFile writes.
            if (museum_id == 12) {
                if(mReadJsonData("stampMCD") != null){
                    Log.d("JSON", mReadJsonData("stampMCD"));
                    stampexist = new JSONObject(mReadJsonData("stampMCD"));
                    // Runs before the prize flags are read, so if the result key is missing the
                    // stamps are still marked and the flags stay false as set above.
                    prepareStamp();
                    get_mcd10_prize = stampexist.getJSONArray("result" + museum_id).getJSONObject(0).getBoolean("mcd10_prize");
                    get_mcd14_prize = stampexist.getJSONArray("result" + museum_id).getJSONObject(0).getBoolean("mcd14_prize");
                    get_fullset_prize = stampexist.getJSONArray("result" + museum_id).getJSONObject(0).getBoolean("fullset_prize");
                }
                else{
                    stampexist = new JSONObject();
                }
            }
            else {
                if(mReadJsonData("stamp") != null){
                    Log.d("JSON", mReadJsonData("stamp"));
                    stampexist = new JSONObject(mReadJsonData("stamp"));
                    prepareStamp();
                    get_subset_prize = stampexist.getJSONArray("result" + museum_id).getJSONObject(0).getBoolean("subset_prize");
                    get_fullset_prize = stampexist.getJSONArray("result" + museum_id).getJSONObject(0).getBoolean("fullset_prize");
                }
                else{
                    stampexist = new JSONObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Stamp book init data", "Failed, " + e.getMessage());
            // A read or parse failure still leaves an object in stampexist, so the adapter and
            // formJSONresponse get a non-null value.
            if (stampexist == null) {
                stampexist = new JSONObject();
            }
        }
        // Caches completion before any new scan, giving onLocationChanged its baseline.
        UpdateCompleteState();
        Log.d("Stamp book init debug", "Adapter init");
        if (museum_id == 12)
        {
            // Half the screen width per cell matches the two-column grid made in onCreateView; the
            // two constructors take different prize flags in a different order.
            myAdapter = new StampViewAdapter(context, museum_id, size.x / 2, stamps, this.totalnum, stampexist, this.havePrize, get_fullset_prize, get_mcd14_prize, get_mcd10_prize);
        }
        else
        {
            myAdapter = new StampViewAdapter(context, museum_id, size.x / 2, stamps, this.numofsp, this.totalnum, stampexist, this.havePrize, get_subset_prize, get_fullset_prize);
        }
    }

    /**
     * Copies saved records into stamps: each record's id is matched to a stamp's exhibit id, whose
     * date is copied and which is marked existing. Records with no matching stamp are ignored. A
     * missing "stamps" key or a bad record ends the loop, and the stamps marked so far stay
     * marked.
     */
    private void prepareStamp() {
        try {
            JSONArray stampsArray = stampexist.getJSONArray("stamps");
            Log.d("====stampsArray", stampsArray.toString());

            for (int i = 0; i < stampsArray.length(); i++) {
                int index = -1;
                for (Stamp stamp : stamps) {
                    if (stamp.getExhibit_id().equals(stampsArray.getJSONObject(i).getString("id"))) {
                        index = stamps.indexOf(stamp);
                        stamp.date = stampsArray.getJSONObject(i).getString("date");
                        break;
                    }
                }

                if (index > -1) stamps.get(index).exist = true;
            }
        } catch  (JSONException e) {
            Log.d("Stamp", "Get Stamp Fail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        View rootview;
        Log.d("stamp book view", "onCreateView: ");

        // background is read here, so it has to be assigned before the view is created.
        rootview=inflater.inflate(R.layout.stampbook2,container, false);
        stampview=rootview;
        recyclerView=rootview.findViewById(R.id.recyclerView);
        // Two columns, matching the size.x / 2 cell width given to the adapter.
        recyclerView.setLayoutManager(new GridLayoutManager(context,2));
        recyclerView.setAdapter(myAdapter);
        ((LinearLayout)rootview.findViewById(R.id.stampbookbg)).setBackground(new BitmapDrawable(background));

        scanQRcode=(myButton)stampview.findViewById(R.id.btnScanQRCode);
        scanQRcode.eng="Scan QR Code";
        scanQRcode.cht="掃瞄應用程式二維碼";
        scanQRcode.chn="扫瞄应用程式二维码";
        scanQRcode.setDefault(context);
        scanQRcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caninput lets the capture activity also accept a typed code; both kinds of reply
                // come back to onActivityResult under RC_BARCODE_CAPTURE.
                Intent intent= new Intent(v.getContext(),BarcodeCaptureActivity2.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("Caninput", true);
                startActivityForResult(intent,RC_BARCODE_CAPTURE);
            }
        });

        ImageView iconscanQRcode = stampview.findViewById(R.id.iconScanQRCode);
        iconscanQRcode.bringToFront();


        return rootview;
    }

    /**
     * Recomputes completion from the current stamps: mode 0 needs every subset stamp collected,
     * mode 1 needs every stamp. An empty list, or any other mode, yields true.
     */
    private boolean checkCollectionComplete(int mode_id) {    // 0 = subset, 1 = full set
        boolean complete = true;
        switch (mode_id) {
            case (0):
                for (Stamp stamp : stamps) {
                    if (stamp.subset && !stamp.exist)
                        complete = false;
                }
                break;
            case (1):
                for (Stamp stamp : stamps) {
                    if (!stamp.exist)
                        complete = false;
                }
                break;
        }
        return complete;
    }

    /**
     * Refreshes the cached flags: a missing subset stamp clears both, while a missing other stamp
     * clears only the full set. Two stamps, a collected subset one and a missing other one, give
     * subset true and full set false.
     */
    private void UpdateCompleteState() {
        is_fullset_complete = true;
        is_subset_complete = true;
        for (Stamp stamp : stamps) {
            if (stamp.subset) {
                if (!stamp.exist)
                {
                    is_fullset_complete = false;
                    is_subset_complete = false;
                }
            }
            else
            {
                if (!stamp.exist)
                    is_fullset_complete = false;
            }
        }
        // With numofsp 0, the subset is always treated as incomplete.
        if (numofsp == 0)
            is_subset_complete = false;
    }

    /**
     * Shows a completion popup over the scan button: complete 0 uses the subset messages, 1 the
     * full-set messages. Size comes from the argument screen size, so 1080 by 1920 gives 864 by
     * 960. The image follows the saved Language setting; the default -1 matches no case, so no
     * image loads. Any exception is printed and the remaining setup is skipped.
     */
    private void initiatePopupWindow(int complete) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.stamp_popup, null);

            Double height = this.size.y * 0.5;
            Double width = this.size.x * 0.8;
            final PopupWindow pw = new PopupWindow(layout, width.intValue(), height.intValue(), true);
            pw.showAtLocation(scanQRcode, Gravity.CENTER, 0 , 0);

            SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("Setting",Context.MODE_PRIVATE);
            int lan = settings.getInt("Language",-1);

            ImageView completeImage = layout.findViewById(R.id.img_complete);
            switch (lan)
            {
                case(0):
                    // Passing imageID before incrementing keeps it equal to the ImageList slot
                    // this call appends.
                    LoadImage(completeImage,complete_img[0],imageID);
                    imageID++;
                    break;
                case(1):
                    LoadImage(completeImage,complete_img[1],imageID);
                    imageID++;
                    break;
                case(2):
                    LoadImage(completeImage,complete_img[2],imageID);
                    imageID++;
                    break;
            }

            myTextView completeMsg = layout.findViewById(R.id.tv_complete_msg);
            switch (complete) {
                case (0):
                    completeMsg.eng = subset_complete_msg[0];
                    completeMsg.cht = subset_complete_msg[1];
                    completeMsg.chn = subset_complete_msg[2];
                    completeMsg.setDefault(getActivity());
                    break;
                case (1):
                    completeMsg.eng = fullset_complete_msg[0];
                    completeMsg.cht = fullset_complete_msg[1];
                    completeMsg.chn = fullset_complete_msg[2];
                    completeMsg.setDefault(getActivity());
                    break;
            }
            cancelButton = (ImageButton) layout.findViewById(R.id.popupexitbtn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads filpath into image through Picasso and marks slot index in ImageList when done. Images
     * are decoded as RGB_565 and scaled down, never up, to fit within 512 by 512 while keeping
     * their aspect ratio.
     */
    public void LoadImage(final ImageView image, String filpath, final int index) {
        ImageList.add(false);
        Target mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ImageList.set(index,true);
                image.setImageBitmap(bitmap);
                boolean loaded = true;
                for(int i=0 ; i < ImageList.size() ; i++)
                    loaded &= ImageList.get(i);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load also marks the slot done, so the flags record finished loads, not
                // successful ones.
                ImageList.set(index,true);
                boolean loaded = true;
                for(int i=0 ; i < ImageList.size() ; i++)
                    loaded &= ImageList.get(i);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        image.setTag(mTarget); // Important to prevent the target from getting garbage collected
        PicassoTrustAll.getInstance(getActivity()).load(filpath)
                .config(Bitmap.Config.RGB_565).resize(512,512).onlyScaleDown().centerInside().into(mTarget);
    }

    //QRcode Reader
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only replies to the capture request are handled here; other requests go to the
        // superclass.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == RC_BARCODE_CAPTURE) {
                if(data != null)
                {
                    String text = data.getStringExtra("Barcode");

                    Point size = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                    // Captures the id of lowercase letters and digits after ?id= in the guide
                    // link. Any other text leaves the id empty, which, if location is on, ends in
                    // the invalid-stamp reminder.
                    String patternString = "http:\\/\\/www\\.stampguide\\.example\\/imguide\\/index\\.html\\?id=([a-z0-9]+)";
                    Pattern pattern = Pattern.compile(patternString);
                    Matcher matcher = pattern.matcher(text);
                    if(matcher.find())
                        scanned_Exhibitid = matcher.group(1);
                    else
                        scanned_Exhibitid = "";

                    // Prize codes set the flag on this class and on the adapter, redraw the grid
                    // and save, with no location check. The full-set code counts only outside
                    // museum 12 and the mcd codes only inside it; otherwise they fall through and
                    // are treated as exhibit ids.
                    if(scanned_Exhibitid.equals("subsetcomplete")) {
                        get_subset_prize = true;
                        ((StampViewAdapter) this.recyclerView.getAdapter()).get_subset_prize = get_subset_prize;
                        this.recyclerView.getAdapter().notifyDataSetChanged();
                        mCreateAndSaveFile(formJSONresponse());
                    }
                    else if(scanned_Exhibitid.equals("fullsetcomplete") &&  museum_id != 12) {
                        get_fullset_prize = true;
                        ((StampViewAdapter) this.recyclerView.getAdapter()).get_fullset_prize = get_fullset_prize;
                        this.recyclerView.getAdapter().notifyDataSetChanged();
                        mCreateAndSaveFile(formJSONresponse());
                    }
                    else if (scanned_Exhibitid.equals("mcd10complete") && museum_id == 12) {
                        get_mcd10_prize = true;
                        ((StampViewAdapter) this.recyclerView.getAdapter()).get_mcd10_prize = get_mcd10_prize;
                        this.recyclerView.getAdapter().notifyDataSetChanged();
                        mCreateAndSaveFile(formJSONresponse());
                    }
                    else if (scanned_Exhibitid.equals("mcd14complete") && museum_id == 12) {
                        get_mcd14_prize = true;
                        ((StampViewAdapter) this.recyclerView.getAdapter()).get_mcd14_prize = get_mcd14_prize;
                        this.recyclerView.getAdapter().notifyDataSetChanged();
                        mCreateAndSaveFile(formJSONresponse());
                    }
                    else if (getGPSsetting() == Settings.Secure.LOCATION_MODE_OFF) {
                        this.scanned = true;
                    }
                    else if(!scanned_Exhibitid.equals("")) {
                        startLocationUpdates();
                    }
                    else {
                        UsefulScript.invaildstampreminder(getActivity(), Panton, true, false);
                    }
                }
            }
            else if(resultCode == input_by_text)
            {
                // A typed code is turned into an exhibit id by the server, and an empty exhibit_id
                // means the code is unknown. Unlike a scan, this path does not check whether
                // device location is off.
                if(data != null) {
                    String exhibit_code = data.getStringExtra("Exhibit_id");
                    HttpTask task = new HttpTask();
                    task.setTaskHandler(new HttpTask.HttpTaskHandler() {
                        @Override
                        public void taskSuccessful(JSONObject result) {
                            try {
                                if(result.getString("exhibit_id").equals(""))
                                {
                                    UsefulScript.invaildstampreminder(getActivity(), Panton, true, false);
                                }
                                else{
                                    scanned_Exhibitid = result.getString("exhibit_id");
                                    startLocationUpdates();
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void taskFailed() {
                            UsefulScript.noNetworkReminder_trail(getActivity(),Panton);
                            Log.d("mmgs_http", "Load Json Failed");
                        }
                    });

                    // The URL is the domain string resource, the endpoint name, then museum_id and
                    // the typed code as path segments.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getString(R.string.traildomin) + "getMuseumExhibitidbycode" + "/"
                            + museum_id + "/" + exhibit_code);
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //Add Stamp
    protected void requestaddstamp(String exhibit_id,String data) {

        // Reports an added stamp as a GET with the exhibit id, the device key from uuid and the
        // OS; the reply is only logged, and local progress is saved whether or not it arrives.
        HttpTask task = new HttpTask();
        task.setTaskHandler(new HttpTask.HttpTaskHandler() {
            @Override
            public void taskSuccessful(JSONObject result) {
                Log.d("mmgs_http", result.toString());
            }

            @Override
            public void taskFailed() {

                Log.d("mmgs_http", "Add Failed");
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getString(R.string.traildomin)+"getDeviceStamps"+ "?exhibit_id=" + exhibit_id + "&device_key=" + uuid + "&os=Android");
        Log.d("getdata", getString(R.string.traildomin)+"getDeviceStamps"+ "?exhibit_id=" + exhibit_id + "&device_key=" + uuid + "&os=Android");
    }

    /**
     * Great-circle distance in kilometres, by the haversine formula on a sphere of radius 6371 km.
     * Two points 0.001 degrees of latitude apart give dLat and c of about 1.745e-5 rad and a
     * result of about 0.111 km, just over the 0.1 km limit used in onLocationChanged.
     */
    public double CalculationByDistance(LatLng StartP, LatLng EndP) {
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = 6371 * c; //KM
        double km = valueResult / 1;
        // The rounded values below go only to the log; the returned value is unrounded.
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec =  Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec= Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", ""  + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        return km;
    }

    /**
     * Reads the whole file from the app's private data folder as text. Any error, such as a
     * missing file on first run, returns null, which initview treats as no saved progress.
     */
    public String mReadJsonData(String filename) {
        try {
            File f = new File("/data/data/" + this.context.getPackageName() + "/"+filename);
            FileInputStream is = new FileInputStream(f);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the progress file chosen by museum, stampMCD for 12 and stamp otherwise, which is
     * the same file initview reads; null input writes nothing.
     */
    public void mCreateAndSaveFile(String params) {
        if(params != null)
        {
            try {
                FileWriter out = new FileWriter(new File("/data/data/" + this.context.getPackageName() + "/"+(museum_id == 12 ? "stampMCD" : "stamp")));
                out.write(params);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the JSON to save by changing stampexist itself. Each collected stamp whose id is not
     * yet in the stamps array is appended with its date, and the result<museum_id> array is
     * replaced by one object holding all four prize flags.
     */
    public String formJSONresponse()
    {
        ArrayList<Stamp> stamp_exist_list = new ArrayList<>();
        for (Stamp stamp : stamps) {
            if (stamp.exist)
                stamp_exist_list.add(stamp);
        }

        if (stampexist == null) {
            stampexist = new JSONObject();
        }
        try {
            // With nothing collected, the stamps array is left as it is, or left absent.
            if (stamp_exist_list.size() > 0) {
                try {
                    // Probes for the array and creates it only when missing, so saved records are
                    // kept.
                    stampexist.getJSONArray("stamps");
                }
                catch (JSONException err)
                {
                    try {
                        stampexist.put("stamps",new JSONArray());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                for(Stamp stamp : stamp_exist_list){
                    boolean storedID = false;

                    // Linear search per stamp; an id already saved keeps its first date.
                    for (int i=0; i < stampexist.getJSONArray("stamps").length();i++) {
                        try {
                            if (stampexist.getJSONArray("stamps").getJSONObject(i).getString("id").equals(stamp.getExhibit_id()))
                                storedID = true;
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (!storedID)
                        try {
                            JSONObject stampRec = new JSONObject();
                            stampRec.put("id",stamp.getExhibit_id());
                            stampRec.put("date",stamp.getDate());
                            stampexist.getJSONArray("stamps").put(stampRec);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                }
            }
        }
        catch (JSONException e ) {
            Log.d("Stamp","Save stamp not success");
        }

        try {
            // Replacing rather than appending keeps a single object at index 0, which initview
            // reads; for museum 7 the key is result7.
            stampexist.put("result" + museum_id,new JSONArray());
            JSONObject result= new JSONObject();
            result.put("subset_prize",get_subset_prize);
            result.put("fullset_prize",get_fullset_prize);
            result.put("mcd10_prize",get_mcd10_prize);
            result.put("mcd14_prize",get_mcd14_prize);
            stampexist.getJSONArray("result" +museum_id).put(result);
        }
        catch (JSONException e ){
            Log.d("Stamp","Save result not success ");
        }

        return stampexist.toString();
    }

    /**
     * Without fine or coarse location permission this returns silently and the pending id stays
     * set. Otherwise the network provider is preferred, with GPS as the fallback. Updates come
     * every second with no minimum distance, and onLocationChanged removes them after the first
     * fix.
     */
    private void startLocationUpdates(){
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location permission granted
            return;
        }
        if (lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))
            lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 1000, 0, this);
        else
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    /**
     * Reads the device location mode; a missing setting leaves 0.
     */
    private int getGPSsetting() {
        int gpsAccuracy = 0;
        try {
            gpsAccuracy = Settings.Secure.getInt(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        /**
         * gpsAccuracy in integer
         * 0 - LOCATION_MODE_OFF
         * 1 - LOCATION_MODE_SENSORS_ONLY
         * 2 - LOCATION_MODE_BATTERY_SAVING
         * 3 - LOCATION_MODE_HIGH_ACCURACY
         */
        return gpsAccuracy;
    }

    private void stopLocationUpdates(){
        lm.removeUpdates(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updates so a pending request does not call back after the fragment is gone.
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries a scan that arrived while location was off, once the user returns with location
        // on.
        if (this.scanned && getGPSsetting() != Settings.Secure.LOCATION_MODE_OFF)
        {
            startLocationUpdates();
        }
    }

    /**
     * Shows a modal confirmation after a stamp is added; with an unknown Language setting, the
     * texts stay as the layout sets them.
     */
    public void success_add_stamp()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        final TextView content=dialog.findViewById(R.id.content);
        content.setTypeface(Panton);
        final Button confirm=dialog.findViewById(R.id.confirm);
        confirm.setTypeface(Panton);

        int lan =context.getSharedPreferences("Setting",Context.MODE_PRIVATE).getInt("Language",-1);
        switch (lan)
        {
            case(0):
                content.setText("Successfully add stamp");
                confirm.setText("Ok");
                break;
            case(1):
                content.setText("成功取得郵票");
                confirm.setText("Ok");
                break;
            case(2):
                content.setText("成功取得邮票");
                confirm.setText("Ok");
                break;
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Not cancellable, so only the Ok button closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Clearing scanned stops onResume from starting updates again for this request.
        this.location = location;
        this.scanned = false;

        boolean spexist = false;
        StampViewAdapter adapter= (StampViewAdapter) this.recyclerView.getAdapter();

        Calendar cal = Calendar.getInstance();

        // The stored date is day/month/year with 24-hour time in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault() );
        String currenttime = sdf.format(cal.getTime());
        int idx = -1;
        // Finds the stamp for the pending id; if several match, the last one wins.
        for (Stamp stamp : stamps) {
            if (stamp.getExhibit_id().equals(scanned_Exhibitid)) {
                idx = stamps.indexOf(stamp);
                spexist = true;
            }
        }

        // A stamp is added only within 0.1 km, that is 100 m, of the exhibit's coordinates.
        if (spexist && CalculationByDistance(new LatLng(location.getLatitude(),location.getLongitude()), stamps.get(idx).getLatLng()) < 0.1)
        {
            LatLng from = new LatLng(location.getLatitude(),location.getLongitude());
            LatLng to = stamps.get(idx).getLatLng();
            double distance = CalculationByDistance(from,to);


            // The server call runs in the background while local state is updated at once.
            requestaddstamp( scanned_Exhibitid, currenttime);
            scanned_Exhibitid = "";
            stamps.get(idx).exist = true;
            stamps.get(idx).date = currenttime;
            // Popups are decided before UpdateCompleteState, by comparing the new state with the
            // cached one, so each shows only on the change from incomplete to complete.
            if (this.checkCollectionComplete(0) && !is_subset_complete)
                initiatePopupWindow(0);
            if (this.checkCollectionComplete(1) && !is_fullset_complete)
                initiatePopupWindow(1);
            UpdateCompleteState();
            adapter.setStamp(stamps);
            // Saved after exist and date are set, so formJSONresponse includes this stamp with its
            // date.
            mCreateAndSaveFile(formJSONresponse());
            success_add_stamp();
        }
        else if (idx != -1) {
            LatLng from = new LatLng(location.getLatitude(),location.getLongitude());
            LatLng to = stamps.get(idx).getLatLng();
            double distance = CalculationByDistance(from,to);

            if (distance < 0.1) {
            }
            else {
                UsefulScript.invaildstampreminder(getActivity(), Panton, true, true);
            }
        }
        else {
            UsefulScript.invaildstampreminder(getActivity(), Panton, true, false);
        }
        // One fix per request: updates stop whatever the outcome.
        stopLocationUpdates();
    }

    /**
     * Queues spotid as the pending exhibit and waits for a fix, skipping the capture activity and
     * the location-mode check.
     */
    public void addStampBySpotid(String spotid)
    {
        scanned_Exhibitid = spotid;
        startLocationUpdates();
        return;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
