/*
 * Lists search results for exhibitions and exhibits, each with a title, an optional date range and
 * a picture, and opens Exhibition when a row is tapped. setSearches replaces the whole list and
 * redraws it. The date range is built by parsing the from and to strings and reformatting them.
 * The picture comes from the result's image URL, or from a drawable chosen by language when there
 * is none. A tap on an exhibition looks up its bean by the search id in JsonStore, while a tap on
 * an exhibit looks up the parent exhibition and also passes the exhibit's own id.
 */
package com.briravio.mmgs.revamp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.Exhibition;
import com.briravio.mmgs.revamp.bean.SearchBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.ui.myTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private Context context;
    private ArrayList<SearchBean> searches;

    public ArrayList<SearchBean> getSearches() {
        return searches;
    }

    public void setSearches(ArrayList<SearchBean> searches) {
        this.searches = searches;
        // No diff is computed, so every visible row is rebound after the swap.
        notifyDataSetChanged();
    }

    public SearchAdapter(Context c, ArrayList<SearchBean> list) {
        context = c;
        searches = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public myTextView search_title, search_date;
        public LinearLayout search_item;
        public ImageView search_img;

        /**
         * setDefault and the theme colour are applied once, when the holder is created, so a theme
         * change is not picked up by holders that already exist.
         */
        public ViewHolder(View v) {
            super(v);
            search_title = v.findViewById(R.id.search_title);
            search_title.setDefault(context);
            search_date = v.findViewById(R.id.search_date);
            search_date.setDefault(context);
            search_item = v.findViewById(R.id.search_item);
            search_img = v.findViewById(R.id.search_img);

            // getThemeColor supplies a colour resource id, which is resolved to a colour value
            // here.
            search_title.setTextColor(context.getResources().getColor(AppHelper.getInstance(context).getThemeColor()));
        }

    }

    @NonNull
    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_search_item, parent, false);
        return new SearchAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchAdapter.ViewHolder holder, final int position) {

        // The title is set first because the accessibility descriptions below read its text.
        holder.search_title.setLanguageText(searches.get(position).getSearch_title());
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 0) {
            holder.search_item.setContentDescription("Click to Expand " + holder.search_title.getText() + "section button");

        }
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 1) {
            holder.search_item.setContentDescription("\u9ede\u64ca\u5c55\u958b " + holder.search_title.getText()+ "\u5185\u5bb9 \u6309\u9215");
        }
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 2) {
            holder.search_item.setContentDescription("\u9ede\u64ca\u5c55\u958b " + holder.search_title.getText()+ "\u5185\u5bb9 \u6309\u9215");
        }
        // A "to" value containing 0000-00-00 is treated as having no date range: the text is
        // cleared and the view is hidden from accessibility services.
        if (searches.get(position).getSearch_to().contains("0000-00-00")) {
            holder.search_date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            holder.search_date.setLanguageText("");
        } else {
            // Both stored timestamps are parsed in full, but only day, month and year are written
            // out, joined as "from - to"; the time of day is dropped.
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                Date date1 = dateFormat1.parse(searches.get(position).getSearch_from());
                Date date2 = dateFormat1.parse(searches.get(position).getSearch_to());
                holder.search_date.setLanguageText(dateFormat2.format(date1) + " - " + dateFormat2.format(date2));
                holder.search_date.setContentDescription(holder.search_date.getText());
                holder.search_date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            } catch (Exception e) {
                holder.search_date.setLanguageText("");
                e.printStackTrace();
            }
        }
        // A null or empty image URL falls through to the language-specific placeholder drawable.
        if (searches.get(position).getSearch_image() != null && !searches.get(position).getSearch_image().isEmpty()) {
            Picasso.with(context).load(searches.get(position).getSearch_image()).fit().centerCrop()
                    .into(holder.search_img);
        } else {
            int ex = 0;
            switch (AppHelper.getInstance(context).getCurrentLanguage()) {
                case 0:
                    ex = R.drawable.exhibt_eng;
                    break;
                case 1:
                    ex = R.drawable.exhibt_cht;
                    break;
                case 2:
                    ex = R.drawable.exhibt_chn;
                    break;
            }
            Picasso.with(context).load(ex).fit().centerCrop().into(holder.search_img);
        }

        holder.search_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Exhibition.class);
                // Only the types "exhibition" and "exhibit" start an activity; any other type
                // ignores the tap.
                if (searches.get(position).getSearch_type().equals("exhibition")) {
                    // The search id must be numeric, or Integer.parseInt throws
                    // NumberFormatException on tap.
                    intent.putExtra("exhibitionBean", JsonStore.getInstance().getExhibitionBeanById(Integer.parseInt(searches.get(position).getSearch_id())));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                } else if (searches.get(position).getSearch_type().equals("exhibit")) {
                    // For an exhibit, the parent id selects the exhibition bean and the exhibit's
                    // own id is passed as exhibitId.
                    intent.putExtra("exhibitionBean", JsonStore.getInstance().getExhibitionBeanById(Integer.parseInt(searches.get(position).getExhibit_parent())));
                    intent.putExtra("exhibitId", Integer.parseInt(searches.get(position).getSearch_id()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return searches.size();
    }
}
