/*
 * Lists the phone's raw contacts that are flagged as deleted, lets the user filter them by name,
 * and clears the deleted flag for one tapped contact or for all of them. On start, ShowDialog
 * reads the flagged rows in the background behind a progress dialog, then fills deletedContacts
 * and installs a DeletedAdapter on the list. Later reloads after a restore go through
 * showDeletedContacts and getDeletedContacts on the calling thread. deletedContacts is the shared
 * list that the search filter, the restore-all guard and the adapters all read, and each reload
 * replaces it.
 */
package eldeno.deletedmediarecovery.recover_contacts;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

import eldeno.deletedmediarecovery.R;
import eldeno.deletedmediarecovery.SelectContactOrFilesToRecoverActivity;
import eldeno.deletedmediarecovery.recover_contacts.entity.ContactEntity;

/**
 * Each list row's tag holds the raw contact id, so the click handler can pass it straight to
 * restoreContact without looking the entity up.
 */
public class DeletedContacts extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = DeletedContacts.class.getSimpleName();
    ListView lvDeletedContacts;
    DeletedAdapter deletedAdapter;
    /**
     * Only restoreAll touches this field; it is incremented once for every update call that
     * reports changed rows and is never reset.
     */
    int count = 0;
    EditText etSearch;
    private ImageView ivBack, ivMore;
    ArrayList<ContactEntity> deletedContacts = new ArrayList<>();
    /**
     * Created while the activity is being built on the main thread, so the delayed ad runnable
     * posted through it runs on the main thread.
     */
    Handler handler = new Handler();
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_deleted_contacts);
        loadInterstitialAd();
        mappingWidgets();
        // The background load starts after mappingWidgets, because its callbacks write to etSearch
        // and lvDeletedContacts.
        new ShowDialog().execute();
        lvDeletedContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag read here was set by DeletedAdapter.getView to the entity's id.
                restoreContact(view.getTag().toString());
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On every keystroke the full deletedContacts list is scanned again, so deleting
                // characters widens the result instead of filtering the last result. For example,
                // typing "an" keeps "Dana" (4 chars ≥ 2, contains "an") and drops "Bob". An empty
                // query matches every contact with a non-null name, because every string contains
                // "". Contacts with a null name never appear while the filter is active.
                int textLength = s.length();
                ArrayList<ContactEntity> tempArrayList = new ArrayList<ContactEntity>();
                for (ContactEntity c : deletedContacts) {
                    if (c.getName() != null) {
                        if (textLength <= c.getName().length()) {
                            //compare the String in EditText with Names in the ArrayList
                            if (c.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                tempArrayList.add(c);
                            }
                        }
                    }

                }
                // A new adapter is built over the filtered copy, so deletedContacts itself is
                // never narrowed by searching.
                deletedAdapter = new DeletedAdapter(tempArrayList);
                lvDeletedContacts.setAdapter(deletedAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key and the ivBack button both go back to SelectContactOrFilesToRecoverActivity
        // by starting it and finishing this one.
        startActivity(new Intent(DeletedContacts.this, SelectContactOrFilesToRecoverActivity.class));
        finish();
    }

    public void mappingWidgets() {
        etSearch = findViewById(R.id.etSearch);
        lvDeletedContacts = findViewById(R.id.lvDeletedContacts);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ivMore = findViewById(R.id.ivMore);
        ivMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                startActivity(new Intent(DeletedContacts.this, SelectContactOrFilesToRecoverActivity.class));
                finish();
                break;
            case R.id.ivMore:
                // Restore-all only runs when the last loaded list is non-empty, and the
                // interstitial is only scheduled in that case.
                if (deletedContacts != null && deletedContacts.size() > 0) {
                    restoreAll();
                    showAdWithDelay();
                }
                break;
        }
    }

    public void loadInterstitialAd() {
        // The ad placement id comes from a string resource. The ad is requested once, at creation,
        // and showAdWithDelay shows it only if it has finished loading by then.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fbintertital4));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        // Loading is asynchronous, so the listener's callbacks can only log outcomes; nothing here
        // waits for the ad.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    private void showAdWithDelay() {
        // The interstitial shows after a short delay, and only when one has loaded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }
        }, 2000);
    }

    public void restoreContact(String id) {

        Log.i("ID", "::" + id);
        // The id is put straight into the selection, so the update targets the single RawContacts
        // row whose _ID equals the tapped row's tag.
        String where = ContactsContract.RawContacts._ID + "=" + id;

        //Set deleted column to 0
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");
        //update contact table
        int count = getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, where, null);

        if (count > 0) {
            Toast.makeText(DeletedContacts.this, "Restored Successfully...", Toast
                    .LENGTH_LONG).show();
            // The list is emptied before the reload because getDeletedContacts appends to
            // deletedContacts as it reads.
            deletedContacts.clear();
            showDeletedContacts();
        }
        // Clearing the search box fires onTextChanged with an empty query, which rebuilds the
        // adapter from the current deletedContacts.
        etSearch.setText("");
    }

    public void showDeletedContacts() {
        // On Android 6.0 and later without READ_CONTACTS, only the permission request (code 100)
        // is made, and the list is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission
                (Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
        } else {
            // getDeletedContacts returns a fresh list, and deletedContacts is replaced by it, so
            // the appends made during the read are dropped with the old list.
            deletedContacts = getDeletedContacts();
            deletedAdapter = new DeletedAdapter(deletedContacts);
            lvDeletedContacts.setAdapter(deletedAdapter);
            deletedAdapter.notifyDataSetChanged();
        }

    }

    public ArrayList<ContactEntity> getDeletedContacts() {
        ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
        ContentResolver cr = getContentResolver();
        // The selection is just the DELETED column name, so SQLite keeps the rows where that
        // column is non-zero, i.e. raw contacts flagged as deleted.
        Cursor cur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,
                ContactsContract.RawContacts.DELETED, null, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                ContactEntity entity = new ContactEntity();
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                entity.setId(id);

                // A second query per contact reads phone data for this raw contact id, with the
                // phone MIME type bound as a selection argument.
                Cursor phoneCursor = cr.query(
                        ContactsContract.RawContactsEntity.CONTENT_URI, null,
                        ContactsContract.RawContactsEntity._ID + " = "
                                + id + " AND " + ContactsContract.RawContactsEntity.MIMETYPE + " = ?",
                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
                // Only the first phone row is read. A contact with no phone row gets an empty
                // number, which getView hides.
                if (phoneCursor != null && phoneCursor.moveToFirst()) {
                    entity.setNumber(phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                } else {
                    entity.setNumber("");
                }
                phoneCursor.close();

                // The display name is read from the same RawContacts row that supplied the id.
                entity.setName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                contacts.add(entity);
                deletedContacts.add(entity);
            } while (cur.moveToNext());
        }
        cur.close();

        // With no flagged contacts the search field is disabled and shows the no-contact hint.
        // Otherwise it is enabled with the search hint in gray3, posted through runOnUiThread.
        if (contacts.size() <= 0) {
            etSearch.setEnabled(false);
            etSearch.setHint(getResources().getString(R.string.no_contact));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    etSearch.setEnabled(true);
                    etSearch.setHint(getResources().getString(R.string.search_contact));
                    etSearch.setHintTextColor(getResources().getColor(R.color.gray3));
                }
            });

        }

        return contacts;
    }

    public void restoreAll() {

        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");

        ContentResolver cr = getContentResolver();
        // Uses the same "deleted is non-zero" selection as the loaders to find which rows still
        // carry the flag.
        Cursor cur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED, null, null);

        Log.i("count", "" + cur.getCount());
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                // Only rows whose deleted column reads exactly "1" lead to an update call; the
                // call's own where clause is "deleted=1".
                if (cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.DELETED)).equals("1")) {
                    int updatedRows = getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, "deleted=1", null);
                    if (updatedRows > 0) {
                        count++;
                    }
                }
            } while (cur.moveToNext());
            // The toast and reload happen whenever the cursor had rows, whatever the update counts
            // were.
            Toast.makeText(DeletedContacts.this, "All Contacts Restored...", Toast
                    .LENGTH_LONG).show();
            deletedContacts.clear();
            showDeletedContacts();
        }
        cur.close();

        // After the reload, the search field is left disabled with the no-contact hint, replacing
        // whatever getDeletedContacts set.
        etSearch.setHint(getResources().getString(R.string.no_contact));
        etSearch.setEnabled(false);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Renders ContactEntity rows from the list passed to its constructor. It holds that list by
     * reference, so later changes to the same list object show up after notifyDataSetChanged.
     */
    public class DeletedAdapter extends BaseAdapter {

        ArrayList<ContactEntity> mcontacts = new ArrayList<>();
        TextView tvName, tvNumber;

        public DeletedAdapter(ArrayList<ContactEntity> mcontacts) {
            this.mcontacts = mcontacts;
        }

        @Override
        public int getCount() {
            return mcontacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mcontacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change whenever the filter changes; the raw contact
            // id travels in the row tag instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactEntity entity = mcontacts.get(position);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused, and a new contact_row is inflated only when there is none
            // to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_row, null);
            }
            tvName = convertView.findViewById(R.id.tvName);
            tvNumber = convertView.findViewById(R.id.tvNumber);
            tvName.setText(entity.getName());
            // A null or empty number hides the number view with GONE, so the row collapses to just
            // the name.
            if (entity.getNumber() != null && !(entity.getNumber()).equals("")) {
                tvNumber.setText(entity.getNumber());
                tvNumber.setVisibility(View.VISIBLE);
            } else {
                tvNumber.setVisibility(View.GONE);
            }

            convertView.setTag(entity.getId());
            return convertView;
        }
    }

    /**
     * Loads the flagged contacts in a background pass while a non-cancelable horizontal progress
     * dialog is shown. onPreExecute, and so the cursor query, runs on the main thread before
     * doInBackground starts.
     */
    public class ShowDialog extends AsyncTask {
        private ContentResolver contentResolver;
        private Cursor cursor;
        private ProgressDialog progressDialog;
        final ArrayList<ContactEntity> list = new ArrayList<>();
        int progress = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DeletedContacts.this);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Loading Deleted Contacts");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            contentResolver = getContentResolver();
            cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED, null, null);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            if (cursor.getCount() > 0) {
                // The dialog's maximum is the number of flagged rows, so progress counts contacts
                // read.
                progressDialog.setMax(cursor.getCount());
                progress = 0;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ContactEntity entity = new ContactEntity();
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    entity.setId(id);

                    Cursor phoneCursor = contentResolver.query(
                            ContactsContract.RawContactsEntity.CONTENT_URI, null,
                            ContactsContract.RawContactsEntity._ID + " = "
                                    + id + " AND " + ContactsContract.RawContactsEntity.MIMETYPE + " = ?",
                            new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                        entity.setNumber(phoneCursor.getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    } else {
                        entity.setNumber("");
                    }
                    phoneCursor.close();

                    entity.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    list.add(entity);
                    // Entities go both into the task's own list and into the activity's
                    // deletedContacts; onPostExecute then replaces the field with the task's list.
                    deletedContacts.add(entity);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(progress);
                            progress++;
                        }
                    }).start();
                } while (cursor.moveToNext());
            }
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onPostExecute already runs on the main thread, so these runOnUiThread blocks
                    // run right away, in order.
                    if (list != null && list.size() > 0) {
                        etSearch.setEnabled(true);
                        etSearch.setHint(getResources().getString(R.string.search_contact));
                        etSearch.setHintTextColor(getResources().getColor(R.color.gray3));

                    } else {
                        etSearch.setEnabled(false);
                        etSearch.setHint(getResources().getString(R.string.no_contact));
                    }
                }
            });

            // From here on, the search filter and the restore-all guard read the task's list.
            deletedContacts = list;
            deletedAdapter = new DeletedAdapter(deletedContacts);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lvDeletedContacts.setAdapter(deletedAdapter);
                    deletedAdapter.notifyDataSetChanged();
                }
            });
            // The dialog is dismissed after the adapter is installed, so the list is filled by the
            // time the dialog closes.
            progressDialog.dismiss();
        }
    }
}
