/*
 * Builds a list row for one trail tour from its JSON record. The constructor stores the record and
 * inflates the item_exhibit layout right away. It then copies the parent exhibit id, tour id,
 * optional time and length, three titles and the ordered stop ids. Finally it hands the titles to
 * the row's text view. Callers display the inflated item_tour row rather than this View itself.
 */
package com.briravio.mmgs.outdoor;

import android.content.Context;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.briravio.mmgs.R;
import com.briravio.mmgs.ui.myTextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trail_tour extends View {
    TextToSpeech t1;
    Typeface Panton;
    private Context context;
    public View item_tour;
    private JSONObject json_tour;
    public String exhibitionid, tourId;
    /**
     * Indexes follow the JSON keys: 0 from title_eng, 1 from title_cht, 2 from title_chn.
     */
    public String[] tour_title = new String[3];
    public String[] tour_desc = new String[3];
    private JSONArray json_path;
    public ArrayList<String> Path;
    public myTextView item_tour_text;
    public String tourTime,tourLength;

    public Trail_tour(Context c, JSONObject json_tour) {
        super(c);
        this.json_tour = json_tour;
        this.context = c;
        inflateLayout(c);
    }

    private void inflateLayout(Context c) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the row is detached until a caller adds item_tour to a
        // container.
        item_tour = inflater.inflate(R.layout.item_exhibit, null);

        // A missing required key stops filling at that point: earlier fields keep their values,
        // later ones stay null (Path too if t_path fails). The title view below is still set up
        // either way.
        try {
            this.exhibitionid = json_tour.getString("exhibit_parent");
            this.tourId = json_tour.getString("tour_id");
            // optString lets time and length be absent without aborting the block, unlike the
            // getString reads.
            this.tourTime = json_tour.optString("tour_time");
            this.tourLength = json_tour.optString("tour_length");
            this.tour_title[0] = json_tour.getString("title_eng");
            this.tour_title[1] = json_tour.getString("title_cht");
            this.tour_title[2] = json_tour.getString("title_chn");

            this.json_path = json_tour.getJSONArray("t_path");
            Path = new ArrayList<>();
            for (int i = 0; i < json_path.length(); i++) {
                // Each t_path element must be an object with an "id"; ids keep array order, so
                // Path lists stops in sequence.
                Path.add(json_path.getJSONObject(i).getString("id"));
            }
        } catch (Exception ex) {
            Log.d("mmgs_tour", ex.toString());
        }
        item_tour_text = (myTextView) item_tour.findViewById(R.id.itemName);
        item_tour_text.eng = tour_title[0];
        item_tour_text.cht = tour_title[1];
        item_tour_text.chn = tour_title[2];
        // Called only after all three titles are assigned, so setDefault works with the complete
        // set.
        item_tour_text.setDefault(c);
    }

    @Override
    public String toString() {
        return "Trail_tour{" +
                "context=" + context +
                ", Panton=" + Panton +
                ", item_tour=" + item_tour +
                ", t1=" + t1 +
                ", exhibitionid='" + exhibitionid + '\'' +
                ", tourId='" + tourId + '\'' +
                ", tour_title=" + Arrays.toString(tour_title) +
                ", tour_desc=" + Arrays.toString(tour_desc) +
                ", Path=" + Path +
                ", item_tour_text=" + item_tour_text +
                ", tourTime='" + tourTime + '\'' +
                ", tourLength='" + tourLength + '\'' +
                '}';
    }
}
