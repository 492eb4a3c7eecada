// Stand-in for the media picker library's picker screen (vn.tungdx.mediapicker.activities), which
// no registry serves here. Built in code (the stand-in has no resources).
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the image files under the external Pictures and DCIM folders and the app's files folders,
 * each with a thumbnail and a tick box (only one ticked at a time unless the options allow
 * several). The done button returns RESULT_OK with the ticked photos (read them with
 * getMediaItemSelected). When cropping is asked, the first ticked photo is also written to the
 * options' cropped file: a centre square when the aspect ratio is fixed, else a plain copy; with
 * nothing ticked the result is then RESULT_CANCELED.
 */
public class MediaPickerActivity extends Activity {

    private static final String EXTRA_OPTIONS = "vn.tungdx.mediapicker.options";
    private static final String EXTRA_SELECTED = "vn.tungdx.mediapicker.selected";
    /** MediaItem kind of a photo, as the app passes it. */
    private static final int TYPE_PHOTO = 1;
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private MediaOptions options;
    private final List<File> images = new ArrayList<>();
    private final List<CheckBox> boxes = new ArrayList<>();

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The photos that a RESULT_OK of this screen carries.
     */
    public static List<MediaItem> getMediaItemSelected(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_SELECTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = getIntent().getParcelableExtra(EXTRA_OPTIONS);
        // This picker finds photos by walking the Pictures, DCIM and app files folders for image
        // file names, unlike the library, which lists media from the device's media store and can
        // also offer videos.
        findImages();

        List<String> preselected = new ArrayList<>();
        for (MediaItem item : options.getMediaListSelected()) {
            preselected.add(item.getUriOrigin().getPath());
        }

        int pad = dp(8);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        if (images.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有找到图片");
            list.addView(empty);
        }
        for (File image : images) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, pad / 2, 0, pad / 2);

            ImageView thumb = new ImageView(this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setImageBitmap(thumbnail(image, dp(64)));
            row.addView(thumb, new LinearLayout.LayoutParams(dp(64), dp(64)));

            final CheckBox box = new CheckBox(this);
            box.setText(image.getName());
            box.setChecked(preselected.contains(image.getAbsolutePath())
                    && (options.canSelectMultiPhoto() || !anyChecked()));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && !options.canSelectMultiPhoto()) {
                        for (CheckBox other : boxes) {
                            if (other != box) {
                                other.setChecked(false);
                            }
                        }
                    }
                }
            });
            boxes.add(box);
            row.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    box.toggle();
                }
            });
            list.addView(row);
        }

        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(done);

        setContentView(root);
    }

    private boolean anyChecked() {
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                return true;
            }
        }
        return false;
    }

    private void finishWithSelection() {
        ArrayList<MediaItem> selected = new ArrayList<>();
        File first = null;
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                File image = images.get(i);
                if (first == null) {
                    first = image;
                }
                selected.add(new MediaItem(TYPE_PHOTO, Uri.fromFile(image)));
            }
        }
        if (options.isCropped()) {
            if (first == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            try {
                // Here the first ticked photo is cropped at once, as a centre square or a plain
                // copy, with no crop screen, unlike the library, which shows a crop view where the
                // user sets the area before the file is written.
                crop(first, options.getCroppedFile(), options.isFixAspectRatio());
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_SELECTED, selected));
        finish();
    }

    /** Image files of the picture folders, newest first. */
    private void findImages() {
        List<File> roots = new ArrayList<>();
        roots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        roots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        roots.add(getFilesDir());
        roots.add(getExternalFilesDir(null));
        for (File root : roots) {
            collect(root);
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    private void collect(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else if (isImage(file) && !images.contains(file)) {
                images.add(file);
            }
        }
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap thumbnail(File image, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (bounds.outWidth / (decode.inSampleSize * 2) >= size && bounds.outHeight / (decode.inSampleSize * 2) >= size) {
            decode.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(image.getAbsolutePath(), decode);
    }

    /**
     * Writes source to target: the largest centred square as JPEG (PNG for a .png target) when
     * square is asked and the picture decodes, else a byte copy.
     */
    private static void crop(File source, File target, boolean square) throws IOException {
        Bitmap bitmap = square ? BitmapFactory.decodeFile(source.getAbsolutePath()) : null;
        if (bitmap == null) {
            copy(source, target);
            return;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap.CompressFormat format = target.getName().toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(target);
        try {
            cropped.compress(format, 90, out);
        } finally {
            out.close();
        }
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
