// Stand-in for the evvivo AR SDK, which cannot be had: instead of a camera view with AR rendering it is
// a web view that loads the asset page it is given, runs the JavaScript the app calls (once the
// page has loaded, as the SDK does), hands the
// JSON messages the page sends through the bridge object "architect"
// (architect.sendJSONObject(text)) to the registered listeners, and answers captureScreen with a
// bitmap of itself.
package com.evvivo.architect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArchitectView extends WebView {

    public interface SensorAccuracyChangeListener {
        void onCompassAccuracyChanged(int accuracy);
    }

    public interface CaptureScreenCallback {
        void onScreenCaptured(Bitmap screenCapture);
    }

    private final List<ArchitectJavaScriptInterfaceListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> pendingScripts = new ArrayList<>();
    private boolean loading;

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(ArchitectStartupConfiguration configuration) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "architect");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
                for (String js : pendingScripts) {
                    evaluateJavascript(js, null);
                }
                pendingScripts.clear();
            }
        });
    }

    public void onPostCreate() {
    }

    public void load(String assetPath) throws IOException {
        getContext().getAssets().open(assetPath).close();
        loading = true;
        loadUrl("file:///android_asset/" + assetPath);
    }

    public void callJavascript(String js) {
        if (loading) {
            pendingScripts.add(js);
        } else {
            evaluateJavascript(js, null);
        }
    }

    @JavascriptInterface
    public void sendJSONObject(String json) {
        post(() -> {
            try {
                JSONObject message = new JSONObject(json);
                for (ArchitectJavaScriptInterfaceListener listener : listeners) {
                    listener.onJSONObjectReceived(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public void addArchitectJavaScriptInterfaceListener(ArchitectJavaScriptInterfaceListener listener) {
        listeners.add(listener);
    }

    public void removeArchitectJavaScriptInterfaceListener(ArchitectJavaScriptInterfaceListener listener) {
        listeners.remove(listener);
    }

    public void captureScreen(int mode, CaptureScreenCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        callback.onScreenCaptured(bitmap);
    }

    public void clearCache() {
        clearCache(true);
    }

    public void onDestroy() {
        destroy();
    }
}
