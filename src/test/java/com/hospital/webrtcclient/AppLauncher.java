/*
 * Drives a whole app start inside Robolectric with native graphics, so views get real sizes and
 * can be drawn into a bitmap. After the servers and the content providers the app needs are set
 * up, it finds the launcher activity in the manifest. It then repeatedly idles the main looper for
 * two seconds and builds whatever activity the current one started, until a screen starts nothing.
 * The last screen's content view is printed as an indented tree, and its whole window is drawn to
 * a PNG.
 */
package com.hospital.webrtcclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.CollectorServer;
import standin.PortalServer;

/**
 * The app's start: starts the stand-in servers, launches the manifest's launcher activity,
 * follows the screens it opens by itself, prints the last one's view tree and writes it to
 * target/screens/start.png. Run it with `mvn -B -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @org.junit.BeforeClass public static void startCollector() throws Exception { CollectorServer.start(); } // before the app's start fetches the agent's switch

    @Test
    public void launch() throws Exception {
        PortalServer.start();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the host installs no library providers
        Robolectric.setupContentProvider(standin.CalendarProvider.class, android.provider.CalendarContract.AUTHORITY); // the system's calendar
        Context app = RuntimeEnvironment.getApplication();
        // Only the app's own package is searched, so launchers of other packages are not picked.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        // The first match is launched with the same launcher intent a home screen would send.
        Activity activity = start(Class.forName(found.get(0).activityInfo.name), intent);
        while (true) {
            // Two seconds of looper time let delayed messages, such as a splash screen's timer,
            // run before the next started screen is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component names no class to build, so following stops there too.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The next screen gets the very intent it was started with, so its extras arrive.
            activity = start(Class.forName(next.getComponent().getClassName()), next);
        }
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Screen: " + activity.getClass().getName());
        // Only the app's content view is printed, not the window decor around it.
        dump(activity.findViewById(android.R.id.content), "  ");
        // The bitmap takes the root's laid-out size, so the image covers the whole window, decor
        // included.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("PNG: " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Class<?> cls, Intent intent) {
        System.out.println("Started " + cls.getName());
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
    }

    /**
     * Prints one line per view with its class, resource name, text and visibility, then its
     * children two spaces deeper.
     */
    private static void dump(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids created in code have no resource entry, so the name lookup throws and the
                // name is left out.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                // an id without a name
            }
        }
        if (v instanceof TextView) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getVisibility() != View.VISIBLE) {
            line.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
