/*
 * Keeps a current directory and a set of extensions. showDirectory rebuilds the list adapter from
 * them each time, and onListItemClick either moves into the tapped folder and rebuilds, or returns
 * the tapped file and finishes.
 */
package com.elleren.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses from the directory in the extra "file_path", showing folders and the files whose names end
 * with one of "accepted_file_extensions". A picked file is returned in the extra "file_path".
 */
public class FilePickerActivity extends ListActivity {
    private File directory;
    private String[] extensions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without a path extra, browsing starts at the root "/".
        directory = new File(intent.hasExtra("file_path") ? intent.getStringExtra("file_path") : "/");
        ArrayList<String> accepted = intent.getStringArrayListExtra("accepted_file_extensions");
        // Without the extensions extra, extensions stays null and is passed to ExtensionFilter as
        // null.
        if (accepted != null) {
            extensions = accepted.toArray(new String[accepted.size()]);
        }
        // The title comes from the extra keyed "File picker" when it is present.
        if (intent.hasExtra("File picker")) {
            setTitle(intent.getStringExtra("File picker"));
        }
        showDirectory();
    }

    /** Lists the directory: its parent first (as ".."), then folders and files by name. */
    private void showDirectory() {
        List<File> entries = new ArrayList<File>();
        // The parent is added first so ".." heads the list; the root has no parent and so gets no
        // up entry.
        if (directory.getParentFile() != null) {
            entries.add(directory.getParentFile());
        }
        File[] files = directory.listFiles(new ExtensionFilter(this, extensions));
        // listFiles returns null for an unreadable path or a non-directory, leaving only the up
        // entry.
        if (files != null) {
            // Files sort by path, so within one directory they sort by name, with folders and
            // files interleaved.
            Arrays.sort(files);
            entries.addAll(Arrays.asList(files));
        }
        setListAdapter(new ArrayAdapter<File>(this, R.layout.file_picker_list_item, entries) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses a recycled row when the list offers one.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.file_picker_list_item, parent, false);
                }
                File file = getItem(position);
                ((TextView) view.findViewById(R.id.file_picker_text)).setText(file.equals(directory.getParentFile()) ? ".." : file.getName());
                ((ImageView) view.findViewById(R.id.file_picker_image)).setImageResource(file.isDirectory() ? R.drawable.folder : R.drawable.file);
                return view;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        File file = (File) list.getItemAtPosition(position);
        // Tapping ".." also lands here, because the parent is a directory; that is how the user
        // moves up.
        if (file.isDirectory()) {
            directory = file;
            showDirectory();
        } else {
            // The absolute path is returned, whatever form the starting extra had.
            setResult(RESULT_OK, new Intent().putExtra("file_path", file.getAbsolutePath()));
            finish();
        }
    }
}
