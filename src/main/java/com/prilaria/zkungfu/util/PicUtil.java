/*
 * Image helpers: decode resources in a compact format, pick a cache directory, download an image
 * once and reuse the cached file, scale bitmaps, and draw a card back with a Code 128 barcode and
 * a caption. On the barcode path, drawTextAndBarcodeAtBitmap or its gift-card twin calls
 * drawTextAndBarcode. That method asks code128 for the bar and space widths, sizes the modules to
 * the card width, draws the bars, writes the text below them and saves the result as PNG. All
 * methods are static and keep no state besides the width table.
 */
package com.prilaria.zkungfu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类名称：PicUtil
 * 类描述：图片的读取、下载缓存、缩放，以及在卡片背面画条形码
 */
public class PicUtil {

	/**
	 * Code 128 bar and space widths of the symbols 0-106 (106 is the stop symbol).
	 */
	private static final String[] CODE128 = {
			"212222", "222122", "222221", "121223", "121322", "131222", "122213", "122312", "132212", "221213",
			"221312", "231212", "112232", "122132", "122231", "113222", "123122", "123221", "223211", "221132",
			"221231", "213212", "223112", "312131", "311222", "321122", "321221", "312212", "322112", "322211",
			"212123", "212321", "232121", "111323", "131123", "131321", "112313", "132113", "132311", "211313",
			"231113", "231311", "112133", "112331", "132131", "113123", "113321", "133121", "313121", "211331",
			"231131", "213113", "213311", "213131", "311123", "311321", "331121", "312113", "312311", "332111",
			"314111", "221411", "431111", "111224", "111422", "121124", "121421", "141122", "141221", "112214",
			"112412", "122114", "122411", "142112", "142211", "241211", "221114", "413111", "241112", "134111",
			"111242", "121142", "121241", "114212", "124112", "124211", "411212", "421112", "421211", "212141",
			"214121", "412121", "111143", "111341", "131141", "114113", "114311", "411113", "411311", "113141",
			"114131", "311141", "411131", "211412", "211214", "211232", "2331112" };

	/**
	 * Value of the start symbol for code set B; it also seeds the checksum.
	 */
	private static final int CODE128_START_B = 104;

	/**
	 * Appended after the check symbol and not counted in the checksum.
	 */
	private static final int CODE128_STOP = 106;

	/**
	 * 读取资源图片（RGB_565，省内存）
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes a pixel against 4 for ARGB_8888, but it has no alpha, so
		// transparent areas are lost.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				// Closed even when decoding throws; an error on close is only logged.
				is.close();
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
	}

	/**
	 * 有SD卡时在其上创建目录，否则返回应用缓存目录
	 */
	public static File makeDirs(Context context, String dir) {
		File cacheDir;
		// External storage is used only when mounted; otherwise dir is ignored and the app's cache
		// directory is returned.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), dir);
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * 读取网络图片：缓存目录里有时直接读取，否则下载并存入缓存目录。
	 * An address with "/static/" is cached under the part after it (".../static/a/b.jpg" gives
	 * cacheDir/a/b.jpg), any other under cacheDir/ddmap/ plus its path. Returns null when the
	 * image cannot be had.
	 */
	public static Bitmap loadImageUrl(String cacheDir, String url) {
		// A null, empty or blank address returns null without touching the cache.
		if (url == null || "".equals(url.trim())) {
			return null;
		}
		File file = null;
		HttpURLConnection con = null;
		try {
			// With more than one "/static/" in the address, only the part between the first and
			// the second is used as the file name.
			String[] s = url.split("/static/");
			if (s.length > 1) {
				file = new File(cacheDir, s[1]);
			} else {
				// getPath drops the host and the query, so the same path on two hosts shares one
				// file.
				file = new File(cacheDir, "ddmap" + new URL(url).getPath());
			}
			// A cached file that fails to decode is downloaded again over itself.
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					return bitmap;
				}
			}
			// Parent folders for nested names such as a/b.jpg are created before writing.
			file.getParentFile().mkdirs();
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			InputStream is = con.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] bt = new byte[1024];
			// Copies in 1 KB chunks until read returns -1.
			for (int i; (i = is.read(bt)) >= 0;) {
				fos.write(bt, 0, i);
			}
			fos.close();
			is.close();
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			// A download that is not an image is deleted, so it is not taken from the cache next
			// time.
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			SystemUtil.Log(e);
			// A partial file from a broken download is removed, so it cannot pass as a cached
			// image.
			if (file != null && file.exists()) {
				file.delete();
			}
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	/**
	 * 缩放到指定的宽和高
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis has its own factor, so the aspect ratio changes when needed: 200x100 scaled to
		// 100x100 scales x by 0.5 and y by 1.
		matrix.postScale((float) w / width, (float) h / height);
		// With filter true the result is smoothed; the source bitmap is left as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 读取图片文件为Drawable，不能读取时为null
	 */
	public static Drawable decodeDrawableFile(File file) {
		return Drawable.createFromPath(file.getAbsolutePath());
	}

	/**
	 * 读取图片文件，不能读取时为null
	 */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 会员卡背面：在背景图的下半部画卡号的条形码，条形码下写上text，存入file
	 * 
	 * @param barcodeType
	 *            "0"只写号码不画条形码，其余画 Code 128
	 */
	public static void drawTextAndBarcodeAtBitmap(Bitmap bitmap, String text,
			String code, String barcodeType, File file) {
		// Bars start at 45% of the background's height.
		drawTextAndBarcode(bitmap, text, code, barcodeType, file, 0.45f);
	}

	/**
	 * 礼品券：同 drawTextAndBarcodeAtBitmap，条形码画在背景图的中间
	 */
	public static void drawTextAndBarcodeAtBitmapUserPrize(Bitmap bitmap, String text,
			String code, String barcodeType, File file) {
		// Bars start at 30% of the height, higher than on the member card.
		drawTextAndBarcode(bitmap, text, code, barcodeType, file, 0.3f);
	}

	/**
	 * top is where the bars start, as a part of the background's height. The picture is saved as
	 * PNG whatever the file's name says.
	 */
	private static void drawTextAndBarcode(Bitmap bitmap, String text, String code,
			String barcodeType, File file, float top) {
		// A null background does nothing and writes no file.
		if (bitmap == null) {
			return;
		}
		try {
			// Drawing happens on a mutable ARGB_8888 copy, so the caller's bitmap stays unchanged
			// and may even be immutable.
			Bitmap card = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(card);
			int w = card.getWidth();
			int h = card.getHeight();
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			float y = h * top;
			// Type "0", or a code that code128 cannot encode, gives null and leaves only the text.
			int[] bars = "0".equals(barcodeType) ? null : code128(code);
			if (bars != null) {
				int modules = 0;
				for (int bar : bars) {
					modules += bar;
				}
				// whole pixels a module, and a quiet zone of ten modules each side
				int module = Math.max(1, (int) (w * 0.9f / (modules + 20)));
				// Centres the bars; with the numbers above, x starts at (600 - 360) / 2 = 120.
				float x = (w - module * modules) / 2f;
				// Bars take 30% of the height, so with top 0.45 they end at 75%.
				float barHeight = h * 0.3f;
				for (int i = 0; i < bars.length; i++) {
					// Even positions are bars and odd ones are spaces; a space only moves x.
					if (i % 2 == 0) {
						canvas.drawRect(x, y, x + bars[i] * module, y + barHeight, paint);
					}
					x += bars[i] * module;
				}
				// The text goes below the bars, or at top when no bars were drawn.
				y += barHeight;
			}
			paint.setAntiAlias(true);
			paint.setTextSize(h * 0.08f);
			paint.setTextAlign(Paint.Align.CENTER);
			// The baseline sits 10% of the height below y, e.g. at 0.45 + 0.3 + 0.1 = 85% on a
			// member card with a barcode.
			canvas.drawText(SystemUtil.isStrNull(text), w / 2f, y + h * 0.1f, paint);

			// The parent directory is created, so a path into a new folder can be written.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless and ignores the quality value 100.
			card.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Code 128 (code set B) of code as bar, space, bar... widths in modules: start B, the
	 * characters, the check symbol and stop. Null when code is empty or has a character outside
	 * ASCII 32-126.
	 */
	private static int[] code128(String code) {
		if (code == null || code.length() == 0) {
			return null;
		}
		// One slot each for the start symbol, every character, the check symbol and the stop
		// symbol: length + 3.
		int[] symbols = new int[code.length() + 3];
		symbols[0] = CODE128_START_B;
		int check = CODE128_START_B;
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			// Code set B covers only printable ASCII, so anything else, non-Latin text included,
			// gives null.
			if (c < 32 || c > 126) {
				return null;
			}
			// A set B value is the character code minus 32, e.g. '1' (49) is 17.
			symbols[i + 1] = c - 32;
			// Each character is weighted by its position counted from 1.
			check += (i + 1) * (c - 32);
		}
		// For the code "1" the sum is 104 + 1 * 17 = 121, and 121 % 103 = 18 becomes the check
		// symbol.
		symbols[code.length() + 1] = check % 103;
		symbols[code.length() + 2] = CODE128_STOP;
		// The widths of all symbols are joined, then read back one digit per element, alternating
		// bar and space starting with a bar.
		StringBuilder widths = new StringBuilder();
		for (int symbol : symbols) {
			widths.append(CODE128[symbol]);
		}
		int[] bars = new int[widths.length()];
		for (int i = 0; i < bars.length; i++) {
			// Subtracting '0' turns each digit character into its number of modules.
			bars[i] = widths.charAt(i) - '0';
		}
		return bars;
	}
}
