/*
 * Creates, starts and resumes the main activity under Robolectric, with native graphics and a
 * screen of 360 by 1100 dp. It then walks the decor view to print each visible non-empty text,
 * depth first in child order. Finally it draws the decor into an ARGB bitmap of the same size and
 * saves it as a PNG.
 */
package com.coder.kzxt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coder.kzxt.activity.MainBottomTabPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: prints the texts the screen shows and writes
 * target/screen.png. Not a test: run by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainBottomTabPagerActivity activity = Robolectric.setupActivity(MainBottomTabPagerActivity.class);
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // The bitmap takes the decor's laid-out width and height, which setupActivity has produced
        // by running the activity up to visible.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view cuts off its whole subtree, because children of a hidden
        // parent are not on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; subclasses of TextView such as buttons and edit fields print
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
