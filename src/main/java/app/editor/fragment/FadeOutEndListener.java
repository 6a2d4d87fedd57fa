/*
 * Hides the fragment's play icon with View.GONE when the animation it listens to ends, and does
 * nothing while the icon is still null.
 */
package app.editor.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutEndListener extends AnimatorListenerAdapter {
    final VideoToMp3Fragment fragment;

    FadeOutEndListener(VideoToMp3Fragment f) {
        super();
        fragment = f;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.playIcon != null) {
            fragment.playIcon.setVisibility(View.GONE);
        }
    }
}
