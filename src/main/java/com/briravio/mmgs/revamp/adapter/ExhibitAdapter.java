/*
 * Binds a list of exhibit beans to rows built from r_item_exhibit, each showing a title, a hidden
 * in-museum notice and an image, and forwards taps to the hosting Exhibition activity. The image
 * is the thumbnail, or else the first image path, or else a bundled placeholder picked by
 * language. AppHelper's language index chooses the placeholder and the wording of the
 * accessibility label. The title inside that label comes from getLocalizedText, which reads a
 * stored preference instead. Taps call loadExhibit with the row position only when the adapter's
 * context is an Exhibition activity.
 */
package com.briravio.mmgs.revamp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.briravio.mmgs.revamp.bean.ExhibitBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.ui.myTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitAdapter extends RecyclerView.Adapter<ExhibitAdapter.ViewHolder> {
    /**
     * Used for Picasso loads, preference reads and click dispatch; taps do nothing unless this is
     * an Exhibition activity.
     */
    Context context;
    /**
     * Read by position on every bind, and getItemCount reports its size, so changes to it need a
     * RecyclerView notify call before rows redraw.
     */
    ArrayList<ExhibitBean> exhibits;
    /**
     * Supplies the language index that the placeholder switch below handles for the values 0, 1
     * and 2.
     */
    private AppHelper appHelper;

    public ExhibitAdapter(Context context, ArrayList<ExhibitBean> exhibits) {
        this.context = context;
        this.exhibits = exhibits;
        appHelper = AppHelper.getInstance(context);
    }

    @NonNull
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_item_exhibit, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // The same title array is later passed to getLocalizedText for the accessibility label.
        holder.tv_exhibition_title.setLanguageText(exhibits.get(position).getExhibit_title());
        holder.tv_exhibition_title.setDefault(context);

        holder.tv_private_text.fixSize = true;
        // The strings are ordered by language index 0, 1, 2, the same order getLocalizedText uses.
        holder.tv_private_text.setLanguageText(new String[]{
                "Details<br>ONLY available<br>in museum",
                "詳細資料僅供館內<br>下載閱覽",
                "详细资料仅供馆内<br>下载阅览"
        });
        holder.tv_private_text.setDefault(context);


        String iconimage = null;

        // A non-null, non-empty thumbnail wins; otherwise element 0 of the image array is used, so
        // that array needs at least one non-null entry for the length check below.
        if (exhibits.get(position).getC_exhibit_thumbnail() != null  && exhibits.get(position).getC_exhibit_thumbnail().length() != 0) {
            iconimage = exhibits.get(position).getC_exhibit_thumbnail();

        } else {
            iconimage = exhibits.get(position).getC_exhibit_image()[0];
        }

        // An empty path falls back to a bundled placeholder; for example, language 1 loads
        // exhibt_cht.
        if (iconimage.length() != 0 ) {
            Picasso.with(context).load(iconimage).fit().centerCrop().into(holder.iv_exhibition);
        } else {
            int imageres = 0;
            switch (appHelper.getCurrentLanguage()){
                case 0:
                    imageres = R.drawable.exhibt_eng;
                    break;
                case 1:
                    imageres = R.drawable.exhibt_cht;
                    break;
                case 2:
                    imageres = R.drawable.exhibt_chn;
                    break;
            }
            Picasso.with(context).load(imageres).fit().centerCrop().into(holder.iv_exhibition);
        }

        // Clears any colour filter left on a recycled ImageView by an earlier bind.
        holder.iv_exhibition.setColorFilter(null);

        // The notice text is set above but hidden; INVISIBLE keeps its layout space, unlike GONE.
        holder.tv_private_text.setVisibility(View.INVISIBLE);
        // Languages 1 and 2 give the same wording, and only the title part differs. Any other
        // language value leaves this view's label from its previous bind.
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 0){
            holder.ll_item_exhibition.setContentDescription("Click to expand" + getLocalizedText(exhibits.get(position).getExhibit_title()) + "section button");
        }
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 1){
            holder.ll_item_exhibition.setContentDescription("點擊展開" + getLocalizedText(exhibits.get(position).getExhibit_title()) + "内容 按鈕");
        }
        if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 2){
            holder.ll_item_exhibition.setContentDescription("點擊展開" + getLocalizedText(exhibits.get(position).getExhibit_title()) + "内容 按鈕");
        }
        // The row and the title both send the position captured at bind time to the host's
        // loadExhibit.
        holder.ll_item_exhibition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Exhibition) {
                    ((Exhibition) context).loadExhibit(position);
                }
            }
        });
        holder.tv_exhibition_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Exhibition) {
                    ((Exhibition) context).loadExhibit(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return exhibits.size();
    }

    /**
     * Looks up the row's views once per inflated layout; the white title colour is applied here,
     * not on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView iv_exhibition;
        public myTextView tv_exhibition_title, tv_private_text;
        public LinearLayout ll_item_exhibition;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_exhibition_title = (myTextView)itemView.findViewById(R.id.tv_exhibition_title);
            tv_exhibition_title.setTextColor(Color.WHITE);

            tv_private_text = (myTextView)itemView.findViewById(R.id.tv_private_text);

            iv_exhibition = (ImageView)itemView.findViewById(R.id.iv_exhibition);
            ll_item_exhibition = (LinearLayout) itemView.findViewById(R.id.ll_item_exhibition);
        }
    }

    /**
     * Picks one entry of a title array using the Language value in the Setting preferences, not
     * AppHelper. Values 0, 1 and 2 index directly, while -1 (unset) or any other value returns
     * message[1]. For example, a stored 2 returns message[2], so arrays need three entries
     * whenever that setting can occur.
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
