/*
 * Fetches a news feed in the background and shows it as a vertical list. loadNews, called from
 * onCreate, runs a REST request on a cached thread pool and passes the raw JSON to NewsHandler in
 * a Message bundle under the key "json". The handler parses the "news" array into NewsBean objects
 * and attaches a NewsAdapter to the RecyclerView. recyclerView is looked up in onCreate before
 * loadNews starts, so the handler finds it set.
 */
package com.briravio.mmgs.revamp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.adapter.NewsAdapter;
import com.briravio.mmgs.revamp.bean.NewsBean;
import com.briravio.mmgs.revamp.utility.RestConnector;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class News extends BaseActivity {
    private RecyclerView recyclerView;
    private RestConnector restConnector;
    ArrayList<NewsBean> news;
    /**
     * No explicit Looper is given, so the handler binds to the looper of the thread that
     * constructs the activity. The pool thread therefore posts here instead of touching views
     * itself.
     */
    final Handler NewsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bb = msg.getData();
            String json = bb.getString("json");
            try
            {
                JSONObject jObject = new JSONObject(json);
                JSONObject jData = null;
                // A fresh list is made for each message, so a second response replaces earlier
                // items rather than appending to them.
                news = new ArrayList<>();

                JSONArray jsonArray = jObject.getJSONArray("news");
                for(int i = 0; i < jsonArray.length(); i++){
                    jData = jsonArray.getJSONObject(i);
                            // All ten keys are read with getString. An item missing any of them
                            // throws JSONException, which ends the loop and leaves the adapter
                            // unset.
                            NewsBean newsBean = new NewsBean(jData.getString("news_id"),
                            jData.getString("title_eng"),
                            jData.getString("title_cht"),
                            jData.getString("title_chn"),
                            jData.getString("exhibit_from"),
                            jData.getString("news_content_eng"),
                            jData.getString("news_content_cht"),
                            jData.getString("news_content_chn"),
                            jData.getString("news_link_caption"),
                            jData.getString("news_link_url"));
                    news.add(newsBean);
                }

                // An empty array leaves the RecyclerView with no layout manager or adapter, so
                // nothing is shown.
                if (news.size() > 0) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    RecyclerView.Adapter adapter = new NewsAdapter(getApplicationContext(), news);
                    recyclerView.setAdapter(adapter);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private ExecutorService threadPool = Executors.newCachedThreadPool();

    public News() {
        super("News", "最新消息", "最新消息");
        setTransition(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restConnector = RestConnector.getInstance();

        recyclerView = findViewById(R.id.newsrecyclerView);

        loadNews();
    }

    private void loadNews() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    restConnector.setEndpoint(getDomain());
                    Message msg = new Message();
                    Bundle bb = new Bundle();
                    // Museum 11 reads the getTrailNews endpoint, and every other museum reads
                    // getNews.
                    if (getMuseum() == 11 ){
                        bb.putString("json", restConnector.get("getTrailNews"));
                    }else{
                        bb.putString("json", restConnector.get("getNews"));
                    }

                    msg.setData(bb);
                    // Only the raw string crosses threads; parsing happens on the handler's
                    // thread.
                    NewsHandler.sendMessage(msg);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getResourceLayoutId() {
        return R.layout.trail_news;
    }
}
