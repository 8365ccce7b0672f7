// Stand-in for the DRM video player SDK's VdoPlayerFragment (the SDK binary is not available): a
// framework Fragment with an empty view that hands one stand-in VdoPlayer to whoever initializes
// it, answering on the main thread after the call returns, as the SDK does.
package com.ralronia.aegis.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VdoPlayerFragment extends Fragment implements VdoPlayer.PlayerHost {

    private VdoPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void initialize(final VdoPlayer.InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean wasRestored = player != null;
                if (player == null) {
                    player = new VdoPlayer();
                }
                listener.onInitializationSuccess(VdoPlayerFragment.this, player, wasRestored);
            }
        });
    }
}
