package lanlemex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageTest extends GameTest {
	static final int A = 0xFF0000, B = 0x00FF00, C = 0x0000FF, D = 0xFFFF00;

	/**
	 * Reads a 4x2 .img of palette 0, A, B, C, D with the given pixel data for a screen size, from a
	 * stream that hands out at most 3 bytes a read, as a stream may.
	 */
	static CImage read(int compress, int width, int height, int... data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b : new int[] { compress, 0, 4, 2, 1, 0, 5, data.length, 0, 0, 0, 0, 0, 0 })
			out.write(b);
		for (int c : new int[] { A, B, C, D }) {
			out.write(c >> 16);
			out.write(c >> 8 & 0xFF);
			out.write(c & 0xFF);
		}
		for (int b : data)
			out.write(b);
		CImage img = new CImage();
		assertTrue(img.readData(new ByteArrayInputStream(out.toByteArray()) {
			public int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 3));
			}
		}, width, height));
		assertEquals(width, img.getWidth());
		return img;
	}

	/** The colours of the image's top row, painted 1:1 as the game paints it. */
	static int[] row(CImage img) {
		Image screen = Image.createImage(8, 2);
		img.paint(screen.getGraphics(), 0, 0, 0, 0, 0);
		int[] rgb = new int[img.getWidth()];
		screen.getRGB(rgb, 0, rgb.length, 0, 0, rgb.length, 1);
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xFFFFFF;
		return rgb;
	}

	@Test
	public void readsUncompressedAndResizesToTheScreen() {
		int[] pixels = { 1, 2, 3, 4, 1, 2, 3, 4 };
		assertArrayEquals(new int[] { A, B, C, D }, row(read(0, 4, 2, pixels)));
		assertArrayEquals(new int[] { A, A, B, C, C, D }, row(read(0, 6, 2, pixels)));
		assertArrayEquals(new int[] { B, C, D }, row(read(0, 3, 2, pixels)));
	}

	@Test
	public void readsRunLengthCompressedAndResizesToTheScreen() {
		int[] runs = { 2, 1, 1, 1, 2, 2, 3 }; // two rows of: 1 of colour 1, 1 of 2, 2 of 3
		assertArrayEquals(new int[] { A, B, C, C }, row(read(1, 4, 2, runs)));
		assertArrayEquals(new int[] { A, B, B, C, C, C }, row(read(1, 6, 2, runs)));
		assertArrayEquals(new int[] { A, B, C }, row(read(1, 3, 2, runs)));
	}

	@Test
	public void libraryGivesOneIdPerFileAndMinusOneWhenLoadingFails() {
		CImgLib lib = new CImgLib();
		assertEquals(0, lib.load("sars.img", 16, 11));
		assertEquals(1, lib.load("killsars.img", 16, 11));
		assertEquals(0, lib.load("sars.img", 32, 22));
		assertEquals(16, lib.getWidth(0));
		assertEquals(-1, lib.load("ui0.img", 0, 0));
	}

	@Test
	public void monochromeScreenGetsAWhiteBoardAndGreyGems() throws Exception {
		s_Canvas.m_bColor = false;
		newGame(10);
		assertEquals(0xFFFFFF, s_Loop.m_nBkColor);
		assertEquals(21, getInt("m_nClrBeg"));
		waitFor(() -> cellPixel(3, 0) == 0x202020, 3000);
		assertEquals(0xFFFFFF, pixel(2 + 5, TOP + 4 + 50));
	}
}
