/*
 * Checks under Robolectric how AddMobileActivity handles a typed number. An accepted number ends
 * the screen with RESULT_OK and carries the number as MOBILE_NO. Each refused number keeps the
 * screen open and shows a toast.
 */
package com.ralreno.mas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ralreno.oncon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddMobileActivityTest {

    /**
     * Builds a fresh activity each time, types the number into the tag field and presses the title
     * bar's right button, which submits the entry.
     */
    private static AddMobileActivity enter(String number) {
        AddMobileActivity activity = Robolectric.buildActivity(AddMobileActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.addtag_ET_tag)).setText(number);
        activity.findViewById(R.id.common_title_TV_right).performClick();
        return activity;
    }

    @Test
    public void validNumberIsReturnedAndInvalidOnesAreToasted() {
        AddMobileActivity ok = enter("18512345678");
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertEquals("18512345678", shadowOf(ok).getResultIntent().getStringExtra("MOBILE_NO"));

        // The refused inputs are: eleven digits starting 154, only ten digits, and two entries
        // with a comma as the third character.
        for (String bad : new String[]{"15412345678", "1391234567", "18,12345678", "15,12345678"}) {
            AddMobileActivity refused = enter(bad);
            assertFalse(bad, refused.isFinishing());
            // Each refused entry raises its own latest toast, so the message is checked for every
            // input in turn.
            assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        }
    }
}
