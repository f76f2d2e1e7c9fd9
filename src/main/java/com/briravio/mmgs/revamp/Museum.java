/*
 * Shows a museum's tips and a two-column grid of exhibitions, both taken from the launching
 * Intent's extras, on top of the inherited tab activity. If the shared JsonStore has no museum
 * details yet, onCreate starts a background fetch on the inherited thread pool. The raw JSON comes
 * back through MuseumDetailsHandler, which parses it on the thread that built the handler and
 * stores it in JsonStore for other screens.
 */
package com.briravio.mmgs.revamp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.adapter.ExhibitionAdapter;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.ui.myTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Museum extends BaseTabActivity {

    /**
     * Created with the activity, so it runs on the main thread. A parse failure is only logged and
     * leaves the stored details null, so the next Museum onCreate fetches again.
     */
    final Handler MuseumDetailsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                JsonStore.getInstance().setMuseumDetailsJson(new JSONObject(message.getData().getString("json")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myTextView tv_tips_title = findViewById(R.id.tv_tips_title);
        myTextView tv_tips_content = findViewById(R.id.tv_tips_content);
        try {
            JSONObject museumJson = new JSONObject(getIntent().getStringExtra("museumJson"));
            // Each array is ordered eng, cht, chn, matching the language index AppHelper uses.
            // optString gives an empty string for a missing key.
            tv_tips_title.setLanguageText(new String[]{museumJson.optString("tips_title_eng"), museumJson.optString("tips_title_cht"), museumJson.optString("tips_title_chn")});
            tv_tips_content.setLanguageText(new String[]{museumJson.optString("tips_content_eng"), museumJson.optString("tips_content_cht"), museumJson.optString("tips_content_chn")});
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_tips_title.setDefault(this);
        tv_tips_content.setDefault(this);

        // Unchecked cast; the list is handed to the adapter as received.
        ArrayList<ExhibitionBean> exhibitionBeans = (ArrayList<ExhibitionBean>) getIntent().getSerializableExtra("exhibitionBeans");
        RecyclerView rv_exhibition = findViewById(R.id.rv_exhibition);
        rv_exhibition.setLayoutManager(new GridLayoutManager(this, 2));
        rv_exhibition.setAdapter(new ExhibitionAdapter(this, exhibitionBeans));

        if (JsonStore.getInstance().getMuseumDetailsJson() == null) {
            loadMuseumDetails();
        }
    }

    private void loadMuseumDetails() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connector is a shared singleton, so its endpoint is set to this museum's
                    // domain right before each request.
                    restConnector.setEndpoint(getDomain());
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("json", restConnector.get("getMuseumDetails"));
                    message.setData(bundle);
                    MuseumDetailsHandler.sendMessage(message);
                } catch (Exception e) {
                    // The alert is a dialog, so it is posted to the UI thread from this pool
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoNetworkAlert();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getResourceLayoutId() {
        return 0;
    }

    @Override
    protected int getDynamicLayout() {
        return R.layout.content_museum;
    }
}
