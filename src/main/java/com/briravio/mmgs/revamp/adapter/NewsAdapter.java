/*
 * Shows a list of NewsBean items, each with a title in the current language and a date, and opens
 * NewsDetail for a tapped row, passing that bean as the "news" extra. The row's accessibility
 * description is built from the current language reported by AppHelper.
 */
package com.briravio.mmgs.revamp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.NewsDetail;
import com.briravio.mmgs.revamp.bean.NewsBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.ui.myTextView;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private Context context;
    private ArrayList<NewsBean> news;

    public NewsAdapter(Context c, ArrayList<NewsBean> list) {
        context = c;
        // The list is kept as given, so changes the caller makes to it show only after the caller
        // notifies the adapter.
        news = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public myTextView title, content;
        public TextView date, link;
        public LinearLayout news_item;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.news_title);
            date = v.findViewById(R.id.news_date);
            news_item = v.findViewById(R.id.news_item);


        }

    }

    @NonNull
    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_news_item, parent, false);
        return new NewsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsAdapter.ViewHolder holder, final int position) {
        // The title must be set before the content description below, because the description
        // reads holder.title.getText().
        holder.title.setLanguageText(news.get(position).getTitle());
        holder.title.setDefault(context);
        holder.title.setTextColor(Color.BLACK);
        holder.date.setText(news.get(position).getDate());
        // Language 0 gets an English description; 1 and 2 share one non-English description. For
        // any other value no description is set here.
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 0) {
            holder.news_item.setContentDescription("Click to expand " + holder.title.getText() + "section button");

        }
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 1) {
            holder.news_item.setContentDescription("\u9ede\u64ca" + holder.title.getText()+ "\u5185\u5bb9 \u6309\u9215");
        }
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 2) {
            holder.news_item.setContentDescription("\u9ede\u64ca" + holder.title.getText()+ "\u5185\u5bb9 \u6309\u9215");
        }
        holder.news_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsDetail.class);
                // position is captured when the row is bound; NewsBean must be storable as an
                // intent extra.
                intent.putExtra("news", news.get(position));
                // FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return news.size();
    }
}
