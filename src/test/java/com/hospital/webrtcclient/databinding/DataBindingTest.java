/*
 * Inflates two bound layouts through DataBindingUtil and checks the generated bindings. One
 * binding's fields must be the very views in its layout, including those of an included title
 * layout. On the other, a click on a bound view must reach the presenter that was set. A dynamic
 * proxy implements DrawToolContract and records each method name it receives.
 */
package com.hospital.webrtcclient.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.hospital.webrtcclient.R;
import com.hospital.whiteboard.presenter.DrawToolContract;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data-binding runtime: a bound layout's binding holds its views and its included bindings. */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    @Test
    public void bindingMapsItsViews() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        ConfListBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.activity_hardware_terminal_info, null, false);
        View root = binding.getRoot();
        assertSame(root.findViewById(R.id.terminal_name_text), binding.terminalNameText);
        assertSame(root.findViewById(R.id.conf_lv), binding.confListView);
        assertSame(root.findViewById(R.id.title_text), binding.titleBinding.titleText);
        assertSame(root.findViewById(R.id.title_bar), binding.titleBinding.root);
        // Runs anything the binding posted to the main looper before the last check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.c());
    }

    @Test
    public void clickReachesThePresenter() {
        ShapeMenuBinding binding = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()),
                R.layout.layout_draw_tools, null, false);
        List<String> calls = new ArrayList<>();
        binding.setPresenter((DrawToolContract) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DrawToolContract.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null));
        shadowOf(Looper.getMainLooper()).idle();
        binding.shapeImageTwo.performClick();
        // This one click must make exactly one call, selectEraser.
        assertEquals(Arrays.asList("selectEraser"), calls);
    }
}
