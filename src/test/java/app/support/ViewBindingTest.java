package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.menu.BaseTestApplication;
import app.menu.Controller;
import com.draroza.base.OnClick;
import com.draroza.base.OnLongClick;
import com.draroza.base.annotation.Click;
import com.draroza.base.annotation.LongClick;
import com.draroza.base.annotation.ViewById;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseTestApplication.class)
public class ViewBindingTest {

    static final int TITLE = 101, OK = 102, OTHER = 103;

    static LinearLayout form(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(TITLE);
        Button ok = new Button(activity);
        ok.setId(OK);
        Button other = new Button(activity);
        other.setId(OTHER);
        root.addView(title);
        root.addView(ok);
        root.addView(other);
        return root;
    }

    public static class FormActivity extends Activity {
        @ViewById(TITLE)
        TextView title;
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(form(this));
            ViewBinder.bindAnnotations(this);
        }

        @Click({OK, OTHER})
        public void onOk(View view) {
            calls.add("click " + view.getId());
        }

        @LongClick(OK)
        public void onOkLong() {
            calls.add("long");
        }
    }

    @Test
    public void annotatedFieldsAndMethodsAreBound() {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        assertSame(activity.findViewById(TITLE), activity.title);
        activity.findViewById(OK).performClick();
        activity.findViewById(OTHER).performClick();
        assertTrue(activity.findViewById(OK).performLongClick());
        assertEquals("[click 102, click 103, long]", activity.calls.toString());
    }

    public static class Panel implements Controller {
        final List<String> calls = new ArrayList<>();

        @OnClick(viewId = OK)
        public void ok(View view) {
            calls.add("click " + view.getId());
        }

        @OnLongClick(viewId = OTHER)
        public void other(View view) {
            calls.add("long " + view.getId());
        }
    }

    @Test
    public void controllerMethodsAreBoundByViewId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = form(activity);
        Panel panel = new Panel();
        app.menu.ViewBinder.INSTANCE.bindClickHandlers(panel, root);
        root.findViewById(OK).performClick();
        assertTrue(root.findViewById(OTHER).performLongClick());
        root.findViewById(TITLE).performClick();
        assertEquals("[click 102, long 103]", panel.calls.toString());
    }
}
