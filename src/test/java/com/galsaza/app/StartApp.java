package com.galsaza.app;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.PrivacyPolicyActivity;

import standin.StandIns;

/**
 * The start command: starts the stand-ins, launches the manifest's launcher activity through
 * WAApplication, whose discovery finds the stand-in speaker, lets the app run, prints the texts of
 * each screen it opens and writes the front one to target/start-screen.png. -Dstart.accept=true
 * taps Accept on the first start's privacy notice and shows the main screen after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TestWAApplication.Discovering.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.startAll();
        WAApplication app = WAApplication.instance;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> main = Robolectric.buildActivity(activityClass(launch), launch).setup().visible();
        // The services it starts run, as Android runs them (the firmware checker)
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
        }
        run(Long.getLong("start.seconds", 6));
        Activity top = main.get();
        // The screens the app opens over it, in front as on a phone (the privacy notice on a first start)
        for (Intent next; (next = shadowOf(top).getNextStartedActivity()) != null; run(1)) {
            show(top, null);
            top = Robolectric.buildActivity(activityClass(next), next).setup().visible().get();
        }
        if (Boolean.getBoolean("start.accept") && top instanceof PrivacyPolicyActivity) {
            // Accept tapped as the user does: the notice closes and the main screen comes back
            show(top, null);
            top.findViewById(R.id.accept).performClick();
            main.pause().resume();
            run(Long.getLong("start.seconds", 6));
            top = main.get();
        }
        assertFalse(show(top, new File("target/start-screen.png")).isEmpty());
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** Prints the texts on the activity's screen and, given a file, writes its picture there. */
    private static List<String> show(Activity activity, File picture) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        if (picture != null) {
            screenshot(root, picture);
        }
        return texts;
    }

    /** Lets the main looper and the app's own threads run for the given time. */
    static void run(long seconds) throws InterruptedException {
        for (long i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void screenshot(View root, File file) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
