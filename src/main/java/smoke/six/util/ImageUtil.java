/*
 * Sends and loads images: postImage first asks the backend for an upload URL, then posts the
 * picture there as a multipart form. getFileBody prepares that picture by loading it, shrinking it
 * to fit 800 pixels and encoding it as JPEG. readBitmap loads a smaller preview copy, and
 * clearBitmap frees a bitmap's pixels.
 */
package smoke.six.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.bugsense.trace.BugSenseHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ByteArrayBody;

import smoke.six.R;

public class ImageUtil {
	private static final float MAX_SIZE = 800;

	public static String getImageLabel(Context c, String label) {
		String ret = c.getString(R.string.image) + " " + label;
		return ret;
	}
	
	/**
	 * The non-greedy pattern removes each tag on its own, so "<b>hi</b> there" becomes "hi there"
	 * instead of losing the whole span from the first < to the last >.
	 */
	public static String removeTags(String msg) {
		return msg.replaceAll("<.*?>", "");
	}

	/**
	 * Returns the upload response body, or null when no upload URL comes back, the image cannot be
	 * prepared, or the post fails.
	 */
	public static String postImage(Context c, Uri uri) {
		String ret = null;

		try {
			/* Kriege postUrl vom Server */
			HttpGet uploadGet = new HttpGet(HttpClientUtil.GET_UPLOAD_URL);
			String postUrl = HttpClientUtil.execute(uploadGet);

			if (postUrl != null) {
				/* Send imageData to postUrl as multiPart */
				AbstractContentBody fileBody = getFileBody(c, uri);
				if (fileBody != null) {
					HttpPost postRequest = new HttpPost(postUrl);
					MultipartEntity reqEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					reqEntity.addPart("image", fileBody);
					postRequest.setEntity(reqEntity);
					ret = HttpClientUtil.execute(postRequest);
				}
			}
		} catch (IOException e) {
			BugSenseHandler.sendException(e);
		}

		return ret;
	}

	/**
	 * Any failure while loading, scaling or encoding leaves the result null, which postImage
	 * treats as nothing to send.
	 */
	private static AbstractContentBody getFileBody(Context c, Uri uri) {
		AbstractContentBody ret = null;
		try {
			Bitmap bitmap = null;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(
						c.getContentResolver(), uri);
			} catch (Throwable t) {
			}
			if (bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
					float factor = 1;
					// The smallest of 1, 800/width and 800/height is used, so only images over 800
					// on a side shrink: 1600x1200 gives min(1, 0.5, 0.667) = 0.5 and becomes
					// 800x600, while 640x480 keeps factor 1.
					factor = Math.min(factor, MAX_SIZE / width);
					factor = Math.min(factor, MAX_SIZE / height);

					if (factor < 1) {
						Matrix matrix = new Matrix();
						matrix.postScale(factor, factor);

						try {
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
									height, matrix, true);
						} catch (Exception e) {
							BugSenseHandler.sendException(e);
						}
					}

				/* Convert bitmap to jpeg as byte[] */
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Quality is 50 on the 0 to 100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
				String filename = uri.getLastPathSegment();
				ret = new ByteArrayBody(bos.toByteArray(), filename);

			}
		} catch (Exception ex) {
		}

		return ret;
	}

	public static Bitmap readBitmap(Context c, Uri selectedImage) {
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size above 1 makes the decoder read a subsampled image, so the preview needs
		// far less memory than the full picture.
		options.inSampleSize = 5;
		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = c.getContentResolver().openAssetFileDescriptor(
					selectedImage, "r");
		} catch (FileNotFoundException e) {
			// no image to read, null is returned
		} finally {
			if (fileDescriptor != null) {
				try {
					bm = BitmapFactory.decodeFileDescriptor(
							fileDescriptor.getFileDescriptor(), null, options);
					fileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bm;
	}

	/**
	 * After recycle the bitmap must not be drawn or read again.
	 */
	public static void clearBitmap(Bitmap bm) {
		bm.recycle();
		System.gc();
	}
}
