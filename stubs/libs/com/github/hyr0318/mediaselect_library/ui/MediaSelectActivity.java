// Stand-in for mediaselect_library's MediaSelectActivity (hyr0318): lists the device's images and videos and returns the picked ones.
package com.github.hyr0318.mediaselect_library.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Result: RESULT_LIST, the picked Photos, and MEDIA_SELECT_TYPE, 0 when the last pick is an image
 * and 1 when it is a video. Back returns RESULT_CANCELED without data.
 */
public class MediaSelectActivity extends Activity {

    private static final String MAX_COUNT = "MAX_COUNT";
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_VIDEO = 1;

    private final List<Photo> media = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private final ArrayList<Photo> picked = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * maxCount: how many items to pick before returning. selected, the caller's earlier picks, is
     * not used: each opening starts afresh.
     */
    public static void openActivity(Activity activity, int maxCount, List<Photo> selected, int requestCode) {
        Intent intent = new Intent(activity, MediaSelectActivity.class);
        intent.putExtra(MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            picked.add(media.get(position));
            if (picked.size() >= getIntent().getIntExtra(MAX_COUNT, 1)) {
                Intent data = new Intent();
                data.putParcelableArrayListExtra("RESULT_LIST", picked);
                data.putExtra("MEDIA_SELECT_TYPE", types.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }

    /** Read again on each resume, so files added meanwhile (or a permission just granted) show. */
    @Override
    protected void onResume() {
        super.onResume();
        media.clear();
        types.clear();
        adapter.clear();
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TYPE_IMAGE, "[图片] ");
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TYPE_VIDEO, "[视频] ");
    }

    private void query(Uri uri, int type, String label) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                media.add(new Photo(path));
                types.add(type);
                adapter.add(label + new File(path).getName());
            }
        } finally {
            cursor.close();
        }
    }
}
