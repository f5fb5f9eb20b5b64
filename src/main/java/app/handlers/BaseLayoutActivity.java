/*
 * Base screen that takes its layout and an optional title from the starting intent: a nonzero
 * layout extra replaces the layoutResId a subclass preset, and a non-empty title extra becomes the
 * action bar title along with an up button.
 */
package app.handlers;

import android.content.Intent;
import android.os.Bundle;

import app.menu.BaseActivity;
import com.draroza.base.view.ActionHandler;
import util.CloseableUtils;

public abstract class BaseLayoutActivity extends BaseActivity implements ActionHandler.ActionHost {
    public int layoutResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            int layoutRes = intent.getIntExtra("layout", 0);

            // A layout extra of 0, or none at all, keeps the preset value, so a subclass must set
            // layoutResId beforehand or setContentView below receives 0.
            if (layoutRes != 0) {
                layoutResId = layoutRes;
            }

            String defaultTitle = intent.getStringExtra("title");

            if (CloseableUtils.isNotEmpty(defaultTitle)) {
                getSupportActionBar().setTitle(defaultTitle);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        setContentView(layoutResId);
    }
}
