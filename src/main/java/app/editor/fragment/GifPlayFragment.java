/*
 * Shows one GIF full screen from the file path of a GifModel passed under "action_show_gif".
 * initViews sets the full-screen window flag, reads the model and loads a GifDrawable into the
 * image view. setupToolbar titles the toolbar from that same model, and onDestroy clears the
 * full-screen flag.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.os.Bundle;
import android.view.WindowManager;

import dev.video.studio.model.GifModel;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPlayFragment extends BaseFragment {

    private GifModel gifModel;

    public GifPlayFragment() { }

    public static GifPlayFragment newInstance(Bundle args) {

        GifPlayFragment fragment = new GifPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {

        // Clears the full-screen flag set in initViews so the activity is not left full screen.
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    @Override
    public void setupToolbar() {

        super.setupToolbar();
        this.getToolbar().getMenu().clear();
        this.getToolbar().setNavigationIcon(R.drawable.ic_back);
        // The back arrow pops this fragment off the fragment back stack.
        this.getToolbar().setNavigationOnClickListener(v -> this.getFragmentManager().popBackStack());
        // gifModel is assigned in initViews, so it must already be set when this runs.
        this.getToolbar().setTitle(this.gifModel.getTitle());
    }

    @Override
    public void initViews() {

        this.getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Requires arguments that hold a GifModel under this key; a missing model makes the
        // getPath call below throw.
        this.gifModel = this.getArguments().getParcelable("action_show_gif");

        GifImageView gifImageView = (GifImageView) this.findView(R.id.iv_gif);
        try {
            // The GIF is decoded from the file path; on IOException the stack trace is printed and
            // the fragment stays open with an empty image view.
            GifDrawable gifDrawable = new GifDrawable(this.gifModel.getPath());
            gifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_play_gif;
    }
}
