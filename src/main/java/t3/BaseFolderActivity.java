package t3;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.garrobex.tasks.R;

import folderprovider.FolderProviderContract.FolderContract;

/**
 * Lists the folders of one kind by name. New folder opens the subclass's create, rename and delete
 * dialog for a new folder; a tap on a folder opens it for that folder (as the intent's data).
 */
public abstract class BaseFolderActivity extends AppCompatActivity {
    /** The kind of folder listed; the subclass sets it before onCreate. */
    protected String mimeType;
    private SimpleCursorAdapter adapter;

    protected abstract Intent createCrudDialogIntent();

    public abstract String getActionBarTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getActionBarTitle());
        final ListView list = new ListView(this);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[] {"name"}, new int[] {android.R.id.text1}, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(createCrudDialogIntent().setData(ContentUris.withAppendedId(FolderContract.CONTENT_URI, id)));
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return from the dialog, so the list shows its change.
        adapter.changeCursor(getContentResolver().query(FolderContract.CONTENT_URI, FolderContract.PROJECTION,
                "mime_type=?", new String[] {mimeType}, "name COLLATE NOCASE, _id"));
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.folder_new, Menu.NONE, R.string.folder_new)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.folder_new) {
            startActivity(createCrudDialogIntent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
