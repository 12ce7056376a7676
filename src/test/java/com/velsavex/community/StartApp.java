/*
 * Renders the launched activity's window into a fixed 1080 by 1920 bitmap, writes it as a PNG and
 * then walks the view tree in child order. The walk prints each shown text, so the console lists
 * the screen's words top-down by hierarchy. Native graphics mode is what makes the saved picture
 * carry real pixels.
 */
package com.velsavex.community;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): the host's part. Starts the server stand-in, launches the launcher
 * activity, saves target/start.png and prints the texts the screen shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        // The decor view gets no size of its own here, so it is measured and laid out by hand at
        // exactly the bitmap's size before drawing; without this the drawing would cover an empty
        // area.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + ", screen saved to target/start.png");
        printTexts(root);
    }

    /**
     * Depth-first over the tree, parent before children; a view hidden itself or by an ancestor is
     * skipped by isShown, though its children are still visited.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, so a blank input such as the phone box
            // still shows up, e.g. "[hint text]".
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
