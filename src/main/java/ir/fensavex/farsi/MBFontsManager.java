package ir.fensavex.farsi;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Keeps the MB-Type fonts by name. A font is read on its first use from the class path resource
 * of that name (for example "mbfonts/nazanin.mbf") and kept for later calls.
 *
 * @see MBFontLoader
 */
public class MBFontsManager {

	private static Hashtable fonts = new Hashtable();

	public static synchronized MBFontLoader GetFont(String name) throws Exception {
		MBFontLoader font = (MBFontLoader) fonts.get(name);
		if (font == null) {
			InputStream in = MBFontsManager.class.getResourceAsStream("/" + name);
			if (in == null)
				throw new Exception("No font named " + name);
			try {
				font = new MBFontLoader(in);
			} finally {
				in.close();
			}
			fonts.put(name, font);
		}
		return font;
	}
}
