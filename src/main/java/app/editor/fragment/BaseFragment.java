/*
 * Each screen subclass supplies a layout id, and onCreateView inflates it without attaching it.
 * onViewCreated stores the root view and its toolbar before it calls initViews and setupToolbar,
 * so subclasses can use findView and getToolbar inside those hooks. The navigation helpers run
 * transactions on the activity's support FragmentManager, by default in containerId.
 */
package app.editor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import add_music_to_video.maker.video.mp3.R;

/**
 * Base of every screen: inflates getLayoutId(), runs initViews() once the view exists, then
 * setupToolbar(). Screens go into MainActivity's container.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Default container for openFragment(Fragment, boolean) and for the replaceFragment overloads
     * that take no id.
     */
    protected int containerId = R.id.container;
    protected boolean addToBackStack = true;
    private View rootView;
    private Toolbar toolbar;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    public void setupToolbar() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // This is null when the layout has no view with the id toolbar, and getToolbar() then
        // returns null as well.
        toolbar = view.findViewById(R.id.toolbar);
        initViews();
        setupToolbar();
    }

    /**
     * Works only after onViewCreated has set rootView; before that, the call throws
     * NullPointerException.
     */
    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected void openFragment(Fragment fragment, int containerId) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment).addToBackStack(null).commit();
    }

    /**
     * With true, the fragment is added on top of the current one and recorded on the back stack.
     * With false, it replaces the current one and nothing is recorded, so there is no way back.
     */
    protected void openFragment(Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            addFragment(fragment, containerId);
        } else {
            replaceFragment(fragment);
        }
    }

    protected void addFragment(Fragment fragment, int containerId) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment).addToBackStack(null).commit();
    }

    protected void replaceFragment(Fragment fragment) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment).commit();
    }

    /**
     * Same as openFragment(fragment, containerId): a replace that is also recorded on the back
     * stack.
     */
    protected void replaceFragment(Fragment fragment, int containerId) {
        openFragment(fragment, containerId);
    }

    protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
