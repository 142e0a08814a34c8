/*
 * Shows the launcher screen from its layout and makes its btnContacts control open the
 * DeletedContacts screen through an explicit intent.
 */
package eldeno.deletedmediarecovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import eldeno.deletedmediarecovery.recover_contacts.DeletedContacts;

/**
 * The launcher screen: its one entry opens the deleted contacts list.
 */
public class SelectContactOrFilesToRecoverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_or_files_to_recover);
        findViewById(R.id.btnContacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity itself as context; this screen is not finished, so it stays
                // beneath DeletedContacts on the back stack.
                startActivity(new Intent(SelectContactOrFilesToRecoverActivity.this, DeletedContacts.class));
            }
        });
    }
}
