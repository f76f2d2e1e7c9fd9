/*
 * Holds one beacon node's record parsed from a JSON object and, being a LinearLayout, can sit in
 * the view tree. The constructor copies string fields and parses numeric ones from their text;
 * setBeacon later turns the raw map coordinates into pixel positions on the displayed map image,
 * so IV_map must be assigned and laid out first. The distance, trust and debug fields start at
 * their defaults and are not changed in this class.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mapBeacon extends LinearLayout{
    public String node_id = "";                 //區域id
    public String museum_id = "";               //博物館id
    public String exhibition_id = "";           //展覽id
    public String node_beacon_id = "";          //beaconid(iBeacon, 超音波)
    public int node_major = 0;
    public int node_minor = 0;                  //beacon編號
    public String node_mac = "";                //beaconmac
    public String node_battery = "";            //電池狀態
    public String floor_id = "";                //樓層id
    public float node_posx = 0;                 //x坐標(原始)
    public float node_posy = 0;                 //y坐標
    public int node_txpower = 0;                //beacon強度
    /**
     * Seven linked minor numbers read from keys node_nminor1 to node_nminor7 into indices 0 to 6.
     */
    public int node_nminor[] = new int[7];      //連結表
    public String node_ultrasonicfeq = "";      //超音波頻率碼
    public int floor_level = -1;                //樓層

    /**
     * Filled only by setBeacon; both stay 0 until it runs.
     */
    public int posX = 0;                        //x坐標(裝置解晰度)
    public int posY = 0;                        //y坐標(裝置解晰度)
    public float TrustValue = 0;                //信任值
    /**
     * Both distances start at -1, a value no real distance takes.
     */
    public float distance = -1;                 //距離
    public float previousDistance = -1;         //前一個距離數值
    public float debugAdditionalValue = 0.0f;   //距離變化額外值
    public float debugMinusValue = 0.0f;        //距離變化扣除值

    public TextView TV_Debug;
    public long timer = 0;                      //建立時間
    public boolean isNoData = true;             //是否為無資料狀態
    public List<Float> distanceList = new ArrayList<>();
    public JSONArray node_nminors;

    /**
     * Not set by the constructor; it must be assigned, with a drawable, before setBeacon is
     * called.
     */
    public ImageView IV_map;
    private Handler handler = new Handler();

    /**
     * Every value is read with getString, which on Android turns a JSON number into text, and
     * numeric fields are parsed from that text.
     */
    public mapBeacon(Context context, JSONObject _beacon)
    {
        super(context);
        // A missing key throws JSONException, which is caught silently: fields assigned before it
        // keep their values and the rest keep their defaults. A non-numeric string throws
        // NumberFormatException instead, which this catch does not handle.
        try {
            this.node_id            = _beacon.getString("node_id");
            this.museum_id          = _beacon.getString("node_id");
            this.exhibition_id      = _beacon.getString("exhibition_id");
            this.node_beacon_id     = _beacon.getString("node_beacon_id");
            this.node_major         = Integer.parseInt(_beacon.getString("node_major"));
            this.node_minor         = Integer.parseInt(_beacon.getString("node_minor"));
            this.node_mac           = _beacon.getString("node_mac");
            this.node_battery       = _beacon.getString("node_battery");
            this.floor_id           = _beacon.getString("floor_id");
            this.node_posx          = Float.parseFloat(_beacon.getString("node_posx"));
            this.node_posy          = Float.parseFloat(_beacon.getString("node_posy"));
            this.node_txpower       = Integer.parseInt(_beacon.getString("node_txpower"));
            this.node_nminor[0]     = Integer.parseInt(_beacon.getString("node_nminor1"));
            this.node_nminor[1]     = Integer.parseInt(_beacon.getString("node_nminor2"));
            this.node_nminor[2]     = Integer.parseInt(_beacon.getString("node_nminor3"));
            this.node_nminor[3]     = Integer.parseInt(_beacon.getString("node_nminor4"));
            this.node_nminor[4]     = Integer.parseInt(_beacon.getString("node_nminor5"));
            this.node_nminor[5]     = Integer.parseInt(_beacon.getString("node_nminor6"));
            this.node_nminor[6]     = Integer.parseInt(_beacon.getString("node_nminor7"));
            this.node_ultrasonicfeq = _beacon.getString("node_ultrasonicfeq");
            this.floor_level        = Integer.parseInt(_beacon.getString("floor_level"));
            // Kept as the raw JSONArray; it is not copied into node_nminor.
            this.node_nminors       = _beacon.getJSONArray("node_nminors");
        } catch (JSONException e) {
        }
    }

    /**
     * Each axis is scaled by the ratio of displayed size to the drawable's own size, so positions
     * follow a stretched image. E.g. a drawable 2000 px wide shown at 1000 px maps node_posx 500
     * to posX 250; the int cast drops any fraction, and an unlaid-out view with width 0 gives 0.
     */
    public void setBeacon(Context context) {

        // Scale the raw map coordinates to the displayed map size
        posX = (int)(((float)IV_map.getWidth() / (float)IV_map.getDrawable().getIntrinsicWidth()) * this.node_posx);
        posY = (int)(((float)IV_map.getHeight() / (float)IV_map.getDrawable().getIntrinsicHeight()) * this.node_posy);
    }

}
