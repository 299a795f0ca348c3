/*
 * Shows a read-only detail page for a Qobuz album, built from the AlbumInfo and the optional
 * TrackInfo that the caller passes in through the setters before the view exists. The view is
 * filled once in initViews with the title, artist, audio format, a release line with a styled
 * label name, and the description. A hi-res badge row appears only for hi-res albums. A booklet
 * link appears only when the track has a booklet URL and opens that URL in an external viewer when
 * tapped, while the back button pops the fragment stack.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;
import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.catalog.AlbumInfo;
import com.galsaza.model.qobuz.catalog.TrackInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.TimeFormatter;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.Observable;

public class QobuzDescriptionFragment extends BaseQobuzFragment {
    private Handler handler = new Handler();
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton;
    private RelativeLayout labelLayout = null;
    private TextView label1 = null;
    private TextView label2 = null;
    private TextView label3 = null;
    private TextView label4 = null;
    private TextView label5 = null;
    private TextView label6 = null;
    private TextView label7 = null;
    /**
     * Must be set through setAlbum before the view is created, because initViews reads its fields
     * directly.
     */
    private AlbumInfo album = null;
    /**
     * Optional; when it is null the booklet link stays hidden and tapping it does nothing.
     */
    private TrackInfo track = null;
    private Resources resources;

    public void setTrack(TrackInfo track){
        this.track = track;
    }

    public void setAlbum(AlbumInfo album){
        this.album = album;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and filled only on first creation. When the fragment comes back
        // from the back stack, the cached rootView is returned as it is, so album or track changes
        // made after that do not show.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_description, null);
            initViews();
            bindListeners();
            setupData();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {
        resources =   WAApplication.instance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        label1 = (TextView) rootView.findViewById(R.id.vlabel1);
        label2 = (TextView) rootView.findViewById(R.id.vlabel2);
        label3 = (TextView) rootView.findViewById(R.id.vlabel3);
        label4 = (TextView) rootView.findViewById(R.id.vlabel4);
        label5 = (TextView) rootView.findViewById(R.id.vlabel5);
        label6 = (TextView) rootView.findViewById(R.id.vlabel6);
        label7 = (TextView) rootView.findViewById(R.id.vlabel7);

        labelLayout = (RelativeLayout)rootView.findViewById(R.id.vlabellayout);
        label3.setText(ResourceUtils.getString("HI-RES"));
        titleView.setText(album.title.toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        label7.setText(ResourceUtils.getString("qobuz_See_digital_booklet"));

        // Starts empty so that a missing track hides the booklet link in the same way as a track
        // with no booklet URL.
        String url = "";
        if(track != null){
            url = track.bookletUrl;
        }

        if(StringUtils.isEmpty(url)) {
            label7.setVisibility(View.GONE);
        }else{
            label7.setVisibility(View.VISIBLE);
        }

        label1.setText(album.title);
        label2.setText(album.artist);

        // For bitDepth 24 and sampleRate 96 this gives "24 bits / 96 kHz - " followed by the
        // localized stereo text.
        String label4Str = album.bitDepth + " bits / " + album.sampleRate + " kHz - " + ResourceUtils.getString("qobuz_Stereo");
        label4.setText(label4Str);

        // The hi-res flag toggles the whole badge row, not only the label3 text.
        if(album.hiRes){
            labelLayout.setVisibility(View.VISIBLE);
        }else {
            labelLayout.setVisibility(View.GONE);
        }

        String released = ResourceUtils.getString("qobuz_Released");
        String label5Str = released + " " + TimeFormatter.formatDate(album.releaseDate, resources) + "\nat " + album.labelName;
        label5.setText(label5Str);
        // Show the label name part in dark gray without underline
        int startIndex = label5.getText().toString().indexOf(album.labelName);
        // The span runs from the first occurrence of the label name to the end of the text, so for
        // "Released X\nat Foo" it covers only "Foo". Its onClick is empty, so the span only
        // restyles that part.
        SpannableString spanStr = new SpannableString(label5.getText().toString());
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(resources.getColor(R.color.dark_gray));
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {

            }

        }, startIndex,spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label5.setText(spanStr);
        label6.setText(album.description);

        // INVISIBLE hides the button but keeps its space in the layout.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    FragmentHelper.popBackStack2(getActivity());
                }
            }
        });

        // The URL is read again at click time. A GONE view takes no clicks, so this fires only
        // when initViews found a non-empty booklet URL.
        label7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(track != null){
                    String url = track.bookletUrl;
                    Uri uri = Uri.parse(url);
                    // ACTION_VIEW lets the system choose an app that can open the booklet URI.
                    Intent it2 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it2);
                }
            }
        });
    }

    @Override
    public void setupData() {

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }
}
