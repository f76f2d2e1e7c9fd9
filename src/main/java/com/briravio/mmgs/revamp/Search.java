/*
 * Builds a searchable list of exhibitions and exhibits from the museum details JSON and filters it
 * as the user types. onCreate flattens the "exhibitions" and "exhibits" arrays into allData once,
 * then binds a SearchAdapter to the searchResult list. On every edit, onTextChanged refills that
 * same list from allData and updates the result count label. The clear button empties the field,
 * which routes back through onTextChanged. searchResult is cleared and reused rather than
 * reallocated.
 */
package com.briravio.mmgs.revamp;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.adapter.SearchAdapter;
import com.briravio.mmgs.revamp.bean.SearchBean;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.ui.myEditText;
import com.briravio.mmgs.ui.myTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseTabActivity implements TextWatcher {
    private myEditText et_search;
    private myTextView tv_search_result;
    private ImageView iv_clear_input;
    private RecyclerView rv_search;
    /**
     * Holds the current matches. The same instance is handed to the adapter and refilled in place.
     */
    private ArrayList<SearchBean> searchResult;
    /**
     * Holds every exhibition and exhibit loaded in onCreate, exhibitions first; each search scans
     * this pool.
     */
    private ArrayList<SearchBean> allData;
    private SearchAdapter searchAdapter;

    public Search() {
        super("Search", "搜索","搜索");
        setActive(R.id.tab_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        et_search = findViewById(R.id.et_search);
        et_search.setDefault(this);
        et_search.addTextChangedListener(this);
        et_search.setLanguageText(new String[]{"Search...", "搜索...", "搜索..."});
        tv_search_result = findViewById(R.id.tv_search_result);
        tv_search_result.setDefault(this);
        iv_clear_input = findViewById(R.id.iv_clear_input);
        iv_clear_input.setColorFilter(getResources().getColor(getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        iv_clear_input.setOnClickListener(this);

        iv_clear_input.setContentDescription(t(new String[]{"Clear", "清除", "清除"}));

        rv_search = findViewById(R.id.rv_search);
        rv_search.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        allData = new ArrayList<>();
        searchResult = new ArrayList<>();

        // accessibility
        tv_search_result.setContentDescription(tv_search_result.getText());

        JSONObject getMuseumDetailsJson = JsonStore.getInstance()
                .getMuseumDetailsJson();

        try {
            JSONArray exhibit = getMuseumDetailsJson.getJSONArray("exhibits");
            JSONArray exhibition = getMuseumDetailsJson.getJSONArray("exhibitions");

            for (int i =0 ; i < exhibition.length() ; i++) {
                JSONObject exhibitionJson = (JSONObject) exhibition.get(i);
                JSONObject exhibit_config = exhibitionJson.getJSONObject("exhibit_config");
                // For museum 11, entries whose museum_id differs are skipped; for any other museum
                // every entry is kept and museum_id is never read. For example, under museum 11 an
                // entry with museum_id 3 falls into the empty branch.
                if (getMuseum() == 11 && getMuseum() != exhibitionJson.getInt("museum_id")){ }
                else {
                    // Exhibitions use the poster as their image. Their title array is ordered
                    // English, traditional Chinese, simplified Chinese, which is the order
                    // onTextChanged indexes into.
                    allData.add(
                            new SearchBean(
                                    "exhibition",
                                    exhibitionJson.getString("exhibit_id"),
                                    exhibit_config.getString("exhibit_poster"),
                                    new String[]{exhibitionJson.getString("exhibit_title_eng"), exhibitionJson.getString("exhibit_title_cht"), exhibitionJson.getString("exhibit_title_chn")},
                                    exhibitionJson.getString("exhibit_from"),
                                    exhibitionJson.getString("exhibit_to")
                            )
                    );
                }

            }

            for (int i = 0 ; i < exhibit.length() ; i++) {
                JSONObject exhibitJson = (JSONObject) exhibit.get(i);
                JSONObject exhibit_config = exhibitJson.getJSONObject("exhibit_config");
                if (getMuseum() == 11 && getMuseum() != exhibitJson.getInt("museum_id")){ }
                else {
                    SearchBean searchBean = new SearchBean();

                    // Falls back from the thumbnail to the first exhibit image. If both are empty,
                    // the bean's image is never set.
                    String image = exhibit_config.getString("exhibit_thumbnail");
                    if (image.length() == 0) {
                        image = exhibit_config.getString("exhibit_1_image");
                    }

                    if (image.length() != 0) {
                        searchBean.setSearch_image(image);
                    }

                    searchBean.setSearch_type("exhibit");
                    searchBean.setSearch_id(exhibitJson.getString("exhibit_id"));
                    searchBean.setSearch_title(new String[]{exhibitJson.getString("exhibit_title_eng"), exhibitJson.getString("exhibit_title_cht"), exhibitJson.getString("exhibit_title_chn")});
                    searchBean.setSearch_from(exhibitJson.getString("exhibit_from"));
                    searchBean.setSearch_to(exhibitJson.getString("exhibit_to"));
                    // Only exhibits record a parent id; the exhibitions built above carry none.
                    searchBean.setExhibit_parent(exhibitJson.getString("exhibit_parent"));

                    allData.add(
                            searchBean
                    );
                }

            }

            // The adapter starts with the empty searchResult list, so no rows show until the user
            // types.
            searchAdapter = new SearchAdapter(Search.this, searchResult);
            rv_search.setAdapter(searchAdapter);

            // The field is normally empty at this point, which gives No Results. The count branch
            // covers text already in the field when onCreate runs, and with nothing searched yet
            // that count is 0.
            if (et_search.getText().length() == 0) {
                tv_search_result.setLanguageText(new String[]{"No Results","沒有結果","没有结果"});
            } else {
                tv_search_result.setLanguageText(new String[]{searchResult.size() + " Results",searchResult.size() + " 個結果",searchResult.size() + " 个结果",});
            }
        } catch (JSONException e) {
            // A missing key aborts the rest of loading. Items added before it stay in allData, and
            // if the failure comes before the adapter is built, the adapter is never attached.
            e.printStackTrace();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit rescans all of allData from scratch rather than narrowing the previous
        // results.
        if (et_search.getText().length() != 0) {
            searchResult.clear();
            for (SearchBean searchBean : allData) {
                boolean addResult = false;
                // Only the English title is lowercased. The Chinese titles at indexes 1 and 2 are
                // matched as stored against the lowercased query, so the query "Jade" matches the
                // English title "Jade Bowl" through "jade".
                if (searchBean.getSearch_title()[0].toLowerCase()
                        .contains(
                                et_search.getText().toString().toLowerCase())) {
                    addResult = true;
                }
                if (searchBean.getSearch_title()[1].contains(
                        et_search.getText().toString().toLowerCase())) {
                    addResult = true;
                }
                if (searchBean.getSearch_title()[2].contains(
                        et_search.getText().toString().toLowerCase())) {
                    addResult = true;
                }
                if (addResult) {
                    searchResult.add(searchBean);
                    // When a 51st match is added, the list is emptied and the scan stops. A query
                    // matching more than 50 items therefore shows No Results, while up to 50
                    // matches appear in allData order.
                    if (searchResult.size() > 50) {
                        searchResult.clear();
                        break;
                    }
                }
            }

            // Passes the same list the adapter already holds.
            searchAdapter.setSearches(searchResult);
            if (searchResult.size() == 0) {
                tv_search_result.setLanguageText(new String[]{"No Results","沒有結果","没有结果"});
            } else {
                tv_search_result.setLanguageText(new String[]{searchResult.size() + " Results",searchResult.size() + " 個結果",searchResult.size() + " 个结果",});
                tv_search_result.setDefault(this);
            }
        } else {
            // An empty field always shows no rows and the No Results label.
            searchResult.clear();
            searchAdapter.setSearches(searchResult);
            tv_search_result.setLanguageText(new String[]{"No Results","沒有結果","没有结果"});
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_clear_input:
                // Setting empty text fires onTextChanged, which takes the empty-field branch and
                // clears the results.
                et_search.setText("");
        }
    }

    @Override
    protected int getResourceLayoutId() {
        return 0;
    }

    @Override
    protected int getDynamicLayout() {
        // Supplies this tab's content layout, while getResourceLayoutId returns 0.
        return R.layout.content_search;
    }
}
