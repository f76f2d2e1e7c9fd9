/*
 * Shows one exhibition: its poster, title, date range, a collapsible description, bookmark and
 * share buttons, a recommended-route button, offline-cache buttons and a two-column grid of the
 * exhibition's exhibits. The exhibit list comes from museum-details JSON. That JSON is either
 * already held in JsonStore or fetched on the thread pool and handed to MuseumDetailsHandler on
 * the main thread. Both paths keep only exhibits whose exhibit_parent equals this exhibition's id.
 * Opening an exhibit first fetches its game details, which GameDetailsHandler stores in
 * gameDetailsJson; showExhibit then builds a full-screen dialog from the exhibit and that JSON. A
 * launch by URI resolves the exhibit code and relaunches this activity with the parent exhibition
 * and the exhibit id, and that second copy opens the exhibit straight away.
 */
package com.briravio.mmgs.revamp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.briravio.mmgs.CacheManager;
import com.briravio.mmgs.PhotoGallery;
import com.briravio.mmgs.R;
import com.briravio.mmgs.VideoView;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.outdoor.Outdoor_FeedbackExhibit;
import com.briravio.mmgs.revamp.adapter.ExhibitAdapter;
import com.briravio.mmgs.revamp.bean.ExhibitBean;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.ui.AudioView;
import com.briravio.mmgs.ui.StaticImageView;
import com.briravio.mmgs.ui.myButton;
import com.briravio.mmgs.ui.myTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view fields are bound only on the intent-extra path of onCreate. On the URI path they stay
 * null and exhibitionBean stays null, so onResume finishes this instance while the background
 * lookup starts a new one.
 */
public class Exhibition extends BaseTabActivity {

    /**
     * Exhibition being shown, read from the "exhibitionBean" parcelable extra. It is null when the
     * activity is started with URI data, and onResume finishes the activity in that case.
     */
    private ExhibitionBean exhibitionBean;
    /**
     * Id of an exhibit to open as soon as the exhibit list is ready; 0 means none. When it is
     * nonzero, dismissing the exhibit dialog also finishes the activity.
     */
    private int exhibitId;
    /**
     * Parsed museum details. This is the same object stored in JsonStore, and it supplies the
     * "exhibits" and "tours" arrays.
     */
    private JSONObject museumDetailsJson;
    /**
     * Most recent game-details response. GameDetailsHandler writes it just before showExhibit
     * reads its "games" array. It becomes an empty object when the response cannot be parsed,
     * which sends showExhibit down its map-only branch.
     */
    private JSONObject gameDetailsJson;
    /**
     * Child exhibits of this exhibition, in the order they appear in the "exhibits" array.
     * loadExhibit indexes into this list by position, and loadGameDetailsById searches it by
     * exhibit id.
     */
    private ArrayList<ExhibitBean> exhibitBeans;
    /**
     * Built for the current museum in onCreate. It is used for the cache buttons and, in
     * showExhibit and LoadImage, to map remote image and audio URLs to downloaded files.
     */
    private CacheManager cacheManager;
    /**
     * Created only when the museum details have to be fetched. Both the success handler and the
     * failure callback dismiss it.
     */
    private ProgressDialog pd;

    private ImageView iv_exhibition;
    private myTextView tv_exhibition_name;
    private myTextView tv_exhibition_date;
    private myTextView tv_exhibition_desc;
    private ImageView iv_down_arrow;
    private ImageView iv_share;
    private CardView cv_recommended_route;
    private myButton btn_recommended_route;
    private ImageView iv_bookmark;
    private RecyclerView rv_exhibit;
    private LinearLayout ll_cache_manage;
    private CardView cv_download_cache;
    private myButton btn_download_cache;
    private CardView cv_update_cache;
    private myButton btn_update_cache;
    private CardView cv_delete_cache;
    private myButton btn_delete_cache;

    SharedPreferences settings;
    
    /**
     * The three titles follow the order used for every language array in this class: English,
     * Traditional Chinese, Simplified Chinese.
     */
    public Exhibition() {
        super("The Exhibition", "展覽", "展览");
        setCustomView(true);
    }

    /**
     * Receives game-details JSON from loadStampDetails or loadStampDetailsMCD. It opens Game with
     * the first entry of "games" and finishes this activity, so the exhibition screen is not left
     * behind it.
     */
    final Handler StampGameHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            String json = message.getData().getString("json");
            if (json != null) {
                try {
                    // An empty or missing "games" array throws JSONException here, so Game is not
                    // opened and the exhibition screen stays.
                    JSONObject game = (JSONObject) new JSONObject(json).getJSONArray("games").get(0);
                    Intent intent = new Intent(Exhibition.this, Game.class);
                    intent.putExtra("game", game.toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    /**
     * Created in a field initializer on the main thread, so it runs there; this lets it touch
     * views and pd. It mirrors the cached branch of onCreate: store the JSON, filter exhibits, set
     * or hide the grid, check tours, then open any pending exhibit. A failure at any step skips
     * the rest, but pd is still dismissed.
     */
    final Handler MuseumDetailsHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            String json = message.getData().getString("json");
            try {
                museumDetailsJson = new JSONObject(json);
                // Shares the parsed details with the rest of the app. showTour and
                // loadExhibitbyExhibitcode read them back from JsonStore.
                JsonStore.getInstance().setMuseumDetailsJson(museumDetailsJson);
                JSONArray exhibitArray = museumDetailsJson.getJSONArray("exhibits");
                for (int i = 0; i < exhibitArray.length(); i++) {
                    JSONObject exhibit = (JSONObject) exhibitArray.get(i);
                    // Keeps direct children only. For example, exhibition id 40 keeps every
                    // exhibit whose exhibit_parent is 40.
                    if (exhibitionBean.getExhibit_id() == exhibit.getInt("exhibit_parent"))
                        exhibitBeans.add(new ExhibitBean(exhibit.toString()));
                }
                // With no children, the grid is given WRAP_CONTENT height and then hidden, so it
                // takes up no space.
                if (exhibitBeans.size() > 0) {
                    rv_exhibit.setAdapter(new ExhibitAdapter(Exhibition.this, exhibitBeans));
                } else {
                    rv_exhibit.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rv_exhibit.setVisibility(View.GONE);
                }
                JSONArray tours = JsonStore.getInstance().getMuseumDetailsJson().getJSONArray("tours");
                ArrayList<JSONObject> result = new ArrayList<JSONObject>();
                ArrayList<String> titles = new ArrayList<String>();
                // The route stays enabled only when a tour exists and the museum is not 14
                boolean noTour = true;
                // The loop stops at the first tour of this exhibition. For museum 14, noTour stays
                // true even when a matching tour exists.
                for (int i = 0; i < tours.length(); i++) {
                    JSONObject tour = (JSONObject) tours.get(i);
                    if (tour.getInt("exhibit_parent") == exhibitionBean.getExhibit_id()){
                        if(getMuseum() !=14){
                            noTour = false;
                        }
                        break;
                    }
                }
                // Disabling removes both click listeners and dims the card and the button. Unlike
                // the cached branch in onCreate, this path leaves the content description
                // unchanged.
                if(noTour) {
                    cv_recommended_route.setOnClickListener(null);
                    btn_recommended_route.setOnClickListener(null);
                    cv_recommended_route.setAlpha(0.5f);
                    btn_recommended_route.setAlpha(0.7f);
                }
                // The pending exhibit is opened only now because loadGameDetailsById looks it up
                // in exhibitBeans, which has only just been filled.
                if (exhibitId != 0)
                    loadGameDetailsById(exhibitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissed on success and on failure, so the loading dialog never stays up after this
            // message.
            pd.dismiss();
            return false;
        }
    });

    /**
     * Stores the game JSON, then shows the exhibit only if it may be seen here. Outdoor museums
     * and public exhibits are always shown. Anything else needs UsefulScript.isMuseumSSID to be
     * true; otherwise the no-network reminder is shown instead.
     */
    final Handler GameDetailsHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            Bundle bundle = message.getData();
            String json = bundle.getString("json");
            // A null response leaves the previous gameDetailsJson in place rather than clearing
            // it.
            if (json != null) {
                try {
                    gameDetailsJson = new JSONObject(json);
                } catch (JSONException e) {
                    gameDetailsJson = new JSONObject();
                    e.printStackTrace();
                }
            }
            ExhibitBean exhibitBean = (ExhibitBean) bundle.getSerializable("exhibitBean");
            // The bean is null when loadGameDetailsById found no exhibit with the requested id;
            // then nothing is shown.
            if (exhibitBean != null) {
                if (AppHelper.getInstance(Exhibition.this).isOutdoorMuseum() || exhibitBean.isPublic_exhibit()) {
                    showExhibit(exhibitBean);
                } else {
                    if (UsefulScript.isMuseumSSID(Exhibition.this)) {
                        showExhibit(exhibitBean);
                    } else {
                        UsefulScript.noNetworkReminder(Exhibition.this, null);
                    }
                }
            }
            return false;
        }
    });

    /**
     * LoadImage appends false to this list each time an image has to come from the network instead
     * of the cache.
     */
    private List<Boolean> ImageList = new ArrayList<>();
    /**
     * True while the description shows every line; iv_down_arrow toggles it.
     */
    private boolean fullDesc = false;

    @Override
    protected int getDynamicLayout() {
        return R.layout.content_exhibition;
    }

    @Override
    protected int getResourceLayoutId() {
        return R.layout.activity_exhibition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        exhibitBeans = new ArrayList<ExhibitBean>();
        Intent intent = getIntent();

        // The URI host is used as the exhibit code; for example, a URI with host ABC looks up code
        // "ABC". No views are bound on this path.
        if (intent.getDataString() != null) {
            String exhibitCode = intent.getData().getHost();
            loadExhibitbyExhibitcode(exhibitCode);
        } else {
            exhibitionBean = intent.getParcelableExtra("exhibitionBean");
            exhibitId = intent.getIntExtra("exhibitId", 0);
            // Must exist before checkHasCache below and before showExhibit or LoadImage use the
            // cache mapping.
            cacheManager = new CacheManager(this, getMuseum());
            iv_exhibition = findViewById(R.id.iv_exhibition);
            tv_exhibition_name = findViewById(R.id.tv_exhibition_name);
            tv_exhibition_name.fixSize = true;
            tv_exhibition_date = findViewById(R.id.tv_exhibition_date);
            tv_exhibition_date.fixSize = true;
            tv_exhibition_desc = findViewById(R.id.tv_exhibition_desc);
            iv_down_arrow = findViewById(R.id.iv_down_arrow);
            iv_down_arrow.setContentDescription(t(new String[]{"Expand", "展開", "展開"}));
            // The current-language text is set first, then all three versions are handed over so
            // the view can switch language itself.
            tv_exhibition_desc.setText(getCurrentLanguageString(exhibitionBean.getExhibit_desc()));
            tv_exhibition_desc.setLanguageText(exhibitionBean.getExhibit_desc());
            tv_exhibition_desc.setTextColor(getResources().getColor(getFontColor()));
            // Posted so it runs after layout; until then getLineCount does not reflect the real
            // wrapping. A description longer than 3 lines is clamped to 3 lines and the expand
            // arrow is shown.
            tv_exhibition_desc.post(new Runnable() {
                @Override
                public void run() {
                    if (tv_exhibition_desc.getLineCount() > 3) {
                        iv_down_arrow.setVisibility(View.VISIBLE);
                        tv_exhibition_desc.setMaxLines(3);
                    } else {
                        iv_down_arrow.setVisibility(View.GONE);
                    }
                }
            });
            // This activity is the listener for every control here; onClick tells them apart by
            // view id.
            iv_down_arrow.setOnClickListener(this);
            iv_share = findViewById(R.id.iv_share);
            iv_share.setContentDescription(t(new String[]{"Share", "分享", "分享"}));
            iv_share.setOnClickListener(this);
            cv_recommended_route = findViewById(R.id.cv_recommended_route);
            btn_recommended_route = findViewById(R.id.btn_recommended_route);
            btn_recommended_route.setLanguageText(new String[]{"Recommended Route", "推薦路線", "推荐路线"});
            btn_recommended_route.setDefault(this);
            btn_recommended_route.setContentDescription(getCurrentLanguageString(new String[]{"show Recommended Route button", "顯示推薦路線", "顯示推荐路线"}));
            cv_recommended_route.setCardBackgroundColor(getResources().getColor(getThemeColor()));
            cv_recommended_route.setOnClickListener(this);
            btn_recommended_route.setOnClickListener(this);
            iv_bookmark = findViewById(R.id.iv_bookmark);
            // The "not bookmarked" description is set first and is replaced below if the
            // exhibition is already bookmarked.
            iv_bookmark.setContentDescription(t(new String[]{"Bookmark, Not Bookmarked", "書籤, 未加入書籤", "书签, 未加入書籤"}));
            // A bookmarked exhibition has its icon tinted with the theme colour; onClick uses the
            // same tint to show the bookmark state.
            if (AppHelper.getInstance(this).isBookmarked(getMuseum(), exhibitionBean.getExhibit_id())) {
                iv_bookmark.setColorFilter(getResources().getColor(getThemeColor()), PorterDuff.Mode.SRC_ATOP);
                iv_bookmark.setContentDescription(t(new String[]{"Bookmark, Bookmarked", "書籤, 已加入書籤", "书签, 已加入書籤"}));
            }
            iv_bookmark.setOnClickListener(this);
            rv_exhibit = findViewById(R.id.rv_exhibit);
            rv_exhibit.setLayoutManager(new GridLayoutManager(this, 2));
            ll_cache_manage = findViewById(R.id.ll_cache_manage);
            cv_download_cache = findViewById(R.id.cv_download_cache);
            btn_download_cache = findViewById(R.id.btn_download_cache);
            btn_download_cache.setLanguageText(new String[]{"Download Data", "下載資料", "下载资料"});
            btn_download_cache.setDefault(this);
            cv_download_cache.setCardBackgroundColor(getResources().getColor(getThemeColor()));
            cv_delete_cache = findViewById(R.id.cv_delete_cache);
            btn_delete_cache = findViewById(R.id.btn_delete_cache);
            btn_delete_cache.setLanguageText(new String[]{"Delete Data", "刪除資料", "删除资料"});
            btn_delete_cache.setDefault(this);
            cv_delete_cache.setCardBackgroundColor(getResources().getColor(getThemeColor()));
            cv_update_cache = findViewById(R.id.cv_update_cache);
            btn_update_cache = findViewById(R.id.btn_update_cache);
            btn_update_cache.setLanguageText(new String[]{"Update Data", "更新資料", "更新资料"});
            btn_update_cache.setDefault(this);
            // The download and delete listeners are always attached. The update card gets a
            // listener and the theme colour only when checkNeedUpdate says an update is needed.
            cv_download_cache.setOnClickListener(this);
            btn_download_cache.setOnClickListener(this);
            cv_delete_cache.setOnClickListener(this);
            btn_delete_cache.setOnClickListener(this);
            // Without a cache, the manage row is hidden and the download card keeps its layout
            // visibility. With a cache, the download card is hidden instead.
            if (!cacheManager.checkHasCache(getMuseum(), exhibitionBean.getExhibit_id())) {
                ll_cache_manage.setVisibility(View.GONE);
            } else {
                cv_download_cache.setVisibility(View.GONE);
                // checkNeedUpdate is given the exhibition's cache_updated_at value to compare
                // against what is stored.
                if (cacheManager.checkNeedUpdate(getMuseum(), exhibitionBean.getExhibit_id(), exhibitionBean.getCache_updated_at())) {
                    cv_update_cache.setOnClickListener(this);
                    btn_update_cache.setOnClickListener(this);
                    cv_update_cache.setCardBackgroundColor(getResources().getColor(getThemeColor()));
                }
            }
		      // The English title (index 0) is compared without regard to case. A match, or
		      // exhibition id 771, fetches a stamp game in the background. The StampGameHandler
		      // then replaces this screen with Game, while the rest of onCreate carries on in the
		      // meantime.
		      if(exhibitionBean.getExhibit_title()[0].equalsIgnoreCase("Stamp Collection to Gain Fun")){
		          loadStampDetails();
		      }else if(exhibitionBean.getExhibit_id() ==771){
		      	loadStampDetailsMCD();	
		      }
		      try {
		          // This local hides the field of the same name; the else branch copies it into
		          // the field.
		          JSONObject museumDetailsJson = JsonStore.getInstance().getMuseumDetailsJson();
		          if (museumDetailsJson==null) {
		              // The fetch starts before pd is created. Its handler and its failure
		              // callback both run on the main thread, which is still inside onCreate, so
		              // pd is assigned before either of them can dismiss it.
		              loadMuseumDetails();
		              SharedPreferences settings = getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
		              pd = new ProgressDialog(this);
		              // The stored language is 0 for English, 1 for Traditional Chinese and 2 for
		              // Simplified Chinese. A missing setting (-1) or any other value shows a
		              // bilingual message.
		              switch (settings.getInt("Language", -1)) {
		                  case 0:
		                      pd.setMessage("Loading data");
		                      break;
		                  case 1:
		                      pd.setMessage("載入中");
		                      break;
		                  case 2:
		                      pd.setMessage("载入中");
		                      break;
		                  default:
		                      pd.setMessage("載入中 Loading data");
		                      break;
		              }
		              pd.show();

		          } else {
		              // Cached branch: the same filtering as MuseumDetailsHandler, done
		              // immediately instead of after a network call.
		              this.museumDetailsJson = museumDetailsJson;
		              JSONArray exhibitArray = museumDetailsJson.getJSONArray("exhibits");
		              for (int i = 0; i < exhibitArray.length(); i++) {
		                  JSONObject exhibit = (JSONObject) exhibitArray.get(i);
		                  if (exhibitionBean.getExhibit_id() == exhibit.getInt("exhibit_parent"))
		                      exhibitBeans.add(new ExhibitBean(exhibit.toString()));
		              }

		              if (exhibitBeans.size() > 0) {
		                  rv_exhibit.setAdapter(new ExhibitAdapter(this, exhibitBeans));
		              } else {
		                  rv_exhibit.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		                  rv_exhibit.setVisibility(View.GONE);
		              }
		              JSONArray tours = JsonStore.getInstance().getMuseumDetailsJson().getJSONArray("tours");
		              ArrayList<JSONObject> result = new ArrayList<JSONObject>();
		              ArrayList<String> titles = new ArrayList<String>();
		              // The route stays enabled only when a tour exists and the museum is not 14
		              boolean noTour = true;
		              for (int i = 0; i < tours.length(); i++) {
		                  JSONObject tour = (JSONObject) tours.get(i);
		                  if (tour.getInt("exhibit_parent") == exhibitionBean.getExhibit_id()){
		                      if(getMuseum() !=14){
		                          noTour = false;
		                      }
		                      break;
		                  }

		              }
		              if(noTour) {
		                  cv_recommended_route.setOnClickListener(null);
		                  btn_recommended_route.setOnClickListener(null);
		                  cv_recommended_route.setAlpha(0.5f);
		                  btn_recommended_route.setAlpha(0.7f);
		                  // This path also updates the spoken description to say that the route
		                  // button is disabled.
		                  btn_recommended_route.setContentDescription(getCurrentLanguageString(new String[]{"Disable Recommended Route button", "推薦路線按鈕已停用", "推薦路線按鈕已停用"}));
		              }
		          }

		      } catch (JSONException e) {
		          e.printStackTrace();
		      }
            tv_exhibition_name.setLanguageText(exhibitionBean.getExhibit_title());
            // An end value containing "0000-00-00" is treated as having no end date, and the date
            // text is left unset. The switch does the same for every museum.
            if (exhibitionBean.getExhibit_to().contains("0000-00-00")) {
                switch (getMuseum()) {
                    case 11:
                        break;
                    default:
                        break;
                }

            } else {
                // The stored values are parsed with the pattern "yyyy-MM-dd hh:mm:ss" and shown as
                // day/month/year, joined with " - ". If either value fails to parse, the date text
                // stays empty.
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                Date d1 = null;
                Date d2 = null;
                try {
                    d1 = dateFormat1.parse(exhibitionBean.getExhibit_from());
                    d2 = dateFormat1.parse(exhibitionBean.getExhibit_to());
                    tv_exhibition_date.setLanguageText(dateFormat2.format(d1) + " - " + dateFormat2.format(d2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The poster is loaded only when its URL is non-empty. fit() waits for the ImageView
            // to be measured, and centerCrop fills it.
            if (!exhibitionBean.getExhibit_poster().isEmpty()) {
                Picasso.with(this)
                        .load(exhibitionBean.getExhibit_poster())
                        .fit()
                        .centerCrop()
                        .into(iv_exhibition);
            }
            // Reached on both branches. With details already cached, exhibitBeans is filled, so
            // the pending exhibit can be opened now. With a fetch in progress, the list is still
            // empty at this point, and MuseumDetailsHandler makes the same call again once it has
            // filled the list.
            if (exhibitId != 0)
                loadGameDetailsById(exhibitId);
        }
    }

    /**
     * Fetches the museum details on the thread pool. The raw JSON goes to MuseumDetailsHandler,
     * where it is parsed on the main thread. Any failure instead dismisses the loading dialog and
     * shows the no-network alert on the UI thread.
     */
    private void loadMuseumDetails() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The endpoint is set to getDomain() before each request in this class.
                    restConnector.setEndpoint(getDomain());
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("json", restConnector.get("getMuseumDetails"));
                    message.setData(bundle);
                    MuseumDetailsHandler.sendMessage(message);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            showNoNetworkAlert();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (exhibitionBean == null)
            finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (getMuseum() == 11 && exhibitionBean != null)
            menu.add(getCurrentLanguageString(new String[]{"Feedback", "意見回饋", "意见回馈"})).setIntent(new Intent(this, Outdoor_FeedbackExhibit.class)
                    .putExtra("id", getMuseum()).putExtra("exhibit_id", String.valueOf(exhibitionBean.getExhibit_id())).putExtra("isExhibition", true));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }
    }

    /**
     * Fetches "getGameDetails/<exhibit id>" and sends the JSON, together with the bean itself, to
     * GameDetailsHandler. A failed request is only logged, so the tap has no visible effect.
     */
    private void loadGameDetails(final ExhibitBean exhibitBean) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    restConnector.setEndpoint(getDomain());
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("json", restConnector.get("getGameDetails/" + exhibitBean.getExhibit_id()));
                    bundle.putSerializable("exhibitBean", exhibitBean);
                    message.setData(bundle);
                    GameDetailsHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finds the bean with the given id by a linear scan of exhibitBeans; if ids repeat, the last
     * match wins. The request is sent even when no bean matches, and GameDetailsHandler then shows
     * nothing. A non-numeric exhibit id throws during parseInt and is only logged.
     */
    private void loadGameDetailsById(final int id) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExhibitBean exhibitBean = null;
                    for (ExhibitBean _exhibitBean : exhibitBeans) {
                        if (Integer.parseInt(_exhibitBean.getExhibit_id()) == id)
                            exhibitBean = _exhibitBean;
                    }
                    restConnector.setEndpoint(getDomain());
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("json", restConnector.get("getGameDetails/" + id));
                    bundle.putSerializable("exhibitBean", exhibitBean);
                    message.setData(bundle);
                    GameDetailsHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Resolves a code from a URI in three steps: ask getMuseumExhibitidbycode/<museum>/<code> for
     * the exhibit id, make sure the museum details are in JsonStore, then find the exhibition that
     * is the exhibit's parent. A new Exhibition is then started with that bean and the exhibit id.
     * Any failure shows an "Exhibit not found" toast.
     */
    private void loadExhibitbyExhibitcode(final String exhibitCode) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    restConnector.setEndpoint(getDomain());
                    // For example, museum 3 and code "A1" request getMuseumExhibitidbycode/3/A1
                    // and read "exhibit_id" from the reply.
                    final int id = new JSONObject(restConnector.get("getMuseumExhibitidbycode/" + getMuseum() + "/" + exhibitCode)).getInt("exhibit_id");
                    if (JsonStore.getInstance().getMuseumDetailsJson() == null)
                        JsonStore.getInstance().setMuseumDetailsJson(new JSONObject(restConnector.get("getMuseumDetails")));
                    final ExhibitionBean bean = JsonStore.getInstance().getExhibitionBeanById(JsonStore.getInstance().getExhibitParentById(id));
                    // A missing parent exhibition is turned into an exception so that it takes the
                    // same toast path as a network or parse failure.
                    if (bean == null)
                        throw new JSONException("no exhibition for exhibit " + id);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Exhibition.this, Exhibition.class);
                            intent.putExtra("exhibitionBean", bean);
                            intent.putExtra("exhibitId", id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), t(new String[]{"Exhibit not found", "找不到展品", "找不到展品"}), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Switches between three visible lines and no limit, changing the arrow icon to match,
            // then flips fullDesc.
            case R.id.iv_down_arrow:
                if (!fullDesc) {
                    iv_down_arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_arrow));
                    tv_exhibition_desc.setMaxLines(Integer.MAX_VALUE);
                } else {
                    iv_down_arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow));
                    tv_exhibition_desc.setMaxLines(3);
                }
                fullDesc = !fullDesc;
                break;
            case R.id.iv_share:
                // With neither a share image nor share text, the current-language description is
                // shared with its HTML tags removed; for example, "<p>Hi</p>" becomes "Hi".
                // Otherwise it shares text only, the image with an empty caption, or the image
                // with the text.
                if (exhibitionBean.getExhibit_share_image().isEmpty() && exhibitionBean.getExhibit_share_text().isEmpty()) {
                    String text = getCurrentLanguageString(exhibitionBean.getExhibit_desc()).replaceAll("<[^>]*>", "");
                    UsefulScript.shareText(this, text);
                } else {
                    if (exhibitionBean.getExhibit_share_image().isEmpty()) {
                        UsefulScript.shareText(this, exhibitionBean.getExhibit_share_text());
                    } else if (exhibitionBean.getExhibit_share_text().isEmpty()) {
                        UsefulScript.shareImage(this, exhibitionBean.getExhibit_share_image(), "");
                    } else {
                        UsefulScript.shareImage(this, exhibitionBean.getExhibit_share_image(), exhibitionBean.getExhibit_share_text());
                    }
                }
                break;
            case R.id.cv_recommended_route:
            case R.id.btn_recommended_route:
                showTour();
                break;
            case R.id.iv_bookmark:
	        // The bookmark state is read from AppHelper on every tap rather than kept in a field.
	        // The tint, the Snackbar and the content description are updated to match the new
	        // state.
	        if (AppHelper.getInstance(this).isBookmarked(getMuseum(), exhibitionBean.getExhibit_id())) {
	            AppHelper.getInstance(this).removeBookmark(getMuseum(), exhibitionBean.getExhibit_id());
	            iv_bookmark.clearColorFilter();
	            Snackbar.make(iv_bookmark, getCurrentLanguageString(new String[]{"Removed from bookmark", "已取消收藏到書籤", "已取消收藏到书签"}), Snackbar.LENGTH_SHORT).show();
	            iv_bookmark.setContentDescription(t(new String[]{"Bookmark, Not Bookmarked", "書籤, 未加入書籤", "书签, 未加入書籤"}));
	        } else {
	            iv_bookmark.setColorFilter(getResources().getColor(getThemeColor()), PorterDuff.Mode.SRC_ATOP);
	            AppHelper.getInstance(this).addToBookmark(getMuseum(), exhibitionBean.getExhibit_id());
	            Snackbar.make(iv_bookmark, getCurrentLanguageString(new String[]{"Bookmarked", "已加入到書籤", "已加入到书签"}), Snackbar.LENGTH_SHORT).show();
	            iv_bookmark.setContentDescription(t(new String[]{"Bookmark, Bookmarked", "書籤, 已加入書籤", "书签, 已加入書籤"}));
	        }
	        break;
            case R.id.cv_download_cache:
            case R.id.btn_download_cache:
                // Outdoor museums put the museum id in the download path; all others put 0. For
                // example, indoor exhibition 40 downloads from downloadExhibitionZip/0/40. The
                // cache is stored under the real museum id either way.
                if (AppHelper.getInstance(this).isOutdoorMuseum()) {
                    cacheManager.downloadZipFile(getDomain() + "downloadExhibitionZip/" + getMuseum() + "/" + exhibitionBean.getExhibit_id(), getMuseum(), exhibitionBean.getExhibit_id());

                } else {
                    cacheManager.downloadZipFile(getDomain() + "downloadExhibitionZip/" + 0 + "/" + exhibitionBean.getExhibit_id(), getMuseum(), exhibitionBean.getExhibit_id());
                }
                // After a download starts, the manage row replaces the download card. The update
                // card is greyed out and loses its listener, because the data has just been
                // fetched.
                cv_download_cache.setVisibility(View.GONE);
                ll_cache_manage.setVisibility(View.VISIBLE);
                cv_update_cache.setOnClickListener(null);
                btn_update_cache.setOnClickListener(null);
                cv_update_cache.setCardBackgroundColor(Color.parseColor("#555555"));
                break;
            case R.id.cv_update_cache:
            case R.id.btn_update_cache:

                // Uses the same URL rule as the download case. Afterwards the update card is
                // disabled so that a second tap cannot start the download again.
                if (AppHelper.getInstance(this).isOutdoorMuseum()) {
                    cacheManager.downloadZipFile(getDomain() + "downloadExhibitionZip/" + getMuseum() + "/" + exhibitionBean.getExhibit_id(), getMuseum(), exhibitionBean.getExhibit_id());
                } else {
                    cacheManager.downloadZipFile(getDomain() + "downloadExhibitionZip/" + 0 + "/" + exhibitionBean.getExhibit_id(), getMuseum(), exhibitionBean.getExhibit_id());
                }
                cv_update_cache.setOnClickListener(null);
                btn_update_cache.setOnClickListener(null);
                cv_update_cache.setCardBackgroundColor(Color.parseColor("#555555"));
                break;
            case R.id.cv_delete_cache:
            case R.id.btn_delete_cache:
                // After the cache is deleted, the download card takes the place of the manage row.
                cacheManager.deleteCache(getMuseum(), exhibitionBean.getExhibit_id());
                ll_cache_manage.setVisibility(View.GONE);
                cv_download_cache.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The argument is a position in exhibitBeans, not an exhibit id. A position outside the list
     * throws on the calling thread.
     */
    public void loadExhibit(int id) {
        Log.d("load.exhibit", id + "");
        loadGameDetails(exhibitBeans.get(id));
    }

    /**
     * Records a view track, then builds a full-screen dialog sized to the visible window frame.
     * The dialog content comes in this order: title, description, then ten sections each made of
     * name, text, link, image, caption, audio and video. An extra row of game icons and a map icon
     * follows. Closing the dialog stops any playing audio.
     */
    public void showExhibit(final ExhibitBean exhibitBean) {
        Log.d("show.exhibit", exhibitBean.toString());
        // The track path has the form track/<uuid>/exhibit/view/0/0/<exhibit id>.
        sendTrack("track/" + getUUID() + "/exhibit/view/0/0/" + exhibitBean.getExhibit_id());
        final int museum_id = getMuseum();
        Rect exhibitionRect = new Rect();
        Window exhibitionWindow = getWindow();
        // The visible display frame leaves out system decorations. Its width and height, times
        // 1.0, become the dialog's minimum size.
        exhibitionWindow.getDecorView().getWindowVisibleDisplayFrame(exhibitionRect);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FullScreenDialogStyle);

        final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        // rootView is passed only so the layout parameters are resolved; the view is not attached
        // to it, because the dialog takes ownership of it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exhibit, rootView, false);
        dialogView.setMinimumWidth((int) (exhibitionRect.width() * 1.0f));
        dialogView.setMinimumHeight((int) (exhibitionRect.height() * 1.0f));
        final LinearLayout exhibit_content = (LinearLayout) dialogView.findViewById(R.id.exhibit_content);
        final ImageView btn_close = (ImageView) dialogView.findViewById(R.id.btn_close);
        builder.setView(dialogView);

        float paddingDp = 5.0f;
        int paddingPx = UsefulScript.dpToPx(paddingDp);

        // The title and description blocks check only the English entry, so a block with only
        // Chinese text is skipped. The section blocks below check all three languages.
        if (!TextUtils.isEmpty(exhibitBean.exhibit_title[0])) {
            myTextView myTextView = new myTextView(this);
            myTextView.addCustom = 2;
            myTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            myTextView.setTextColor(Color.WHITE);
            myTextView.setTypeface(null, Typeface.BOLD);
            myTextView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            myTextView.eng = exhibitBean.exhibit_title[0];
            myTextView.cht = exhibitBean.exhibit_title[1];
            myTextView.chn = exhibitBean.exhibit_title[2];
            myTextView.setDefault(this);
            myTextView.setLineSpacing(0.0f, 1.2f);
            exhibit_content.addView(myTextView);
        }

        if (!TextUtils.isEmpty(exhibitBean.exhibit_desc[0])) {
            myTextView myTextView = new myTextView(this);
            myTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            myTextView.setTextColor(Color.WHITE);
            myTextView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            myTextView.eng = exhibitBean.exhibit_desc[0];
            myTextView.cht = exhibitBean.exhibit_desc[1];
            myTextView.chn = exhibitBean.exhibit_desc[2];
            myTextView.setDefault(this);
            myTextView.setLineSpacing(0.0f, 1.2f);
            exhibit_content.addView(myTextView);
        }

        // Counts the image and video-thumbnail views added so far; each one is passed to
        // LoadImage.
        int count = 0;
        // There are always ten section slots, so each per-section array needs at least ten
        // entries. Slot i reads config keys numbered from 1; for example, i = 0 reads
        // exhibit_1_external_link_url.
        for (int i = 0; i < 10; i++) {
            if (!TextUtils.isEmpty(exhibitBean.c_exhibit_name[i][0]) || !TextUtils.isEmpty(exhibitBean.c_exhibit_name[i][1]) || !TextUtils.isEmpty(exhibitBean.c_exhibit_name[i][2])) {
                myTextView myTextView = new myTextView(this);
                myTextView.addCustom = 2;
                myTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                myTextView.setTextColor(Color.WHITE);
                myTextView.setTypeface(null, Typeface.BOLD);
                myTextView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                myTextView.eng = exhibitBean.c_exhibit_name[i][0];
                myTextView.cht = exhibitBean.c_exhibit_name[i][1];
                myTextView.chn = exhibitBean.c_exhibit_name[i][2];
                myTextView.setDefault(this);
                myTextView.setLineSpacing(0.0f, 1.2f);
                exhibit_content.addView(myTextView);
            }

            if (!TextUtils.isEmpty(exhibitBean.c_exhibit_desc[i][0]) || !TextUtils.isEmpty(exhibitBean.c_exhibit_desc[i][1]) || !TextUtils.isEmpty(exhibitBean.c_exhibit_desc[i][2])) {
                myTextView myTextView = new myTextView(this);
                myTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                myTextView.setTextColor(Color.WHITE);
                myTextView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                myTextView.eng = exhibitBean.c_exhibit_desc[i][0];
                myTextView.cht = exhibitBean.c_exhibit_desc[i][1];
                myTextView.chn = exhibitBean.c_exhibit_desc[i][2];
                myTextView.isExhibitDesc = true;
                myTextView.setDefault(this);
                myTextView.setLineSpacing(0.0f, 1.2f);
                exhibit_content.addView(myTextView);
            }

            // If the URL or caption key is missing from the config, getString throws, and the link
            // for that section is skipped without any message.
            try {
                if (!TextUtils.isEmpty(exhibitBean.getExhibit_config().getString("exhibit_" + (i + 1) + "_external_link_url"))) {
                    myTextView myTextView = new myTextView(this);
                    myTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    myTextView.setTextColor(Color.WHITE);
                    myTextView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                    myTextView.eng = "External Website Link：";
                    myTextView.cht = "外連：";
                    myTextView.chn = "外連：";
                    myTextView.setDefault(this);
                    myTextView.setLineSpacing(0.0f, 1.2f);
                    exhibit_content.addView(myTextView);
                    String link = exhibitBean.getExhibit_config().getString("exhibit_" + (i + 1) + "_external_link_url");
                    String caption = exhibitBean.getExhibit_config().getString("exhibit_" + (i + 1) + "_external_link_caption");
                    // With an empty caption, the URL itself becomes the link text.
                    if (TextUtils.isEmpty(caption))
                        caption = link;
                    myTextView linkTextView = new myTextView(this);
                    linkTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    linkTextView.setTextColor(Color.WHITE);
                    linkTextView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                    SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                    // The URL and caption are placed into an HTML anchor. LinkMovementMethod makes
                    // the rendered link respond to taps.
                    String html = "<a href='" + link + "'>" + caption + "</a>";
                    linkTextView.setText(Html.fromHtml(html));
                    linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    linkTextView.setLineSpacing(0.0f, 1.2f);
                    exhibit_content.addView(linkTextView);
                }
            } catch (JSONException e) {
            }
            // The three c_exhibit_image_vo entries become the image's per-language labels.
            // LoadImage uses the cached file when the cache has one.
            if (!TextUtils.isEmpty(exhibitBean.c_exhibit_image[i])) {
                StaticImageView staticImageView = new StaticImageView(this);
                staticImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                staticImageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                staticImageView.eng = exhibitBean.c_exhibit_image_vo[i][0];
                staticImageView.cht = exhibitBean.c_exhibit_image_vo[i][1];
                staticImageView.chn = exhibitBean.c_exhibit_image_vo[i][2];
                staticImageView.setDefault(this);
                staticImageView.setAdjustViewBounds(true);
                LoadImage(staticImageView, exhibitBean.c_exhibit_image[i], count, exhibitBean);
                count++;
                // The gallery receives only this section's image and always starts at item 0.
                final ArrayList<String> bitmaps = new ArrayList<String>();
                bitmaps.add(exhibitBean.c_exhibit_image[i]);
                final int finalCount = 0;
                staticImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("Model", "On clicked");
                        Intent intent = new Intent(getApplicationContext(), PhotoGallery.class);
                        intent.putExtra("currentItem", finalCount);
                        intent.putStringArrayListExtra("BitmapList", bitmaps);
                        intent.putExtra("museum_id", exhibitBean.museum_id);
                        intent.putExtra("exhibit_id", exhibitBean.exhibit_id);
                        intent.putExtra("exhibit_parent", exhibitBean.exhibit_parent);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                exhibit_content.addView(staticImageView);
            }

            // The caption is added only when the English entry is non-empty. Its top padding is 0
            // so it sits close to the image above it.
            if (!TextUtils.isEmpty(exhibitBean.c_exhibit_image_desc[i][0])) {
                myTextView myTextView = new myTextView(this);
                myTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                myTextView.setTextColor(Color.WHITE);
                myTextView.setPadding(paddingPx, 0, paddingPx, paddingPx);
                myTextView.eng = exhibitBean.c_exhibit_image_desc[i][0];
                myTextView.cht = exhibitBean.c_exhibit_image_desc[i][1];
                myTextView.chn = exhibitBean.c_exhibit_image_desc[i][2];
                myTextView.isExhibitDesc = true;
                myTextView.setDefault(this);
                myTextView.setLineSpacing(0.0f, 1.2f);
                exhibit_content.addView(myTextView);
            }

            // Each language's audio URL is replaced separately by the path of a cached file. This
            // happens only when the exhibition's cache mapping contains that URL and getFileUrl
            // returns non-null. For example, if only the English URL is mapped, English plays from
            // the cache and the other two languages use their URLs as given.
            if (!TextUtils.isEmpty(exhibitBean.c_exhibit_audio[i][0])) {
                AudioView _view = new AudioView(this);

                // The bottom padding is three times the normal padding.
                _view.setPadding(paddingPx, paddingPx, paddingPx, paddingPx + paddingPx + paddingPx);
                _view.url_eng = exhibitBean.c_exhibit_audio[i][0];
                _view.url_cht = exhibitBean.c_exhibit_audio[i][1];
                _view.url_chn = exhibitBean.c_exhibit_audio[i][2];
                JSONObject mapping = cacheManager.getMapping(museum_id, Integer.parseInt(exhibitBean.exhibit_parent));
                try {
                    if (mapping != null) {
                        if (mapping.has(exhibitBean.c_exhibit_audio[i][0])) {
                            String path = cacheManager.getFileUrl(museum_id, Integer.parseInt(exhibitBean.exhibit_parent), Integer.parseInt(exhibitBean.exhibit_id), mapping.getString(exhibitBean.c_exhibit_audio[i][0]));
                            if (path != null)
                                _view.url_eng = path;
                        }
                    }
                    if (mapping != null) {
                        if (mapping.has(exhibitBean.c_exhibit_audio[i][1])) {
                            String path = cacheManager.getFileUrl(museum_id, Integer.parseInt(exhibitBean.exhibit_parent), Integer.parseInt(exhibitBean.exhibit_id), mapping.getString(exhibitBean.c_exhibit_audio[i][1]));
                            if (path != null)
                                _view.url_cht = path;
                        }
                    }
                    if (mapping != null) {
                        if (mapping.has(exhibitBean.c_exhibit_audio[i][2])) {
                            String path = cacheManager.getFileUrl(museum_id, Integer.parseInt(exhibitBean.exhibit_parent), Integer.parseInt(exhibitBean.exhibit_id), mapping.getString(exhibitBean.c_exhibit_audio[i][2]));
                            if (path != null)
                                _view.url_chn = path;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                _view.setDefault(this);

                exhibit_content.addView(_view.getView());
            }

            // A thumbnail opens VideoView with this section's three video URLs. The section index
            // is copied into finalI so the click listener reads the right slot.
            if (!TextUtils.isEmpty(exhibitBean.c_exhibit_videothumbnail[i])) {
                StaticImageView staticImageView = new StaticImageView(this);
                staticImageView.eng = "Video";
                staticImageView.cht = "視頻";
                staticImageView.chn = "视频";
                staticImageView.setDefault(this);
                staticImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                staticImageView.setAdjustViewBounds(true);
                staticImageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                LoadImage(staticImageView, exhibitBean.c_exhibit_videothumbnail[i], count, exhibitBean);
                count++;
                final int finalI = i;
                staticImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), VideoView.class);
                        intent.putExtra("exhibit_video_eng", exhibitBean.c_exhibit_video[finalI][0]);
                        intent.putExtra("exhibit_video_cht", exhibitBean.c_exhibit_video[finalI][1]);
                        intent.putExtra("exhibit_video_chn", exhibitBean.c_exhibit_video[finalI][2]);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                exhibit_content.addView(staticImageView);
            }
        }

        // getJSONArray throws when "games" is missing, for example when gameDetailsJson was
        // replaced by an empty object. The catch block then builds the same map icon without any
        // game icons, under the heading "Extra content:".
        try {
            JSONArray games = gameDetailsJson.getJSONArray("games");
            final LinearLayout gameLayout = new LinearLayout(this);
            // The heading appears when there is a game, or when both indoor coordinates are
            // nonzero, or when both latitude and longitude are nonzero. For example, x = 120 with
            // y = 0 does not count as an indoor position. gameLayout is added below even when it
            // stays empty.
            if (games.length() > 0 || (exhibitBean.getExhibit_x() != 0 && exhibitBean.getExhibit_y() != 0) || (exhibitBean.getExhibit_map_lat() != 0 && exhibitBean.getExhibit_map_lng() != 0)) {
                myTextView myTextView = new myTextView(this);
                myTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                myTextView.setTextColor(Color.WHITE);
                myTextView.setTypeface(null, Typeface.BOLD);
                myTextView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                myTextView.setLineSpacing(0.0f, 1.2f);
                myTextView.setLanguageText(new String[]{"Extra information:", "更多內容：", "更多内容："});
                exhibit_content.addView(myTextView);
                gameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                gameLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            exhibit_content.addView(gameLayout);
            if (games.length() > 0) {
                for (int i = 0; i < games.length(); i++) {
                    final JSONObject game = (JSONObject) games.get(i);
                    LinearLayout iconLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(UsefulScript.dpToPx(5), UsefulScript.dpToPx(5), UsefulScript.dpToPx(5), UsefulScript.dpToPx(5));
                    iconLayout.setLayoutParams(layoutParams);
                    iconLayout.setOrientation(LinearLayout.VERTICAL);
                    iconLayout.setGravity(Gravity.CENTER);
                    gameLayout.addView(iconLayout);
                    ImageView iv_icon = new ImageView(this);
                    // The game type picks the icon: "ar" and "arphoto" share the AR icon, "3d" and
                    // "panorama" have their own, and any other type gets the generic game icon
                    // with a fixed "Game" label. Tapping any icon opens Game with that game's JSON
                    // and leaves the dialog open.
                    if (game.getString("type").equals("ar") || game.getString("type").equals("arphoto")) {
                        iv_icon.setLayoutParams(new ViewGroup.LayoutParams(UsefulScript.dpToPx(50), UsefulScript.dpToPx(50)));
                        iv_icon.setPadding(UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10));
                        iv_icon.setBackground(getResources().getDrawable(R.drawable.circle_white));
                        iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ar));
                        iv_icon.setColorFilter(getResources().getColor(getThemeColor()), PorterDuff.Mode.SRC_ATOP);
                        iv_icon.setAdjustViewBounds(true);
                        iv_icon.setContentDescription(t(AppHelper.getInstance(this).getGameTypeName(game.getString("type"))));
                        iconLayout.addView(iv_icon);
                        myTextView textView = new myTextView(this);
                        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setLanguageText(AppHelper.getInstance(this).getGameTypeName(game.getString("type")));
                        iconLayout.addView(textView);
                    } else if (game.getString("type").equals("3d")) {
                        iv_icon.setLayoutParams(new ViewGroup.LayoutParams(UsefulScript.dpToPx(50), UsefulScript.dpToPx(50)));
                        iv_icon.setPadding(UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10));
                        iv_icon.setBackground(getResources().getDrawable(R.drawable.circle_white));
                        iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_3d));
                        iv_icon.setColorFilter(getResources().getColor(getThemeColor()), PorterDuff.Mode.SRC_ATOP);
                        iv_icon.setAdjustViewBounds(true);
                        iv_icon.setContentDescription(t(AppHelper.getInstance(this).getGameTypeName(game.getString("type"))));
                        iconLayout.addView(iv_icon);
                        myTextView textView = new myTextView(this);
                        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setLanguageText(AppHelper.getInstance(this).getGameTypeName(game.getString("type")));
                        iconLayout.addView(textView);
                    } else if (game.getString("type").equals("panorama")) {
                        iv_icon.setLayoutParams(new ViewGroup.LayoutParams(UsefulScript.dpToPx(50), UsefulScript.dpToPx(50)));
                        iv_icon.setPadding(UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10));
                        iv_icon.setBackground(getResources().getDrawable(R.drawable.circle_white));
                        iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_panorama));
                        iv_icon.setColorFilter(getResources().getColor(getThemeColor()), PorterDuff.Mode.SRC_ATOP);
                        iv_icon.setAdjustViewBounds(true);
                        iv_icon.setContentDescription(t(AppHelper.getInstance(this).getGameTypeName(game.getString("type"))));
                        iconLayout.addView(iv_icon);
                        myTextView textView = new myTextView(this);
                        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setLanguageText(AppHelper.getInstance(this).getGameTypeName(game.getString("type")));
                        iconLayout.addView(textView);
                    } else {
                        iv_icon.setLayoutParams(new ViewGroup.LayoutParams(UsefulScript.dpToPx(50), UsefulScript.dpToPx(50)));
                        iv_icon.setPadding(UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10));
                        iv_icon.setBackground(getResources().getDrawable(R.drawable.circle_white));
                        iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_game));
                        iv_icon.setColorFilter(getResources().getColor(getThemeColor()), PorterDuff.Mode.SRC_ATOP);
                        iv_icon.setAdjustViewBounds(true);
                        iv_icon.setContentDescription(t(new String[]{"Game", "遊戲", "游戏"}));
                        iconLayout.addView(iv_icon);
                        myTextView textView = new myTextView(this);
                        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setLanguageText(new String[]{"Game", "遊戲", "游戏"});
                        iconLayout.addView(textView);
                    }
                    iv_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Exhibition.this, Game.class);
                            intent.putExtra("game", game.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    });
                }
            }
            // The map icon goes after the game icons in the same row. A tap opens IndoorMap when
            // both x and y are nonzero and OutdoorMap otherwise, passing the exhibit id as
            // targetspot in both cases.
            LinearLayout iconLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(UsefulScript.dpToPx(5), UsefulScript.dpToPx(5), UsefulScript.dpToPx(5), UsefulScript.dpToPx(5));
            iconLayout.setLayoutParams(layoutParams);
            iconLayout.setOrientation(LinearLayout.VERTICAL);
            iconLayout.setGravity(Gravity.CENTER);
            ImageView iv_icon = new ImageView(this);
            iv_icon.setContentDescription(t(new String[]{"Map", "地圖", "地图"}));
            if ((exhibitBean.getExhibit_x() != 0 && exhibitBean.getExhibit_y() != 0) || (exhibitBean.getExhibit_map_lat() != 0 && exhibitBean.getExhibit_map_lng() != 0)) {
                gameLayout.addView(iconLayout);
                iv_icon.setLayoutParams(new ViewGroup.LayoutParams(UsefulScript.dpToPx(50), UsefulScript.dpToPx(50)));
                iv_icon.setPadding(UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10));
                iv_icon.setBackground(getResources().getDrawable(R.drawable.circle_white));
                iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_map));
                iv_icon.setColorFilter(getResources().getColor(getThemeColor()), PorterDuff.Mode.SRC_ATOP);
                iv_icon.setAdjustViewBounds(true);
                iconLayout.addView(iv_icon);
                myTextView textView = new myTextView(this);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                textView.setLanguageText(new String[]{"Map", "地圖", "地图"});
                iconLayout.addView(textView);
                iv_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (exhibitBean.getExhibit_x() != 0 && exhibitBean.getExhibit_y() != 0) {
                            Intent intent = new Intent(Exhibition.this, IndoorMap.class);
                            intent.putExtra("targetspot", exhibitBean.getExhibit_id());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Exhibition.this, OutdoorMap.class);
                            intent.putExtra("targetspot", exhibitBean.getExhibit_id());
                            startActivity(intent);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            final LinearLayout gameLayout = new LinearLayout(this);
            gameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            gameLayout.setOrientation(LinearLayout.HORIZONTAL);
            Log.d("mmgs.exhbition.latlng",exhibitBean.getExhibit_map_lat()+","+exhibitBean.getExhibit_map_lng());
            if ((exhibitBean.getExhibit_x() != 0 && exhibitBean.getExhibit_y() != 0) || (exhibitBean.getExhibit_map_lat() != 0 && exhibitBean.getExhibit_map_lng() != 0)) {
                myTextView myTextView = new myTextView(this);
                myTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                myTextView.setTextColor(Color.WHITE);
                myTextView.setTypeface(null, Typeface.BOLD);
                myTextView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                myTextView.setLineSpacing(0.0f, 1.2f);
                myTextView.setLanguageText(new String[]{"Extra content:", "更多內容：", "更多内容："});
                exhibit_content.addView(myTextView);
                gameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                gameLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            exhibit_content.addView(gameLayout);
            LinearLayout iconLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(UsefulScript.dpToPx(5), UsefulScript.dpToPx(5), UsefulScript.dpToPx(5), UsefulScript.dpToPx(5));
            iconLayout.setLayoutParams(layoutParams);
            iconLayout.setOrientation(LinearLayout.VERTICAL);
            iconLayout.setGravity(Gravity.CENTER);
            ImageView iv_icon = new ImageView(this);
            iv_icon.setContentDescription(t(new String[]{"Map", "地圖", "地图"}));
            if ((exhibitBean.getExhibit_x() != 0 && exhibitBean.getExhibit_y() != 0) || (exhibitBean.getExhibit_map_lat() != 0 && exhibitBean.getExhibit_map_lng() != 0)) {
                gameLayout.addView(iconLayout);
                iv_icon.setLayoutParams(new ViewGroup.LayoutParams(UsefulScript.dpToPx(50), UsefulScript.dpToPx(50)));
                iv_icon.setPadding(UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10), UsefulScript.dpToPx(10));
                iv_icon.setBackground(getResources().getDrawable(R.drawable.circle_white));
                iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_map));
                iv_icon.setColorFilter(getResources().getColor(getThemeColor()), PorterDuff.Mode.SRC_ATOP);
                iv_icon.setAdjustViewBounds(true);
                iconLayout.addView(iv_icon);
                myTextView textView = new myTextView(this);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                textView.setLanguageText(new String[]{"Map", "地圖", "地图"});
                iconLayout.addView(textView);
                iv_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (exhibitBean.getExhibit_x() != 0 && exhibitBean.getExhibit_y() != 0) {
                            Intent intent = new Intent(Exhibition.this, IndoorMap.class);
                            intent.putExtra("targetspot", exhibitBean.getExhibit_id());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Exhibition.this, OutdoorMap.class);
                            intent.putExtra("targetspot", exhibitBean.getExhibit_id());
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        // The dismiss listener is attached after show(); it still runs for every later dismissal,
        // including a tap on the close button.
        final AlertDialog alertDialog = builder.create();
        btn_close.setContentDescription(t(new String[]{"Close", "關閉", "關閉"}));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops audio anywhere in the content tree. When the activity was started to open
                // one exhibit (exhibitId nonzero), closing the dialog also closes the activity.
                StopAllAudio(exhibit_content);
                if (exhibitId != 0)
                    finish();
            }
        });

    }

    /**
     * Looks up the URL in the cache mapping for the exhibit's parent exhibition. A mapped file
     * that getImage can decode is shown directly, with no network request. In every other case (no
     * mapping, URL not mapped, null bitmap, JSON error) Picasso loads the URL.
     */
    public void LoadImage(final ImageView imageView, String url, final int count, ExhibitBean exhibitBean) {
        int museum_id = getMuseum();
        JSONObject mapping = cacheManager.getMapping(museum_id, Integer.parseInt(exhibitBean.exhibit_parent));
        if (mapping != null) {
            if (mapping.has(url)) {
                try {
                    String filename = mapping.getString(url);
                    Log.d("load.cache.check", filename + "");
                    Bitmap cache_bm = cacheManager.getImage(museum_id, Integer.parseInt(exhibitBean.exhibit_parent), Integer.parseInt(exhibitBean.exhibit_id), filename);
                    if (cache_bm != null) {
                        Log.d("load.cache", filename + "");
                        imageView.setImageBitmap(cache_bm);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ImageList.add(false);
        // The image is scaled only down, to fit inside 512 by 512 with its aspect ratio kept. For
        // example, a 2048 by 1024 source becomes 512 by 256, while a 300 by 200 source is left as
        // is.
        Picasso.with(this).load(url).resize(512, 512).onlyScaleDown().centerInside().into(imageView);
    }

    /**
     * Walks the view tree depth-first and calls StopAudio on every AudioView it finds, at any
     * nesting level.
     */
    private void StopAllAudio(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof AudioView) {
                AudioView _view = (AudioView) view;
                _view.StopAudio();
            } else if (view instanceof ViewGroup) {
                StopAllAudio((ViewGroup) view);
            }
        }
    }

    /**
     * Chooses the game by museum: museum 12 requests getGameDetails/771 and every other museum
     * requests getGameDetails/531. The reply goes to StampGameHandler, which opens Game and
     * finishes this activity. A failed request is only logged.
     */
    public void loadStampDetails() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    restConnector.setEndpoint(getDomain());
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    if(getMuseum()==12)
                        bundle.putString("json", restConnector.get("getGameDetails/771"));
                    else
                        bundle.putString("json", restConnector.get("getGameDetails/531"));
                    message.setData(bundle);
                    StampGameHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Always requests getGameDetails/771, whatever the museum, and hands the reply to
     * StampGameHandler.
     */
    public void loadStampDetailsMCD() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    restConnector.setEndpoint(getDomain());
                    Message message = new Message();
                    Bundle bundle = new Bundle();

                    bundle.putString("json", restConnector.get("getGameDetails/771"));
                    message.setData(bundle);
                    StampGameHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the exhibit_id of the outdoor tour chosen most recently in showTour.
     */
    Integer tourid;
    /**
     * Lists this exhibition's tours by their title in the current language (0, 1 or 2). A tapped
     * title opens IndoorMap with the whole tour JSON and its tour_id for indoor museums, and
     * OutdoorMap with the tour's exhibit_id for outdoor ones. Cancel just closes the list. Any
     * exception, such as missing museum details, is logged and no list is shown.
     */
    public void showTour() {
        try {
            JSONArray tours = JsonStore.getInstance().getMuseumDetailsJson().getJSONArray("tours");
            final ArrayList<JSONObject> result = new ArrayList<JSONObject>();
            ArrayList<String> titles = new ArrayList<String>();
            for (int i = 0; i < tours.length(); i++) {
                JSONObject tour = (JSONObject) tours.get(i);
                if (tour.getInt("exhibit_parent") == exhibitionBean.getExhibit_id()) {
                    result.add(tour);
                    // The language setting picks which title field is listed; the tour object is
                    // added to result whatever the language.
                    switch (AppHelper.getInstance(this).getCurrentLanguage()) {
                        case 0:
                            titles.add(tour.getString("exhibit_title_eng"));
                            break;
                        case 1:
                            titles.add(tour.getString("exhibit_title_cht"));
                            break;
                        case 2:
                            titles.add(tour.getString("exhibit_title_chn"));
                            break;
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(titles.toArray(new CharSequence[titles.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The indoor or outdoor choice is read again at tap time from AppHelper; it is
                    // not kept from when the list was built.
                    if(!AppHelper.getInstance(Exhibition.this).isOutdoorMuseum()){
                        Intent intent = new Intent(Exhibition.this, IndoorMap.class);
                        intent.putExtra("tour", result.get(which).toString());
                        try {
                            intent.putExtra("tourid",result.get(which).getInt("tour_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }else {
                        try {
                            tourid = result.get(which).getInt("exhibit_id");
                            Intent intent = new Intent(Exhibition.this, OutdoorMap.class);
                            intent.putExtra("tourid",tourid);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            builder.setNegativeButton(getCurrentLanguageString(new String[]{"Cancel", "取消", "取消"}), null);
            builder.setTitle(getCurrentLanguageString(new String[]{"Select a Tour", "選擇路線", "选择路线"}));
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
