package ir.fensavex.farsi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One MB-Type bitmap font, read from a stream in this format (integers big-endian, as
 * DataInputStream reads them):
 * <pre>
 * int                FontHeight    height of every glyph in pixels
 * int                count         number of glyphs
 * int[count]         LetterWidths  width of each glyph in pixels, by glyph index
 * the rest           one image (PNG) FontHeight pixels high holding the glyphs side by side in
 *                    index order; glyph i starts at the sum of the widths before it
 * </pre>
 * Glyph indexes are the ones MBFontViewer's table gives the characters. A glyph of width 0 has
 * no image.
 */
public class MBFontLoader {

	public int FontHeight;
	public int[] LetterWidths;
	public Bitmap[] imgLetters;

	public MBFontLoader(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		FontHeight = in.readInt();
		LetterWidths = new int[in.readInt()];
		for (int i = 0; i < LetterWidths.length; i++)
			LetterWidths[i] = in.readInt();

		Bitmap strip = BitmapFactory.decodeStream(in);
		if (strip == null)
			throw new IOException("The font has no glyph image");
		imgLetters = new Bitmap[LetterWidths.length];
		int x = 0;
		for (int i = 0; i < LetterWidths.length; i++) {
			if (LetterWidths[i] > 0)
				imgLetters[i] = Bitmap.createBitmap(strip, x, 0, LetterWidths[i], FontHeight);
			x += LetterWidths[i];
		}
	}
}
