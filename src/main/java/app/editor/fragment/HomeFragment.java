/*
 * Home screen whose tiles open the feature screens; most openings also ask MainActivity to show an
 * interstitial ad. The editor, speed and MP3-convert tiles share one list screen and are told
 * apart by a TAB_ constant stored under "actrion" in its arguments. On start it wires the tile
 * clicks and requests up to three native ads into the shared NativeAdManager.
 */
package app.editor.fragment;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bsoft.core.BannerAd;
import com.bsoft.core.InterstitialAd;
import com.bsoft.core.MoreApps;
import com.bsoft.core.NativeAdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import dev.video.studio.activity.MainActivity;

public class HomeFragment extends BaseFragment {
    /**
     * Action codes for the shared video list screen; openEditorFragment stores them under the key
     * "actrion".
     */
    public static final int TAB_VIDEO_EDITOR = 0;
    public static final int TAB_SPEED = 1;
    public static final int TAB_MP3_CONVERT = 2;
    private FrameLayout adContainer;
    /**
     * Number of native ads requested in one load; a failed load also sets nativeAdCount to this
     * value.
     */
    private static final int AD_FAILURE_LIMIT = 3;

    private int nativeAdCount = 0;
    private  InterstitialAd interstitialAd;
    private ImageView homeImageView;


    public static HomeFragment newInstance() {
        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void openMerger() {
        openFragment(ChooseVideoFragment.newInstance(), containerId);
        ((MainActivity) getActivity()).showInterstitialAd(true);
    }

    private void setupClicks() {

        findView(add_music_to_video.maker.video.mp3.R.id.iv_video_editor).setOnClickListener(v -> openFeature(TAB_VIDEO_EDITOR));
        findView(add_music_to_video.maker.video.mp3.R.id.iv_my_studio).setOnClickListener(v -> openFragmentWithArgs(StudioFragment.newInstance(),0, true));
        findView(add_music_to_video.maker.video.mp3.R.id.iv_speed).setOnClickListener(v -> openFeature(TAB_SPEED));
        findView(add_music_to_video.maker.video.mp3.R.id.iv_merger).setOnClickListener(v -> openMerger());
        // Opens the more-apps screen for this app's package name.
        findView(add_music_to_video.maker.video.mp3.R.id.iv_more_app).setOnClickListener(v -> MoreApps.open(requireContext(), "add_music_to_video.maker.video.mp3"));
        findView(add_music_to_video.maker.video.mp3.R.id.iv_mp3_convert).setOnClickListener(v -> openFeature(TAB_MP3_CONVERT));

    }

    @Override
    protected int getLayoutId() {
        return add_music_to_video.maker.video.mp3.R.layout.fragment_home;
    }

    private void loadBannerAd() {
        FrameLayout adContainer = (FrameLayout) findView(add_music_to_video.maker.video.mp3.R.id.fl_ad_banner);
        new BannerAd(getContext(), adContainer)
                .setAdUnitId(getString(add_music_to_video.maker.video.mp3.R.string.admod_banner_id))
                .load();
    }

    private void loadNativeAds() {
        new AdLoader.Builder(requireContext(), getString(add_music_to_video.maker.video.mp3.R.string.admod_native_id))
                .forUnifiedNativeAd(nativeAd -> {
                    NativeAdManager.getInstance().add(nativeAd);
                    nativeAdCount++;
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failure sets the count straight to the limit, as if every requested ad
                        // had arrived.
                        nativeAdCount = AD_FAILURE_LIMIT;
                    }
                }).build()
                .loadAds(new AdRequest.Builder().build(), AD_FAILURE_LIMIT);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setTitle(add_music_to_video.maker.video.mp3.R.string.video_editor);
        getToolbar().inflateMenu(add_music_to_video.maker.video.mp3.R.menu.menu_home);
        // The ad and setting items are found as views inside the toolbar and given click listeners
        // directly.
        getToolbar().findViewById(add_music_to_video.maker.video.mp3.R.id.item_ads).setOnClickListener(v -> {
            ((MainActivity) getActivity()).showInterstitialAd(true);
        });
        getToolbar().findViewById(add_music_to_video.maker.video.mp3.R.id.item_setting).setOnClickListener(v -> {
            openFragment(SettingFragment.newInstance(), containerId);
            ((MainActivity) getActivity()).showInterstitialAd(true);
        });


    }

    @Override
    public void initViews() {
        setupClicks();
        loadNativeAds();
    }


    private void openFeature(int action) {
        Bundle args = new Bundle();
        args.putInt("actrion", action);
        openEditorFragment(action, true);
    }

    private void showAppDialog() {
        MoreApps.showDialog(getFragmentManager());
    }

    /**
     * With showAds true, the ad shows whenever one is loaded. Otherwise it shows only when the
     * current millisecond time is even, about half of calls. Nothing happens while interstitialAd
     * is null.
     */
    public void showInterstitial(boolean showAds) {
        if (showAds) {
            if (interstitialAd != null) {
               interstitialAd.show();
            }
        } else {
            if (System.currentTimeMillis() % 2 == 0) {
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            }
        }
    }

    private void openFragmentWithArgs(BaseFragment fragment, int fragmentType, boolean showAds) {
        Bundle args = new Bundle();
        args.putInt("open_fragment", fragmentType);

        openFragment(fragment, containerId);
        ((MainActivity) getActivity()).showInterstitialAd(true);
    }

    /**
     * VideoListFragment2 is added over the home screen with the action in its arguments, and
     * showAds is passed on to MainActivity.
     */
    private void openEditorFragment(int action, boolean showAds) {
        Bundle args = new Bundle();
        args.putInt("actrion",action);
        addFragment(VideoListFragment2.newInstance(args), containerId);
        ((MainActivity) getActivity()).showInterstitialAd(showAds);
    }
}
