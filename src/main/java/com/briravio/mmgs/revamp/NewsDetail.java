/*
 * Shows one news item passed in the launching intent and lets the user share it five ways.
 * onCreate binds the views, fills the title, content and date from the item, shows a tappable link
 * only when the item has link text, and sets spoken descriptions on the share icons by language
 * index. onClick reads the title and content back from the two custom text views in the current
 * language and builds a separate intent for each target. The Facebook target shares the site
 * string from JsonStore rather than the news text.
 */
package com.briravio.mmgs.revamp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.bean.NewsBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.ui.myTextView;

import java.util.List;

public class NewsDetail extends BaseActivity implements View.OnClickListener {

    private myTextView title;
    private myTextView content;
    private TextView date;
    private TextView link;
    private ImageView ws;
    private ImageView fb;
    private ImageView tw;
    private ImageView sn;
    private ImageView email;

    public NewsDetail() {
        super("News", "最新消息", "最新消息");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No content view is set in this class, so the views looked up below depend on what
        // super.onCreate sets up; keep this call first.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Callers must put a NewsBean under the key "news"; every displayed field below is read
        // from it.
        NewsBean newsBean = intent.getParcelableExtra("news");

        title = findViewById(R.id.news_title);
        date = findViewById(R.id.news_date);
        content = findViewById(R.id.news_content);
        link = findViewById(R.id.news_link);
        ws = findViewById(R.id.share_ws);
        fb = findViewById(R.id.share_fb);
        tw = findViewById(R.id.share_tw);
        sn = findViewById(R.id.share_sn);
        email = findViewById(R.id.share_email);

        ws.setOnClickListener(this);
        fb.setOnClickListener(this);
        tw.setOnClickListener(this);
        sn.setOnClickListener(this);
        email.setOnClickListener(this);

        // Each custom view gets its language text and then setDefault; onClick later reads
        // getCurrentLanguageText from these same views, so shared text matches what they hold.
        title.setLanguageText(newsBean.getTitle());
        title.setDefault(getApplicationContext());
        content.setLanguageText(newsBean.getNews_content());
        content.setDefault(getApplicationContext());
        date.setText(newsBean.getDate());

        // An empty link label hides the row; otherwise the label becomes the anchor text and
        // getLinkAddress the href, so the label is shown and the address is what opens.
        if (!newsBean.getLink().equals("")){
            link.setVisibility(View.VISIBLE);
            String text = "<a href='" + newsBean.getLinkAddress() + "'>" + newsBean.getLink() + "</a>";
            link.setText(Html.fromHtml(text));
            link.setLinkTextColor(Color.BLACK);
            // Without LinkMovementMethod the anchor renders but taps on it do nothing.
            link.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            link.setVisibility(View.GONE);
            // Cleared as well as hidden.
            link.setText("");
        }


        // Only indices 0, 1 and 2 set descriptions; any other value leaves the icons' descriptions
        // unchanged.
        if (AppHelper.getInstance(this).getCurrentLanguage() == 0) {
            ws.setContentDescription("WhatsApp");
            fb.setContentDescription("FaceBook");
            tw.setContentDescription("X");
            sn.setContentDescription("Weibo");
            email.setContentDescription("Email");
        }

        if (AppHelper.getInstance(this).getCurrentLanguage() == 1) {
            ws.setContentDescription("WhatsApp");
            fb.setContentDescription("臉書");
            tw.setContentDescription("推特");
            sn.setContentDescription("微博");
            email.setContentDescription("電郵");
        }

        if (AppHelper.getInstance(this).getCurrentLanguage() == 2) {
            ws.setContentDescription("WhatsApp");
            fb.setContentDescription("臉書");
            tw.setContentDescription("推特");
            sn.setContentDescription("微博");
            email.setContentDescription("郵件");
        }
    }

    @Override
    public void onClick(View v) {
        // Views whose id matches no case are ignored.
        switch (v.getId()) {
            case R.id.share_ws:
                // WhatsApp gets the title, a blank line, then the content; setPackage limits the
                // chooser to that one package.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String app_name = title.getCurrentLanguageText();
                String app_intro = content.getCurrentLanguageText();
                String app_link = app_name + "\n\n" + app_intro;
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, app_link);
                startActivity(Intent.createChooser(shareIntent,"Share with"));
                break;
            case R.id.share_fb:
                // Unlike the other targets, this shares the site string chosen for the current
                // language, not the news text.
                String siteToShare = getCurrentLanguageString(JsonStore.getInstance().getWebsite());
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, siteToShare);

                PackageManager pm = getPackageManager();
                List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
                boolean facebookAppFound = false;
                // The first resolved activity whose lowercased package starts with
                // com.facebook.katana wins, and setPackage sends the intent straight to it.
                for (ResolveInfo app : activityList) {
                    if ((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook.katana")) {
                        shareIntent.setPackage(app.activityInfo.packageName);
                        facebookAppFound = true;
                        break;
                    }
                }
                // no Facebook app installed: share through the web sharer instead
                if (!facebookAppFound) {
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
                            + siteToShare;
                    shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                }
                startActivity(shareIntent);
                break;
            case R.id.share_sn:
                // Title and content are joined by %0A, an encoded newline, inside the title
                // parameter and opened as a web page.
                String url = "http://service.weibo.com/share/share.php?appkey=&title=" + title.getCurrentLanguageText() + "%0A" + content.getCurrentLanguageText() + "&ralateUid=&language=zh_cn";

                shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setData(Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
                break;
            case R.id.share_tw:
                // Same title, %0A, content pattern as the Weibo case, placed in the text
                // parameter.
                String url1 = "https://www.twitter.com/intent/tweet?text=" + title.getCurrentLanguageText() + "%0A" + content.getCurrentLanguageText();

                shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setData(Uri.parse(url1));
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
                break;

            case R.id.share_email:
                // A mailto URI with an empty address leaves the recipient for the user to fill;
                // this local email shadows the icon field of the same name.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "", null));
                email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                email.putExtra(Intent.EXTRA_SUBJECT, title.getCurrentLanguageText());
                email.putExtra(Intent.EXTRA_TEXT, content.getCurrentLanguageText());
                startActivity(email);
                break;
        }
    }

    @Override
    protected int getResourceLayoutId() {
        // Layout id handed to BaseActivity.
        return R.layout.activity_news_detail;
    }
}
