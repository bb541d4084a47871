package app.core;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Base of the app's screens. The view is inflated from getLayoutResId() and setupViews() runs on
 * it before onCreateView returns, so subclasses can look views up with findView and reach the
 * root through getRootView() while the view is still being created.
 */
public abstract class BaseFragment extends Fragment {
    public View rootView;

    public abstract int getLayoutResId();

    public abstract void setupViews() throws IOException;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        try {
            setupViews();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return rootView;
    }

    public final View getRootView() {
        return rootView;
    }

    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public final LayoutInflater getInflater() {
        return getLayoutInflater();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public final void registerReceiverCompat(BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(getHostActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public final void unregisterReceiverCompat(BroadcastReceiver receiver) {
        getHostActivity().unregisterReceiver(receiver);
    }

    /**
     * 1 when the validator answers true; -1 when it answers false, throws, or is missing.
     */
    public final int evaluateToInt(Callable<Boolean> validator) {
        if (validator == null) {
            return -1;
        }
        try {
            return validator.call() ? 1 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
