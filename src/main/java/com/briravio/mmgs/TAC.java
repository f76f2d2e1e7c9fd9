/*
 * Shows a terms-and-conditions screen in one of three languages and sends the user onward once
 * they accept. onCreate reads the saved language from the "Setting" preferences, builds an HTML
 * string for that language and renders it justified in a DocumentView. A scroll listener and a
 * pre-draw listener both measure the scroll view's last child to decide when the text has been
 * seen to its end. At that point they enable the agree button and dim the arrow hints. Agreeing
 * stores FirstStart as 0 and opens either the tutorial or the landing screen; disagreeing ends the
 * process.
 */
package com.briravio.mmgs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.style.TextAlignment;
import com.briravio.mmgs.revamp.Landing;
import com.briravio.mmgs.revamp.Tutorial;
import com.briravio.mmgs.revamp.helper.AppHelper;

/**
 * Fields are filled in onCreate and then shared by the anonymous listeners registered there, so
 * each listener relies on onCreate having assigned them before any event arrives.
 */
public class TAC extends Activity {
	SharedPreferences settings;
	DocumentView TAC_Content;
	Button btn_TAC_agree;
	ScrollView TAC_scrollView;
	ImageView TAC_Arror_Up;
	ImageView TAC_Arror_Down;
	/**
	 * Last child of the scroll view, assigned in onCreate. Its bottom edge is the full height of
	 * the scrollable content, which both the scroll and pre-draw listeners compare against.
	 */
	View view;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_and_condition);
		// The same private preferences file is read here for the language and written by the agree
		// button.
		settings = getSharedPreferences("Setting", MODE_PRIVATE);
		setTitle(R.string.Introduction);
		String content = "";

		// One typeface from AppHelper is reused for the title, the document text and both buttons.
		Typeface typeface = AppHelper.getInstance(TAC.this).getZhTypeface();
		TAC_Arror_Up = (ImageView) findViewById(R.id.TAC_Arror_Up);
		TAC_Arror_Down = (ImageView) findViewById(R.id.TAC_Arror_Down);

		TextView TAC_Title = (TextView) findViewById(R.id.TAC_Title);
		TAC_Title.setTypeface(typeface, Typeface.BOLD);

		TAC_Content = (DocumentView) findViewById(R.id.TAC_Content);
		TAC_Content.getDocumentLayoutParams().setTextTypeface(typeface);

		// -1 is the default when no language has been stored. Like any value other than 0, 1 or 2,
		// it matches no case, so content stays empty and the document shows no text.
		int language = settings.getInt("Language", -1);
		switch (language) {
			case 0:
				// Case 0 holds the English text with a line-height multiplier of 1.5. Cases 1 and
				// 2 set a multiplier of 20.0 before their Chinese text.
				TAC_Content.getDocumentLayoutParams().setLineHeightMultiplier(1.5f);

				// The markup is turned into formatting when Html.fromHtml parses it below: <br>
				// becomes a line break, <b> becomes bold and &quot; becomes a double quote.
				content += "<br>" +
						"<br>We are the Leisure and Cultural Services Department of the Hong Kong Special Administrative Region Government. " +
						"Our office is at Leisure and Cultural Services Headquarters, 1-3 Pai Tau Street, Sha Tin, New Territories, Hong Kong. " +
						"Please note that throughout these terms when we mention &quot;we&quot;, &quot;us&quot;, &quot;our&quot; etc., we mean this mobile application (the App). " +
						"When we refer to &quot;you&quot; we mean the user and/or browser of our App.<br><br><b>About these terms and conditions</b><br>" +
						"You are reading the terms and conditions for use of the App. " +
						"They make a legally binding contract between you and us. " +
						"Your acceptance of the terms and conditions is made by you browsing our App and is dated to your first use of the App. " +
						"If you do not accept the terms and conditions or any part of them you should stop using our App immediately.<br><br>" +
						"Although the App is provided free, users will be charged by their mobile network service provider on the use of data service. " +
						"These charges can become very expensive on roaming. " +
						"Please ensure that the option of Data Roaming has been disabled in the settings of your mobile device.<br><br>" +
						"We reserve the right to make changes to these terms and conditions from time to time which will take effect from the " +
						"date of posting on the App. " +
						"Your continued use of the App will mark your acceptance of any changes to the terms and conditions.<br><br>" +
						"The personal data collected in the App is used for operating the App and is given of your own accord. " +
						"If you do not provide sufficient information, some of the functions of the App may not be able to operate. " +
						"You have the rights to request access to and correct the personal data provided to the App in accordance with Sections 18 and 22 and Principle 6 " +
						"of Schedule 1 to the Personal Data (Privacy) Ordinance. " +
						"To make such request, please make reference to the following website:<br>" +
						"https://www.dept-portal.example/en/info_pdo.html" +
						"<br><br><b>Copyright in the App</b><br>Unless otherwise stated, the copyright of the graphics, text, audio, images, " +
						"applets and scripts operating our App (which, collectively, we call &quot;App Information&quot;) are owned by the " +
						"Leisure and Cultural Services Department 2016. " +
						"You may view App Information for private browsing purposes only. " +
						"You may not make a copy of the App Information or any part of it for any other purpose without our prior written consent, which may " +
						"be granted at our discretion (or where we do not own the copyright, we will direct you to the owner themselves for such consent). " +
						"Nothing in these terms and conditions or on our app constitutes a license to use or copy the App Information." +
						"<br><br><b>Accuracy of the app information</b><br>The App Information is provided &quot;as is&quot; and we make no " +
						"representation, endorsement or warranty as to its accuracy. " +
						"While we do our best to ensure the App Information is complete and accurate, we will not be liable for any action taken " +
						"(or not taken) in reliance upon the App Information and such action is taken entirely at your own risk. We reserve the right to " +
						"make changes to the App Information to correct any errors or omissions without notice and without liability to you.<br><br>" +
						"Some of the App Information may be contributed to us by third parties and includes hyperlinks to other websites. " +
						"We have no control over the information of these parties or the content of these sites.<br><br>" +
						"Opinions expressed within the App Information are those of the authors and do not necessarily represent our opinions.<br><br>" +
						"In the unlikely event that you find any inaccurate information on our App or have any opinion about what we have published, " +
						"please email to:<br>contact@app-feedback.example.<br>";
				break;
			case 1:
				TAC_Content.getDocumentLayoutParams().setLineHeightMultiplier(20.0f);

				content += "<br>" +
						"<br>本部門是香港特別行政區政府康樂及文化事務署，總部位於香港新界沙田排頭街1-3號。" +
						"在本條款及條件內，「我們」指本流動應用程式；「你」指本應用程式的使用者及/或瀏覽者。" +
						"<br><br><b>關於本條款及條件</b>" +
						"<br>你現正閱讀使用本應用程式的條款及條件。本條款及條件構成你與我們之間具法律約束力的合約。" +
						"你開始使用本應用程式，即表示接受本條款及條件，如不接受本條款及條件或其中任何部分，應立即停止使用本應用程式。" +
						"<br><br>使用本應用程式費用全免，但使用者須向其流動網絡服務供應商繳付使用數據服務的費用。" +
						"如使用漫遊服務，有關收費或會非常高昂，請確保你的流動裝置已關閉數據漫遊功能。" +
						"<br><br>我們保留不時修訂本條款及條件的權利。經修訂的條款及條件一經在本應用程式公布，即告生效。" +
						"你如繼續使用本應用程式，即表示接受經修訂的條款及條件。" +
						"<br><br>本應用程式收集的個人資料，乃由你自願提供，用於本應用程式的運作。如你不提供足夠資料，" +
						"部分功能可能無法使用。根據《個人資料（私隱）條例》第 18 及 22 條及附表 1 第 6 項原則的規定，" +
						"你有權要求查閱及更改所提供的個人資料。如要提出有關要求，請參考以下網址:" +
						"<br>https://www.dept-portal.example/tc/info_pdo.html" +
						"<br><br><b>應用程式的版權</b>" +
						"除非另有說明，否則本應用程式採用的圖像、文本、語音、相片、應用程式和文稿的版權均屬康樂及文化事務署2016所有。" +
						"應用程式資料僅供個人瀏覽。複製應用程式資料或其任何部分作任何其他用途，必須事先取得我們的書面同意。" +
						"是否給予書面同意，由我們酌情決定；我們如非版權擁有人，會指示你向版權擁有人徵求同意。" +
						"本條款及條件或本應用程式的任何部分均不構成使用或複製應用程式資料的特許。" +
						"<br><br><b>應用程式資料的準確性</b>" +
						"<br>應用程式資料以「現況」形式提供，我們不會就其準確性作任何申述、批註或保證。" +
						"我們會盡力確保這些資料準確完備，但對於你依據這些資料而採取(或不探取)的任何行動，" +
						"我們概不負責，你須自行承擔涉及的全部風險。" +
						"我們有權在沒有通知的情況下更正應用程式資料的錯誤或遺漏之處，並且無須為此對你承擔法律責任。" +
						"<br><br>部分應用程式資料由第三者提供，或有包括接達其他網站的超連結。這些資料及網站的內容均不受我們監管。" +
						"<br><br>應用程式資料所載的意見屬作者的個人觀點，不一定代表我們的意見。" +
						"<br><br>如發現本應用程式載有任何不準確的資料，或對資料有任何意見，請電郵至<br>contact@app-feedback.example。<br>";
				break;
			case 2:
				TAC_Content.getDocumentLayoutParams().setLineHeightMultiplier(20.0f);

				content += "<br>" +
						"<br>本部门是香港特别行政区政府康乐及文化事务署，总部位于香港新界沙田排头街1-3号。" +
						"在本条款及条件内，「我们」指本流动应用程式；「你」指本应用程式的使用者及/或浏览者。" +
						"<br><br><b>关于本条款及条件</b>" +
						"<br>你现正阅读使用本应用程式的条款及条件。本条款及条件构成你与我们之间具法律约束力的合约。" +
						"你开始使用本应用程式，即表示接受本条款及条件，如不接受本条款及条件或其中任何部分，应立即停止使用本应用程式。" +
						"<br><br>使用本应用程式费用全免，但使用者须向其流动网络服务供应商缴付使用数据服务的费用。" +
						"如使用漫游服务，有关收费或会非常高昂，请确保你的流动装置已关闭数据漫游功能。" +
						"<br><br>我们保留不时修订本条款及条件的权利。经修订的条款及条件一经在本应用程式公布，即告生效。" +
						"你如继续使用本应用程式，即表示接受经修订的条款及条件。" +
						"<br><br>本应用程式收集的个人资料，乃由你自愿提供，用于本应用程式的运作。如你不提供足够资料，" +
						"部分功能可能无法使用。根据《个人资料（私隐）条例》第 18 及 22 条及附表 1 第 6 项原则的规定，" +
						"你有权要求查阅及更改所提供的个人资料。如要提出有关要求，請參考以下網址:" +
						"<br>https://www.dept-portal.example/sc/info_pdo.html" +
						"<br><br><b>应用程式的版权</b>" +
						"<br>除非另有说明，否则本应用程式采用的图像、文本、语音、相片、应用程式和文稿的版权均属康乐及文化事务署2016所有。" +
						"应用程式资料仅供个人浏览。复制应用程式资料或其任何部分作任何其他用途，必须事先取得我们的书面同意。" +
						"是否给予书面同意，由我们酌情决定；我们如非版权拥有人，会指示你向版权拥有人征求同意。" +
						"本条款及条件或本应用程式的任何部分均不构成使用或复制应用程式资料的特许。" +
						"<br><br><b>应用程式资料的准确性</b>" +
						"<br>应用程式资料以「现况」形式提供，我们不会就其准确性作任何申述、批注或保证。" +
						"我们会尽力确保这些资料准确完备，但对于你依据这些资料而采取(或不探取)的任何行动，" +
						"我们概不负责，你须自行承担涉及的全部风险。" +
						"我们有权在没有通知的情况下更正应用程式资料的错误或遗漏之处，并且无须为此对你承担法律责任。" +
						"<br><br>部分应用程式资料由第三者提供，或有包括接达其他网站的超连结。这些资料及网站的内容均不受我们监管。" +
						"<br><br>应用程式资料所载的意见属作者的个人观点，不一定代表我们的意见。" +
						"<br><br>如发现本应用程式载有任何不准确的资料，或对资料有任何意见，请电邮至<br>contact@app-feedback.example。<br>";
				break;
		}

		// Alignment applies to every language, so it is set after the switch.
		TAC_Content.getDocumentLayoutParams().setTextAlignment(TextAlignment.JUSTIFIED);
		// The parsed text is set both as the visible text and as the content description, so
		// accessibility services read the same terms.
		TAC_Content.setText(Html.fromHtml(content));
		TAC_Content.setContentDescription(Html.fromHtml(content));

		btn_TAC_agree = (Button) findViewById(R.id.btn_TAC_agree);
		btn_TAC_agree.setTypeface(typeface, Typeface.BOLD);

		// Accepting records FirstStart as 0. It uses apply, so the write is queued asynchronously
		// and does not block the click.
		btn_TAC_agree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SharedPreferences.Editor edit_continue = settings.edit();
				edit_continue.putInt("FirstStart", 0);
				edit_continue.apply();
				// Users who have not yet seen the tutorial go there first; otherwise they go
				// straight to Landing. Both branches fade and finish this activity, so Back does
				// not return to the terms.
				if (!AppHelper.getInstance(TAC.this).isSeenTutorial()) {
					Intent intent = new Intent(TAC.this, Tutorial.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				} else {
					Intent intent = new Intent(TAC.this, Landing.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}
			}
		});

		// Gives press feedback. On ACTION_DOWN the background is multiplied by 0xff808080, scaling
		// each colour channel by 0x80/0xff, roughly one half. Any other action, including a move,
		// clears the tint. Returning false lets the click listener still fire.
		btn_TAC_agree.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_TAC_agree.getBackground().setColorFilter(0xff808080, PorterDuff.Mode.MULTIPLY);
				} else {
					btn_TAC_agree.getBackground().setColorFilter(null);
				}
				return false;
			}
		});

		TAC_scrollView = (ScrollView) findViewById(R.id.TAC_scrollView);
		// Must run after setContentView. A ScrollView normally has one child, so this takes the
		// content container whose bottom marks the end of the text.
		view = TAC_scrollView.getChildAt(TAC_scrollView.getChildCount() - 1);

		// Agreeing becomes possible once the text has been scrolled to its end
		TAC_scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// Distance of content still hidden below the visible area. Example: child bottom
				// 2000, view height 800 and scrollY 1196 give diff 4, which is within the 5-pixel
				// tolerance and enables agreeing.
				int diff = (view.getBottom() - (TAC_scrollView.getHeight() + TAC_scrollView.getScrollY()));
				if (diff <= 5) {
					// This only ever enables the button; nothing here disables it again. Once the
					// end has been reached, scrolling back up keeps the button enabled.
					btn_TAC_agree.setEnabled(true);
					TAC_Arror_Down.setAlpha(0.5f);
				} else {
					TAC_Arror_Down.setAlpha(1.0f);
				}
				// The up arrow is dimmed while the view is within 5 pixels of the top, where there
				// is nothing above to scroll to.
				if (TAC_scrollView.getScrollY() < 5) {
					TAC_Arror_Up.setAlpha(0.5f);
				} else {
					TAC_Arror_Up.setAlpha(1.0f);
				}
			}
		});

		final Button btn_TAC_disagree = (Button) findViewById(R.id.btn_TAC_disagree);
		btn_TAC_disagree.setTypeface(typeface, Typeface.BOLD);
		btn_TAC_disagree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// finish closes this screen, and System.exit(0) then terminates the whole process.
				// Declining therefore leaves the app instead of returning to an earlier screen.
				TAC.this.finish();
				System.exit(0);
			}
		});

		// Same darken-on-press feedback as the agree button.
		btn_TAC_disagree.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_TAC_disagree.getBackground().setColorFilter(0xff808080, PorterDuff.Mode.MULTIPLY);
				} else {
					btn_TAC_disagree.getBackground().setColorFilter(null);
				}
				return false;
			}
		});

		// If the whole text fits without scrolling, agreeing is possible right away
		final View activityRootView = findViewById(android.R.id.content);
		// The pre-draw listener runs before every frame and is never removed, so this check
		// repeats for the activity's lifetime, not just at first layout.
		activityRootView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Requiring content height above 0 waits until the DocumentView has been
						// measured. Example: a child bottom of 600 inside an 800-high scroll view
						// means no scrolling is possible. In that case agree is enabled and both
						// arrows are dimmed.
						if (view.getBottom() <= TAC_scrollView.getHeight() && TAC_Content.getHeight() > 0) {
							btn_TAC_agree.setEnabled(true);
							TAC_Arror_Up.setAlpha(0.5f);
							TAC_Arror_Down.setAlpha(0.5f);
						}
						// Returning true lets the frame draw; returning false would cancel it.
						return true;
					}
				});
	}
}
