// The start command: the cloud-service replacement on loopback, then the app from its launcher under Robolectric.
package com.solrotra.zcam.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class Start {
    static final String PNG = "target/screen.png";

    public static void main(String[] args) {
        CloudServer.start();
        // Robolectric draws the real screen with its native graphics, whose library it ships for some machines only
        String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
        if (Start.class.getResource("/native/linux/" + arch + "/librobolectric-nativeruntime.so") != null) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Launch {
        private Activity screen;

        @Test
        public void launch() throws IOException, FontFormatException {
            screen = Host.launch(Host.launcher());
            System.out.println("started " + screen.getClass().getName());
            Host.waitFor(10000, () -> {
                Activity next = Host.follow();
                if (next != null) {
                    screen = next;
                    System.out.println("started " + next.getClass().getName());
                }
                return screen instanceof MainActivity;
            });
            if (!(screen instanceof MainActivity)) {
                throw new AssertionError("MainActivity did not show");
            }
            Host.idle(5000);
            Host.follow();
            View root = screen.getWindow().getDecorView();
            System.out.println("The screen shows:");
            if (System.getProperty("robolectric.graphicsMode") != null) {
                show(root, null);
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(PNG)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                // without native graphics: a sketch of the views' colours and texts
                BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D sketch = image.createGraphics();
                sketch.setColor(Color.WHITE);
                sketch.fillRect(0, 0, image.getWidth(), image.getHeight());
                // Robolectric's own copy of Android's fallback font has the CJK glyphs
                sketch.setFont(Font.createFont(Font.TRUETYPE_FONT, Start.class.getResourceAsStream("/fonts/DroidSansFallback.ttf")));
                show(root, sketch);
                ImageIO.write(image, "png", new File(PNG));
            }
            System.out.println("saved " + PNG);
        }

        /** Prints the texts shown, and draws the view on the sketch when there is one. */
        private static void show(View view, Graphics2D sketch) {
            if (!view.isShown()) {
                return;
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (sketch != null && view.getBackground() instanceof ColorDrawable) {
                sketch.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
                sketch.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                TextView text = (TextView) view;
                System.out.println("  " + text.getText());
                if (sketch != null) {
                    sketch.setColor(new Color(text.getCurrentTextColor(), true));
                    sketch.setFont(sketch.getFont().deriveFont(text.getTextSize()));
                    sketch.drawString(text.getText().toString(), at[0] + text.getPaddingLeft(), at[1] + (view.getHeight() + text.getTextSize()) / 2);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    show(group.getChildAt(i), sketch);
                }
            }
        }
    }
}
