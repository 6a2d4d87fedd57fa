/*
 * Hides the fragment's imageView by setting it GONE when an animation this listener is attached to
 * ends. The field is read at that moment, and the step is skipped if it is null.
 */
package app.editor.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnAnimationEndListener extends AnimatorListenerAdapter {
    final VideoEditorFragment fragment;

    HideOnAnimationEndListener(VideoEditorFragment videoEditorFragment) {
        this.fragment = videoEditorFragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (this.fragment.imageView != null) {
            this.fragment.imageView.setVisibility(View.GONE);
        }
    }
}
