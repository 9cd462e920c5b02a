package net.evvotec.app.tvapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app on a TV box, from its launcher or, for -Dkeys=boot,..., from
 * BOOT_COMPLETED, and plays the remote keys of -Dkeys: KeyEvent names without KEYCODE_, long:NAME
 * for a long press, wait:N for N seconds, boot for BOOT_COMPLETED. After each step, and before the
 * screen changes, it prints the resumed activity and its visible texts and saves a screenshot as
 * target/screens/NN.png. AppStart is the system for what Robolectric only records: it creates each
 * started activity, gives its video views a surface, keeps a back stack, and creates each started
 * service once and hands it every start command. Excluded from `mvn test`: `mvn -q test -Dtest=AppStart -Dkeys=wait:30`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = TestHost.TaskShadowActivity.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The back stack, top last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Keyed by class name, so a service is created once and later starts only get a start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final File screens = new File("target/screens");
    private int step;
    /**
     * Start ids rise from 1 across all services, as the system numbers start commands.
     */
    private int startId;

    @Test
    public void start() {
        TestHost.setUp();
        screens.mkdirs();
        // Old screenshots are removed, so target/screens holds only this run's NN.png files.
        for (File f : screens.listFiles()) f.delete();
        // The default is wait:20. Entries split on commas with any spaces around them, so "
        // DPAD_DOWN , long:BACK" gives DPAD_DOWN and long:BACK.
        String[] keys = System.getProperty("keys", "wait:20").trim().split("\\s*,\\s*");
        // With boot first nothing is launched, so the app has to start itself from BOOT_COMPLETED.
        if (!keys[0].equals("boot")) {
            // This is null when the app declares no leanback launcher activity, and addFlags then
            // throws.
            Intent launch = app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
            // NEW_TASK, as from a launcher. Robolectric only records the start, and system()
            // creates the activity during run.
            app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        for (String key : keys) {
            System.out.println("== " + key);
            if (key.equals("boot")) {
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            } else if (!key.startsWith("wait:")) {
                press(key);
            }
            // wait:N runs N * 1000 ms (wait:30 is 30 000 ms); any other step gets 300 ms to settle
            // before its report.
            run(key.startsWith("wait:") ? Long.parseLong(key.substring(5)) * 1000 : 300);
            report();
        }
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
    }

    /**
     * Runs the main looper against real time, acting as the system meanwhile; the time the host
     * spends on its own part (screenshots, starting activities) does not pass on the device.
     */
    private void run(long ms) {
        // end moves forward by the host's own time. A 200 ms screenshot inside a 300 ms step still
        // leaves the app 300 ms.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            TestHost.runUntil(() -> true, 0);
            long host = System.currentTimeMillis();
            system();
            end += System.currentTimeMillis() - host;
        }
    }

    /** Hands on what the app started and finished. */
    private void system() {
        // Repeats until a pass changes nothing, since starting or finishing one component can
        // start or finish another.
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent intent;
            // Services go first, so an activity started by a start command is picked up in the
            // same pass.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(intent);
                changed = true;
            }
            boolean topGone = false;
            // Walks from the top down, so removing index i leaves the indexes still to visit
            // valid.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                // Compared by identity with the activity TaskShadowActivity recorded. Clearing it
                // closes the task only once.
                if (activity == TestHost.TaskShadowActivity.affinityFinished) {
                    // finishAffinity closes the task: every activity here shares the app's affinity.
                    TestHost.TaskShadowActivity.affinityFinished = null;
                    report();
                    while (!stack.isEmpty()) finish(stack.size() - 1);
                    changed = true;
                    break;
                } else if (activity.isFinishing()) {
                    // Only a finishing top is reported and resumes the one below; an activity
                    // finishing under it is removed silently.
                    if (i == stack.size() - 1) {
                        report();
                        topGone = true;
                    }
                    finish(i);
                    changed = true;
                }
            }
            // The new top restarts and resumes, then gets focus and surfaces again, as when it
            // returns to the front.
            if (topGone && !stack.isEmpty()) {
                System.out.println("-- resume " + top().get().getClass().getSimpleName());
                top().restart().resume().topActivityResumed(true).windowFocusChanged(true);
                surfaces(top().get().getWindow().getDecorView());
            }
            // Runs what the lifecycle calls posted, which may start or finish more before the next
            // pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Removed before it is destroyed, so the stack never holds a destroyed controller.
     */
    private void finish(int i) {
        ActivityController<? extends Activity> gone = stack.remove(i);
        System.out.println("-- finish " + gone.get().getClass().getSimpleName());
        gone.pause().stop().destroy();
    }

    /**
     * The class must be on the test class path; otherwise the run stops with
     * IllegalStateException.
     */
    private static Class<?> component(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            System.out.println("-- service " + intent.getComponent().getShortClassName());
            // create runs only once per class, with the intent of the first start.
            service = Robolectric.buildService((Class<? extends Service>) component(intent), intent).create();
            services.put(name, service);
        }
        // Every start command, the first one included, gets a new id and flags 0.
        service.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        // An implicit intent has no component. Nothing here resolves one, so it is only logged.
        if (intent.getComponent() == null) {
            System.out.println("-- no activity here for " + intent.getAction());
            return;
        }
        if (!stack.isEmpty()) {
            // The report comes before the screen changes, so its screenshot shows the screen being
            // left.
            report();
            // CLEAR_TASK finishes the whole stack first, as for a fresh task.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) finish(stack.size() - 1);
            } else {
                // The old top is stopped but kept, and restarts when the new top finishes.
                top().pause().stop();
            }
        }
        System.out.println("-- start " + intent.getComponent().getShortClassName());
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) component(intent), intent);
        stack.add(controller);
        // Runs the lifecycle of a launch in order, up to window focus, as the system gives a
        // started activity.
        controller.create().start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
        // This must come after visible(), since surfaces skips views that are not shown.
        surfaces(controller.get().getWindow().getDecorView());
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private void press(String key) {
        boolean longPress = key.startsWith("long:");
        String name = longPress ? key.substring(5) : key;
        // DPAD_CENTER becomes KEYCODE_DPAD_CENTER; an unknown name stops the run.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("no key " + name);
        // A key pressed with no activity on screen is logged, not sent.
        if (stack.isEmpty()) {
            System.out.println("-- no activity for " + key);
            return;
        }
        // The down event and its repeats share this down time, as for one held key.
        long t = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0);
        send(down);
        if (longPress) {
            // Held: repeats, the first one flagged as a long press, as the input system sends them.
            for (int i = 1; i <= 6; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 1 ? 500 : 50));
                send(KeyEvent.changeTimeRepeat(down, SystemClock.uptimeMillis(), i, KeyEvent.FLAG_LONG_PRESS));
            }
        }
        // The up event is built from the plain down event, so it has repeat count 0 and no long
        // press flag.
        send(KeyEvent.changeAction(KeyEvent.changeTimeRepeat(down, SystemClock.uptimeMillis(), 0), KeyEvent.ACTION_UP));
    }

    /** To the focused window as the input system delivers it: the views, the activity, then focus moves. */
    private void send(KeyEvent event) {
        // The event passes through the view root's input stages, so DPAD keys move focus as on a
        // device.
        top().get().getWindow().getDecorView().getViewRootImpl().dispatchKeyFromIme(event);
        shadowOf(Looper.getMainLooper()).idle();
        // A key can start or finish activities, and system() hands these on before the next key.
        system();
    }

    /** Prints the resumed activity and its visible texts, and saves a screenshot. */
    private void report() {
        // Counts every report, including those with no activity, so step 7 saves 07.png; past 99
        // the names get three digits.
        step++;
        if (stack.isEmpty()) {
            System.out.println("[" + step + "] no activity");
            return;
        }
        Activity activity = top().get();
        View root = activity.getWindow().getDecorView();
        String shot = String.format("%02d.png", step);
        System.out.println("[" + step + "] " + activity.getClass().getSimpleName() + " (target/screens/" + shot + ")");
        List<String> texts = new ArrayList<>();
        texts(root, texts, false);
        for (String text : texts) System.out.println("    " + text);
        // A window not yet laid out has size 0 and cannot give a bitmap, so then only its texts
        // are printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(new File(screens, shot))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                System.out.println("-- no screenshot: " + e);
            }
        }
    }

    /** As the window manager does for a window that shows: a surface for each video view in it. */
    private static void surfaces(View view) {
        // A hidden view, or one under a hidden parent, gets no surface.
        if (!view.isShown()) return;
        if (view instanceof SurfaceView) {
            TestHost.giveSurface((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) surfaces(group.getChildAt(i));
        }
    }

    /** The texts of the views shown, those in the focused view in [brackets]. */
    private static void texts(View view, List<String> out, boolean focused) {
        if (!view.isShown()) return;
        // Once a focused view is reached, every text below it is bracketed.
        focused |= view.isFocused();
        if (view instanceof TextView) {
            // Newlines become spaces so each view's text prints on one line.
            String text = String.valueOf(((TextView) view).getText()).trim().replace('\n', ' ');
            if (!text.isEmpty()) out.add(focused ? "[" + text + "]" : text);
        } else if (view instanceof WebView) {
            // A WebView is a ViewGroup, but its page is not made of views, so only its URL is
            // printed.
            out.add("(page " + ((WebView) view).getUrl() + ")");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out, focused);
        }
    }
}
