/*
 * Plays a video in a WebView by filling a raw HTML player template with three ids passed through
 * the fragment arguments. newInstance packs the ids into a Bundle, and onCreate reads them back
 * into fields. onStart builds a fresh WebView, adds it to a layout found through the host Activity
 * and loads the filled template. onStop removes and destroys that WebView, so onStart and onStop
 * must alternate, as the Fragment lifecycle provides.
 */
package com.alravik.android.news.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alravik.android.commonfrontend.R;
import com.alravik.android.utils.GeneralUtilities;

import java.io.InputStream;

@SuppressLint("SetJavaScriptEnabled")
public class LiveVideoFragment extends Fragment{
    
    private String bcPlayerId;
    private String bcPlayerKey;
    private String bcVideoId;
    
    private WebView liveVideoWebView;
    
    
    /**
     * The three keys here must match the ones onCreate reads back. Arguments set this way are kept
     * when the framework recreates the fragment.
     */
    public static LiveVideoFragment newInstance(String bcPlayerKey, String bcPlayerId, String bcVideoId) {
        LiveVideoFragment frag = new LiveVideoFragment();
        
        Bundle args = new Bundle();
        args.putString("BC_PLAYER_KEY", bcPlayerKey);
        args.putString("BC_PLAYER_ID", bcPlayerId);
        args.putString("BC_VIDEO_ID", bcVideoId);
        frag.setArguments(args);
        
        return frag;
    }
    
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // All three ids must be non-null. String.replace in onStart throws NullPointerException if
        // a replacement is null, which happens when a key is absent.
        this.bcPlayerId = arguments.getString("BC_PLAYER_ID");
        this.bcPlayerKey = arguments.getString("BC_PLAYER_KEY");
        this.bcVideoId = arguments.getString("BC_VIDEO_ID");
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // The WebView is not part of this layout; onStart creates and adds it each time the
        // fragment starts.
        View view = inflater.inflate(R.layout.live_video_fragment, container, false);
        
        return view;
        
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // The container is looked up through the Activity, not this fragment's view, so a view
        // with this id must be in the Activity's hierarchy by onStart.
        ViewGroup vg = ((ViewGroup)this.getActivity().findViewById(R.id.live_video_fragment_layout));
        liveVideoWebView = new WebView(this.getActivity());
        liveVideoWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        liveVideoWebView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.gcfe__live_video_background));
        // Clearing the cache and using LOAD_NO_CACHE makes each start fetch the player's resources
        // afresh instead of reusing stored copies.
        liveVideoWebView.clearCache(true);
        liveVideoWebView.getSettings().setJavaScriptEnabled(true);
        liveVideoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        liveVideoWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        liveVideoWebView.setWebChromeClient(new WebChromeClient(){});
        vg.addView(liveVideoWebView);
        
        InputStream inputStream = this.getActivity().getApplicationContext().getResources()
                .openRawResource(R.raw.bcplayer);

        // Fill in the placeholders of the player template
        String html = GeneralUtilities.convertStreamToString(inputStream);
        // replace substitutes every occurrence of a placeholder. For example, with video id "123",
        // each "##BC_VIDEO_ID##" in the template becomes "123".
        html = html.replace("##BC_PLAYER_ID##", bcPlayerId);
        html = html.replace("##BC_PLAYER_KEY##", bcPlayerKey);
        html = html.replace("##BC_VIDEO_ID##", bcVideoId);
        
        // A null base URL makes the page load as about:blank. The null encoding and history URL
        // fall back to the WebView defaults.
        liveVideoWebView.loadDataWithBaseURL(null,html,"text/html",null,null);
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        // The WebView is removed from the same container before destroy, so the destroyed view
        // does not stay in the layout. The next onStart adds a new one.
        ViewGroup vg = ((ViewGroup)this.getActivity().findViewById(R.id.live_video_fragment_layout));
        vg.removeView(liveVideoWebView);
        liveVideoWebView.destroy();
    }

}
