/*
 * Runs the app from its launcher intent under Robolectric, with native graphics at a fixed screen
 * size, while NewsApiStub answers plain-http requests through the proxy properties. It builds the
 * launcher activity and steps the main looper and real time until that activity starts the next
 * one. It then builds that front activity, waits for headlines or an error, and opens the
 * navigation drawer. At each stage it prints what the screen shows and saves the decor view as a
 * PNG under target/screens. Time advances only through step, so every wait is counted in 50 ms
 * steps.
 */
package com.alravik.android.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.ui.activity.ActivityNews;
import com.alravik.android.news.ui.activity.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import newsapi.NewsApiStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program (README, "Start the program"): the news-API stand-in answers, the launcher
 * activity starts as the launcher would start it, and the app runs its own flow (splash, configs,
 * then the front) on Robolectric. What each screen shows is printed and saved as a PNG under
 * target/screens/. This is the host's part only; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

    /**
     * Each step idles the main looper by this much simulated time and also sleeps it in real time.
     */
    private static final long STEP_MS = 50;

    @Test
    public void start() throws Exception {
        // plain-http requests go to the stand-in (surefire's argLine sets the same)
        int port = Integer.getInteger("http.proxyPort", NewsApiStub.DEFAULT_PORT);
        // Setting both proxy properties in this JVM sends plain-http connections to the local port
        // where the stub listens.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        NewsApiStub.start(port);
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The package manager's launch intent names the launcher activity, the same entry a
            // home screen would use.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity loading = launch(launch);
            screenshot(loading, "1-loading");
            System.out.println("Splash: " + loading.getClass().getSimpleName());

            // The splash starts the front once its configs (and the ad's turn) are done.
            Intent next = null;
            // Polls up to 15000 ms in 50 ms steps, which is 300 steps, for the activity the splash
            // starts.
            for (long waited = 0; next == null && waited < 15000; waited += STEP_MS) {
                step();
                next = shadowOf(loading).getNextStartedActivity();
            }
            // A splash that starts nothing within the limit ends the run with an exception instead
            // of further screenshots.
            if (next == null) {
                throw new IllegalStateException("the splash started no activity");
            }
            // The splash's next intent is expected to name ActivityNews; any other class fails
            // this cast.
            ActivityNews front = (ActivityNews) launch(next);
            ListView headlines = (ListView) front.findViewById(R.id.listViewHeadlines);
            // Waits, again up to 15000 ms, until the headlines adapter has rows or the inline
            // error is visible, whichever comes first.
            for (long waited = 0; (headlines.getAdapter() == null || headlines.getAdapter().isEmpty())
                    && front.findViewById(R.id.viewGroupInlineError).getVisibility() != View.VISIBLE
                    && waited < 15000; waited += STEP_MS) {
                step();
            }
            // Twenty more steps, about one second, let work posted after the first data run before
            // anything is printed.
            for (int i = 0; i < 20; i++) {
                step();
            }
            printFront(front, headlines);
            screenshot(front, "2-front");

            ((NavigationActivity) front).getDrawerLayout().openDrawer(GravityCompat.START);
            // Twenty steps let the drawer finish opening on the main looper before its list is
            // read.
            for (int i = 0; i < 20; i++) {
                step();
            }
            printDrawer(front);
            screenshot(front, "3-drawer");
        } finally {
            // The stub is stopped whether the run finishes or throws.
            NewsApiStub.stop();
        }
    }

    /**
     * Starts the activity the intent names, as the system would.
     */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Loads the component's class by name; the unchecked cast assumes it is an Activity
        // subclass.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup creates, starts, resumes and shows the activity so its views are laid out and can
        // be drawn.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets the app's main thread run for a moment, and its network threads answer.
     */
    private static void step() throws InterruptedException {
        // Idling for a duration advances the looper's clock and runs tasks due in that window; the
        // sleep gives network threads real time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        Thread.sleep(STEP_MS);
    }

    private static void printFront(ActivityNews front, ListView list) {
        System.out.println("Front: " + front.getCurrentModule().getDisplayName()
                + " (section " + front.getCurrentSection().getDisplayName() + ")");
        TextView error = (TextView) front.findViewById(R.id.textViewError);
        // The error text is printed only when the inline error group is visible.
        if (front.findViewById(R.id.viewGroupInlineError).getVisibility() == View.VISIBLE) {
            System.out.println("  error: " + error.getText());
        }
        TextView banner = (TextView) front.findViewById(R.id.textViewBreakingNewsBanner);
        if (banner.getVisibility() == View.VISIBLE) {
            System.out.println("  banner: " + banner.getText());
        }
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built from the adapter, so rows off screen are printed too. Rows with a
            // headlineTitle print the title, rows with a module label print it in brackets, and
            // others print nothing.
            View row = adapter.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.headlineTitle);
            TextView module = (TextView) row.findViewById(R.id.textViewCurrentModule);
            if (title != null) {
                System.out.println("  " + title.getText());
            } else if (module != null) {
                System.out.println("  [" + module.getText() + "]");
            }
        }
    }

    private static void printDrawer(Activity front) {
        ExpandableListAdapter adapter = ((android.widget.ExpandableListView) front.findViewById(R.id.nav_list_view))
                .getExpandableListAdapter();
        System.out.println("Drawer:");
        // Only group headers are printed; the children of each group are not listed.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            System.out.println("  " + ((NavModule) adapter.getGroup(g)).getDisplayName());
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp-hdpi qualifiers
        // fix.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Under native graphics mode, drawing into the canvas renders real pixels.
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
