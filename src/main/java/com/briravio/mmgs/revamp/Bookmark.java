/*
 * Builds the bookmark tab from the museum details JSON, keeping only exhibitions bookmarked for
 * the current museum. Each kept exhibition is sorted by its end time into a current list or an
 * unavailable list. The current list feeds a vertical RecyclerView adapter, and the unavailable
 * ones are appended after a split marker item.
 */
package com.briravio.mmgs.revamp;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.adapter.BookmarkAdapter;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bookmark extends BaseTabActivity {

    private RecyclerView rv_exhibition_bm;

    private ArrayList<ExhibitionBean> exhibitions;
    private ArrayList<ExhibitionBean> unavailableExhibitions;

    public Bookmark() {
        super("Bookmark", "書籤", "书签");
        setActive(R.id.tab_bookmark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rv_exhibition_bm = (RecyclerView)findViewById(R.id.rv_exhibition_bm);

        exhibitions = new ArrayList<>();
        unavailableExhibitions = new ArrayList<>();

        JSONObject json = JsonStore.getInstance().getMuseumDetailsJson();

        // Any exception, such as a missing key or an unparsable end time, stops the loop and is
        // only printed, so exhibitions handled before it stay in the lists and the rest are
        // dropped.
        try{
            JSONArray exhibits = json.getJSONArray("exhibitions");

            // The end values must match this pattern. A mismatch throws a ParseException, which
            // ends the whole loop.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            for (int i = 0; i< exhibits.length(); i++){
                JSONObject obj = (JSONObject) exhibits.get(i);
                if(AppHelper.getInstance(this).isBookmarked(getMuseum(), obj.getInt("exhibit_id"))) {
                    JSONObject exhibit_config = obj.getJSONObject("exhibit_config");

                    ExhibitionBean item = new ExhibitionBean();
                    item.setExhibit_id(obj.getInt("exhibit_id"));
                    item.setExhibit_title(new String[]{obj.getString("exhibit_title_eng"), obj.getString("exhibit_title_cht"), obj.getString("exhibit_title_chn")});
                    item.setExhibit_poster(exhibit_config.getString("exhibit_poster"));
                    item.setExhibit_from(obj.getString("exhibit_from"));
                    item.setExhibit_to(obj.getString("exhibit_to"));

                    Date currentDate = new Date();
                    // The parse runs before the zero-date check, so an end value that fails to
                    // parse throws even if it holds the zero marker. An end time still in the
                    // future, or the zero marker, counts as current; anything else is unavailable.
                    if(currentDate.before(format.parse(item.getExhibit_to())) || item.getExhibit_to().contains("0000-00-00")){
                        item.setType(BookmarkAdapter.TYPE_EXHIBIT);
                        exhibitions.add(item);
                    }else{
                        item.setType(BookmarkAdapter.TYPE_UNAVA);
                        unavailableExhibitions.add(item);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The adapter starts with only current exhibitions, so they always come first in the list.
        BookmarkAdapter adapter = new BookmarkAdapter(Bookmark.this, exhibitions);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rv_exhibition_bm.setLayoutManager(mLayoutManager);
        rv_exhibition_bm.setAdapter(adapter);

        // The split marker is added only when at least one unavailable exhibition exists, so no
        // divider shows when that list is empty.
        if(unavailableExhibitions.size() > 0) {
            ExhibitionBean item = new ExhibitionBean(BookmarkAdapter.TYPE_SPLIT);

            adapter.addItem(item);
            adapter.appendExhibitionBeans(unavailableExhibitions);
        }
    }

    @Override
    protected int getDynamicLayout() {
        return R.layout.content_bookmark;
    }

    @Override
    protected int getResourceLayoutId() {
        return 0;
    }

}
