/*
 * Stand-in for the directory chooser library: it opens at the "initial_directory" extra, lists the
 * sub-folders there to move into and back out of, can make the folder named by the
 * "directory_name" extra, and returns the chosen folder as "selected_dir" with result code 1.
 */
package net.rdrei.android.dirchooser;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Unlike the library, which inflates its own layout resources, it builds the screen in code from
 * plain platform widgets; every move goes through changeDirectory, the only place that sets
 * mDirectory, the path label and the sorted folder list, and it ignores a null or non-folder
 * target, so '..' at the filesystem root leaves the screen as it was.
 */
public class DirectoryChooserActivity extends Activity {
    public static final String EXTRA_NEW_DIR_NAME = "directory_name";
    public static final String EXTRA_INITIAL_DIRECTORY = "initial_directory";
    public static final String RESULT_SELECTED_DIR = "selected_dir";
    public static final int RESULT_CODE_DIR_SELECTED = 1;

    private File mDirectory;
    private TextView mPath;
    private ArrayAdapter<String> mFolders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String newDirName = getIntent().getStringExtra(EXTRA_NEW_DIR_NAME);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mPath = new TextView(this);
        root.addView(mPath);
        addButton(root, "..", new View.OnClickListener() {
            public void onClick(View v) {
                changeDirectory(mDirectory.getParentFile());
            }
        });
        if (newDirName != null) {
            addButton(root, "+ " + newDirName, new View.OnClickListener() {
                public void onClick(View v) {
                    File dir = new File(mDirectory, newDirName);
                    if (dir.isDirectory() || dir.mkdir()) {
                        changeDirectory(dir);
                    }
                }
            });
        }
        addButton(root, "OK", new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CODE_DIR_SELECTED,
                        new Intent().putExtra(RESULT_SELECTED_DIR, mDirectory.getAbsolutePath()));
                finish();
            }
        });
        addButton(root, "Cancel", new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = new ListView(this);
        mFolders = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mFolders);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeDirectory(new File(mDirectory, mFolders.getItem(position)));
            }
        });
        root.addView(list);
        setContentView(root);
        changeDirectory(new File(getIntent().getStringExtra(EXTRA_INITIAL_DIRECTORY)));
    }

    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    private void changeDirectory(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        mDirectory = dir;
        mPath.setText(dir.getAbsolutePath());
        ArrayList<String> names = new ArrayList<String>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        Collections.sort(names);
        mFolders.clear();
        mFolders.addAll(names);
    }
}
