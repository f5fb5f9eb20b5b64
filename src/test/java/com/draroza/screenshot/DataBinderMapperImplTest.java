package com.draroza.screenshot;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.menu.BaseTestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseTestApplication.class)
public class DataBinderMapperImplTest {

    @Test
    public void theImagePickersLayoutsBindThroughTheAppsMapper() {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()),
                gun0912.tedimagepicker.R.layout.item_album, null, false);
        assertNotNull(binding);
    }
}
