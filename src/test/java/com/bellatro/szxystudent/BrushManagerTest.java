/*
 * Draws pen and eraser strokes through BrushManager using Robolectric's native graphics, then
 * reads the rendered pixels back. Each test calls initManager first. stroke sends one pen's down,
 * curve moves and up; shot renders the manager into a new transparent bitmap through onPaintDraw.
 * The tests cover colour and width, erasing and clearing, dirty-region drawing, the pen index
 * range, and release.
 */
package com.bellatro.szxystudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Region;

import com.bellatro.lib.aswkplaylib.brush.TiledBitmapCanvas;
import com.bellatro.lib.aswkplaylib.manager.BrushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Pen strokes on the brush canvas, read back by pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushManagerTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own manager.
     */
    private final BrushManager m = new BrushManager(RuntimeEnvironment.getApplication());

    /** Down, moves and up on one pen, at pressure 500 + 500 (1.0). */
    private void stroke(int pen, int color, float size, String state, float... xy) {
        m.drawPathMoveTo(pen, xy[0], xy[1], 500, 500, size, color, state);
        for (int i = 2; i < xy.length; i += 2) {
            // Each segment receives the previous point and the next one, so three points make two
            // segments along the stroke.
            m.drawPathQuadTo(pen, xy[i - 2], xy[i - 1], xy[i], xy[i + 1], 500, 500, size, color, state);
        }
        m.drawPathComplete(pen);
    }

    private Bitmap shot(int w, int h, Region dirty) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        m.onPaintDraw(new Canvas(b), dirty);
        return b;
    }

    @Test
    public void strokeColoursItsPathInPenColourAndWidth() {
        m.initManager(600, 300);
        stroke(3, Color.RED, 8, "Pen", 200, 100, 260, 100, 320, 100); // across the tiles' edge x = 256
        Bitmap b = shot(600, 300, new Region());
        for (int x = 200; x <= 320; x += 4) {
            // A width of 8 centred on y = 100 covers rows 96 to 104. So rows 97 and 102 must be
            // red, and rows 94 and 105 must stay transparent.
            assertEquals(Color.RED, b.getPixel(x, 97));
            assertEquals(Color.RED, b.getPixel(x, 102));
            assertEquals(0, b.getPixel(x, 105));
            assertEquals(0, b.getPixel(x, 94));
        }
        assertEquals(0, b.getPixel(330, 100));
    }

    @Test
    public void eraserAndClearScreenLeaveItTransparent() {
        m.initManager(600, 300);
        stroke(0, Color.BLUE, 8, "Pen", 100, 100, 300, 100);
        stroke(1, Color.BLUE, 8, "Pen", 100, 200, 300, 200);
        stroke(0, Color.BLUE, 20, "Eraser", 150, 100, 200, 100, 250, 100);
        assertFalse(m.isInEraserMode()); // the pen is a pen again after the eraser's stroke
        Bitmap b = shot(600, 300, new Region());
        // The 20-wide eraser from x = 150 to 250 clears the middle of pen 0's line. The line end
        // at x = 120 and pen 1's line at y = 200 stay blue.
        assertEquals(0, b.getPixel(200, 100));
        assertEquals(Color.BLUE, b.getPixel(120, 100));
        assertEquals(Color.BLUE, b.getPixel(200, 200));
        assertTrue(m.clearScreen());
        assertTrue(shot(600, 300, new Region()).sameAs(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void dirtyRegionSizePenIndexAndRelease() {
        m.initManager(100, 100);
        TiledBitmapCanvas canvas = m.getTiledBitmapCanvas();
        m.initManager(40, 40);
        // A second, smaller initManager keeps the same tiled canvas instead of making a new one.
        assertSame(canvas, m.getTiledBitmapCanvas());
        stroke(0, Color.RED, 8, "Pen", 10, 50, 90, 50);
        Region dirty = new Region(0, 0, 50, 100);
        // Only the dirty left half, x below 50, is drawn, so x = 70 stays empty. The call then
        // leaves the region empty.
        Bitmap b = shot(100, 100, dirty);
        assertEquals(Color.RED, b.getPixel(30, 50));
        assertEquals(0, b.getPixel(70, 50));
        assertTrue(dirty.isEmpty());
        // An empty region draws the whole canvas, which now shows the right half too.
        assertEquals(Color.RED, shot(100, 100, dirty).getPixel(70, 50));
        // Both pen indexes lie outside the manager's range and must throw
        // ArrayIndexOutOfBoundsException.
        for (int pen : new int[]{-1, 10}) {
            try {
                m.drawPathMoveTo(pen, 1, 1, 500, 500, 8, Color.RED, "Pen");
                fail();
            } catch (ArrayIndexOutOfBoundsException expected) {
            }
        }
        m.release();
        assertNull(m.getTiledBitmapCanvas());
        assertNull(m.getBrushesPlotter());
        canvas.drawTo(new Canvas(b), 0, 0, null, false); // freed: draws nothing, throws nothing
    }
}
