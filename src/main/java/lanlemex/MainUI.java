/*
 * Loads four interface images through the main loop's image library and draws them as one panel,
 * shifted vertically by nY. It redraws only when flagged or forced.
 */
package lanlemex;

import javax.microedition.lcdui.Graphics;

class MainUI {
	private int[] m_Image = null;
	private CMainLoop m_MainLoop = null;

	public boolean m_bRepaint = true;
	private int m_nTimes1 = 1;
	private int m_nTimes2 = 1;

	public MainUI(CMainLoop mainloop) {
		m_Image = new int[4];
		m_MainLoop = mainloop;
	}

	void loadImage() {
		// Width and height pairs for ui0 to ui3, scaled by m_nTimes1/m_nTimes2 with integer
		// division after the multiply; at 3/2, the height 96 becomes 144.
		int dtimes[] = { 2, 96, 84, 4, 42, 96, 84, 4 };
		String name = "ui";

		for (int i = 0; i < 4; i++) {
			int nWidth = m_nTimes1 * dtimes[i * 2] / m_nTimes2;
			int nHeight = m_nTimes1 * dtimes[i * 2 + 1] / m_nTimes2;
			m_Image[i] = m_MainLoop.m_ImgLib.load(name + i + ".img", nWidth,
					nHeight);
		}
	}

	public void SetScreenRect(int nTimes1, int nTimes2) {
		m_nTimes1 = nTimes1;
		m_nTimes2 = nTimes2;
	}

	void paint(Graphics g, boolean bForce, int nY) {
		if (m_bRepaint == false && bForce == false)
			return;

		// Images 0, 1 and 2 sit left to right. Image 3 sits to the right of image 0 and is
		// bottom-aligned with it.
		m_MainLoop.m_ImgLib.paint(g, m_Image[0], 0, 0, 0, nY, 0);
		m_MainLoop.m_ImgLib.paint(g, m_Image[1],
				m_MainLoop.m_ImgLib.getWidth(m_Image[0]), 0, 0, nY, 0);
		m_MainLoop.m_ImgLib.paint(g, m_Image[2],
				m_MainLoop.m_ImgLib.getWidth(m_Image[0])
						+ m_MainLoop.m_ImgLib.getWidth(m_Image[1]), 0, 0, nY,
				0);
		m_MainLoop.m_ImgLib.paint(g, m_Image[3],
				m_MainLoop.m_ImgLib.getWidth(m_Image[0]),
				m_MainLoop.m_ImgLib.getHeight(m_Image[0])
						- m_MainLoop.m_ImgLib.getHeight(m_Image[3]), 0, nY, 0);

		m_bRepaint = false;
	}
}
