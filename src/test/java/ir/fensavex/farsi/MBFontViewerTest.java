/*
 * Robolectric tests, with native graphics, for MBFontViewer's layout, painting, digit reshaping
 * and missing-font error. Each layout test builds a viewer through the same helper, which sets a
 * left-to-right layout, left direction, first-line width, font and text, and then calls
 * UpdateViewer. The results are checked against widths summed from the font's own LetterWidths
 * table.
 */
package ir.fensavex.farsi;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MBFontViewerTest {

    private static final String FONT = "mbfonts/test.mbf";

    /** Width of a text of lower-case letters and spaces, from the font's own widths. */
    private static int width(String text) throws Exception {
        int[] widths = MBFontsManager.GetFont(FONT).LetterWidths;
        int sum = 0;
        for (char c : text.toCharArray()) {
            // A space reads slot 204 and a lower-case letter reads 132 plus its offset from 'a',
            // so 'h' reads slot 139; any other character would land on some unrelated slot.
            sum += widths[c == ' ' ? 204 : 132 + c - 'a'];
        }
        return sum;
    }

    private static MBFontViewer viewer(String text, int lineWidth) throws Exception {
        MBFontViewer viewer = new MBFontViewer();
        viewer.SetDefaultLayout(MBFontViewer.LAYOUT_LEFT_TO_RIGHT);
        viewer.SetDefaultDirection(MBFontViewer.DIRECTION_LEFT);
        // The tests pass 0 where the whole text is expected on one line, and 40 to force breaks.
        viewer.SetFirstLineWidth(lineWidth);
        viewer.SetFont(FONT);
        viewer.SetText(text);
        viewer.UpdateViewer();
        return viewer;
    }

    @Test
    public void laysALineOutToTheWidthAndHeightOfItsGlyphs() throws Exception {
        MBFontViewer viewer = viewer("hello world", 0);
        assertEquals(1, viewer.GetLinesCount());
        assertEquals(width("hello world"), viewer.GetTotalWidth());
        // One line of this font is expected to be 10 pixels high.
        assertEquals(10, viewer.GetTotalHeight());
    }

    @Test
    public void breaksALongerTextIntoLinesAtSpaces() throws Exception {
        MBFontViewer viewer = viewer("hello world again", 40);
        assertEquals(3, viewer.GetLinesCount());
        // The widest of the three lines sets the total width, and the spaces where the text breaks
        // are not counted in it.
        assertEquals(Math.max(width("hello"), width("world")), viewer.GetTotalWidth());
        // Three lines of 10 pixels each give 30.
        assertEquals(30, viewer.GetTotalHeight());
    }

    @Test
    public void paintsTheGlyphsOntoABitmap() throws Exception {
        MBFontViewer viewer = viewer("hi", 0);
        // The bitmap is 10 pixels wider than the text, so column GetTotalWidth()+5 lies past the
        // last glyph.
        Bitmap bitmap = Bitmap.createBitmap(viewer.GetTotalWidth() + 10, 10, Bitmap.Config.ARGB_8888);
        viewer.Paint(new Canvas(bitmap));
        // Row 5 is the middle of the 10-pixel line, and the test expects opaque black in both the
        // first and the last text column there.
        assertEquals(0xff000000, bitmap.getPixel(0, 5));
        assertEquals(0xff000000, bitmap.getPixel(viewer.GetTotalWidth() - 1, 5));
        assertEquals(0, bitmap.getPixel(viewer.GetTotalWidth() + 5, 5));
    }

    @Test
    public void reShapeTurnsLatinDigitsIntoPersianDigits() {
        // With true, each of 0, 9, 1, 2 becomes its character in the U+06F0 to U+06F9 range, and
        // the letters and the space stay as they are; with false, the text comes back unchanged.
        assertEquals("Tel \u06f0\u06f9\u06f1\u06f2", new MBFontViewer().ReShape("Tel 0912", true));
        assertEquals("Tel 0912", new MBFontViewer().ReShape("Tel 0912", false));
    }

    @Test
    public void textBeforeAnyFontThrows() {
        MBFontViewer viewer = new MBFontViewer();
        viewer.SetText("hello");
        try {
            viewer.UpdateViewer();
            fail();
        } catch (Exception e) {
            // The test expects this exact message, so changing the text of the exception breaks
            // this test.
            assertEquals("No font initialized for text", e.getMessage());
        }
    }
}
