/*
 * Binds a list of exhibition beans to rows built from item_exhibition, each showing a title and a
 * poster, and opens the Exhibition activity for the tapped entry. Each bind loads the poster with
 * Picasso or clears the image, then sets an accessibility label from the current language. It also
 * attaches a click handler that passes the whole bean to the next screen as an intent extra. The
 * title inside the label comes from getLocalizedText, which reads a stored preference rather than
 * AppHelper.
 */
package com.briravio.mmgs.revamp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.Exhibition;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.ui.myTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitionAdapter extends RecyclerView.Adapter<ExhibitionAdapter.ViewHolder> {
    Context context;
    /**
     * Read by position both at bind and at click time; each entry must return a non-null poster
     * string, because isEmpty is called on it.
     */
    ArrayList<ExhibitionBean> exhibitions;
    private AppHelper appHelper;

    public ExhibitionAdapter(Context context, ArrayList<ExhibitionBean> exhibitions) {
        this.context = context;
        this.exhibitions = exhibitions;
        appHelper = AppHelper.getInstance(context);
    }

    @NonNull
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibition, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.tv_exhibition_title.setLanguageText(exhibitions.get(position).getExhibit_title());
        holder.tv_exhibition_title.setDefault(context);

        // For an empty poster, the pending Picasso request for this recycled view is cancelled so
        // an earlier load cannot fill it afterwards, and then the image is cleared.
        if (!exhibitions.get(position).getExhibit_poster().isEmpty()){
            Picasso.with(context).load(exhibitions.get(position).getExhibit_poster()).fit().centerCrop().into(holder.iv_exhibition);
        } else {
            Picasso.with(context).cancelRequest(holder.iv_exhibition);
            holder.iv_exhibition.setImageDrawable(null);
        }

        // Languages 1 and 2 give the same wording; any other value leaves the label from this
        // view's previous bind in place.
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 0){
            holder.ll_item_exhibition.setContentDescription("Click to expand" + getLocalizedText(exhibitions.get(position).getExhibit_title()) + "section button");
        }
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 1){
            holder.ll_item_exhibition.setContentDescription("點擊展開" + getLocalizedText(exhibitions.get(position).getExhibit_title()) + "内容 按鈕");
        }
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 2){
            holder.ll_item_exhibition.setContentDescription("點擊展開" + getLocalizedText(exhibitions.get(position).getExhibit_title()) + "内容 按鈕");
        }
        holder.ll_item_exhibition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exhibition id of 0 makes the row ignore taps. Otherwise the bean at the
                // position captured at bind time is sent under the key exhibitionBean, which the
                // receiving screen must read with the same key.
                if (exhibitions.get(position).getExhibit_id() != 0) {
                    Intent intent = new Intent(context, Exhibition.class);
                    intent.putExtra("exhibitionBean", exhibitions.get(position));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity; NO_ANIMATION suppresses the screen transition.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return exhibitions.size();
    }

    /**
     * Finds the row's views once per inflated layout and sets the title colour to white here
     * instead of on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView iv_exhibition;
        public LinearLayout ll_item_exhibition;
        public myTextView tv_exhibition_title;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_exhibition_title = (myTextView)itemView.findViewById(R.id.tv_exhibition_title);
            tv_exhibition_title.setTextColor(Color.WHITE);

            iv_exhibition = (ImageView)itemView.findViewById(R.id.iv_exhibition);
            ll_item_exhibition = (LinearLayout) itemView.findViewById(R.id.ll_item_exhibition);
        }
    }

    /**
     * Uses the same lookup as the exhibit list: a stored Language of 0, 1 or 2 selects that index,
     * and -1 (unset) or any other value returns message[1]. For example, a stored 0 returns
     * message[0].
     */
    private String getLocalizedText(String[] message){
        SharedPreferences sp = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int lang = sp.getInt("Language", -1);
        switch(lang){
            case 2:return message[2];
            case 1:return message[1];
            case 0:return message[0];
            case -1:return message[1];

        }
        return message[1];
    }
}
