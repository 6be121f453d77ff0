/*
 * Stand-in for the lzy ImagePicker 0.6 library (com.lzy.imagepicker), which no registry here
 * serves: the picking screen. It lists the jpg/jpeg/png/webp files found (recursively) under the
 * public DCIM and Pictures folders in a grid built in code, newest first, and returns the picked
 * ones with ImagePicker.RESULT_CODE_ITEMS and ImagePicker.EXTRA_RESULT_ITEMS.
 * Single mode: a tap returns that image at once. Multi mode: taps toggle up to selectLimit images
 * and the "ok" button returns them. With showCamera the first cell ("camera") takes a photo with
 * the system camera into getExternalFilesDir(DIRECTORY_PICTURES) and returns it. Picked images
 * are returned as they are (no crop screen).
 * Tags for finding views: "back", "ok", "grid", "camera", and each image cell is tagged with its
 * file path.
 */
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ImageGridActivity extends Activity {

    /** ArrayList&lt;ImageItem&gt; already picked; they start selected (may be null). */
    public static final String EXTRAS_IMAGES = "IMAGES";

    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_PERMISSION_STORAGE = 1;
    private static final int REQUEST_PERMISSION_CAMERA = 2;
    private static final String STATE_SELECTED = "selected";
    private static final String STATE_PHOTO = "photo";
    private static final int COLUMNS = 3;
    private static final int MAX_DEPTH = 10;

    private ImagePicker picker;
    private final ArrayList<ImageItem> all = new ArrayList<>();
    private ArrayList<ImageItem> selected = new ArrayList<>();
    private File photoFile;
    private GridAdapter adapter;
    private Button okButton;
    private int cellSize;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        if (savedInstanceState != null) {
            ArrayList<ImageItem> saved =
                    (ArrayList<ImageItem>) savedInstanceState.getSerializable(STATE_SELECTED);
            if (saved != null) {
                selected = saved;
            }
            String photo = savedInstanceState.getString(STATE_PHOTO);
            photoFile = photo == null ? null : new File(photo);
        } else {
            ArrayList<ImageItem> preset =
                    (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRAS_IMAGES);
            if (preset != null) {
                selected.addAll(preset);
            }
        }
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        setContentView(buildContent());
        loadImages();
        if (!granted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_SELECTED, selected);
        if (photoFile != null) {
            outState.putString(STATE_PHOTO, photoFile.getAbsolutePath());
        }
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("选择图片");
        okButton = new Button(this);
        okButton.setTag("ok");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    finishWith(new ArrayList<>(selected));
                }
            }
        });
        root.addView(TitleBar.make(this, title, okButton), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(this);
        GridView grid = new GridView(this);
        grid.setTag("grid");
        grid.setNumColumns(COLUMNS);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setGravity(Gravity.CENTER);
        grid.setEmptyView(empty);
        body.addView(grid);
        body.addView(empty);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        updateOk();
        return root;
    }

    private void updateOk() {
        okButton.setText("完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
        okButton.setEnabled(!selected.isEmpty());
    }

    /** Rescans the DCIM and Pictures folders. */
    private void loadImages() {
        all.clear();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 0);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 0);
        Collections.sort(all, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem a, ImageItem b) {
                long ta = new File(a.path).lastModified();
                long tb = new File(b.path).lastModified();
                return ta == tb ? a.path.compareTo(b.path) : (ta < tb ? 1 : -1);
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void collect(File dir, int depth) {
        File[] files = dir == null || depth > MAX_DEPTH ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collect(f, depth + 1);
            } else if (isImage(f.getName()) && f.length() > 0) {
                all.add(item(f));
            }
        }
    }

    private static boolean isImage(String name) {
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".webp");
    }

    private static ImageItem item(File f) {
        ImageItem item = new ImageItem();
        item.name = f.getName();
        item.path = f.getAbsolutePath();
        return item;
    }

    private int indexOfSelected(String path) {
        for (int i = 0; i < selected.size(); i++) {
            if (path.equals(selected.get(i).path)) {
                return i;
            }
        }
        return -1;
    }

    private int cameraCells() {
        return picker.isShowCamera() ? 1 : 0;
    }

    private void onCellClick(int position) {
        if (position < cameraCells()) {
            if (picker.isMultiMode() && selected.size() >= picker.getSelectLimit()) {
                Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
            } else if (granted(Manifest.permission.CAMERA)) {
                takePhoto();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            }
            return;
        }
        ImageItem item = all.get(position - cameraCells());
        if (!picker.isMultiMode()) {
            ArrayList<ImageItem> one = new ArrayList<>();
            one.add(item);
            finishWith(one);
            return;
        }
        int index = indexOfSelected(item.path);
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() >= picker.getSelectLimit()) {
            Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
        updateOk();
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            loadImages();
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // Also tried when denied: the camera intent needs CAMERA only if the app declares it.
            takePhoto();
        }
    }

    /** Starts the system camera, writing into a new file under getExternalFilesDir(Pictures). */
    private void takePhoto() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            Toast.makeText(this, "存储卡不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        photoFile = new File(dir, "IMG_" + stamp + ".jpg");
        Uri uri;
        try {
            uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile)
                    : Uri.fromFile(photoFile);
        } catch (RuntimeException e) {
            // No "<package>.fileprovider" FileProvider covering the file: try a file uri.
            uri = Uri.fromFile(photoFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            // A file:// uri is refused on Android 7+ when no FileProvider path covers the file.
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || photoFile == null) {
            return;
        }
        ImageItem photo = item(photoFile);
        photoFile = null;
        ArrayList<ImageItem> result = new ArrayList<>();
        if (picker.isMultiMode()) {
            result.addAll(selected);
        }
        result.add(photo);
        finishWith(result);
    }

    private void finishWith(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    /** One grid cell: a square thumbnail with the file name and, in multi mode, a check box. */
    private static class Cell extends FrameLayout {
        final ImageView image;
        final TextView label;
        final CheckBox check;

        Cell(Context context) {
            super(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(0x80000000);
            label.setTextSize(10);
            label.setSingleLine(true);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
            check = new CheckBox(context);
            check.setClickable(false);
            check.setFocusable(false);
            addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cameraCells() + all.size();
        }

        @Override
        public Object getItem(int position) {
            return position < cameraCells() ? null : all.get(position - cameraCells());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < cameraCells() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < cameraCells()) {
                TextView camera = convertView instanceof TextView ? (TextView) convertView : null;
                if (camera == null) {
                    camera = new TextView(ImageGridActivity.this) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                        }
                    };
                    camera.setText("拍摄照片");
                    camera.setGravity(Gravity.CENTER);
                    camera.setTextColor(Color.WHITE);
                    camera.setBackgroundColor(Color.DKGRAY);
                    camera.setTag("camera");
                }
                return camera;
            }
            Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(ImageGridActivity.this);
            ImageItem item = all.get(position - cameraCells());
            cell.setTag(item.path);
            cell.label.setText(item.name);
            cell.check.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
            cell.check.setChecked(indexOfSelected(item.path) >= 0);
            ImageLoader loader = picker.getImageLoader();
            if (loader != null) {
                loader.displayImage(ImageGridActivity.this, item.path, cell.image, cellSize, cellSize);
            }
            return cell;
        }
    }
}
