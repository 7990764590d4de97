package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;


import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the app's prefs, the database stand-in read back synchronously,
 * and the main looper run as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The same name and mode on every call, so all helpers and screens share one prefs file.
        return context().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /** Runs what is due on the main looper, then what is posted within the next few seconds. */
    static void idle() {
        // The clock moves five seconds ahead. Anything posted with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the screen through create, start and resume, and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The controller is kept so stopStarted() can end the screen after the test.
        started.add(controller);
        idle();
        return controller.get();
    }

    /**
     * The list is static and shared by all test instances, so it is cleared after each test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Android stops each screen that a test leaves open, so that its listeners end with it. */
    @After
    public void stopStarted() {
        for (ActivityController<?> controller : started) {
            // Screens that already finished and were destroyed are skipped, so none is destroyed
            // twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        // Runs what teardown posted before the next test starts.
        idle();
    }

    /** The class of the activity that the given one started last, or null. */
    static String nextStarted(Activity activity) {
        // getNextStartedActivity() removes the intent it returns, so each call consumes one start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // For a class in the app's package the short name has a leading dot, as in ".AddExam".
        return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName();
    }

    static DataSnapshot read(String path) {
        // A one-slot array lets the listener hand back its snapshot.
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener runs on the main looper, so the result is set only after idle(). It stays
        // null if the read is cancelled or never answers.
        idle();
        return result[0];
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }
}
