// The start command: the cloud-service replacement on loopback, then the app from its launcher under Robolectric.
package com.solrotra.zcam.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

public final class Start {
    static final String PNG = "target/screen.png";

    public static void main(String[] args) {
        CloudServer.start();
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Launch {
        private Activity screen;

        @Test
        public void launch() throws IOException {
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
            print(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(PNG)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + PNG);
        }

        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
