package t1;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrobex.tasks.R;

import folderprovider.FolderProviderContract.FolderContract;

/**
 * A dialog that creates a folder (no intent data) or renames or deletes the folder that the
 * intent's data names; it closes once the change is made.
 */
public abstract class BaseCrudDialogActivity extends AppCompatActivity {
    /** The kind of folder this dialog makes; the subclass sets the three fields before onCreate. */
    protected String mimeType;
    /** The type written on the folders it makes. */
    protected int viewType;
    /** The id of the subclass's folder loader; this dialog reads its folder directly. */
    protected int loaderId;
    private EditText name;
    private String[] folderSelectionArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri folder = getIntent().getData();
        final LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        name = new EditText(this);
        name.setId(R.id.folder_name);
        name.setHint(R.string.folder_name_hint);
        content.addView(name);
        final LinearLayout buttons = new LinearLayout(this);
        if (folder != null) {
            folderSelectionArgs = new String[] {Long.toString(ContentUris.parseId(folder))};
            // The field keeps its own text when the dialog is recreated.
            if (savedInstanceState == null) {
                try (Cursor cursor = getContentResolver().query(FolderContract.CONTENT_URI, new String[] {"name"},
                        "_id=?", folderSelectionArgs, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        name.setText(cursor.getString(0));
                    }
                }
            }
            addButton(buttons, R.id.folder_delete, R.string.folder_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContentResolver().delete(FolderContract.CONTENT_URI, "_id=?", folderSelectionArgs);
                    finish();
                }
            });
        }
        addButton(buttons, android.R.id.button2, android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton(buttons, android.R.id.button1, R.string.commonui_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        content.addView(buttons);
        setContentView(content);
    }

    private void addButton(LinearLayout buttons, int id, int text, View.OnClickListener listener) {
        final Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button);
    }

    /** Keeps the name: a new folder is inserted, an existing one renamed. */
    private void save() {
        final ContentValues values = new ContentValues();
        values.put("name", name.getText().toString());
        if (folderSelectionArgs == null) {
            values.put("mime_type", mimeType);
            values.put("type", viewType);
            getContentResolver().insert(FolderContract.CONTENT_URI, values);
        } else {
            getContentResolver().update(FolderContract.CONTENT_URI, values, "_id=?", folderSelectionArgs);
        }
        finish();
    }
}
