package com.tordero.iasprep.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordero.iasprep.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app's launcher with the backend stand-in up, as on a 360x640dp
 * phone, and leaves what it shows in target/screenshots: start.png (drawn with Robolectric's
 * native graphics) and start.txt (the visible texts, one a line).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenshotTest extends AppTest {

    @Test
    public void launcherScreen() throws Exception {
        SplashActivity launcher = launch(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        List<String> texts = new ArrayList<>();
        collectOnScreen(screen, texts);

        File folder = new File("target/screenshots");
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(folder, "start.txt").toPath(), texts, StandardCharsets.UTF_8);
        assertTrue(texts.contains("Login"));
    }

    /** The texts of the TextViews that are on the screen (a pager's next page is not). */
    private static void collectOnScreen(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectOnScreen(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
