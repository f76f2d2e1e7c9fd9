/*
 * Shows one tutorial image as a fragment: newInstance stores a drawable resource id and its
 * description in the argument bundle, onCreate copies them into fields, and onCreateView applies
 * both to the inflated layout's image view.
 */
package com.briravio.mmgs.revamp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.briravio.mmgs.R;

public class TutorialSlide extends Fragment {
    private static final String ARG_RES_ID = "resId", ARG_DESC = "arg_desc";
    private int resId;
    private String desc;

    /**
     * Android recreates fragments through this no-argument constructor, and the values survive
     * because they live in the arguments rather than being passed to a constructor.
     */
    public TutorialSlide() {

    }

    public static TutorialSlide newInstance(int resId, String desc) {
        TutorialSlide fragment = new TutorialSlide();
        Bundle args = new Bundle();
        args.putInt(ARG_RES_ID, resId);
        args.putString(ARG_DESC, desc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or the id key, resId stays 0 and desc stays null, and onCreateView
        // still applies them to the image.
        if (getArguments() != null && getArguments().containsKey(ARG_RES_ID)) {
            resId = getArguments().getInt(ARG_RES_ID);
            desc = getArguments().getString(ARG_DESC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorialslide, container, false);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        img.setImageResource(resId);
        img.setContentDescription(desc);
        return v;
    }
}
