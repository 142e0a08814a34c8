package eldeno.deletedmediarecovery.recover_contacts;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import eldeno.deletedmediarecovery.R;
import eldeno.deletedmediarecovery.SelectContactOrFilesToRecoverActivity;
import eldeno.deletedmediarecovery.recover_contacts.entity.ContactEntity;
import stubs.ContactsProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeletedContactsTest {
    private Application app;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts; reloadWithoutReadContactsOnlyAsksForIt later
        // withdraws READ_CONTACTS to reach the permission request path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    private Uri add(String name, String number, int deleted) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.RawContacts.DELETED, deleted);
        return app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
    }

    /**
     * Reads the current deleted column of the row that add created, looked up by the _id at the
     * end of its URI, so a test sees what a restore wrote to the provider rather than what the
     * list shows.
     */
    private int deletedFlag(Uri contact) {
        Cursor cursor = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
                "_id = ?", new String[]{contact.getLastPathSegment()}, null);
        cursor.moveToFirst();
        int deleted = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts.DELETED));
        cursor.close();
        return deleted;
    }

    /** Opens the screen and waits until ShowDialog has loaded the list. */
    private DeletedContacts open() throws InterruptedException {
        DeletedContacts activity = Robolectric.buildActivity(DeletedContacts.class).setup().get();
        // Polls at most 500 times, about five seconds of sleep: sleeping lets work on other
        // threads progress, and idling the main looper runs what they posted to it, such as
        // setting the adapter. If time runs out the activity comes back without an adapter and the
        // caller's assertions fail.
        for (int i = 0; i < 500 && activity.lvDeletedContacts.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private String name(ListAdapter adapter, int position) {
        // Adapter items are ContactEntity objects, so the name is read from the entity rather than
        // from a row view.
        return ((ContactEntity) adapter.getItem(position)).getName();
    }

    @Test
    public void listsDeletedContactsAndHidesEmptyNumbers() throws Exception {
        // Two deleted rows and one live one: the test expects 2 entries in insertion order, Ann
        // then Ben, with Cid left out because its flag is 0.
        add("Ann Lee", "555-0101", 1);
        add("Ben Ray", "", 1);
        add("Cid Fox", "555-0103", 0);
        DeletedContacts activity = open();

        // The progress dialog shown while loading must already be dismissed once the adapter is
        // set.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView list = activity.lvDeletedContacts;
        assertEquals(2, list.getAdapter().getCount());
        View ann = list.getAdapter().getView(0, null, list);
        assertEquals("Ann Lee", ((TextView) ann.findViewById(R.id.tvName)).getText().toString());
        TextView annNumber = ann.findViewById(R.id.tvNumber);
        assertEquals("555-0101", annNumber.getText().toString());
        assertEquals(View.VISIBLE, annNumber.getVisibility());
        View ben = list.getAdapter().getView(1, null, list);
        assertEquals("Ben Ray", ((TextView) ben.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, ben.findViewById(R.id.tvNumber).getVisibility());
        // With at least one entry the search field is enabled and shows the search hint in gray3;
        // noDeletedContactsDisablesSearch checks the empty case.
        assertTrue(activity.etSearch.isEnabled());
        assertEquals(activity.getString(R.string.search_contact), activity.etSearch.getHint().toString());
        assertEquals(activity.getResources().getColor(R.color.gray3),
                activity.etSearch.getCurrentHintTextColor());
    }

    @Test
    public void noDeletedContactsDisablesSearch() throws Exception {
        // Only a non-deleted row exists, so the loaded list is empty and the search field must be
        // disabled with the no-contact hint.
        add("Cid Fox", "555-0103", 0);
        DeletedContacts activity = open();

        assertEquals(0, activity.lvDeletedContacts.getAdapter().getCount());
        assertFalse(activity.etSearch.isEnabled());
        assertEquals(activity.getString(R.string.no_contact), activity.etSearch.getHint().toString());
    }

    @Test
    public void searchNarrowsByNameIgnoringCase() throws Exception {
        add("Ann Lee", "555-0101", 1);
        add("Ben Ray", "555-0102", 1);
        DeletedContacts activity = open();

        // "bEN" must match "Ben Ray" and nothing else, so filtering compares names without regard
        // to case; setText alone, with no looper idle, has to be enough for the adapter to show
        // one entry.
        activity.etSearch.setText("bEN");
        ListAdapter adapter = activity.lvDeletedContacts.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("Ben Ray", name(adapter, 0));
    }

    @Test
    public void tappingARowRestoresThatContact() throws Exception {
        Uri ann = add("Ann Lee", "555-0101", 1);
        Uri ben = add("Ben Ray", "555-0102", 1);
        DeletedContacts activity = open();
        // Filtering to Ben first makes position 0 mean Ben, not Ann, so the tap must restore the
        // row shown at that position of the filtered list.
        activity.etSearch.setText("ben");

        ListView list = activity.lvDeletedContacts;
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // Only Ben's flag goes to 0; afterwards the list reloads to Ann alone with her number, and
        // the search text is cleared.
        assertEquals(0, deletedFlag(ben));
        assertEquals(1, deletedFlag(ann));
        assertEquals("Restored Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann Lee", name(list.getAdapter(), 0));
        assertEquals("555-0101", ((ContactEntity) list.getAdapter().getItem(0)).getNumber());
        assertEquals("", activity.etSearch.getText().toString());
    }

    @Test
    public void reloadWithoutReadContactsOnlyAsksForIt() throws Exception {
        add("Ann Lee", "555-0101", 1);
        Uri ben = add("Ben Ray", "555-0102", 1);
        DeletedContacts activity = open();
        // READ_CONTACTS is withdrawn after loading while WRITE_CONTACTS stays: the tap at position
        // 1 still restores Ben, but the reload then only requests READ_CONTACTS with request code
        // 100 and leaves deletedContacts empty.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);

        ListView list = activity.lvDeletedContacts;
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(0, deletedFlag(ben));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        assertTrue(activity.deletedContacts.isEmpty());
    }

    @Test
    public void restoreAllClearsEveryFlag() throws Exception {
        Uri ann = add("Ann Lee", "555-0101", 1);
        Uri ben = add("Ben Ray", "", 1);
        add("Cid Fox", "555-0103", 0);
        DeletedContacts activity = open();

        // ivMore restores everything that was loaded: both deleted rows go to 0, Cid stays as it
        // was, and the reloaded empty list disables search.
        activity.findViewById(R.id.ivMore).performClick();

        assertEquals(0, deletedFlag(ann));
        assertEquals(0, deletedFlag(ben));
        assertEquals("All Contacts Restored...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.lvDeletedContacts.getAdapter().getCount());
        assertFalse(activity.etSearch.isEnabled());
        assertEquals(activity.getString(R.string.no_contact), activity.etSearch.getHint().toString());
    }

    @Test
    public void restoreAllWithAnEmptyListDoesNothing() throws Exception {
        // Opening before add leaves the loaded list empty, so restore all must act on what the
        // list holds, not on the provider: Ann keeps flag 1 and no toast appears.
        DeletedContacts activity = open();
        Uri ann = add("Ann Lee", "555-0101", 1);

        activity.findViewById(R.id.ivMore).performClick();

        assertEquals(1, deletedFlag(ann));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void backControlAndSystemBackReturnToTheLauncher() throws Exception {
        // Each path runs on its own activity; both must start the launcher screen through an
        // explicit intent and finish the current screen.
        DeletedContacts viaControl = open();
        viaControl.findViewById(R.id.ivBack).performClick();
        DeletedContacts viaSystem = open();
        viaSystem.onBackPressed();

        for (DeletedContacts activity : new DeletedContacts[]{viaControl, viaSystem}) {
            assertEquals(SelectContactOrFilesToRecoverActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void interstitialLoadReportsToItsListener() throws Exception {
        DeletedContacts activity = open();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeletedContacts")) {
            logged |= item.msg.startsWith("Interstitial ad failed to load: ")
                    && item.msg.contains(activity.getString(R.string.fbintertital4));
        }
        assertTrue(logged);
    }
}
