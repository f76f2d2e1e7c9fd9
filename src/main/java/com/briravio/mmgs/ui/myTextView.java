/*
 * Holds one text in three language slots and shows the one chosen by the integer "Language" entry
 * of the "Setting" shared preferences, sizing it from the "FontSize" entry. setLanguageText stores
 * the strings and, when a context is held, runs onSharedPreferenceChanged for both keys at once;
 * setDefault also registers the view as a listener so later preference changes re-render it. Plain
 * text is parsed as HTML, while exhibit descriptions have bold and italic tags turned into
 * Markdown and are rendered through Markwon. The typefaces are static, so every instance shares
 * them.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.briravio.mmgs.revamp.helper.AppHelper;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonVisitor;

import org.commonmark.node.SoftLineBreak;

public final class myTextView extends AppCompatTextView implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static, so each construction overwrites both for every instance with the typefaces from
     * AppHelper; the Language handler uses en for language 0 and zh for any other value.
     */
    public static Typeface zh;
    private static Typeface en;
    /**
     * One slot per language: eng is shown for Language 0, cht for 1 and chn for 2.
     */
    public String eng = "";
    public String cht = "";
    public String chn = "";
    private Context context;

    /**
     * When true, the Language handler renders through Markwon instead of only parsing HTML.
     */
    public boolean isExhibitDesc = false;
    /**
     * When true, the FontSize handler returns early, so the view keeps whatever size it already
     * has.
     */
    public boolean fixSize = false;
    /**
     * Base sizes in dp for FontSize 0, 1 and 2; addCustom is added to the chosen one, e.g.
     * FontSize 1 with addCustom 2 gives 18dp.
     */
    public int small = 14;
    public int middle = 16;
    public int large = 18;

    public int addCustom = 0;

    /* Call className(context) or className(context, attrs) */
    public myTextView(Context context) {
        this(context, null);
    }
    public myTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // isInEditMode is true in the layout editor preview, and there the AppHelper lookups are
        // skipped.
        if (!isInEditMode()) {
            zh = AppHelper.getInstance(context).getZhTypeface();
            en = AppHelper.getInstance(context).getEnTypeface();
        }
    }

    /**
     * Multiple Language Handling.
     *
     * @param strings Attribute English, Traditional Chinese, and Simplified Chinese string.
     */
    public void setLanguageText(String[] strings) {
        /* Default */
        if (strings == null) {
            // A null array becomes three empty strings, so every slot is empty.
            strings = new String[]{"", "", ""};
        }

        // Null entries become empty strings because the replace calls in the Language handler
        // cannot run on null.
        this.eng = strings[0] == null ? "" : strings[0];
        this.cht = strings[1] == null ? "" : strings[1];
        this.chn = strings[2] == null ? "" : strings[2];

        // Applies the current stored preferences directly so the new strings show at once; this
        // does not register a listener.
        if (this.context != null) {
            SharedPreferences settings = this.context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
            onSharedPreferenceChanged(settings, "Language");
            onSharedPreferenceChanged(settings, "FontSize");
        }
    }
    /**
     * Puts the same text in all three slots, so every language setting shows it.
     */
    public void setLanguageText(String string) {
        this.eng = string;
        this.cht = string;
        this.chn = string;

        if (this.context != null) {
            SharedPreferences settings = this.context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
            onSharedPreferenceChanged(settings, "Language");
            onSharedPreferenceChanged(settings, "FontSize");
        }
    }
    /**
     * Returns the rendered text, not a stored slot, so HTML tags and Markdown markers are already
     * consumed.
     */
    public String getCurrentLanguageText() {
        return this.getText().toString();
    }

    /**
     * Registers on the application-level "Setting" preferences so later edits to either key re-run
     * the handler, then applies both keys once for the current values.
     */
    public void setDefault(final Context context) {
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        settings.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(settings, "Language");
        onSharedPreferenceChanged(settings, "FontSize");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("Language")) {
            // Built again on every Language change; the plugin turns each soft line break (a
            // single newline inside a paragraph) into a forced new line, so line breaks in the
            // text stay visible instead of being joined.
            Markwon markwon = Markwon.builder(context)
                    .usePlugin(new AbstractMarkwonPlugin() {
                        @Override
                        public void configureVisitor(MarkwonVisitor.Builder builder) {
                            builder.on(SoftLineBreak.class, new MarkwonVisitor.NodeVisitor<SoftLineBreak>() {
                                @Override
                                public void visit(MarkwonVisitor markwonVisitor, SoftLineBreak softLineBreak) {
                                    markwonVisitor.forceNewLine();
                                }
                            });
                        }
                    }).build();

            // A missing key reads as 0 (eng); a value other than 0, 1 or 2 leaves the text as it
            // was, but the steps after the switch still run.
            switch (sharedPreferences.getInt(key, 0)) {
                case 0:
                    // The tags are rewritten first because Html.fromHtml would turn them into
                    // spans that String.valueOf drops; as Markdown markers they survive as plain
                    // text. Example: "<b>Hall</b> A" becomes "**Hall** A", and Markwon shows
                    // "Hall" in bold.
                    if (isExhibitDesc)
                        markwon.setMarkdown(this, String.valueOf(Html.fromHtml(this.eng
                                .replace("<b>", "**").replace("</b>", "**")
                                .replace("<i>", "*").replace("</i>", "*"), Html.FROM_HTML_MODE_LEGACY)));
                    else
                        this.setText(Html.fromHtml(this.eng,Html.FROM_HTML_MODE_COMPACT));
                    break;
                case 1:
                    if (isExhibitDesc)
                        markwon.setMarkdown(this, String.valueOf(Html.fromHtml(this.cht
                                .replace("<b>", "**").replace("</b>", "**")
                                .replace("<i>", "*").replace("</i>", "*"), Html.FROM_HTML_MODE_LEGACY)));
                    else
                        this.setText(Html.fromHtml(this.cht,Html.FROM_HTML_MODE_COMPACT));
                    break;
                case 2:
                    if (isExhibitDesc)
                        markwon.setMarkdown(this, String.valueOf(Html.fromHtml(this.chn
                                .replace("<b>", "**").replace("</b>", "**")
                                .replace("<i>", "*").replace("</i>", "*"), Html.FROM_HTML_MODE_LEGACY)));
                    else
                        this.setText(Html.fromHtml(this.chn,Html.FROM_HTML_MODE_COMPACT));
                    break;
                default:
                    break;
            }

            // Keeps bold when the current typeface is bold; every value but 0 picks zh, including
            // out-of-range ones.
            this.setTypeface((sharedPreferences.getInt(key, 0) == 0 ? en : zh), this.getTypeface().isBold() ? Typeface.BOLD : Typeface.NORMAL);
            // The movement method lets link spans in the text respond to taps.
            this.setMovementMethod(LinkMovementMethod.getInstance());
            this.setLinksClickable(true);

            this.setAutoLinkMask(Linkify.ALL);

            // Copies the rendered text so accessibility services read the language actually shown.
            this.setContentDescription(this.getText());
        }

        if (key.equals("FontSize")) {
            if (fixSize) return;

            // 0 or a missing key gives small, 1 gives middle and 2 gives large, each plus
            // addCustom, in dp so the system font scale does not apply; any other value leaves the
            // size unchanged.
            switch (sharedPreferences.getInt(key, 0)) {
                case 0:
                    this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (small + addCustom));
                    break;
                case 1:
                    this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (middle + addCustom));
                    break;
                case 2:
                    this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (large + addCustom));
                    break;
                default:
                    break;
            }
        }
    }
}
