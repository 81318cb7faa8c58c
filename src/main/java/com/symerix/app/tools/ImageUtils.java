/*
 * Converts dp to pixels, reports the screen size, decodes image files at a reduced size, saves
 * bitmaps as JPEG and starts the camera or gallery pick. Both decoders read the bounds first with
 * inJustDecodeBounds, then decode with a sample size, so a large photo is not loaded at full size.
 * The pick's answer comes back to the calling activity under one of the two request codes below.
 */
package com.symerix.app.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.symerix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen sizes, bitmap decoding and the photo chooser.
 */
public class ImageUtils {

	/**
	 * PhotoChooseOption passes these to startActivityForResult. The result handler tells gallery
	 * and camera apart only by them.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.5 is 15, and
		// at density 2.625 it is 26.25, which becomes 26.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * "widthxheight" in pixels, as the server takes it in client_screen.
	 */
	public static String getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * The width of the current screen less dp on each side, in pixels.
	 */
	public static int getImageSizeWithFrameDP(int dp) {
		Activity activity = AppManager.getAppManager().currentActivity();
		// Example: a 1080-pixel-wide screen at density 3 with dp 10 gives 1080 - 2*30 = 1020. It
		// measures the newest live activity that AppManager holds.
		return getDisplayWidth(activity) - 2 * dip2px(activity, dp);
	}

	/**
	 * Decodes the file scaled to width pixels, keeping its aspect ratio. Null if it is no image.
	 */
	public static Bitmap getBitmapByPath(String filePath, BitmapFactory.Options opts, int width) {
		if (opts == null) {
			opts = new BitmapFactory.Options();
		}
		// The first pass only fills outWidth and outHeight. A file that is not an image leaves
		// them at 0 or below, and the method returns null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// The sample size is the whole ratio of the widths. A 4000-pixel-wide photo asked at 1000
		// uses a sample size of 4, about 1000 wide. The decoder may round this down to a power of
		// two, and the scale step below corrects the width.
		opts.inSampleSize = Math.max(1, opts.outWidth / Math.max(1, width));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		// No rescale is done when the width already matches. Otherwise the height keeps the ratio,
		// with at least 1 pixel: a 1000x750 decode asked at 500 becomes 500x375.
		if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
			return bitmap;
		}
		int height = Math.max(1, (int) ((float) bitmap.getHeight() * width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Decodes the file sampled down to about 480x800, for showing and uploading a photo.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Example: for a 3000x4000 photo the size doubles to 2 (1500x2000), then to 4 (750x1000),
		// and stops because 3000/8 = 375 is below 480. The result is 4.
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Both sides must still reach the request after halving, so neither side ends up below it.
		// A photo smaller than 480x800 keeps the value 1.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Writes the bitmap as JPEG at the given quality, creating the folder if needed.
	 */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) throws IOException {
		if (bitmap == null) {
			throw new IOException("no bitmap for " + filePath);
		}
		File file = new File(filePath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// The stream is closed in finally even if compress throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * The path of a file:// URI; "" for any other URI.
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		if (mUri != null && "file".equals(mUri.getScheme()) && mUri.getPath() != null) {
			return mUri.getPath();
		}
		return "";
	}

	/**
	 * The file path the media store keeps for a content:// image URI; "" if it has none.
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String imagePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		// Only the DATA column is asked for. A null cursor or an empty one leaves the "" default,
		// and a cursor that was opened is always closed.
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		// getString can give null when the row holds no path, and that also becomes "".
		return imagePath == null ? "" : imagePath;
	}

	/**
	 * Asks camera or gallery. The camera writes to a new file under DCIM/Camera whose path waits in
	 * ValueClass.PathForTakeCamera for request code 1; the gallery answers request code 0 with a
	 * URI.
	 */
	public static void PhotoChooseOption(final Activity context) {
		new AlertDialog.Builder(context).setItems(R.array.photo_choose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				// Item 0 of R.array.photo_choose starts the camera; any other item opens the
				// gallery.
				if (item == 0) {
					File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The time in milliseconds keeps the names of photos taken one after another
					// apart.
					File photo = new File(dir, "symerix_" + System.currentTimeMillis() + ".jpg");
					// Stored before the camera starts, because this static field is what links the
					// file to the later result for request code 1.
					ValueClass.PathForTakeCamera = photo.getAbsolutePath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
					context.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					context.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
				}
			}
		}).show();
	}
}
