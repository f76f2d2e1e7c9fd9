/*
 * Shows a full-screen, swipeable gallery of image URLs passed in through the launching Intent,
 * opening at the page that was tapped. Each page's bitmap comes from CacheManager when the museum
 * and exhibition mapping lists the URL, and otherwise from Picasso. A one-second timeout runnable
 * rebuilds every page and requests the images again when a load stalls. A page-change listener
 * keeps currentItem and the "N of M" counter in step, and the share button reloads the current
 * URL, saves it as a PNG and hands it to a send chooser. A second one-second timer, started on
 * first window focus, slides the top and bottom bars away after three idle seconds, and a quick
 * tap brings them back.
 */
package com.briravio.mmgs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.briravio.mmgs.library.MyViewPagerAdapter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGallery extends Activity {
    /**
     * Holds the Target built for the most recent uncached page in onCreate; each page's own Target
     * is also kept as its ImageView's tag.
     */
    private Target target;
    /**
     * Spinner shown while a page or share image loads; it is built non-cancelable, so only the
     * load callbacks or the timeout hide it.
     */
    private ProgressDialog mDialog;
    Typeface Panton;
    /**
     * Image URLs from the Intent extra "BitmapList", in page order; they double as keys into the
     * CacheManager mapping.
     */
    ArrayList<String> BitmapList = null;
    /**
     * Every bitmap that has been loaded, from the cache or from Picasso; the timeout retry appends
     * to it again.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * A touch shorter than this many milliseconds, from down to up, counts as a tap in
     * dispatchTouchEvent.
     */
    private static final int MAX_CLICK_DURATION = 200;
    // 计时器
    private long startClickTime;

    SharedPreferences settings;
    /**
     * Index into BitmapList of the page on screen; it starts from the "currentItem" extra and the
     * share button reads it.
     */
    int currentItem = 0;  //初始点击的是在第几个
    TextView photo_gallery_count;
    TextView photo_gallery_done;
    ImageView photo_gallery_share;
    RelativeLayout photo_gallery_topbar;
    RelativeLayout photo_gallery_bottombar;

    /**
     * One inflated page view per item that loaded without an exception, in BitmapList order; this
     * is the list the ViewPager adapter shows.
     */
    ArrayList<View> allView = null;

    CacheManager cacheManager;

    /**
     * The ids are kept as strings, default to "0", and are parsed with Integer.parseInt at every
     * use.
     */
    String museum_id = "0";
    String exhibit_id = "0";
    String exhibition_id = "0";

    /**
     * timeoutnumcount counts full rebuilds, at most 3; timeoutcount counts one-second ticks since
     * the last rebuild.
     */
    int timeoutnumcount = 0;
    int timeoutcount = 0;
    /**
     * Created lazily in the first onPrepareLoad, so it stays null while every page comes from the
     * cache.
     */
    Handler timeoutHandler;
    /**
     * Ticks every second while a Picasso load is pending; the load callbacks stop it with
     * removeCallbacks.
     */
    final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            timeoutcount++;
            // Fires on the fourth tick, about three seconds after the first: ticks 1, 2 and 3 only
            // repost.
            if(timeoutcount > 3){
                // Up to three rebuilds are allowed; when the fourth stall comes, the else branch
                // gives up.
                if(timeoutnumcount < 3){
                    timeoutnumcount++;
                    timeoutcount = 0;

                    if (BitmapList != null) {
                        // Rebuilds the page list from scratch with the same per-item logic as
                        // onCreate, then installs a new adapter and listener on the pager.
                        allView= new ArrayList<View>();

                        for (int i = 0; i < BitmapList.size(); i++) {
                            try {
                                LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View wrapperView = inflater.inflate(R.layout.photo_gallery_page, null);
                                //获取页面布局中的ImageView
                                final ImageView photo_gallery_img = (ImageView)wrapperView.findViewById(R.id.photo_gallery_img);
                                // The mapping comes from CacheManager for this museum and
                                // exhibition; a null mapping means every item is fetched from the
                                // network.
                                JSONObject mappings = cacheManager.getMapping(Integer.parseInt(museum_id), Integer.parseInt(exhibition_id));
                                // An item counts as cached only when its URL is a key in the
                                // mapping; the value under that key is the cache path passed to
                                // getImage.
                                Boolean downloaded = mappings != null && mappings.has(BitmapList.get(i));
                                if(!downloaded){

                                    Target target = new Target() {
                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {
                                            Log.d("image load","Fail");
                                            mDialog.hide();
                                            timeoutHandler.removeCallbacks(timeout);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                                            Log.d("image load","prepare");
                                            // Unlike the onCreate version, this one does not show
                                            // the dialog again.
                                            if(timeoutHandler == null){
                                                timeoutHandler = new Handler();
                                            }
                                            timeoutHandler.removeCallbacks(timeout);
                                            // post runs the timeout again at once, and the tick
                                            // count carries on from where it stands.
                                            timeoutHandler.post(timeout);

                                        }

                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            Log.d("image load","Succ");
                                            bitmaps.add(bitmap);
                                            photo_gallery_img.setImageBitmap(bitmap);
                                            mDialog.hide();
                                            timeoutHandler.removeCallbacks(timeout);
                                        }
                                    };
                                    // Picasso holds Targets weakly, so the tag is what keeps this
                                    // callback alive until the image arrives.
                                    photo_gallery_img.setTag(target);
                                    // NO_CACHE and NO_STORE skip Picasso's memory cache both ways;
                                    // resize with onlyScaleDown and centerInside shrinks only
                                    // images larger than 1024 px on a side, keeping the aspect
                                    // ratio.
                                    Picasso.with(getApplicationContext())
                                            .load(BitmapList.get(i))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(1024, 1024)
                                            .onlyScaleDown()
                                            .centerInside().into(target);

                                }else{
                                    try{
                                        String cachePath = mappings.getString(BitmapList.get(i));

                                        Bitmap bitmap = cacheManager.getImage(Integer.parseInt(museum_id), Integer.parseInt(exhibition_id), Integer.parseInt(exhibit_id), cachePath);
                                        // When getImage returns null the page is still added, but
                                        // it stays blank.
                                        if(bitmap != null){
                                            bitmaps.add(bitmap);
                                            photo_gallery_img.setImageBitmap(bitmap);
                                            mDialog.hide();
                                            timeoutHandler.removeCallbacks(timeout);
                                        }
                                    }catch( JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                                // An exception anywhere above skips this add, so the pager can
                                // have fewer pages than BitmapList has URLs.
                                allView.add(wrapperView);
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }

                        // With a single page the counter text is left as it is.
                        if(allView.size() > 1){
                            photo_gallery_count.setText((currentItem + 1) + " of " + allView.size());

                        }

                        ViewPager viewPager = findViewById(R.id.photo_gallery_pager);
                        viewPager.setAdapter(new MyViewPagerAdapter(allView));

                        //监听页面切换，更新页码
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                currentItem = position;
                                // Language 0 uses "of" and 1 or 2 use "之"; any other value leaves
                                // the counter unchanged.
                                switch(settings.getInt("Language", 0)){
                                    case 0:{
                                        photo_gallery_count.setText((position + 1) + " of " + allView.size());
                                        break;
                                    }
                                    case 1:{
                                        photo_gallery_count.setText((position + 1) + " 之 " + allView.size());
                                        break;
                                    }
                                    case 2:{
                                        photo_gallery_count.setText((position + 1) + " 之 " + allView.size());
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        // Puts the pager back on the page that was showing before the rebuild.
                        viewPager.setCurrentItem(currentItem);
                    }
                }else{
                    // Fourth stall: hide the spinner and stop ticking for good; the return skips
                    // the repost below.
                    Log.d("image load","Fail");
                    mDialog.hide();
                    timeoutHandler.removeCallbacks(timeout);
                    return;
                }
                // This removal is followed at once by the postDelayed below, so the timer keeps
                // ticking after a rebuild until a load callback stops it.
                timeoutHandler.removeCallbacks(timeout);

            }
            Log.d("MMGS", "timeout count: " + timeoutcount);
            // Reschedules itself each second until a load callback or onDestroy removes it.
            timeoutHandler.postDelayed(timeout, 1000);
        }
    };
    /**
     * Slide animations for the bars; they are built in onWindowFocusChanged because they need the
     * bar's measured height.
     */
    TranslateAnimation pull_in_top;
    TranslateAnimation push_out_top;
    TranslateAnimation pull_in_bottom;
    TranslateAnimation push_out_bottom;
    /**
     * Drives the bar-hiding runnable; it is null until the window first gains focus.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery);
        // Built here but shown only when a Picasso load starts or the share button fetches an
        // image.
        mDialog = new ProgressDialog(this, R.style.MyTheme);
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        //获取圖片清單
        Intent intent = getIntent();
        if (intent != null) {
            //檔案路徑
            BitmapList = intent.getStringArrayListExtra("BitmapList");
            // getInt returns 0 when the extra is missing, so the gallery then opens at the first
            // page.
            currentItem = intent.getExtras().getInt("currentItem");
            museum_id = intent.getExtras().getString("museum_id", "0");
            exhibit_id = intent.getExtras().getString("exhibit_id", "0");
            // The exhibition id is read from the "exhibit_parent" extra.
            exhibition_id = intent.getExtras().getString("exhibit_parent", "0");
        }

        // parseInt throws NumberFormatException when museum_id is not a whole number.
        cacheManager = new CacheManager(this, Integer.parseInt(museum_id));

        settings = getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);

        photo_gallery_count = (TextView)findViewById(R.id.photo_gallery_count);
        photo_gallery_done = (TextView)findViewById(R.id.photo_gallery_done);
        photo_gallery_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done runs the same path as the back key, which also stops the bar timer.
                onBackPressed();
            }});

        photo_gallery_share = (ImageView)findViewById(R.id.photo_gallery_share);
        photo_gallery_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a fresh Target on each press; it is kept as the button's tag so Picasso's
                // weak reference does not lose it.
                Target target = new Target() {
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        mDialog.hide();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        mDialog.show();
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The dialog is shown in onPrepareLoad; this check keeps the hide to the
                        // case where it is showing.
                        if(mDialog.isShowing()){
                            mDialog.hide();
                        }
                        Intent intent=new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        // The stream is the content URI from getLocalBitmapUri, or null when
                        // writing the file failed.
                        intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                        startActivity(Intent.createChooser(intent, "Share Cover Image"));
                    }
                };
                view.setTag(target);
                // Unlike the page loads there is no resize, so the shared image keeps the source's
                // full size.
                Picasso.with(getApplicationContext())
                        .load(BitmapList.get(currentItem))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(target);
            }});

        if (BitmapList != null) {
            Log.d("model",Integer.toString(BitmapList.size()));
            allView= new ArrayList<View>();

            for (int i = 0; i < BitmapList.size(); i++) {
                try {
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View wrapperView = inflater.inflate(R.layout.photo_gallery_page, null);
                    //获取页面布局中的ImageView
                    final ImageView photo_gallery_img = (ImageView)wrapperView.findViewById(R.id.photo_gallery_img);
                    JSONObject mappings = cacheManager.getMapping(Integer.parseInt(museum_id), Integer.parseInt(exhibition_id));
                    Boolean downloaded = mappings != null && mappings.has(BitmapList.get(i));
                    if(!downloaded){

                        // Same loading logic as the timeout's rebuild, except that onPrepareLoad
                        // here shows the dialog.
                        target = new Target() {
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                Log.d("image load","Fail");
                                mDialog.hide();
                                timeoutHandler.removeCallbacks(timeout);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Log.d("image load","prepare");
                                if(timeoutHandler == null){
                                    timeoutHandler = new Handler();
                                }
                                timeoutHandler.removeCallbacks(timeout);
                                // Shows the spinner, then starts the timeout ticking.
                                mDialog.show();
                                timeoutHandler.post(timeout);

                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Log.d("image load","Succ");
                                bitmaps.add(bitmap);
                                photo_gallery_img.setImageBitmap(bitmap);
                                mDialog.hide();
                                timeoutHandler.removeCallbacks(timeout);
                            }
                        };
                        photo_gallery_img.setTag(target);
                        Picasso.with(getApplicationContext())
                                .load(BitmapList.get(i))
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(1024, 1024)
                                .onlyScaleDown()
                                .centerInside().into(target);

                    }else{
                        try{
                            String cachePath = mappings.getString(BitmapList.get(i));

                            Bitmap bitmap = cacheManager.getImage(Integer.parseInt(museum_id), Integer.parseInt(exhibition_id), Integer.parseInt(exhibit_id), cachePath);
                            if(bitmap != null){
                                bitmaps.add(bitmap);
                                photo_gallery_img.setImageBitmap(bitmap);
                                mDialog.hide();
                                // The guard is needed because the handler exists only after some
                                // Picasso load has reached onPrepareLoad.
                                if(timeoutHandler != null){
                                    timeoutHandler.removeCallbacks(timeout);
                                }
                            }
                        }catch( JSONException e){
                            e.printStackTrace();
                        }
                    }
                    allView.add(wrapperView);
                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            // The first counter text is always in English; language-specific text appears only
            // after a page change.
            if(allView.size() > 1){
                photo_gallery_count.setText((currentItem + 1) + " of " + allView.size());

            }

            ViewPager viewPager = findViewById(R.id.photo_gallery_pager);
            viewPager.setAdapter(new MyViewPagerAdapter(allView));

            //监听页面切换，更新页码
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentItem = position;
                    switch(settings.getInt("Language", 0)){
                        case 0:{
                            photo_gallery_count.setText((position + 1) + " of " + allView.size());
                            break;
                        }
                        case 1:{
                            photo_gallery_count.setText((position + 1) + " 之 " + allView.size());
                            break;
                        }
                        case 2:{
                            photo_gallery_count.setText((position + 1) + " 之 " + allView.size());
                            break;
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Opens at the tapped page; an index outside the range is clamped by ViewPager.
            viewPager.setCurrentItem(currentItem);
        }
        photo_gallery_topbar = (RelativeLayout)findViewById(R.id.photo_gallery_topbar);
        photo_gallery_bottombar = (RelativeLayout)findViewById(R.id.photo_gallery_bottombar);
        // Labels Done and the share button's description by the stored language: 0 English, 1 or 2
        // Chinese.
        switch(settings.getInt("Language", 0)){
            case 0:{
                photo_gallery_done.setText("Done");
                photo_gallery_share.setContentDescription("SHARE");
                break;
            }
            case 1:{
                photo_gallery_done.setText("完成");
                photo_gallery_share.setContentDescription("分享");
                break;
            }
            case 2:{
                photo_gallery_done.setText("完成");
                photo_gallery_share.setContentDescription("分享");
                break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the bar timer; mHandler is set only after the window has had focus.
        mHandler.removeCallbacksAndMessages(null);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers repost themselves, so they have to be removed here or they keep running
        // after the activity is gone.
        if(timeoutHandler != null){
            timeoutHandler.removeCallbacks(timeout);
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){

        // DOWN marks the start time, and UP measures how long the press lasted.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                Calendar timer =  Calendar.getInstance();
                startClickTime = timer.getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                Calendar timer2 =  Calendar.getInstance();
                long clickDuration = timer2.getTimeInMillis() - startClickTime;
                // Example: down at 1000 ms and up at 1150 ms gives 150 ms, below 200, so it is a
                // tap; a 300 ms press or a long swipe is not.
                if(clickDuration < MAX_CLICK_DURATION) {
                    //点击事件
                    Log.d("MMGS", "touch");
                    // count of 3 or more means the bars have been pushed out, so the tap slides
                    // them back in.
                    if(count >= 3){
                        photo_gallery_topbar.startAnimation(pull_in_top);
                        photo_gallery_bottombar.startAnimation(pull_in_bottom);
                    }
                    // Every tap restarts the idle count, so the bars hide again three ticks later.
                    count = 0;
                }
        }
        // The event still goes on to the pager, so taps and swipes work as usual.
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Seconds since the last tap, as counted by runnable; it keeps rising after 3 with no further
     * effect.
     */
    int count = 0;
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count++;
            // Equality fires the push-out only once per idle period: ticks 1 and 2 do nothing,
            // tick 3 hides the bars, and tick 4 onward only counts.
            if(count == 3){
                photo_gallery_topbar.startAnimation(push_out_top);
                photo_gallery_bottombar.startAnimation(push_out_bottom);
            }
            Log.d("MMGS", "count: " + count);
            // Reposts every second until onBackPressed or onDestroy removes it.
            mHandler.postDelayed(runnable, 1000);
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check limits setup to the first focus gain, when the bars have been laid out
        // and getHeight is no longer 0.
        if(mHandler == null){
            // Pull-in starts one bar-height above and ends in place; fillAfter keeps the final
            // offset after the 300 ms run.
            pull_in_top = new TranslateAnimation(0, 0,-photo_gallery_topbar.getHeight(),  0);
            pull_in_top.setDuration(300);
            pull_in_top.setFillAfter(true);
            push_out_top = new TranslateAnimation(0, 0,0,  -photo_gallery_topbar.getHeight());
            push_out_top.setDuration(300);
            push_out_top.setFillAfter(true);

            // The bottom bar's slide distance also uses the top bar's height.
            pull_in_bottom = new TranslateAnimation(0, 0,photo_gallery_topbar.getHeight(),  0);
            pull_in_bottom.setDuration(300);
            pull_in_bottom.setFillAfter(true);
            push_out_bottom = new TranslateAnimation(0, 0,0,  photo_gallery_topbar.getHeight());
            push_out_bottom.setDuration(300);
            push_out_bottom.setFillAfter(true);
            // The first post runs at once, so count becomes 1 straight away and the bars hide
            // about two seconds later.
            mHandler = new Handler();
            mHandler.post(runnable);
        }
    }

    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The millisecond timestamp gives every share a new file in the app's external
            // Pictures folder; earlier files are not removed.
            File file =  new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // FileProvider throws IllegalArgumentException unless a provider with this authority,
            // the package name plus ".fileprovider", covers the file's folder.
            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Log.d("imgUrl", bmpUri.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when creating or writing the file throws an IOException.
        return bmpUri;
    }
}
