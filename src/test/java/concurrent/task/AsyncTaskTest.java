package concurrent.task;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.menu.BaseTestApplication;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseTestApplication.class)
public class AsyncTaskTest {

    static final class Task extends CommonAsyncTask.ValueTask<String> {
        final String value;
        final List<Object> results = new ArrayList<>();
        Thread postThread;

        Task(String value) {
            this.value = value;
        }

        @Override
        public String compute() {
            if (value == null) throw new IllegalStateException("failed");
            return value;
        }

        @Override
        public void onPostExecute(String result) {
            postThread = Thread.currentThread();
            results.add(result);
        }
    }

    @Test
    public void taskResultReachesTheMainThreadAndAFailureGivesNull() throws Exception {
        Task ok = new Task("done");
        ok.execute();
        waitFor(() -> !ok.results.isEmpty());
        assertEquals("done", ok.results.get(0));
        assertSame(Looper.getMainLooper().getThread(), ok.postThread);
        assertEquals(android.os.AsyncTask.Status.FINISHED, ok.status);

        Task failing = new Task(null);
        failing.execute();
        waitFor(() -> !failing.results.isEmpty());
        assertNull(failing.results.get(0));
    }

    @Test
    public void asyncActionHandsOnResultOrError() throws Exception {
        List<Object> events = new ArrayList<>();
        AsyncAction<String> ok = new AsyncAction<>(() -> "value");
        ok.onSuccess = v -> { events.add("success " + v); return Unit.INSTANCE; };
        ok.onComplete = v -> { events.add("complete"); return Unit.INSTANCE; };
        AsyncAction.launch(ok);
        waitFor(() -> events.size() == 2);
        assertEquals("[success value, complete]", events.toString());

        events.clear();
        AsyncAction<String> failing = new AsyncAction<>(() -> { throw new IllegalStateException("bad"); });
        failing.onError = e -> { events.add("error " + e.getMessage()); return Unit.INSTANCE; };
        failing.onComplete = v -> { events.add("complete"); return Unit.INSTANCE; };
        AsyncAction.launch(failing);
        waitFor(() -> events.size() == 2);
        assertEquals("[error bad, complete]", events.toString());
    }
}
