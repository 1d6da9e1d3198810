import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Cuts frames out of indexed sprite sheets. A palette (.p) holds 3 bytes (red, green, blue) per
 * colour; a pixel sheet (.d) holds one palette index per pixel, frames laid side by side,
 * framesPerRow to a row.
 */
public final class SpriteLoader {

	public static byte[] load(String path) throws IOException {
		InputStream in = SpriteLoader.class.getResourceAsStream(path);
		// getResourceAsStream gives null for a missing resource; this makes it an IOException
		// naming the path.
		if (in == null)
			throw new IOException("missing " + path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Frame number frame, counted from sheet row row, turned by transform: 0 as drawn, 1 a quarter
	 * turn clockwise, 2 a half turn, 3 a quarter turn anticlockwise. Pixels of transparentIndex (-1
	 * for none) are left clear.
	 */
	public static Image createImage(int width, int height, int framesPerRow, byte[] data,
			byte[] palette, int transparentIndex, int transform, int frame, int row) {
		int sheetWidth = framesPerRow * width;
		// Example: width 10, 4 frames per row, frame 6: left is 20 and top is (row + 1) * height.
		int left = frame % framesPerRow * width;
		int top = (row + frame / framesPerRow) * height;
		boolean turned = transform == 1 || transform == 3;
		int outWidth = turned ? height : width;
		int outHeight = turned ? width : height;
		// width * height equals outWidth * outHeight whether or not the frame is turned.
		int[] rgb = new int[width * height];
		for (int y = 0; y < outHeight; y++) {
			for (int x = 0; x < outWidth; x++) {
				int sx = x, sy = y;
				if (transform == 1) {
					// Quarter turn clockwise: output (x, y) takes source column y and row height -
					// 1 - x.
					sx = y;
					sy = height - 1 - x;
				} else if (transform == 2) {
					sx = width - 1 - x;
					sy = height - 1 - y;
				} else if (transform == 3) {
					sx = width - 1 - y;
					sy = x;
				}
				// The sheet is addressed as a whole: the row offset is multiplied by the full
				// sheet width.
				int index = data[(top + sy) * sheetWidth + left + sx] & 0xff;
				// Clear pixels stay 0, alpha included; a transparentIndex of -1 never matches,
				// since indices run 0 to 255.
				if (index != transparentIndex)
					rgb[y * outWidth + x] = 0xff000000 | (palette[index * 3] & 0xff) << 16
							| (palette[index * 3 + 1] & 0xff) << 8 | palette[index * 3 + 2] & 0xff;
			}
		}
		// processAlpha true keeps the clear pixels clear.
		return Image.createRGBImage(rgb, outWidth, outHeight, true);
	}
}
