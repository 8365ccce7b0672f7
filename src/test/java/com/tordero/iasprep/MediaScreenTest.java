package com.tordero.iasprep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.google.android.youtube.player.YouTubePlayerView;
import com.tordero.iasprep.activity.HomeActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Helpers for the video and course screen tests: rows of lists, fragments of a host, and what the
 * player stand-ins were given.
 */
public abstract class MediaScreenTest extends AppTest {

    /** Home opened on a page, as the app's own screens open it. */
    protected HomeActivity home(int pageNumber) {
        return launch(new Intent(app, HomeActivity.class).putExtra("pageNumber", pageNumber), HomeActivity.class);
    }

    protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row view at a position, after laying the list out. */
    protected static View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 1920 * 4);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A private field of the app's or a stand-in's object. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, String name) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return (T) f.get(target);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    /** The video the YouTube player stand-in was asked to load, or null. */
    protected static String youTubeVideo(YouTubePlayerView view) {
        return field(field(view, "player"), "videoId");
    }

    /** Taps the Vimeo player stand-in's fullscreen button. */
    protected static void clickFullscreen(VimeoPlayerView view) {
        View.OnClickListener listener = field(view, "fullscreenClickListener");
        listener.onClick(view);
    }

    /** The DRM asset a playbackInfo names. */
    protected static String assetOf(String playbackInfo) {
        return new String(Base64.getDecoder().decode(playbackInfo), StandardCharsets.UTF_8);
    }

    protected Intent nextStartedForResult(Activity activity, int requestCode) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && started.requestCode == requestCode) {
                next[0] = started.intent;
            }
            return next[0] != null;
        });
        return next[0];
    }
}
