/*
 * Checks under Robolectric that a click on btnContacts of the launcher screen starts
 * DeletedContacts: the activity is built through its full lifecycle, the click is performed, and
 * the next intent recorded by its shadow must name that class.
 */
package eldeno.deletedmediarecovery;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eldeno.deletedmediarecovery.recover_contacts.DeletedContacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectContactOrFilesToRecoverActivityTest {

    @Test
    public void contactsEntryOpensDeletedContacts() {
        SelectContactOrFilesToRecoverActivity activity =
                Robolectric.buildActivity(SelectContactOrFilesToRecoverActivity.class).setup().get();
        activity.findViewById(R.id.btnContacts).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity gives null when nothing was started, so a missing click handler
        // fails here with a NullPointerException rather than an assertion message.
        assertEquals(DeletedContacts.class.getName(), started.getComponent().getClassName());
    }
}
