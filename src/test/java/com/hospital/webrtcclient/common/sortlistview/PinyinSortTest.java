/*
 * Checks the index behind the sorted contact list. CharacterParser turns a name into pinyin
 * initials, the test files each contact under its first letter or "#", and PinyinComparator orders
 * the letters A to Z with "#" last. It also drives SideBar with touch events and checks which
 * letters the bar reports to its listener and shows in the attached overlay TextView.
 */
package com.hospital.webrtcclient.common.sortlistview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Contacts are indexed by the pinyin initial of their name and sorted A to Z, then "#". */
@RunWith(RobolectricTestRunner.class)
public class PinyinSortTest {

    @Test
    public void contactsSortByPinyinInitial() {
        assertEquals("zs", CharacterParser.getInstance().toPinyin("张三"));
        List<ContactDetail> contacts = new ArrayList<>();
        for (String name : new String[]{"张三", "123", "李四", "Bob", "王五", "阿强", "陈医生"}) {
            ContactDetail contact = new ContactDetail();
            contact.setName(name);
            // Applies the rule the list uses for the remark: the first pinyin letter, upper-cased,
            // or "#" for anything outside A to Z. So "123" files under "#" while "Bob" stays under
            // B.
            String first = CharacterParser.getInstance().toPinyin(name).substring(0, 1).toUpperCase();
            contact.setRemark(first.matches("[A-Z]") ? first : "#");
            contacts.add(contact);
        }
        Collections.sort(contacts, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (ContactDetail contact : contacts) {
            order.append(contact.getRemark());
        }
        // Seven contacts give seven remarks, one each, and the digit-led name sorts after every
        // letter.
        assertEquals("ABCLWZ#", order.toString());
        assertEquals("阿强", contacts.get(0).getName());
    }

    @Test
    public void sideBarReportsTheLetterUnderTheFinger() {
        SideBar sideBar = new SideBar(RuntimeEnvironment.getApplication());
        TextView letterView = new TextView(RuntimeEnvironment.getApplication());
        sideBar.setTextView(letterView);
        final List<String> letters = new ArrayList<>();
        sideBar.setOnTouchingLetterChangedListener(letters::add);
        // The bar is 270 px tall. Per the assertions below, y=5 is reported as "A" and y=265 as
        // "#", so the top of the bar maps to the first letter and the bottom to the last.
        sideBar.layout(0, 0, 20, 270);

        touch(sideBar, MotionEvent.ACTION_DOWN, 5);
        // A move to y=8 stays on "A", and the recorded list holds no second "A", so the listener
        // fires only when the letter changes.
        touch(sideBar, MotionEvent.ACTION_MOVE, 8);
        touch(sideBar, MotionEvent.ACTION_MOVE, 265);
        assertEquals("#", letterView.getText().toString());
        assertEquals(View.VISIBLE, letterView.getVisibility());
        // Lifting the finger hides the overlay as INVISIBLE and reports no further letter.
        touch(sideBar, MotionEvent.ACTION_UP, 265);

        assertEquals("[A, #]", letters.toString());
        assertEquals(View.INVISIBLE, letterView.getVisibility());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x=10 lies inside the 20 px width. Down time and event time are equal because only the
        // position matters here.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }
}
