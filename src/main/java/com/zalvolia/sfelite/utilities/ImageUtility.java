/*
 * Static helpers for turning bitmaps, files, URLs and Base64 text into one another, plus sizing,
 * rotating and face-based cropping of bitmaps. Most save routines delete the target file, write a
 * freshly compressed bitmap, and swallow any exception, reporting failure through a false or null
 * return where they return anything. The two decodeFile variants measure bounds first, pick a
 * power-of-two sample size, then rotate through rotateToPortrait. cropFace uses FaceDetector and
 * resizeImage on a found face, and falls back to cropCenterSquareBitmap when none is found.
 */
package com.zalvolia.sfelite.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvolia.sfelite.constants.Events;

import id.zelory.compressor.Compressor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ImageUtility {

	/**
	 * Longest side, in pixels, that the two-argument decodeFile aims for when it picks a sample
	 * size.
	 */
	private static final int MAX_IMAGE_SIZE = 100;

	/**
	 * Writes under the app's private files directory in the given subfolder, replacing any
	 * existing file of the same name; errors are only printed.
	 */
	public static void savePicture(Context c, Bitmap b, String folderName,
			String imageleafname, CompressFormat format, int quality) {
		File cache = new File(c.getFilesDir().getAbsolutePath()
				+ File.separator + folderName);
		try {
			Log.d("ImgUtils", cache.getAbsolutePath());
			cache.mkdirs();
			File file = new File(cache.getAbsolutePath() + File.separator
					+ imageleafname);
			Log.d("SAVE PATH", cache.getAbsolutePath() + File.separator
					+ imageleafname);
			file.delete();
			file.createNewFile();
			FileOutputStream fout = new FileOutputStream(file);
			b.compress(format, quality, fout);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	public static boolean savePictureWithStorageOption(Context c, Bitmap b,
			String folderName, String imageleafname, CompressFormat format,
			int quality) {
		boolean ret_val = false;
		// Unlike savePicture, folderName is taken as a full directory path rather than a subfolder
		// of getFilesDir().
		File cache = new File(folderName);
		try {
			Log.d("ImgUtils", cache.getAbsolutePath());
			cache.mkdirs();
			File file = new File(cache.getAbsolutePath() + File.separator
					+ imageleafname);
			Log.d("SAVE PATH", cache.getAbsolutePath() + File.separator
					+ imageleafname);
			file.delete();
			file.createNewFile();
			FileOutputStream fout = new FileOutputStream(file);
			// The result reflects whether Bitmap.compress succeeded, so a false return can come
			// without an exception.
			ret_val = b.compress(format, quality, fout);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret_val = false;
		}
		return ret_val;
	}

	public static boolean savePicture(Context c, byte[] b, String folderName,
			String imageleafname, CompressFormat format) {
		boolean ret_val = false;
		File cache = new File(c.getFilesDir().getAbsolutePath()
				+ File.separator + folderName);
		try {
			Log.d("ImgUtils", cache.getAbsolutePath());
			cache.mkdirs();
			File file = new File(cache.getAbsolutePath() + File.separator
					+ imageleafname);
			Log.d("SAVE PATH", cache.getAbsolutePath() + File.separator
					+ imageleafname);
			file.delete();
			file.createNewFile();
			FileOutputStream fout = new FileOutputStream(file);
			// The bytes are decoded and re-encoded at quality 100, so they must be a decodable
			// image; if decoding yields null, compress throws, the catch runs and false is
			// returned.
			Bitmap b_bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			b_bitmap.compress(format, 100, fout);
			fout.flush();
			fout.close();
			ret_val = true;
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return ret_val;
	}

	/**
	 * Writes a JPEG at quality 100 directly in the files directory without deleting first; the
	 * File is returned even if writing failed.
	 */
	public static File createTempImageFile(Context c, Bitmap b,
			String imageleafname) {
		File cache = c.getFilesDir();
		File file = new File(cache, imageleafname);
		try {
			FileOutputStream fout = new FileOutputStream(file);
			b.compress(CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return file;
	}

	/**
	 * PNG counterpart placed in a subfolder; like the other writers it returns the File object
	 * whether or not the write succeeded.
	 */
	public static File createTempImageFile(Context c, String folder,
			Bitmap bitmap, String name) {
		File cache = new File(c.getFilesDir().getAbsolutePath() + File.separator + folder);
		File file =  null;
		try {
			Log.d("ImgUtils", cache.getAbsolutePath());
			cache.mkdirs();
			file = new File(cache.getAbsolutePath() + File.separator
					+ name);
			Log.d("SAVE PATH", cache.getAbsolutePath() + File.separator
					+ name);
			file.delete();
			file.createNewFile();
			FileOutputStream fout = new FileOutputStream(file);
			bitmap.compress(CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return file;
	}

	public static Bitmap resizeImage(Bitmap bitmap, int targetWidth,
			int targetHeight) {
		Bitmap result = null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Width and height are scaled separately, so aspect ratio is not kept: 200x100 to 72x72
		// gives scales 0.36 and 0.72.
		float scaleWidth = ((float) targetWidth) / width;
		float scaleHeight = ((float) targetHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return result;
	}

	/**
	 * Only EXIF values for 180 and 90 degrees add a rotation; any other value leaves an identity
	 * matrix, so an unrotated copy is returned.
	 */
	public static Bitmap rotateToPortrait(Bitmap bitmap, int orientation) {
		Bitmap ret_bitmap = null;
		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.postRotate(180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.postRotate(90);
			break;
		default:
			break;
		}
		ret_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return ret_bitmap;
	}

	public static Bitmap decodeFile(File f, int orientation) {
		Bitmap b = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1f = new FileInputStream(f);
			// With inJustDecodeBounds set this pass reads only outWidth and outHeight and
			// allocates no pixels, which is why the file is opened a second time below.
			BitmapFactory.decodeStream(stream1f, null, o);
			stream1f.close();

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			if (o.outHeight > MAX_IMAGE_SIZE || o.outWidth > MAX_IMAGE_SIZE) {
				// Picks 2 to the rounded log base 2 of (longest side / limit): 400 px gives ratio
				// 0.25, exponent 2, scale 4; 300 px gives exponent 1.58, rounded 2, scale 4; 140
				// px gives 0.49, rounded 0, scale 1, so an image just over the limit is not
				// sampled down.
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(MAX_IMAGE_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2f = new FileInputStream(f);
			b = BitmapFactory.decodeStream(stream2f, null, o2);
			stream2f.close();

			// Rotation is skipped when decoding fails, so a null result comes back from any
			// unreadable file as well as from an IOException.
			if (b != null)
				b = rotateToPortrait(b, orientation);
		} catch (IOException e) {
		}
		return b;
	}

	/**
	 * Same flow as the two-argument decodeFile but with the limit supplied by the caller instead
	 * of MAX_IMAGE_SIZE.
	 */
	public static Bitmap decodeFile(File f, int max_image_size, int orientation) {
		Bitmap b = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1f = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1f, null, o);
			stream1f.close();

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			if (o.outHeight > max_image_size || o.outWidth > max_image_size) {
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(max_image_size
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2f = new FileInputStream(f);
			b = BitmapFactory.decodeStream(stream2f, null, o2);
			stream2f.close();

			if (b != null)
				b = rotateToPortrait(b, orientation);
		} catch (IOException e) {
		}
		return b;
	}

	public static String getLastRealPathFromURI(AppCompatActivity activity, Uri contentUri) {
		// Queries every image in external MediaStore and returns the DATA path of the last row in
		// the provider's order.
		Cursor cursor = activity.getContentResolver().query(MediaStore
				.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToLast();
		String ret_val = cursor.getString(column_index);
		Log.d("LAST REAL PATH OF URI", ret_val);
		cursor.close();
		return ret_val;
	}

	public static String getRealPathFromURI(AppCompatActivity activity, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(contentUri, proj,
				null, null, null);
		// A null cursor from the resolver yields null; otherwise the path from the first row is
		// returned.
		if (cursor == null)
			return null;
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String ret_val = cursor.getString(column_index);
		cursor.close();
		return ret_val;
	}

	public static int countFaces(Bitmap srcBitmap) {
		// Create a FaceDetector object
		FaceDetector faceDet;
		int numberFace = 0;
		if (srcBitmap != null) {
			// The detector is built for at most one face, so the result is only ever 0 or 1.
			faceDet = new FaceDetector(srcBitmap.getWidth(),
					srcBitmap.getHeight(), 1);

			// Now detect the faces
			FaceDetector.Face[] faces = new FaceDetector.Face[1]; // 1 for number
																	// of
																	// maximum
																	// of faces
			numberFace = faceDet.findFaces(srcBitmap, faces); // Returns the
																// number of
																// faces that
																// were
																// detected
		}
		return numberFace;
	}

	/**
	 * Crops around a detected face and resizes it to 72 px for ONExONE or 144 px for TWOxTWO;
	 * other events keep the crop's own size.
	 */
	public static Bitmap cropFace(Bitmap srcBitmap, Events currentEvent) {

		Bitmap resultBitmap = srcBitmap;
		if (srcBitmap != null) {

			FaceDetector faceDet = new FaceDetector(srcBitmap.getWidth(),
					srcBitmap.getHeight(), 1);

			// Now detect the faces
			FaceDetector.Face[] faces = new FaceDetector.Face[1]; // 1 for number
																	// of
																	// maximum
																	// of faces
			int num_of_faces_detected = faceDet.findFaces(srcBitmap, faces); // Returns
																				// the
																				// number
																				// of
																				// faces
																				// that
																				// were
																				// detected
			int expectedFaceSize = 0;
			Log.d("Found Faces Count",
					String.valueOf(num_of_faces_detected));
			Bitmap temp_bitmap = srcBitmap;
			// Runs at most once because the faces array has one slot.
			for (int i = 0; i < num_of_faces_detected; i++) {
				FaceDetector.Face face = faces[i];
				PointF face_mid_point = new PointF();
				face.getMidPoint(face_mid_point);
				// The box extends twice the eye distance from the face midpoint each way, clamped
				// to the bitmap: midpoint (200,150) with eye distance 40 gives border 80 and box
				// 120..280 by 70..230, a 160x160 crop.
				float border = face.eyesDistance() * 2;

				int face_left = (int) (face_mid_point.x - border) < 0 ? 0
						: (int) (face_mid_point.x - border);
				int face_right = (int) (face_mid_point.x + border) > srcBitmap
						.getWidth() ? srcBitmap.getWidth()
						: (int) (face_mid_point.x + border);
				int face_top = (int) (face_mid_point.y - border) < 0 ? 0
						: (int) (face_mid_point.y - border);
				int face_bottom = (int) (face_mid_point.y + border) > srcBitmap
						.getHeight() ? srcBitmap.getHeight() : (int) (face_mid_point.y + border);

				int setWidth = face_right - face_left;
				int setHeight = face_bottom - face_top;

				setWidth = setWidth > srcBitmap.getWidth() ? srcBitmap
						.getWidth() : setWidth;
				setHeight = setHeight > srcBitmap.getHeight() ? srcBitmap
						.getHeight() : setHeight;
				temp_bitmap = Bitmap.createBitmap(srcBitmap, face_left,
						face_top, setWidth, setHeight);

				switch (currentEvent) {
				case ONExONE:
					temp_bitmap = ImageUtility.resizeImage(temp_bitmap, 72, 72);
					break;
				case TWOxTWO:
					temp_bitmap = ImageUtility
							.resizeImage(temp_bitmap, 144, 144);
					break;
				default:
					break;
				}
			}
			resultBitmap = temp_bitmap;
			
			// With no face found the centre is cropped instead; expectedFaceSize only matters
			// here, with 72 px used for any event other than TWOxTWO.
			if (num_of_faces_detected == 0){
				
				switch (currentEvent) {
				case ONExONE:
					expectedFaceSize = 72;
					break;
				case TWOxTWO:
					expectedFaceSize = 144;
					break;
				default:
					expectedFaceSize = 72;
					break;
				}				
				resultBitmap = cropCenterSquareBitmap(srcBitmap, expectedFaceSize);
				
			}
		}
		return resultBitmap;

	}
	
	public static Bitmap cropCenterSquareBitmap (Bitmap srcBitmap, int size){
		
		Bitmap resultBitmap = srcBitmap;
		if (srcBitmap!=null){
			
			// Centres a size-by-size square and clamps both the origin and the size to the bitmap:
			// a 300x200 source with size 144 starts at (78,28).
			int posx = (srcBitmap.getWidth()/2) - (size/2);
			int posy = (srcBitmap.getHeight()/2) - (size/2);
			int width = size > srcBitmap.getWidth() ? srcBitmap.getWidth() : size;
			int height = size > srcBitmap.getHeight() ? srcBitmap.getHeight() : size;
			posx = posx < 0 ? 0 : posx;
			posy = posy < 0 ? 0 : posy;
			resultBitmap = Bitmap.createBitmap(srcBitmap, posx, posy, width, height);
			
		}
		
		return resultBitmap;
		
	}

	/**
	 * The float from applyDimension is truncated, whereas convertDpToPixels rounds: 3 dp at
	 * density 2.625 gives 7 here and 8 there.
	 */
	public static int dpToPixel(DisplayMetrics dispMatric, int dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, dispMatric);
	}

	public static Bitmap downloadImage(String urlStr) {
		Bitmap bm = null;
		try {
			java.net.URL url = new java.net.URL(urlStr);
			InputStream is = url.openStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// Returns null when the stream is not a decodable image or any exception occurs.
			bm = BitmapFactory.decodeStream(bis, null, null);
			if (is != null) {
				is.close();
			}
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}

	public static boolean downloadImage(String urlStr, Context context, String curr_folder, String fileName, CompressFormat format) {
		boolean ret_val = false;
		try {
			java.net.URL url = new java.net.URL(urlStr);
			InputStream is = url.openStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			Bitmap bm = BitmapFactory.decodeStream(bis, null, null);
			// Saved at quality 100 into the private files subfolder; savePicture swallows its own
			// errors, so true here means the download and decode calls did not throw.
			savePicture(context, bm, curr_folder, fileName, format, 100);
			if (is != null) {
				is.close();
			}
			bis.close();
			ret_val = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret_val;
	}

	public static Bitmap convertBase64StringToBitmap(String string) {

		byte[] raw_byte = Base64.decode(string, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(raw_byte, 0, raw_byte.length);

	}

	public static String convertBitmapToBase64(Bitmap imageBitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG keeps the image lossless; Base64.DEFAULT inserts line breaks into the encoded text.
		imageBitmap.compress(Bitmap.CompressFormat.PNG, 100,
				byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
		return encoded;
	}

	public static String convertFileToBase64(File file) {
		String ret_val = "";
		File doc = file;
		InputStream in;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			in = new FileInputStream(doc.getAbsolutePath());
			byte[] buffer = new byte[8192];
			int bytesRead;
			// The file is streamed through in 8 KB chunks so it never needs to be held whole in
			// memory.
			Base64OutputStream output64 = new Base64OutputStream(
					byteArrayOutputStream, Base64.DEFAULT);
			while ((bytesRead = in.read(buffer)) != -1) {
				output64.write(buffer, 0, bytesRead);
			}
			// Closing the Base64 stream flushes the final partial group and padding, so the buffer
			// must not be read before this.
			output64.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On an IOException whatever was encoded so far, possibly nothing, is returned.
		ret_val = byteArrayOutputStream.toString();

		return ret_val;
	}

	public static File convertBase64StringToFile(String value) {

		File ret_val = null;

		try {
			byte[] raw_byte = Base64.decode(value, Base64.DEFAULT);
			final ByteArrayInputStream byteArrayOutputStream = new ByteArrayInputStream(
					raw_byte);
			ObjectInputStream objectInputStream = new ObjectInputStream(
					byteArrayOutputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Only serialized java.io.File objects are resolved; any other class in the
					// stream raises InvalidClassException, which the catch turns into a null
					// return.
					if (!File.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected class in stream");
					}
					return super.resolveClass(desc);
				}
			};
			ret_val = (File) objectInputStream.readObject();
			byteArrayOutputStream.close();
			objectInputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret_val;
	}

	public static boolean saveBase64File(String value, String curr_folder,
			String file_name) {
		File cache = new File(curr_folder);
		boolean ret_val = false;
		try {
			cache.mkdirs();
			// Writes the decoded bytes as they are, with no image decoding, so any file type can
			// be stored.
			byte[] raw_byte = Base64.decode(value, Base64.DEFAULT);
			File file = new File(cache.getAbsolutePath() + File.separator
					+ file_name);
			file.delete();
			file.createNewFile();
			FileOutputStream fout = new FileOutputStream(file);
			fout.write(raw_byte);
			fout.flush();
			fout.close();
			ret_val = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret_val;
	}

	public static Bitmap decodeSampledBitmapFromFile(String fileName,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		// Calculate inSampleSize
		final int height = options.outHeight;
		final int width = options.outWidth;
		// RGB_565 uses two bytes per pixel and drops alpha, halving memory against ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int inSampleSize = 1;

		// Sample size comes from height first, then is replaced, not combined, by the width ratio
		// if width would still be too large: 4000x3000 with request 1000x1000 gives 3 from height,
		// 1333 wide, then round(4.0) = 4.
		if (height > reqHeight) {
			inSampleSize = Math.round((float) height / (float) reqHeight);
		}
		int expectedWidth = width / inSampleSize;

		if (expectedWidth > reqWidth) {
			inSampleSize = Math.round((float) width / (float) reqWidth);
		}

		options.inSampleSize = inSampleSize;
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fileName, options);
	}

	public static int convertDpToPixels(Context context, int dp) {
		Resources res = context.getResources();
		float density = res.getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	// Compresses the image with shrinking dimensions and quality until it fits the proposed size in KB
	public static File compressImage(Context context, File image, int proposeSizeKb) throws IOException {

		File ret_val = null;

		// Target is compared in bytes: 200 KB becomes 204800.
		int proposeSize = proposeSizeKb * 1024;
		Compressor compressor = new Compressor(context).setCompressFormat(CompressFormat.JPEG);
		int height = 720;
		int width = 1280;
		int quality = 75; //use as percentage

		try {

			do {
				// Each pass uses the values set before the decrements below, so the first try is
				// 1280x720 at quality 75, then 960x540 at 50, 640x360 at 25, 320x180 at 1, and
				// finally 200x150 at 1 for every later pass.
				ret_val = compressor.setMaxHeight(height).setMaxWidth(width).setQuality(quality).compressToFile(image);
				height = (height - 180 > 0) ? height - 180 : 150;
				width = (width - 320 > 0) ? width - 320 : 200;
				quality = (quality - 25 > 0) ? quality - 25 : 1;
				if (ret_val.length() <= proposeSize)
					break;
			} while (true);

			return ret_val;
		}catch (NullPointerException e) {
			// If the compressor yields null the original file is returned uncompressed.
			ret_val = image;
			return ret_val;
		}

	}

}
