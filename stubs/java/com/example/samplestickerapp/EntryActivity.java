// Stand-in for the WhatsApp sticker sample's EntryActivity (another app that hands a sticker
// pack to WhatsApp, a host program that is not rebuilt here): shows which pack it was given.
package com.example.samplestickerapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Sticker pack " + getIntent().getIntExtra("packNumber", -1));
        setContentView(text);
    }
}
