// Stand-in for PhotoPicker (me.iwf.photopicker.PhotoPickerActivity): a grid of the image files in the device's
// Pictures folder (newest first, GIFs too), a tap selects up to the photo count (with a count of 1 a
// tap replaces the choice), a long press previews, the camera cell (first) adds a photo taken now, and
// "完成" answers RESULT_OK with the chosen paths under KEY_SELECTED_PHOTOS.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsatro.masterclient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    private final ArrayList<String> photos = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private TextView doneView;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_photo_picker);
        maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        // Photos come from a file-system walk of this one folder, not from MediaStore, so images
        // kept elsewhere on the device never appear, whereas PhotoPicker queries MediaStore for
        // images in every folder and lets the user switch between folders.
        collect(picturesDir());
        Collections.sort(photos, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });

        doneView = (TextView) findViewById(R.id.stub_photo_picker_done);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button works with nothing chosen and answers an empty list, whereas
                // PhotoPicker keeps its done item disabled until at least one photo is selected.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected));
                finish();
            }
        });
        updateDone();

        final GridView grid = (GridView) findViewById(R.id.stub_photo_picker_grid);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position == 0 ? null : photos.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(PhotoPickerActivity.this);
                int size = grid.getColumnWidth() > 0 ? grid.getColumnWidth() : parent.getWidth() / 3;
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                String path = (String) getItem(position);
                if (path == null) {
                    cell.setScaleType(ImageView.ScaleType.CENTER);
                    cell.setBackgroundColor(Color.parseColor("#333333"));
                    cell.setImageResource(android.R.drawable.ic_menu_camera);
                    cell.clearColorFilter();
                } else {
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.setBackgroundColor(Color.parseColor("#eeeeee"));
                    Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into(cell);
                    if (selected.contains(path)) {
                        cell.setColorFilter(Color.parseColor("#8855b0ff"));
                    } else {
                        cell.clearColorFilter();
                    }
                }
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                if (path == null) {
                    takePhoto();
                } else {
                    toggle(path);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                if (path == null) {
                    return false;
                }
                ArrayList<String> one = new ArrayList<>();
                one.add(path);
                startActivity(new Intent(PhotoPickerActivity.this, PhotoPagerActivity.class)
                        .putStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS, one)
                        .putExtra(PhotoPreview.EXTRA_SHOW_DELETE, false));
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // Without EXTRA_OUTPUT on the capture intent, the camera returns only a small
            // thumbnail bitmap under "data", so the saved JPEG is that thumbnail, whereas
            // PhotoPicker has the camera write the full-size picture straight to a file.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File dir = picturesDir();
            dir.mkdirs();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            photos.add(0, file.getPath());
            toggle(file.getPath());
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (maxCount <= 1) {
            selected.clear();
            selected.add(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多只能选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        doneView.setText(String.format(Locale.getDefault(), "完成(%d/%d)", selected.size(), maxCount));
    }

    private static File picturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".bmp") || name.endsWith(".gif")) {
                photos.add(file.getPath());
            }
        }
    }
}
