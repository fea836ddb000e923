package ir.fensavex.farsi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Hashtable;
import java.util.Vector;

/**
 * MBFontViewer lays out and paints Persian and English text and images with
 * MB-Type bitmap fonts loaded through MBFontsManager.
 * <p/>
 * Content is added as a list of blocks (fonts, texts and images). After
 * {@link #UpdateViewer()} the lines are computed and {@link #Paint(Canvas)}
 * draws them.
 *
 * @see MBFontLoader
 */
public class MBFontViewer {

	/**
	 * Common type of the content blocks.
	 */
	interface BlockType {
		/**
		 * @return a byte to determine the block type
		 */
		public byte GetType();
	}

	/**
	 * Block holding a bitmap to draw inline.
	 */
	static class ImageBlock implements BlockType {

		public Bitmap image;
		MBFontViewer viewer = null;
		public short direction;
		public short layout;

		/**
		 * direction and layout start as NONE; AddImage overwrites them.
		 */
		public ImageBlock(MBFontViewer caller, Bitmap img) {
			viewer = caller;
			image = img;
			layout = NONE;
			direction = NONE;
		}

		public byte GetType() {
			return TYPE_IMAGEBLOCK;
		}
	}

	/**
	 * Text block that is a list of indexes that refers to a MB-Type font
	 * character index.
	 */
	static class TextBlock implements BlockType {
		public short[] indeces;
		MBFontViewer viewer = null;
		public short direction = NONE;
		public short layout = NONE;

		public TextBlock(MBFontViewer caller, int indexCount) {
			indeces = new short[indexCount];

			viewer = caller;
		}

		public byte GetType() {
			return TYPE_TEXTBLOCK;
		}
	}

	/**
	 * Block that selects the font used by the following text blocks.
	 */
	static class FontBlock implements BlockType {
		public String fontname;
		MBFontViewer viewer = null;

		public FontBlock(MBFontViewer caller, String fontName) {
			viewer = caller;
			fontname = fontName;
		}

		public byte GetType() {
			return TYPE_FONTBLOCK;
		}
	}

/**
 * Key of the None direction and layout
 */
	public static final byte NONE = -3;
	//Type of the Blocks
	private static final byte TYPE_TEXTBLOCK = 10;
	private static final byte TYPE_IMAGEBLOCK = 11;
	private static final byte TYPE_FONTBLOCK = 12;
	//Some other datas defines
	private static final byte ABSOLUTE_LINEBREAK = -2;
	private static final byte INITIAL_LINES_LENGTH = 10;
	private static final byte LINES_GROW_FACTOR = 20;
	/**
	 * Index ranges of unicodetoindexarray: 132..203 are LTR letters (digits 184..193 among them),
	 * 204..240 are symbols, and indexes below 132 or from 241 on are handled as RTL.
	 */
	private static final short ENGLISH_CHAR_START = 132;
	private static final short SYMBOL_CHAR_START = 204;
	private static final short NUMBER_CHAR_START = 184;
	private static final short ERAB_CHAR_START = 241;
	/**
	 * Placeholders that split over-long runs. 401 is tested as an LTR letter and -401 falls into
	 * the RTL case.
	 */
	private static final short NOPL = 401;
	private static final short NOPR = -(401);
/**
 * Direction definitions
 */
	public static final byte DIRECTION_RIGHT = 3;
	public static final byte DIRECTION_CENTER = 2;
	public static final byte DIRECTION_LEFT = 1;
/**
 * Layouts definitions
 */
	public static final short LAYOUT_LEFT_TO_RIGHT = 400;
	/**
	 * The two layouts are opposite values, so multiplying by -1 switches between them;
	 * Blockation_RTL and Paint rely on this for alternating runs.
	 */
	public static final short LAYOUT_RIGHT_TO_LEFT = -(400);
/**
 * The MB-Type font character index table for fast unicode call
 */
	private static Hashtable unicodetoindexarray;
	/**
	 * Per line height, width and length (chars count) computed by layout()
	 */
	private short[] linesheight, lineswidth, lineslength;
	/**
	 * Default paragraph direction and layout
	 */
	private short direction, layout;
	private static Hashtable asciitounicodearray;
	/**
	 * Placeholder for a char that was merged into the char before it.
	 */
	private final char NOCHAR = 167;
	private Vector blocks;
	private int charscount;
	private int startx, starty;
	private int linescount;
	private short firstlinewidth, otherlinewidth;
	private short spacebetweenlines;
	private int maxwidth, maxheight;

	/**
	 * Constructor that initialize the object and make it ready to be in usage.
	 */
	public MBFontViewer() {
		direction = DIRECTION_RIGHT;
		firstlinewidth = 0;
		layout = LAYOUT_RIGHT_TO_LEFT;
		otherlinewidth = 0;
		spacebetweenlines = 0;
		startx = 0;
		starty = 0;

		initialize();

		// Both lookup maps are static. The first viewer builds them and all later viewers share
		// them; Clear() leaves them in place.
		if (asciitounicodearray == null) {
			asciitounicodearray = new Hashtable(60);
			init_ascii2unicodemap();
			load_unicodetoindexmap();
		}
	}

	/**
	 * modifyindex -1 appends. Any other value inserts at that position in blocks, so a Change
	 * method keeps the block order.
	 */
	private void AddFont(String fontname, int modifyindex) {
		if (modifyindex == -1) {
			blocks.addElement(new FontBlock(this, fontname));
		} else {
			blocks.insertElementAt(new FontBlock(this, fontname), modifyindex);
		}
	}

	private void AddImage(Bitmap img, short direction, short layout,
			int modifyindex) {
		ImageBlock blck = new ImageBlock(this, img);
		blck.direction = direction;
		blck.layout = layout;

		if (modifyindex == -1) {
			blocks.addElement(blck);
		} else {
			blocks.insertElementAt(blck, modifyindex);
		}
	}

	private void AddText(String text, short direction, short layout,
			int modifyindex) {
		if (text != null) {
			// Empty text still gets a one-char buffer. Char 0 has no index, so the block holds no
			// runs, only the NONE end marker. Null text adds nothing, so ChangeText with null only
			// removes the block.
			char[] ch = new char[text.length() == 0 ? 1 : text.length()];
			text.getChars(0, text.length(), ch, 0);

			// shapetext must run before mergeligatures, because the merging matches the shaped codes;
			// the merged codes 65275 and 65276 are keys in unicodetoindexarray.
			char[] chars = shapetext(ch);
			TextBlock blck = null;
			// Sized to the chars left after merging. Chars without an index are skipped below, so
			// only the first index slots are filled, and index, not temp.length, is passed on.
			short[] temp = new short[mergeligatures(chars)];
			int index = 0;
			// A block with NONE layout is split using the default layout in force when it is
			// added; a later SetDefaultLayout does not split it again.
			short reallayout = layout;
			if (layout == NONE)
				reallayout = this.layout;

			int questionmarindex = Short.parseShort(unicodetoindexarray.get(
					new Integer(63)).toString());

			if (reallayout == LAYOUT_LEFT_TO_RIGHT) {
				// In LTR text the entry one below the index of code 63 is replaced by that index:
				// if code 63 has index k, k - 1 becomes k. The RTL branch does not use this.
				short questionmarindex_ltr = (short) (--questionmarindex);

				for (int i = 0; i < chars.length; i++) {
					if (chars[i] == NOCHAR)
						continue;
					Object n = unicodetoindexarray
							.get(new Integer(chars[i]));
					// Chars with no index are dropped and not counted in charscount.
					if (n == null)
						continue;
					temp[index] = Short.parseShort(n.toString());
					if (temp[index] == questionmarindex_ltr) {
						temp[index] = (short) (questionmarindex_ltr + 1);
					}
					index++;
				}
			} else {
				for (int i = 0; i < chars.length; i++) {
					if (chars[i] == NOCHAR)
						continue;
					Object n = unicodetoindexarray
							.get(new Integer(chars[i]));
					if (n == null)
						continue;
					temp[index] = Short.parseShort(n.toString());
					// latin digits are drawn as persian digits
					if (temp[index] >= NUMBER_CHAR_START
							&& temp[index] <= NUMBER_CHAR_START + 9) {
						// Example: 187 becomes 197. The result, 194..203, still lies in the LTR
						// letter range 132..203, so digits form an LTR run.
						temp[index] = (short) (temp[index] - NUMBER_CHAR_START + 194);
					}
					index++;
				}
			}

			// charscount only grows; layout() uses it only to estimate the line count.
			charscount += index;

			if (reallayout == LAYOUT_RIGHT_TO_LEFT) {
				blck = Blockation_RTL(temp, index);
			} else {
				blck = Blockation_LTR(temp, index);
			}

			// The block keeps the caller's values, NONE included; Paint() resolves NONE against
			// the defaults when it paints.
			blck.direction = direction;
			blck.layout = layout;

			if (modifyindex == -1) {
				blocks.addElement(blck);
			} else {
				blocks.insertElementAt(blck, modifyindex);
			}
		}
	}

	// Splits the indexes into runs of one layout. indeces[0] holds the layout
	// of the first run, every run starts with its length and NONE ends the list.
	private TextBlock Blockation_LTR(short[] temp, int size) {
		// Room for size entries plus the layout slot, a few length slots and the NONE end; more
		// runs than that grow the array by 20 as they are written.
		TextBlock blck = new TextBlock(this, size + 10);
		short temp2 = 0;
		int tempcount = 0;
		boolean first = true;
		short override = NONE;
		// lastswitchcount is the slot holding the current run's length and currentpos the slot for
		// the next index. The first run's length sits at 1 and its first entry at 2, after the
		// layout in indeces[0].
		int lastswitchcount = 1;
		int currentpos = lastswitchcount + 1;

		for (int ind = 0; ind < size; ind++, currentpos++, tempcount++) {
			// The run length is stored in a short. At 32765 entries a placeholder of the other
			// layout (NOPR or NOPL) is written instead of the char and ind is stepped back, so the
			// same char is read again on the next pass. When a run layout is already set, the
			// placeholder forces a run switch that resets tempcount.
			if (tempcount >= 32765) {
				// run too long for a short length, close it with a placeholder
				ind--;
				temp2 = (short) (override == LAYOUT_LEFT_TO_RIGHT ? NOPR
						: NOPL);
			} else {
				temp2 = temp[ind];
			}

			// Indexes 132..203 and 401 are LTR letters, 204..240 are symbols that stay in whatever
			// run is open, and everything else, negative entries included, counts as RTL.
			if ((temp2 >= ENGLISH_CHAR_START && temp2 < ERAB_CHAR_START)
					|| temp2 == NOPL) {
				if ((temp2 >= ENGLISH_CHAR_START && temp2 < SYMBOL_CHAR_START)
						|| temp2 == NOPL) {
					// English
					if (override == LAYOUT_RIGHT_TO_LEFT) {
						// switching to LTR mode, the trailing symbols move to the new run
						int _startpos;
						// Walks back from the run's last entry over symbols (204..240) so they
						// leave the closing run. Example: length slot 1, entries at 2..6 with 5
						// and 6 symbols: _startpos stops at 4, the run length becomes 3, entries 5
						// and 6 shift to 6 and 7, slot 5 becomes the new length slot, tempcount is
						// 2 and this char goes to 8.
						for (_startpos = lastswitchcount + tempcount; blck.indeces[_startpos] >= SYMBOL_CHAR_START
								&& blck.indeces[_startpos] < ERAB_CHAR_START; _startpos--)
							;
						blck.indeces[lastswitchcount] = (short) (_startpos - lastswitchcount);
						// The shift writes one slot past the run's last entry, so the array must
						// be longer than lastswitchcount + 1 + tempcount before it runs.
						if (lastswitchcount + 1 + tempcount >= blck.indeces.length)
							blck.indeces = increaseshorarraysize(blck.indeces,
									20);
						for (int k = lastswitchcount + tempcount; k > _startpos; k--) {
							blck.indeces[k + 1] = blck.indeces[k];
						}
						tempcount -= blck.indeces[lastswitchcount];
						lastswitchcount += 1 + blck.indeces[lastswitchcount];
						currentpos = lastswitchcount + 1 + tempcount;

						override = LAYOUT_LEFT_TO_RIGHT;
					} else if (first) {
						override = LAYOUT_LEFT_TO_RIGHT;
						blck.indeces[0] = LAYOUT_LEFT_TO_RIGHT;
						first = false;
					}
				}
			} else {
				if (override == LAYOUT_LEFT_TO_RIGHT) {
					// switching to RTL mode
					blck.indeces[lastswitchcount] = (short) tempcount;
					lastswitchcount += tempcount + 1;
					currentpos = lastswitchcount + 1;
					tempcount = 0;
					override = LAYOUT_RIGHT_TO_LEFT;
				} else if (first) {
					override = LAYOUT_RIGHT_TO_LEFT;
					blck.indeces[0] = LAYOUT_RIGHT_TO_LEFT;
					// Entries met before the first RTL char become an LTR run of their own, and
					// the RTL char opens the second run, so indeces[0] is reset to LTR.
					if (tempcount > 0) {
						blck.indeces[lastswitchcount] = (short) tempcount;
						lastswitchcount += tempcount + 1;
						currentpos = lastswitchcount + 1;
						blck.indeces[0] = LAYOUT_LEFT_TO_RIGHT;
						tempcount = 0;
						first = false;
					} else {
						first = false;
					}
				}
			}

			// currentpos can pass the array end after length slots were added or symbols were
			// shifted forward.
			if (currentpos >= blck.indeces.length) {
				blck.indeces = increaseshorarraysize(blck.indeces, 20);
			}

			blck.indeces[currentpos] = temp2;
		}

		// Closes the last run. When an RTL run is open and its last entries are symbols, they are
		// split off into a further run, which by the alternation is LTR.
		if (tempcount > 0) {
			if ((temp2 < 0 || temp2 >= SYMBOL_CHAR_START && temp2 < ERAB_CHAR_START)
					&& override == LAYOUT_RIGHT_TO_LEFT) {
				int _startpos;
				for (_startpos = lastswitchcount + tempcount; blck.indeces[_startpos] >= SYMBOL_CHAR_START
						&& blck.indeces[_startpos] < ERAB_CHAR_START; _startpos--)
					;
				blck.indeces[lastswitchcount] = (short) (_startpos - lastswitchcount);
				if (lastswitchcount + 1 + tempcount >= blck.indeces.length) {
					blck.indeces = increaseshorarraysize(blck.indeces, 20);
				}
				for (int k = lastswitchcount + tempcount; k > _startpos; k--) {
					blck.indeces[k + 1] = blck.indeces[k];
				}
				tempcount -= blck.indeces[lastswitchcount];
				lastswitchcount += 1 + blck.indeces[lastswitchcount];
			}

			blck.indeces[lastswitchcount] = (short) tempcount;
			lastswitchcount += tempcount + 1;

			if (override == NONE)
				blck.indeces[0] = LAYOUT_LEFT_TO_RIGHT;
		}

		if (lastswitchcount >= blck.indeces.length)
			blck.indeces = increaseshorarraysize(blck.indeces, 20);
		// Ends the run list; layout(), GetMaxWidth() and Paint() all stop reading at this NONE.
		blck.indeces[lastswitchcount] = NONE;
		return blck;
	}

	private TextBlock Blockation_RTL(short[] temp, int size) {
		// Same run format as Blockation_LTR, but leading symbols join RTL, and symbols before a
		// switch back to RTL leave the LTR run. Paired symbols in RTL parts are mirrored at the
		// end.
		TextBlock blck = new TextBlock(this, size + 10);
		short temp2 = 0;
		int tempcount = 0;
		boolean first = true;
		short override = NONE;
		int lastswitchcount = 1;
		int currentpos = lastswitchcount + 1;

		for (int ind = 0; ind < size; ind++, currentpos++, tempcount++) {
			if (tempcount >= 32765) {
				// run too long for a short length, close it with a placeholder
				ind--;
				temp2 = (short) (override == LAYOUT_LEFT_TO_RIGHT ? NOPR : NOPL);
			} else {
				temp2 = temp[ind];
			}

			if ((temp2 >= ENGLISH_CHAR_START && temp2 < ERAB_CHAR_START)
					|| temp2 == NOPL) {
				if ((temp2 >= ENGLISH_CHAR_START && temp2 < SYMBOL_CHAR_START)
						|| temp2 == NOPL) {
					// English
					if (override == LAYOUT_RIGHT_TO_LEFT) {
						// switching to LTR mode
						blck.indeces[lastswitchcount] = (short) tempcount;
						lastswitchcount += tempcount + 1;
						currentpos = lastswitchcount + 1;

						tempcount = 0;
						override = LAYOUT_LEFT_TO_RIGHT;
					} else if (first) {
						override = LAYOUT_LEFT_TO_RIGHT;
						blck.indeces[0] = LAYOUT_LEFT_TO_RIGHT;

						// Entries before the first LTR letter become an RTL run of their own, and
						// the letter opens the second run, so indeces[0] goes back to RTL.
						if (tempcount > 0) {
							blck.indeces[lastswitchcount] = (short) tempcount;
							lastswitchcount += tempcount + 1;
							currentpos = lastswitchcount + 1;

							blck.indeces[0] = LAYOUT_RIGHT_TO_LEFT;
							tempcount = 0;
							first = false;
						} else {
							first = false;
						}
					}
				}
			} else {
				if (override == LAYOUT_LEFT_TO_RIGHT) {
					// switching to RTL mode, the trailing symbols move to the new run
					int _startpos;

					// Trailing symbols of the LTR run move to the new RTL run, as in the worked
					// example in Blockation_LTR.
					for (_startpos = lastswitchcount + tempcount; blck.indeces[_startpos] >= SYMBOL_CHAR_START
							&& blck.indeces[_startpos] < ERAB_CHAR_START; _startpos--)
						;

					blck.indeces[lastswitchcount] = (short) (_startpos - lastswitchcount);

					if (lastswitchcount + 1 + tempcount >= blck.indeces.length) {
						blck.indeces = increaseshorarraysize(blck.indeces, 20);
					}

					for (int k = lastswitchcount + tempcount; k > _startpos; k--) {
						blck.indeces[k + 1] = blck.indeces[k];
					}

					tempcount -= blck.indeces[lastswitchcount];

					lastswitchcount += 1 + blck.indeces[lastswitchcount];
					currentpos = lastswitchcount + 1 + tempcount;
					override = LAYOUT_RIGHT_TO_LEFT;
				} else if (first) {
					override = LAYOUT_RIGHT_TO_LEFT;
					blck.indeces[0] = LAYOUT_RIGHT_TO_LEFT;
					first = false;
				}
			}

			if (blck.indeces.length <= currentpos) {
				blck.indeces = increaseshorarraysize(blck.indeces, 20);
			}

			blck.indeces[currentpos] = temp2;
		}

		if (tempcount > 0) {
			// At the end, symbols trailing an open LTR run are split off into a final run, which
			// by the alternation is RTL.
			if (temp2 >= SYMBOL_CHAR_START && temp2 < ERAB_CHAR_START) {
				if (override == LAYOUT_LEFT_TO_RIGHT) {
					int _startpos;
					for (_startpos = lastswitchcount + tempcount; blck.indeces[_startpos] >= SYMBOL_CHAR_START
							&& blck.indeces[_startpos] < ERAB_CHAR_START; _startpos--) {
						;
					}
					blck.indeces[lastswitchcount] = (short) (_startpos - lastswitchcount);
					if (lastswitchcount + 1 + tempcount >= blck.indeces.length) {
						blck.indeces = increaseshorarraysize(blck.indeces, 20);
					}
					for (int k = lastswitchcount + tempcount; k > _startpos; k--) {
						blck.indeces[k + 1] = blck.indeces[k];
					}
					tempcount -= blck.indeces[lastswitchcount];
					lastswitchcount += 1
							+ blck.indeces[lastswitchcount];
				}
			}

			blck.indeces[lastswitchcount] = (short) tempcount;
			lastswitchcount += tempcount + 1;

			if (override == NONE)
				blck.indeces[0] = LAYOUT_RIGHT_TO_LEFT;
		}

		if (lastswitchcount >= blck.indeces.length)
			blck.indeces = increaseshorarraysize(blck.indeces, 20);
		blck.indeces[lastswitchcount] = NONE;

		// mirror the paired symbols (brackets and the like) of the RTL parts
		short runlayout = blck.indeces[0];

		// The run layout starts from indeces[0] and flips after each run through runlayout *=
		// -1. This works because the two layout values are 400 and -400.
		int runpos = 1;

		while (blck.indeces[runpos] != NONE) {
			int endindex = runpos + 1 + blck.indeces[runpos];
			++runpos;

			if (runlayout == LAYOUT_RIGHT_TO_LEFT) {
				for (; runpos < endindex; runpos++) {
					if (blck.indeces[runpos] > SYMBOL_CHAR_START
							&& blck.indeces[runpos] <= SYMBOL_CHAR_START + 5
							|| blck.indeces[runpos] >= ERAB_CHAR_START - 5
							&& blck.indeces[runpos] < ERAB_CHAR_START) {
						// Indexes 205..209 and 236..240 swap as v -> 445 - v, so 205 and 240 trade
						// places and 209 and 236 trade places; 204 itself is never changed.
						blck.indeces[runpos] = (short) (ERAB_CHAR_START
								- blck.indeces[runpos] + SYMBOL_CHAR_START);
					}
				}
			} else {
				// in an LTR run only the leading and trailing symbols are mirrored
				for (; runpos < endindex; runpos++) {
					if (blck.indeces[runpos] >= SYMBOL_CHAR_START
							&& blck.indeces[runpos] < ERAB_CHAR_START) {
						if (blck.indeces[runpos] > SYMBOL_CHAR_START
								&& blck.indeces[runpos] <= SYMBOL_CHAR_START + 5
								|| blck.indeces[runpos] >= ERAB_CHAR_START - 5
								&& blck.indeces[runpos] < ERAB_CHAR_START) {
							blck.indeces[runpos] = (short) (ERAB_CHAR_START
									- blck.indeces[runpos] + SYMBOL_CHAR_START);
						}
					} else {
						break;
					}
				}

				// Walks back from the run's end. The bound k > runpos keeps it off the
				// leading symbols that were already mirrored, so a run made only of symbols is
				// mirrored once.
				for (int k = endindex - 1; k > runpos
						&& blck.indeces[k] >= SYMBOL_CHAR_START
						&& blck.indeces[k] < ERAB_CHAR_START; k--) {
					if (blck.indeces[k] > SYMBOL_CHAR_START
							&& blck.indeces[k] <= SYMBOL_CHAR_START + 5
							|| blck.indeces[k] >= ERAB_CHAR_START - 5
							&& blck.indeces[k] < ERAB_CHAR_START) {
						blck.indeces[k] = (short) (ERAB_CHAR_START
								- blck.indeces[k] + SYMBOL_CHAR_START);
					}
				}
			}
			// Resyncs to the next length slot, since the LTR branch can break out before the run
			// end.
			runpos = endindex;
			runlayout *= -1;
		}

		return blck;
	}

	/**
	 * Returns the position in blocks of the n-th (0-based) block of the given type, or -1. The
	 * public Change and Remove methods pass index - 1, so their index is 1-based, and 0 or less
	 * always gives false.
	 */
	private int GetBlockByIndex(byte type, int indexinblocktype) {
		for (int i = 0; i < blocks.size(); i++) {
			if (((BlockType) blocks.elementAt(i)).GetType() == type) {
				if (indexinblocktype == 0)
					return i;
				else
					indexinblocktype--;
			}
		}

		return -1;
	}

	/**
	 * The new slots are zero and the old array is left as it was, so callers must store the
	 * result.
	 */
	private short[] increaseshorarraysize(short[] arr, int value) {
		short[] newarr = new short[arr.length + value];
		System.arraycopy(arr, 0, newarr, 0, arr.length);
		return newarr;
	}

	private static void init_ascii2unicodemap() {
		asciitounicodearray.put("\u00d8\u00a7", new Integer(65165));
		asciitounicodearray.put("\u00d8\u00a2", new Integer(65153));
		asciitounicodearray.put("\u00d8\u00a3", new Integer(65155));
		asciitounicodearray.put("\u00d8\u00a5", new Integer(65159));
		asciitounicodearray.put("\u00d8\u00a8", new Integer(65167));
		asciitounicodearray.put("\u00d9\u00be", new Integer(64342));
		asciitounicodearray.put("\u00d8\u00aa", new Integer(65173));
		asciitounicodearray.put("\u00d8\u00ab", new Integer(65177));
		asciitounicodearray.put("\u00d8\u00ac", new Integer(65181));
		asciitounicodearray.put("\u00da\u2020", new Integer(64378));
		asciitounicodearray.put("\u00d8\u00ad", new Integer(65185));
		asciitounicodearray.put("\u00d8\u00ae", new Integer(65189));
		asciitounicodearray.put("\u00d8\u00af", new Integer(65193));
		asciitounicodearray.put("\u00d8\u00b0", new Integer(65195));
		asciitounicodearray.put("\u00d8\u00b1", new Integer(65197));
		asciitounicodearray.put("\u00d8\u00b2", new Integer(65199));
		asciitounicodearray.put("\u00da\u02dc", new Integer(64394));
		asciitounicodearray.put("\u00d8\u00b3", new Integer(65201));
		asciitounicodearray.put("\u00d8\u00b4", new Integer(65205));
		asciitounicodearray.put("\u00d8\u00b5", new Integer(65209));
		asciitounicodearray.put("\u00d8\u00b6", new Integer(65213));
		asciitounicodearray.put("\u00d8\u00b7", new Integer(65217));
		asciitounicodearray.put("\u00d8\u00b8", new Integer(65221));
		asciitounicodearray.put("\u00d8\u00b9", new Integer(65225));
		asciitounicodearray.put("\u00d8\u00ba", new Integer(65229));
		asciitounicodearray.put("\u00d9?", new Integer(65233));
		asciitounicodearray.put("\u00d9\u201a", new Integer(65237));
		asciitounicodearray.put("\u00da\u00a9", new Integer(64398));
		asciitounicodearray.put("\u00d9\u0192", new Integer(64398));
		asciitounicodearray.put("\u00da\u00af", new Integer(64402));
		asciitounicodearray.put("\u00d9\u201e", new Integer(65245));
		asciitounicodearray.put("\u00d9\u2026", new Integer(65249));
		asciitounicodearray.put("\u00d9\u2020", new Integer(65253));
		asciitounicodearray.put("\u00d9\u02c6", new Integer(65261));
		asciitounicodearray.put("\u00d8\u00a4", new Integer(65157));
		asciitounicodearray.put("\u00d9\u2021", new Integer(65257));
		asciitounicodearray.put("\u00d8\u00a9", new Integer(65171));
		asciitounicodearray.put("\u00db\u20ac", new Integer(65171));
		asciitounicodearray.put("\u00db\u0152", new Integer(65265));
		asciitounicodearray.put("\u00d9\u0160", new Integer(65265));
		asciitounicodearray.put("\u00d8\u00a6", new Integer(65161));
		asciitounicodearray.put("\u00d8\u00a1", new Integer(1569));
		asciitounicodearray.put("\u00d9\u20ac", new Integer(1600));
		for (int i = 0x64B; i <= 0x64D; ++i) {
			asciitounicodearray.put(String.valueOf((char) i), new Integer(i));
		}
		for (int i = 0x64E; i <= 0x650; ++i) {
			asciitounicodearray.put(String.valueOf((char) i), new Integer(i));
		}
		for (int i = 0x651; i <= 0x652; ++i) {
			asciitounicodearray.put(String.valueOf((char) i), new Integer(i));
		}
		asciitounicodearray.put("\u00d8\u0152", new Integer(1548));
		asciitounicodearray.put("?", new Integer(1567));
		asciitounicodearray.put("\u00d8\u203a", new Integer(1563));
	}

	private void initialize() {
		linesheight = new short[INITIAL_LINES_LENGTH];
		lineslength = new short[INITIAL_LINES_LENGTH];
		lineswidth = new short[INITIAL_LINES_LENGTH];
		charscount = 0;
		linescount = 0;
		blocks = new Vector(5, 5);
		maxheight = 0;
		maxwidth = 0;
	}

	private void layout() throws Exception {
		// A zero first line width is replaced by GetMaxWidth(), which throws if a text block comes
		// before any font block.
		if (firstlinewidth == 0)
			SetFirstLineWidth(GetMaxWidth());
		if (otherlinewidth == 0)
			otherlinewidth = firstlinewidth;
		maxwidth = maxheight = linescount = 0;
		int size;
		MBFontLoader font = null;
		boolean breakpointknown = false;// a break point is known on the current line
		short linelength = 0;// chars count of the current line
		int linewidth = 0;// width of the current line
		int lineheight = 0;// height of the current line
		short charwidth = 0;// width of the current char
		short validlinewidth = firstlinewidth;
		int lastbreakpieceindex = 0;
		short lastbreakpiecelength = 0;
		int lastbreakpiecewidth = 0;
		int lastspacebreakfontheight = 0;
		short nextcharheight = 0;// height of the chars after the break point

		size = blocks.size();

		try {
			// Pre-sizes the line arrays assuming 25 pixels per char: 600 chars at width 200 give
			// 600 / 8 = 75 lines. A width under 25 makes the divisor zero; the ArithmeticException
			// is caught, the arrays keep their size and grow by LINES_GROW_FACTOR later.
			int charonline = charscount / (otherlinewidth / 25);
			if (charonline >= lineswidth.length) {
				linesheight = increaseshorarraysize(linesheight, charonline
						- linesheight.length);
				lineswidth = increaseshorarraysize(lineswidth, charonline
						- lineswidth.length);
				lineslength = increaseshorarraysize(lineslength, charonline
						- lineslength.length);
			}
		} catch (Exception ex) {
		}

		for (int i = 0; i < size; i++) {
			switch (((BlockType) blocks.elementAt(i)).GetType()) {
			case TYPE_TEXTBLOCK:
				// every run starts with its length, NONE ends the runs
				TextBlock textblock = (TextBlock) blocks.elementAt(i);
				int txtindex = 1;
				while (textblock.indeces[txtindex] != NONE) {
					// One past the run's last entry: length slot + 1 + length.
					int indexread = txtindex + 1 + textblock.indeces[txtindex];
					++txtindex;

					for (; txtindex < indexread; txtindex++) {
						int temp = textblock.indeces[txtindex];
						if (temp == ABSOLUTE_LINEBREAK) {
							// write current line data and go to a new line
							if (linescount >= lineslength.length) {
								linesheight = increaseshorarraysize(linesheight,
										LINES_GROW_FACTOR);
								lineswidth = increaseshorarraysize(lineswidth,
										LINES_GROW_FACTOR);
								lineslength = increaseshorarraysize(lineslength,
										LINES_GROW_FACTOR);
							}
							lineslength[linescount] = linelength;
							linesheight[linescount] = (short) (Math.max(
									lineheight, font.FontHeight));
							lineswidth[linescount] = (short) linewidth;

							linescount++;
							maxwidth = (linewidth > maxwidth ? linewidth
									: maxwidth);
							maxheight += linesheight[linescount - 1];
							linewidth = 0;
							lineheight = 0;
							linelength = 0;
							breakpointknown = false;
							validlinewidth = otherlinewidth;
						} else {
							// The break point is saved before the space's width is added, so the
							// saved width and length leave the space out.
							if (temp == SYMBOL_CHAR_START) {
								// a space: the line can be broken here
								breakpointknown = true;
								nextcharheight = 0;
								// lastbreakpieceindex 1 drops the space from the chars and width
								// carried over; an image break sets it to 0 because nothing is
								// dropped there.
								lastbreakpieceindex = 1;
								lastspacebreakfontheight = lineheight;
								lastbreakpiecewidth = linewidth;
								lastbreakpiecelength = linelength;
							}

							if (font == null) {
								throw new Exception(
										"No font initialized for text");
							}

							int letterscount = font.LetterWidths.length;
							// Indexes outside LetterWidths, such as the negative NOPR placeholder,
							// add no width but still count as a char on the line.
							charwidth = (temp < letterscount && temp >= 0) ? (short) font.LetterWidths[temp]
									: 0;
							linewidth += charwidth;
							nextcharheight = (nextcharheight > font.FontHeight) ? nextcharheight
									: (short) font.FontHeight;
							lineheight = (lineheight > font.FontHeight) ? lineheight
									: font.FontHeight;
							linelength++;

							if (linewidth > validlinewidth) {
								// create line and go to a new line with remain
								// pixels
								short newlineheight;
								if (breakpointknown) {
									// break at the last space
									if (linescount >= lineslength.length) {
										linesheight = increaseshorarraysize(
												linesheight, LINES_GROW_FACTOR);
										lineswidth = increaseshorarraysize(
												lineswidth, LINES_GROW_FACTOR);
										lineslength = increaseshorarraysize(
												lineslength, LINES_GROW_FACTOR);
									}

									lineslength[linescount] = lastbreakpiecelength;
									linesheight[linescount] = (short) lastspacebreakfontheight;
									lineswidth[linescount] = (short) lastbreakpiecewidth;
									linescount++;
									maxwidth = (lastbreakpiecewidth > maxwidth) ? lastbreakpiecewidth
											: maxwidth;
									maxheight += lastspacebreakfontheight;

									// Carries the chars after the space to the new line. Example:
									// limit 100, space recorded after 10 chars and 80 px, space 5
									// px, then 3 chars of 6 px, so the width reaches 103. The line
									// keeps 10 chars and 80 px, and the new line starts with 103 -
									// 85 = 18 px and 14 - 11 = 3 chars.
									charwidth = (short) (linewidth - (font.LetterWidths[SYMBOL_CHAR_START] * lastbreakpieceindex + lastbreakpiecewidth));
									linelength -= (lastbreakpiecelength + lastbreakpieceindex);

									newlineheight = nextcharheight;
								} else {
									// no space on this line, break before the
									// current char

									if (linescount >= lineslength.length) {
										linesheight = increaseshorarraysize(
												linesheight, LINES_GROW_FACTOR);
										lineswidth = increaseshorarraysize(
												lineswidth, LINES_GROW_FACTOR);
										lineslength = increaseshorarraysize(
												lineslength, LINES_GROW_FACTOR);
									}
									// With no break point on the line, it keeps all but the
									// overflowing char, which opens the next line with width
									// charwidth and a count of one.
									lineslength[linescount] = (short) (linelength - 1);
									linesheight[linescount] = (short) lineheight;
									lineswidth[linescount] = (short) (linewidth - charwidth);
									linescount++;
									maxwidth = ((linewidth - charwidth) > maxwidth) ? (linewidth - charwidth)
											: maxwidth;
									maxheight += lineheight;

									newlineheight = (short) (font.FontHeight);
									nextcharheight = 0;
									linelength = 1;
								}
								// Every line after the first one is wrapped at otherlinewidth.
								validlinewidth = otherlinewidth;
								linewidth = charwidth;
								lineheight = newlineheight;
								breakpointknown = false;
							}
						}
					}
				}
				break;
			case TYPE_IMAGEBLOCK:
				ImageBlock imageblock = (ImageBlock) blocks.elementAt(i);

				// An image counts as one entry in lineslength, which matches the single step
				// Paint() takes for it.
				if (linewidth + imageblock.image.getWidth() > validlinewidth) {
					// image does not fit, close the current line
					if (linescount >= lineslength.length) {
						linesheight = increaseshorarraysize(linesheight,
								LINES_GROW_FACTOR);
						lineswidth = increaseshorarraysize(lineswidth,
								LINES_GROW_FACTOR);
						lineslength = increaseshorarraysize(lineslength,
								LINES_GROW_FACTOR);
					}
					lineslength[linescount] = linelength;
					linesheight[linescount] = (short) lineheight;
					lineswidth[linescount] = (short) linewidth;
					linescount++;
					maxwidth = (linewidth > maxwidth ? linewidth : maxwidth);
					maxheight += lineheight;
					nextcharheight = 0;
					linewidth = 0;
					lineheight = 0;
					linelength = 0;
					validlinewidth = otherlinewidth;
				}

				// After an image the line can break, so a later overflow ends the line right after
				// the image.
				if (linewidth + imageblock.image.getWidth() <= validlinewidth) {
					// the line can be broken after the image
					lastbreakpiecewidth = (short) (linewidth + imageblock.image.getWidth());
					lineheight = (lineheight > imageblock.image
							.getHeight()) ? lineheight : imageblock.image
							.getHeight();
					lastspacebreakfontheight = (short) lineheight;
					lastbreakpiecelength = (short) (linelength + 1);
					breakpointknown = true;
					nextcharheight = 0;
					linelength = lastbreakpiecelength;
					linewidth = lastbreakpiecewidth;
					lastbreakpieceindex = 0;
					lineheight = lastspacebreakfontheight;
				}
				break;
			case TYPE_FONTBLOCK:
				FontBlock fontblock = (FontBlock) blocks.elementAt(i);
				font = MBFontsManager.GetFont(fontblock.fontname);
				break;
			default:
				break;
			}
		}

		// Flushes the content after the last break as the final line. A trailing
		// ABSOLUTE_LINEBREAK leaves linelength at 0, so no empty line is added.
		if (linelength > 0) {
			// the last line
			if (linescount >= lineslength.length) {
				linesheight = increaseshorarraysize(linesheight,
						LINES_GROW_FACTOR);
				lineswidth = increaseshorarraysize(lineswidth, LINES_GROW_FACTOR);
				lineslength = increaseshorarraysize(lineslength,
						LINES_GROW_FACTOR);
			}
			lineslength[linescount] = (short) linelength;
			linesheight[linescount] = (short) lineheight;
			lineswidth[linescount] = (short) linewidth;
			linescount++;
			maxwidth = maxwidth > linewidth ? maxwidth : linewidth;
			maxheight += lineheight;
		}

	}

	private void load_unicodetoindexmap() {
		int[] tmp = new int[] { 65165, 65166, 65153, 65154, 65155, 65156,
				65159, 65160, 65167, 65168, 65169, 65170, 64342, 64343, 64344,
				64345, 65173, 65174, 65175, 65176, 65177, 65178, 65179, 65180,
				65181, 65182, 65183, 65184, 64378, 64379, 64380, 64381, 65185,
				65186, 65187, 65188, 65189, 65190, 65191, 65192, 65193, 65194,
				65195, 65196, 65197, 65198, 65199, 65200, 64394, 64395, 65201,
				65202, 65203, 65204, 65205, 65206, 65207, 65208, 65209, 65210,
				65211, 65212, 65213, 65214, 65215, 65216, 65217, 65218, 65219,
				65220, 65221, 65222, 65223, 65224, 65225, 65226, 65227, 65228,
				65229, 65230, 65231, 65232, 65233, 65234, 65235, 65236, 65237,
				65238, 65239, 65240, 64398, 64399, 64400, 64401, 64402, 64403,
				64404, 64405, 65245, 65246, 65247, 65248, 65249, 65250, 65251,
				65252, 65253, 65254, 65255, 65256, 65261, 65262, 65157, 65158,
				65257, 65258, 65259, 65260, 65171, 65172, 65265, 65266, 65267,
				65268, 65161, 65162, 65163, 65164, 65275, 65276, 1569, 1600,
				97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109,
				110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121,
				122, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78,
				79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 48, 49, 50, 51,
				52, 53, 54, 55, 56, 57, 1776, 1777, 1778, 1779, 1780, 1781,
				1782, 1783, 1784, 1785, 32, 40, 123, 91, 171, 60, 1567, 63,
				1548, 1563, 42, 43, 44, 45, 46, 47, 33, 58, 61, 64, 34, 35, 36,
				37, 38, 39, 59, 94, 95, 124, 126, 92, 62, 187, 93, 125, 41,
				59416, 64606, 64607, 64608, 64609, 64610, 1611, 1612, 1613,
				1614, 1615, 1616, 1617, 1618 };

		// A code's index is its position in tmp. The *_CHAR_START constants and the ranges tested
		// in Blockation and Paint depend on this order. Code 10 is added after the loop with
		// (short) 65534, which is -2, ABSOLUTE_LINEBREAK.
		unicodetoindexarray = new Hashtable(tmp.length);

		for (short i = 0; i < tmp.length; i++) {
			unicodetoindexarray.put(new Integer(tmp[i]), new Short(i));
		}

		// new line maps to the absolute line break
		unicodetoindexarray.put(new Integer(10), new Short((short) 65534));
	}

	// Merges shadda with a following vowel sign and lam with a following alef
	// into single chars; the merged-away chars become NOCHAR. Returns the
	// remaining chars count.
	private int mergeligatures(char[] chars) {
		char[] diacritics = { '\ue818', '\ufc5e', '\ufc5f', '\ufc60', '\ufc61', '\ufc62' };
		// Starts at chars.length and drops one per merge: 10 chars with one merge give 9.
		int remaining = chars.length;

		// Stops one short of the end because each test looks at the next char. After a merge, ++i
		// steps over the NOCHAR just written.
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == 1617) {
				int reshapeindex = "\u00d9\u2039\u00d9\u0152\u00d9?\u00d9\u017d\u00d9?\u00d9?".indexOf(chars[i + 1]);
				if (reshapeindex >= 0) {
					--remaining;
					chars[i] = diacritics[reshapeindex];
					chars[i + 1] = NOCHAR;
					++i;
				}
			} else if (chars[i] == (char) 65247) {
				if (chars[i + 1] == 65166) {
					--remaining;
					chars[i] = (char) 65275;
					chars[i + 1] = NOCHAR;
					++i;
				}
			} else if (chars[i] == 65248) {
				if (chars[i + 1] == 65166) {
					--remaining;
					chars[i] = 65276;
					chars[i + 1] = NOCHAR;
					++i;
				}
			}
		}

		return remaining;
	}

	// Replaces each char with its presentation form depending on the joining
	// of its neighbours.
	private char[] shapetext(char[] chars) {
		char[] temp = new char[chars.length];
		int temp2;
		int index = 0;
		// prevchar holds the previous char that is not a vowel sign. It starts as a space, so the
		// first char has no joining neighbour before it.
		int prevchar = 32;
		for (int i = 0; i < chars.length; i++) {
			temp2 = (int) chars[i];

			// next char that is not a vowel sign
			char nextchar = ' ';
			// nextchar becomes the next char that is not a vowel sign, or stays a space at the end
			// of the text.
			for (index = i + 1; index < chars.length; index++) {
				if ("\u00d9\u2019\u00d9\u2039\u00d9\u0152\u00d9?\u00d9?\u00d9?\u00d9\u2018\u00ef\u00b1\u017e\u00ef\u00b1\u0178\u00d9\u017d\u00ef\u00b1\u00a0\u00ef\u00b1\u00a1\u00ef\u00b1\u00a2"
						.indexOf(chars[index]) == -1) {
					nextchar = chars[index];
					break;
				}
			}

			int shiftindex = 0;
			if ("\u00d9\u20ac\u00d8\u00a8\u00d9\u00be\u00d8\u00aa\u00d8\u00ab\u00d8\u00ac\u00da\u2020\u00d8\u00ad\u00d8\u00ae\u00d8\u00b3\u00d8\u00b4\u00d8\u00b5\u00d8\u00b6\u00d8\u00b7\u00d8\u00b8\u00d8\u00b9\u00d8\u00ba\u00d9?\u00d9\u201a\u00da\u00a9\u00d9\u0192\u00da\u00af\u00d9\u201e\u00d9\u2026\u00d9\u2020\u00d9\u2021\u00db\u0152\u00d9\u0160\u00d8\u00a6"
					.indexOf(temp2) >= 0) {
				int tempindex = "\u00d9\u20ac\u00d8\u00a8\u00d9\u00be\u00d8\u00aa\u00d8\u00ab\u00d8\u00ac\u00da\u2020\u00d8\u00ad\u00d8\u00ae\u00d8\u00b3\u00d8\u00b4\u00d8\u00b5\u00d8\u00b6\u00d8\u00b7\u00d8\u00b8\u00d8\u00b9\u00d8\u00ba\u00d9?\u00d9\u201a\u00da\u00a9\u00d9\u0192\u00da\u00af\u00d9\u201e\u00d9\u2026\u00d9\u2020\u00d9\u2021\u00db\u0152\u00d9\u0160\u00d8\u00a6"
						.indexOf(prevchar);
				// The shift added to the base form is +1 when the previous char is in the first
				// set and +2 when the next char is in the second set. Example: base 65167 with
				// both gives 65170.
				if (tempindex >= 0) {
					shiftindex++;
				}
				if ("\u00d8\u00a7\u00d8\u00a2\u00d8\u00a5\u00d8\u00a3\u00d8\u00a8\u00d9\u00be\u00d8\u00aa\u00d8\u00ab\u00d8\u00ac\u00da\u2020\u00d8\u00ad\u00d8\u00ae\u00d8\u00af\u00d8\u00b0\u00d8\u00b1\u00d8\u00b2\u00da\u02dc\u00d8\u00b3\u00d8\u00b4\u00d8\u00b5\u00d8\u00b6\u00d8\u00b7\u00d8\u00b8\u00d8\u00b9\u00d8\u00ba\u00d9?\u00d9\u201a\u00da\u00a9\u00d9\u0192\u00da\u00af\u00d9\u201e\u00d9\u2026\u00d9\u2020\u00d9\u02c6\u00d8\u00a4\u00d9\u2021\u00d8\u00a9\u00db\u20ac\u00db\u0152\u00d9\u0160\u00d8\u00a6\u00d9\u20ac"
						.indexOf(nextchar) >= 0) {

					// check it with next written character
					shiftindex += 2;
				}

				// A '_' always keeps its base code.
				if (temp2 == '_') {
					shiftindex = 0;
				}

				prevchar = temp2;
			} else if ("\u00d8\u00a7\u00d8\u00a2\u00d8\u00a5\u00d8\u00a3\u00d8\u00a8\u00d9\u00be\u00d8\u00aa\u00d8\u00ab\u00d8\u00ac\u00da\u2020\u00d8\u00ad\u00d8\u00ae\u00d8\u00af\u00d8\u00b0\u00d8\u00b1\u00d8\u00b2\u00da\u02dc\u00d8\u00b3\u00d8\u00b4\u00d8\u00b5\u00d8\u00b6\u00d8\u00b7\u00d8\u00b8\u00d8\u00b9\u00d8\u00ba\u00d9?\u00d9\u201a\u00da\u00a9\u00d9\u0192\u00da\u00af\u00d9\u201e\u00d9\u2026\u00d9\u2020\u00d9\u02c6\u00d8\u00a4\u00d9\u2021\u00d8\u00a9\u00db\u20ac\u00db\u0152\u00d9\u0160\u00d8\u00a6\u00d9\u20ac"
					.indexOf(temp2) >= 0) {
				// Chars only in the second set take +1 when the previous char is in the first set,
				// and never +2.
				shiftindex = "\u00d9\u20ac\u00d8\u00a8\u00d9\u00be\u00d8\u00aa\u00d8\u00ab\u00d8\u00ac\u00da\u2020\u00d8\u00ad\u00d8\u00ae\u00d8\u00b3\u00d8\u00b4\u00d8\u00b5\u00d8\u00b6\u00d8\u00b7\u00d8\u00b8\u00d8\u00b9\u00d8\u00ba\u00d9?\u00d9\u201a\u00da\u00a9\u00d9\u0192\u00da\u00af\u00d9\u201e\u00d9\u2026\u00d9\u2020\u00d9\u2021\u00db\u0152\u00d9\u0160\u00d8\u00a6"
						.indexOf(prevchar) >= 0 ? 1 : 0;
				prevchar = temp2;
			} else if ("\u00d9\u2019\u00d9\u2039\u00d9\u0152\u00d9?\u00d9?\u00d9?\u00d9\u2018\u00ef\u00b1\u017e\u00ef\u00b1\u0178\u00d9\u017d\u00ef\u00b1\u00a0\u00ef\u00b1\u00a1\u00ef\u00b1\u00a2"
					.indexOf(temp2) == -1) {
				// Vowel signs do not update prevchar, so they do not break the joining of the
				// letters around them.
				prevchar = temp2;
			}

			Object asciiindex = asciitounicodearray.get(String
					.valueOf((char) temp2));
			// Chars with no base form keep their own code, and the shift is not applied to them.
			if (asciiindex != null) {
				temp2 = (Integer.parseInt(asciiindex.toString()) + shiftindex);
			}

			temp[i] = (char) temp2;
		}
		return temp;
	}

	public boolean ChangeFont(String newFontName, int index) {
		int realindex = GetBlockByIndex(TYPE_FONTBLOCK, index - 1);
		boolean ret;

		if (realindex == -1) {
			ret = false;
		} else {
			blocks.removeElementAt(realindex);
			AddFont(newFontName, realindex);
			ret = true;
		}

		return ret;
	}

	public boolean ChangeImage(Bitmap img, short direction, short layout,
			int index) {
		int realindex = GetBlockByIndex(TYPE_IMAGEBLOCK, index - 1);
		boolean ret;

		if (realindex == -1) {
			ret = false;
		} else {
			blocks.removeElementAt(realindex);
			AddImage(img, direction, layout, realindex);
			ret = true;
		}

		return ret;
	}

	public boolean ChangeText(String text, short direction, short layout,
			int index) {
		int realindex = GetBlockByIndex(TYPE_TEXTBLOCK, index - 1);
		boolean ret;

		if (realindex == -1) {
			ret = false;
		} else {
			blocks.removeElementAt(realindex);
			AddText(text, direction, layout, realindex);
			ret = true;
		}

		return ret;
	}

	/**
	 * Erase all the content and initialize the internal datas to start a new
	 * thing
	 */
	public void Clear() {
		// Resets only the content and the line data. Line widths, spacing, start position and the
		// defaults are kept.
		initialize();
		System.gc();
	}

	/**
	 * Gets component default paragraph direction.
	 * 
	 * @return a short value on paragraph drict on {@link #DIRECTION_LEFT},
	 *         {@link #DIRECTION_RIGHT} or {@link #DIRECTION_CENTER}</br>
	 *         Default is {@link #DIRECTION_RIGHT}
	 * @see #DIRECTION_LEFT
	 * @see #DIRECTION_RIGHT
	 * @see #DIRECTION_CENTER
	 */
	public short GetDefaultDirection() {
		return direction;
	}

	/**
	 * Gets component default paragraph layout.
	 * 
	 * @return a short value on paragraph layout on
	 * 		{@link #LAYOUT_LEFT_TO_RIGHT} , {@link #LAYOUT_RIGHT_TO_LEFT} </br>
	 *         Default is {@link #LAYOUT_RIGHT_TO_LEFT}
	 * @see #LAYOUT_LEFT_TO_RIGHT
	 * @see #LAYOUT_RIGHT_TO_LEFT
	 */
	public short GetDefaultLayout() {
		return layout;
	}

	/**
	 * Gets the first line width set by SetFirstLineWidth, or the one computed
	 * by {@link #UpdateViewer()} when it was zero.
	 * 
	 * @return value of {@link #firstlinewidth}
	 * @see #SetFirstLineWidth(int)
	 */
	public int GetFirstLineWidth() {
		return firstlinewidth;
	}

	/**
	 * Gets the total lines count 
	 * 
	 * @return the lines count</br>value is zero if {@link #UpdateViewer()} is not called
	 */
	public int GetLinesCount() {
		return linescount;
	}

	/**
	 * Gets the min width need to show the all datas without scroll
	 * 
	 * @return the total required area
	 */
	public int GetMaxWidth() throws Exception {
		// Width the content would need on one line, taking the widest piece between
		// ABSOLUTE_LINEBREAK entries; images add their width.
		short tmpwidth = 0;
		int maxwidth = 0, size;
		MBFontLoader font = null;

		size = blocks.size();

		for (int i = 0; i < size; i++) {
			switch (((BlockType) blocks.elementAt(i)).GetType()) {
			case TYPE_TEXTBLOCK:
				if (font == null)
					throw new Exception("No font initialized for text");

				TextBlock textblock = (TextBlock) blocks.elementAt(i);

				int txtindex = 1;
				while (textblock.indeces[txtindex] != NONE) {
					int indexread = txtindex + 1 + textblock.indeces[txtindex];
					++txtindex;

					for (; txtindex < indexread; txtindex++) {
						short temp = textblock.indeces[txtindex];
						if (temp == ABSOLUTE_LINEBREAK) {
							maxwidth = Math.max(maxwidth, tmpwidth);
							tmpwidth = 0;
						} else {
							tmpwidth += font.LetterWidths[temp];
						}
					}
				}
				break;
			case TYPE_IMAGEBLOCK:
				ImageBlock imageblock = (ImageBlock) blocks.elementAt(i);
				tmpwidth += imageblock.image.getWidth();
				break;
			case TYPE_FONTBLOCK:
				FontBlock fontblock = (FontBlock) blocks.elementAt(i);
				font = MBFontsManager.GetFont(fontblock.fontname);
				break;
			default:
				break;
			}
		}
		return Math.max(maxwidth, tmpwidth);
	}

	/**
	 * Gets lines width that it determined SetOtherLineWidth function
	 * 
	 * @return value of otherlinesize
	 */
	public int GetOtherLineWidth() {
		return otherlinewidth;
	}

	/**
	 * Gets lines spacing
	 * 
	 * @return value of lines spacing
	 */
	public int GetSpaceBetweenLines() {
		return spacebetweenlines;
	}

	/**
	 * Gets the height of all lines
	 * 
	 * @return total height of all the drawed lines
	 */
	public int GetTotalHeight() {
		return maxheight;
	}

	/**
	 * Gets maximum width form the total chars
	 * 
	 * @return all the total width of the forming lines
	 */
	public int GetTotalWidth() {
		return maxwidth;
	}

	/**
	 * Gets top left conner view x axis.
	 * 
	 * @return the x axis
	 */
	public int GetViewStartPositionX() {
		return startx;
	}

	/**
	 * Gets top left conner view y axis.
	 * 
	 * @return the y axis
	 */
	public int GetViewStartPositionY() {
		return starty;
	}

	/**
	 * Paints the laid out lines that fall inside the canvas clip bounds,
	 * starting at the view start position.
	 * 
	 * @param canvas
	 *            canvas to draw on
	 * @throws Exception
	 *             if a text block has no font before it
	 * @see UpdateViewer
	 */
	public void Paint(Canvas canvas) throws Exception {
		// Uses the line data of the last UpdateViewer(). Content changed after that is painted
		// with the old lines.
		Rect p = canvas.getClipBounds();

		// Bottom of the clip; painting returns once a new line would start below it.
		int endindex = p.top + p.height();
		int size;

		int lineindex = 0;
		// Must match lineslength, which layout() counts in the same way: every glyph and every
		// image is one entry.
		short lineindex2 = 0;// chars drawn on the current line
		MBFontLoader font = null;
		int x = startx;
		int y = starty;
		short validlinewidth = firstlinewidth;

		short direction = this.direction;
		short layout = this.layout;

		size = blocks.size();

		for (int i = 0; i < size; i++) {
			switch (((BlockType) blocks.elementAt(i)).GetType()) {
			case TYPE_TEXTBLOCK: {
				if (font == null) {
					throw new Exception(
							"There is no Font seted for one of the text's");
				}

				TextBlock textblock = (TextBlock) blocks.elementAt(i);

				short runlayout = textblock.indeces[0];

				// Only a block that starts a line sets direction and layout; a block that
				// continues a line keeps that line's values.
				if (lineindex2 == 0) {
					direction = (short) (textblock.direction == NONE ? this.direction
							: textblock.direction);
					layout = (short) (textblock.layout == NONE ? this.layout
							: textblock.layout);
				}

				int nextindex = 1;
				short height = linesheight[lineindex];
				short len = lineslength[lineindex];

				if (layout == LAYOUT_RIGHT_TO_LEFT) {
					// In an RTL paragraph x starts at the line's right end and moves left by each
					// glyph's width before the glyph is drawn. RTL runs are read forward and LTR
					// runs backward, so LTR text still reads left to right.
					short writeplace = (short) (runlayout == LAYOUT_RIGHT_TO_LEFT ? 1
							: -1);

					while (textblock.indeces[nextindex] != NONE) {
						for (int l = nextindex + 1; l < nextindex + 1
								+ textblock.indeces[nextindex]; l++) {
							if (textblock.indeces[l] == ABSOLUTE_LINEBREAK
									|| lineindex2 == len) {
								y += spacebetweenlines + height;

								if (y > endindex)
									return;

								if (++lineindex >= linescount)
									return;
								validlinewidth = otherlinewidth;

								len = lineslength[lineindex];
								height = linesheight[lineindex];
								lineindex2 = 0;
								// the line break or the space at the break is
								// not drawn
								if (textblock.indeces[l] == ABSOLUTE_LINEBREAK)
									continue;
								if (textblock.indeces[l] == SYMBOL_CHAR_START)
									continue;
							}

							if (lineindex2 == 0) {
								direction = (short) (textblock.direction == NONE ? this.direction
										: textblock.direction);
								layout = (short) (textblock.layout == NONE ? this.layout
										: textblock.layout);
								short currentlinewidth = lineswidth[lineindex];

								if (direction == DIRECTION_LEFT) {
									x = currentlinewidth + this.startx;
								} else if (direction == DIRECTION_RIGHT) {
									x = validlinewidth + this.startx;
								} else {
									x = this.startx
											+ ((validlinewidth - currentlinewidth) / 2 + currentlinewidth);
								}
							}

							int loops1, loops2;

							if (runlayout == LAYOUT_RIGHT_TO_LEFT) {
								loops1 = l;
								// Draws min(room left on the line, entries left in the run).
								// Example: run of 5 at slots 2..6, l = 2, room 3. Forward, m goes
								// 2, 3, 4; backward, loops1 is 4 and loops2 is 1, so m goes 4, 3,
								// 2.
								loops2 = (Math.min(len - lineindex2,
										textblock.indeces[nextindex]
												+ nextindex - l + 1) + l);
							} else {
								loops1 = (Math.min(len - lineindex2,
										textblock.indeces[nextindex]
												+ nextindex - l + 1) + (l - 1));
								loops2 = (l - 1);
							}

							// skip drawing lines above the clip
							if (y + height >= p.top) {
								for (int m = loops1; m != loops2; m += writeplace) {
									try {
										x -= font.LetterWidths[textblock.indeces[m]];
										canvas.drawBitmap(
												font.imgLetters[textblock.indeces[m]],
												x, (height - font.FontHeight) / 2 + y,
												null);
									} catch (Exception f) {
									}
								}
							}

							// Jumps l over the chars just placed; the loop's own l++ then moves to
							// the next one.
							l += Math.abs(loops2 - loops1) - 1;
							lineindex2 += Math.abs(loops2 - loops1);
						}
						nextindex += textblock.indeces[nextindex] + 1;
						// Runs alternate, so the reading order and the run layout flip together.
						writeplace *= -1;
						runlayout *= -1;
					}
					break;
				}

				// In an LTR paragraph x starts at the line's left end and moves right after each
				// glyph. LTR runs are read forward and RTL runs backward.
				short writeplace = (short) (runlayout == LAYOUT_LEFT_TO_RIGHT ? 1
						: -1);

				while (textblock.indeces[nextindex] != NONE) {
					for (int l = nextindex + 1; l < nextindex + 1
							+ textblock.indeces[nextindex]; l++) {
						if (textblock.indeces[l] == ABSOLUTE_LINEBREAK
								|| lineindex2 == len) {
							y += spacebetweenlines + height;

							if (y > endindex)
								return;

							if (++lineindex >= linescount)
								return;
							validlinewidth = otherlinewidth;

							len = lineslength[lineindex];
							height = linesheight[lineindex];
							lineindex2 = 0;
							// the line break or the space at the break is not
							// drawn
							if (textblock.indeces[l] == ABSOLUTE_LINEBREAK)
								continue;
							if (textblock.indeces[l] == SYMBOL_CHAR_START)
								continue;
						}

						if (lineindex2 == 0) {
							direction = (short) (textblock.direction == NONE ? this.direction
									: textblock.direction);
							layout = (short) (textblock.layout == NONE ? this.layout
									: textblock.layout);
							short currentlinewidth = lineswidth[lineindex];

							if (direction == DIRECTION_LEFT) {
								x = this.startx;
							} else if (direction == DIRECTION_RIGHT) {
								x = this.startx + validlinewidth
										- currentlinewidth;
							} else {
								x = this.startx
										+ ((validlinewidth - currentlinewidth) / 2);
							}
						}

						int loops1, loops2;

						if (runlayout == LAYOUT_LEFT_TO_RIGHT) {
							loops1 = l;
							loops2 = (Math.min(len - lineindex2,
									textblock.indeces[nextindex]
											+ nextindex - l + 1) + l);
						} else {
							loops1 = (l - 1 + Math.min(len - lineindex2,
									textblock.indeces[nextindex]
											+ nextindex - l + 1));
							loops2 = (l - 1);
						}

						// skip drawing lines above the clip
						if (y + height >= p.top) {
							for (int m = loops1; m != loops2; m += writeplace) {
								try {
									canvas.drawBitmap(
											font.imgLetters[textblock.indeces[m]],
											x, (height - font.FontHeight) / 2 + y,
											null);
									x += font.LetterWidths[textblock.indeces[m]];
								} catch (Exception f) {
								}
							}
						}

						l += Math.abs(loops2 - loops1) - 1;
						lineindex2 += Math.abs(loops2 - loops1);
					}
					nextindex += textblock.indeces[nextindex] + 1;
					runlayout *= -1;
					writeplace *= -1;
				}
				break;
			}
			case TYPE_IMAGEBLOCK: {
				ImageBlock imageblock = (ImageBlock) blocks.elementAt(i);

				if (lineindex2 == 0) {
					direction = (short) (imageblock.direction == NONE ? this.direction
							: imageblock.direction);
					layout = (short) (imageblock.layout == NONE ? this.layout
							: imageblock.layout);
				}

				short drawedlen = lineslength[lineindex];
				short drawedheight = linesheight[lineindex];
				// An image is placed like one glyph, moving x by its width, and is centred
				// vertically in the line height.
				if (layout == LAYOUT_RIGHT_TO_LEFT) {
					// the current line is full, go to the next line
					if (lineindex2 == drawedlen) {
						y = spacebetweenlines + drawedheight + y;

						if (y > endindex)
							return;

						if (++lineindex >= linescount)
							return;
						validlinewidth = otherlinewidth;

						lineindex2 = 0;
						drawedheight = linesheight[lineindex];
					}

					if (lineindex2 == 0) {
						direction = (short) (imageblock.direction == NONE ? this.direction
								: imageblock.direction);
						layout = (short) (imageblock.layout == NONE ? this.layout
								: imageblock.layout);
						short drawedwidth = lineswidth[lineindex];

						if (direction == DIRECTION_LEFT) {
							x = this.startx + drawedwidth;
						} else if (direction == DIRECTION_RIGHT) {
							x = this.startx + validlinewidth;
						} else {
							x = (validlinewidth - drawedwidth) / 2 + drawedwidth
									+ this.startx;
						}
					}

					try {
						x -= imageblock.image.getWidth();
						canvas.drawBitmap(imageblock.image, x,
								(drawedheight - imageblock.image.getHeight()) / 2 + y,
								null);
					} catch (Exception f) {
					}
				} else {
					// the current line is full, go to the next line
					if (lineindex2 == drawedlen) {
						y = spacebetweenlines + drawedheight + y;

						if (y > endindex)
							return;

						if (++lineindex >= linescount)
							return;
						validlinewidth = otherlinewidth;

						lineindex2 = 0;
					}

					if (lineindex2 == 0) {
						direction = (short) (imageblock.direction == NONE ? this.direction
								: imageblock.direction);
						short drawedwidth = lineswidth[lineindex];

						if (direction == DIRECTION_LEFT) {
							x = this.startx;
						} else if (direction == DIRECTION_RIGHT) {
							x = this.startx + validlinewidth - drawedwidth;
						} else {
							x = (validlinewidth - drawedwidth) / 2 + this.startx;
						}

						drawedheight = linesheight[lineindex];
					}

					try {
						canvas.drawBitmap(imageblock.image, x,
								(drawedheight - imageblock.image.getHeight()) / 2 + y,
								null);
						x += imageblock.image.getWidth();
					} catch (Exception f) {
					}
				}
				// An image is one entry on the line, as in layout().
				++lineindex2;
				break;
			}
			case TYPE_FONTBLOCK:
				FontBlock fontblock = (FontBlock) blocks.elementAt(i);
				font = MBFontsManager.GetFont(fontblock.fontname);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reshapes the given String into contextual presentation forms.
	 * 
	 * @param content
	 *            input to make shaped.
	 * @param normaliseerab
	 *            when true, latin digits are replaced by persian digits
	 * @return the reshaped string.
	 */
	public String ReShape(String content, boolean normaliseerab) {
		int temp = 0;
		String temp2 = "";
		char[] chars = shapetext(content.toCharArray());

		if (normaliseerab) {
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] != NOCHAR) {
					Object n = unicodetoindexarray.get(new Integer(chars[i]));
					if (n == null)
						continue;
					temp = Short.parseShort(n.toString());
					if (temp >= NUMBER_CHAR_START && temp <= NUMBER_CHAR_START + 9) {
						temp = temp
								- NUMBER_CHAR_START;
						chars[i] = (char) (temp + 1776);
					}
				}
			}
		}

		for (int i = 0; i < chars.length; i++)
			temp2 += chars[i];

		return temp2;
	}

	/**
	 * Removes a font block from the content.
	 * 
	 * @param index
	 *            the 1-based number of the font in list order to remove
	 * @return true if success
	 */
	public boolean RemoveFont(int index) {
		int realindex = GetBlockByIndex(TYPE_FONTBLOCK, index - 1);
		boolean ret;

		if (realindex == -1) {
			ret = false;
		} else {
			blocks.removeElementAt(realindex);
			ret = true;
		}

		return ret;
	}

	/**
	 * Removes an image block from the content.
	 * 
	 * @param index
	 *            the 1-based number of the image in list order to remove
	 * @return true if success
	 */
	public boolean RemoveImage(int index) {
		int realindex = GetBlockByIndex(TYPE_IMAGEBLOCK, index - 1);
		boolean ret;

		if (realindex == -1) {
			ret = false;
		} else {
			blocks.removeElementAt(realindex);
			ret = true;
		}

		return ret;
	}

	/**
	 * Removes a text block from the content.
	 * 
	 * @param index
	 *            the 1-based number of the text in list order to remove
	 * @return true if success
	 */
	public boolean RemoveText(int index) {
		int realindex = GetBlockByIndex(TYPE_TEXTBLOCK, index - 1);
		boolean ret;

		if (realindex == -1) {
			ret = false;
		} else {
			blocks.removeElementAt(realindex);
			ret = true;
		}

		return ret;
	}

	/**
	 * Sets default paragraph direction, used by the blocks that have no
	 * specific direction.
	 * </br>By default the justification is&nbsp;{@link #DIRECTION_RIGHT} 
	 * 
	 * @param value
	 *            must be {@link #DIRECTION_LEFT},<br/>{@link #DIRECTION_CENTER}
	 *            or {@link #DIRECTION_RIGHT}
	 * @see #DIRECTION_LEFT
	 * @see #DIRECTION_RIGHT
	 * @see #DIRECTION_CENTER
	 */
	public void SetDefaultDirection(short value) {
		direction = value;
	}

	/**
	 * Sets default paragraph layout
	 * 
	 * @param value can be {@link #LAYOUT_RIGHT_TO_LEFT} or
	 *            {@link #LAYOUT_LEFT_TO_RIGHT} by default it is
	 *            {@link #LAYOUT_RIGHT_TO_LEFT}
	 * @see #LAYOUT_RIGHT_TO_LEFT
	 * @see #LAYOUT_LEFT_TO_RIGHT
	 */
	public void SetDefaultLayout(short value) {
		layout = value;
	}

	/**
	 * Sets the width of the first line; longer content is wrapped to the next
	 * lines. If zero, {@link #UpdateViewer()} uses {@link #GetMaxWidth()}.
	 * 
	 * @param value width 
	 */
	public void SetFirstLineWidth(int value) {
		firstlinewidth = (short) value;
	}

	/**
	 * Appends a font block; the following text blocks are drawn with it.
	 * 
	 * @param fontID
	 *            the font name passed to MBFontsManager.GetFont
	 * @see ChangeFont
	 */
	public void SetFont(String fontID) {
		AddFont(fontID, -1);
	}

	public void SetImage(Bitmap image) {
		SetImage(image, NONE, NONE);
	}

	/**
	 * Appends an image to the MBFontViewer content; it is placed on the
	 * current line by {@link #UpdateViewer()} if it fits there.
	 * 
	 * @param image
	 *            reference to the bitmap ready on screen
	 * @param direction
	 * @param layout
	 * @see ChangeImage
	 * @see SetImage(Bitmap image,short direction)
	 * @see #SetText(String,short,short)
	 */
	public void SetImage(Bitmap image, short direction, short layout) {
		AddImage(image, direction, layout, -1);
	}

	/**
	 * Appends an image to the MBFontViewer content with the default layout.
	 * 
	 * @param img
	 *            reference to the bitmap ready on screen
	 * @param direction
	 * @see ChangeImage
	 * @see #SetText(String,short,short)
	 */
	public void SetImage(Bitmap img, short direction) {
		SetImage(img, direction, NONE);
	}

	/**
	 * Sets the width of the lines after the first one. If it is zero,
	 * {@link #UpdateViewer()} uses the first line width.
	 * 
	 * @param value
	 *            the desire length valued in pixel
	 * @see #SetFirstLineWidth(int)
	 */
	public void SetOtherLineWidth(int value) {
		otherlinewidth = (short) value;
	}

	/**
	 * Sets the line spacing that want to see on display area.
	 * 
	 * @param value
	 *            the pixels count to place as continues the lines part
	 */
	public void SetSpaceBetweenLines(int value) {
		spacebetweenlines = (short) value;
	}

	/**
	 * Appends a text block with the default direction and layout.
	 * 
	 * @param aText
	 *            text that have to shown with the font set before it
	 * @see SetText(String,short,short)
	 */
	public void SetText(String aText) {
		SetText(aText, NONE, NONE);
	}

	/**
	 * Appends a text block.
	 * 
	 * @param aText
	 *            text that have to shown with the font set before it
	 * @param direction
	 *            the justification direction in the component limitation
	 *            possible {@link #DIRECTION_CENTER} or {@link #DIRECTION_LEFT} or
	 *            {@link #DIRECTION_RIGHT}
	 * @param layout
	 *            {@link #LAYOUT_RIGHT_TO_LEFT}, {@link #LAYOUT_LEFT_TO_RIGHT}
	 *            or {@link #NONE} for the default
	 * @see SetText(String,short)
	 * @see SetText(String)
	 */
	public void SetText(String aText, short direction, short layout) {
		AddText(aText, direction, layout, -1);
	}
/**
 * 
 * @param aText string to add on the internal resources string.
 * @param direction defines the direction of justify for this block of text. or {@link #NONE} to set default
 */
	public void SetText(String aText, short direction) {
		SetText(aText, direction, NONE);
	}

	/**
	 * Sets the position where drawing starts.
	 * 
	 * @param x
	 *            the left point axis
	 * @param y
	 *            the up point axis
	 */
	public void SetViewStartPosition(int x, int y) {
		startx = x;
		starty = y;
	}

	/**
	 * Computes the lines of the content.
	 * 
	 * @throws Exception
	 *             if no any fonts seted
	 */
	public void UpdateViewer() throws Exception {
		layout();
	}

}
