/*
 * Loads a palette-indexed picture from a resource under /Images/, resizes it toward a requested
 * screen size while loading, and draws it through an MIDP Graphics. load opens the stream and
 * passes it to readData. readData reads the header, frame offsets and palette, then keeps either
 * raw pixels or run-length data in m_byData, resizing them with MatchScrScale or
 * MatchScrScaleCompress. paint and Clear read m_byData, m_sClrTab and m_nWidth/m_nHeight, so they
 * need a successful load first. paint hands over to paintCompress when the compression flag read
 * from the header is 1.
 */
package lanlemex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class CImage 
{
	/**
	 * Holds either m_nWidth*m_nHeight palette indexes, one per pixel in row order, or, when
	 * m_nCompress is 1, row groups. Each group is a row-count byte followed by (run length,
	 * palette index) byte pairs until the lengths reach the width. Index 0 is never drawn.
	 */
	private byte[]	 m_byData = null;//图片控制的存放位置
	/**
	 * Three entries per colour (red, green, blue), each a byte value 0-255 as returned by
	 * InputStream.read. Colour index c is looked up at (c+Style)*3.
	 */
	private short[]  m_sClrTab = null;//调自定义色板
        /**
         * One 16-bit little-endian value per frame, kept in file order.
         */
        private int[]    m_FrmPtr = null;//多帧控制的位置指针

        private int m_nCompress = 0;//压缩标志，1为压缩，0为不压缩
        private int m_nCompressDir = 0;//行程压缩方向

	public	int		 m_nWidth;//图片宽
	public  int		 m_nHeight;//图片高
        public  int              m_nFrmCount;//帧数
        public  int              m_nClrCount;//颜色数量
        public  int              m_nInterval;//间隔
        /**
         * Byte count of the pixel data as stored in the file, so at most 65535. After
         * MatchScrScaleCompress it holds the length of the rewritten run data.
         */
        private int              m_nSize;//文件大小

        public	String  m_strFileName = null;

	public CImage()
	{
		m_byData	= null;
		m_nWidth	= 0;
		m_nHeight	= 0;
		m_nSize         = 0;
	}

	/**
	 * Width and Height are the target size passed on to readData. The stream is closed whatever
	 * readData returns, and any IOException, including one thrown by close, yields false.
	 */
	public boolean load(String filename,int Width,int Height)//图片的导入
	{

		InputStream is = null;
		m_strFileName = filename;
		// Resources are looked up from the classpath root under /Images/, so a name x becomes
		// /Images/x.
		String PicName = "/Images/" + m_strFileName;

		try
		{
			is = getClass().getResourceAsStream(PicName);
			if(is == null)
			{
				return true;
			}
			if (false != readData(is,Width,Height))
			{
				is.close();
				return true;
			}
			is.close();
			return false;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * Header fields are single unsigned bytes, so width, height, frame count and colour count are
	 * each 0-255. Any exception ends the method with false and the fields partly set, for example
	 * EOFException from readFully on short data, or ArithmeticException from a zero width or
	 * height in the modulo steps.
	 */
	protected boolean readData(InputStream is,int Width,int Height)
	{
            byte[] byData = null;

            try
            {
                m_nCompress = is.read();//得到压缩标志1为压缩
                m_nCompressDir = is.read();//得到行程压缩方向1为横向2为纵向
                
                int nWidth = is.read();//得到图片宽
                int nHeight = is.read();//得到图片高
                m_nFrmCount = is.read();//得到帧数
                m_nInterval = is.read();//得到间隔
                m_nClrCount = is.read();//得到颜色数量
                
                m_nSize = is.read();
                // The size is stored low byte first: bytes 0x34 then 0x12 give 0x1234.
                m_nSize = is.read()<<8 | m_nSize;//得到文件大小

                // The new size moves from the stored size toward the requested one by a remainder,
                // not always all the way. A stored width of 100 gives 100+20=120 for a request of
                // 120, 100+40=140 for 240, and 100-20=80 for 80. When one size is a multiple of
                // the other, the remainder is 0 and the size stays as stored. Height follows the
                // same rule, and both resize methods derive their drop or duplicate spacing from
                // these same remainders.
                if (Width>nWidth){m_nWidth    = nWidth + Width%nWidth;} else {m_nWidth    = nWidth - nWidth%Width;}//根据当前手机的屏幕大小重新调整图片宽
                if (Height>nHeight){m_nHeight    = nHeight + Height%nHeight;} else {m_nHeight    = nHeight - nHeight%Height;}//根据当前手机的屏幕大小重新调整图片高

                m_FrmPtr = new int[m_nFrmCount];//多帧控制的位置指针
		// Scratch buffer for the stored pixels when they must be resampled into m_byData.
		byData = new byte[m_nSize];
		m_sClrTab = new short[m_nClrCount*3];//调自定义色板

                
		//读取多帧数据
		for(int i=0; i<m_nFrmCount; i++) 
		{
			// Each frame offset takes two bytes, low byte first.
			m_FrmPtr[i] =  is.read();
			m_FrmPtr[i] = is.read()<<8|m_FrmPtr[i];
		}
                //取调色板数据
		for(int i=0; i<m_nClrCount*3; i++) 
		{
			// read returns -1 at end of stream, which is stored here as a -1 component.
			m_sClrTab[i] =  (short)is.read();
		}

		// Compressed data keeps the m_nSize bytes as read and is resized afterwards, with the
		// stored size as source and the adjusted m_nWidth/m_nHeight as target.
		if(m_nCompress == 1)
		{
                        m_byData = new byte[m_nSize];
			new DataInputStream(is).readFully(m_byData);
			MatchScrScaleCompress(nWidth,nHeight,m_nWidth,m_nHeight);
			return true;
		}
		else
		{
			// Uncompressed output is one byte per target pixel. When the size is unchanged, the
			// stored bytes are read straight into it; otherwise the stored m_nSize bytes go to
			// byData and are resampled.
			m_byData	= new byte[m_nWidth*m_nHeight];//新建空间
			if(m_nWidth==nWidth && m_nHeight==nHeight)
			{
				new DataInputStream(is).readFully(m_byData); //读取图片数据
				return true;
			}
			else
			{
				new DataInputStream(is).readFully(byData);
				// MatchScrScale gets the requested Width and Height and recomputes the same
				// remainders readData used for m_nWidth and m_nHeight.
				MatchScrScale(byData,nWidth,nHeight,Width,Height);
				return true;
			}
		}
            }
            catch(Exception e)
            {
                return false;
            }
	}
	
	public int getWidth()
	{
		return m_nWidth;
	}

	public int getHeight()
	{
		return m_nHeight;
	}


	/**
	 * Resamples the stored nWidth×nHeight pixels in byData into m_byData (m_nWidth×m_nHeight) by
	 * dropping or duplicating evenly spaced columns and rows. On each axis, the remainder between
	 * the sizes is how many lines to change, and the source size divided by it is their spacing.
	 * From 100 to 80 columns the remainder is 20 and the spacing 5, so columns 0, 5, 10... are
	 * dropped; from 100 to 120 those columns are written twice. itr is the read offset in byData
	 * and itw the write offset in m_byData.
	 */
	public void MatchScrScale(byte[] byData,int nWidth,int nHeight,int Width,int Height)
	{
            int itr = 0;
            int itw = 0;
            int nDivisorX = 0;
            int nDivisorY = 0;
            int nDividendX = 0;
            int nDividendY = 0;
            int nOffX = 0;
            int nOffY = 0;
            // Writing stops once the output area is full. This also cuts off any extra rows or
            // columns when the spacing duplicates more than needed.
            int nAreaSize = m_nWidth*m_nHeight;
            if(nWidth != Width)
            {
                    if(nWidth < Width)
                    {
                            nOffX = 1;
                            nDivisorX = Width%nWidth;
                    }
                    else
                    {
                            nOffX = 0;
                            nDivisorX = nWidth%Width;
                    }
                    // A zero remainder means one size is a multiple of the other. readData then
                    // keeps the stored size, so the spacing stays 0 and lines are copied
                    // unchanged.
                    if(nDivisorX != 0)
                    {
                            //缩放滤镜
                            nDividendX = nWidth/nDivisorX;
                    }
            }

            if(nHeight != Height)
            {
                    if(nHeight<Height)
                    {
                            nOffY = 1;
                            nDivisorY = Height%nHeight;
                    }
                    else
                    {
                            nOffY = 0;
                            nDivisorY = nHeight%Height;
                    }
                    if(nDivisorY != 0)
                    {
                            //缩放滤镜
                            nDividendY = nHeight/nDivisorY;
                    }
            }

            
            for(int iY=0; iY<nHeight; iY++)//行处理
            {
                    // On a shrink, each row at the spacing is skipped by moving only the read
                    // offset. On an expand, the row written just before is copied once more before
                    // the current row is written; at row 0 nothing has been written yet, so no
                    // copy is made.
                    if(nDividendY != 0 && iY%nDividendY == 0)
                    {
                            if(nOffY == 0)
                            {
                                    itr+=nWidth;//Y轴收缩滤镜
                                    continue;
                            }
                            else
                            {
                                    if (itw-m_nWidth>=0)
                                    {
                                            for (int i=0;i<m_nWidth;i++)
                                            {
                                                    m_byData[i+itw] = m_byData[i+itw-m_nWidth];//Y轴扩展滤镜
                                            }
                                            itw+=m_nWidth;
                                            if (itw>=nAreaSize)break;
                                    }
                            }
                    }

                    // nAddX counts output columns written in this row and ends the row at
                    // m_nWidth.
                    int nAddX = 0;
                    if(nDividendX != 0)
                    {
                        for(int iX=0; iX<nWidth; iX++)//收缩滤镜
                        {
                                // A column at the spacing is skipped when shrinking and written
                                // twice when expanding.
                                if(iX%nDividendX == 0)
                                {
                                        if(nOffX == 0)
                                        {
                                                continue;
                                        }
                                        m_byData[nAddX+itw] = byData[iX+itr]; //取自定义色板
                                        nAddX++;
                                        if (nAddX>=m_nWidth)break;
                                        m_byData[nAddX+itw] = byData[iX+itr]; // 取自定义色板
                                        nAddX++;
                                        if (nAddX>=m_nWidth)break;
                                }
                                else
                                {
                                        m_byData[nAddX+itw] = byData[iX+itr]; //取自定义色板
                                        nAddX++;
                                        if (nAddX>=m_nWidth)break;
                                }
                        }
                    }
                    else
                    {
                        // A zero spacing only occurs when m_nWidth equals nWidth, so a straight
                        // copy fills the row exactly.
                        for(int iX=0; iX<nWidth; iX++)
                        {
                                m_byData[iX+itw] = byData[iX+itr]; //取自定义色板
                        }
                    }
                    itw+=m_nWidth;
                    itr+=nWidth;
                    if (itw>=nAreaSize)break;
                 }
	}

	/**
	 * Applies the same drop-or-duplicate resize as MatchScrScale, but to the run-length data in
	 * m_byData, changing counts instead of copying pixels. It then replaces m_byData and m_nSize
	 * with the result. Counts are signed bytes, so no group or run may exceed 127; grown counts
	 * are split into a 127 part and a remainder with the same value. The output buffer is twice
	 * the input size.
	 */
	public void MatchScrScaleCompress(int nWidth,int nHeight,int Width,int Height)
	{
            int nRead = 0;
            int nWrite = 0;
            int nDivisorX = 0;
            int nDivisorY = 0;
            int nDividendX = 0;
            int nDividendY = 0;
            int nOffX = 0;
            int nOffY = 0;

            int nCount = 0;
            byte Count = 0;
            int nX = 0;
            byte[] byData = new byte[m_nSize*2];
            //找出匹配的缩放滤镜
            if(nWidth != Width)
            {
                    if(nWidth < Width)
                    {
                            nOffX = 1;
                            nDivisorX = Width%nWidth;
                    }
                    else
                    {
                            nOffX = 0;
                            nDivisorX = nWidth%Width;
                    }
                    if(nDivisorX != 0)
                    {
                            //缩放滤镜
                            nDividendX = nWidth/nDivisorX;
                    }
            }

            if(nHeight != Height)
            {
                    if(nHeight < Height)
                    {
                            nOffY = 1;
                            nDivisorY = Height%nHeight;
                    }
                    else
                    {
                            nOffY = 0;
                            nDivisorY = nHeight%Height;
                    }
                    if(nDivisorY != 0)
                    {
                            //缩放滤镜
                            nDividendY = nHeight/nDivisorY;
                    }
            }

            int nTotal = 0;
            int nYTemp = 0;
            int nC = 0;

            // nTotal counts source rows consumed, nC the rows already changed, and nDivisorY the
            // rows still to change. When a group reaches the next spacing point, nYTemp is how
            // many points it passed, capped by what is left. From 100 to 80 rows (spacing 5, 20
            // rows), a first group of 12 gives 12/5-0=2, so 10 rows are written and nC becomes 2.
            // A next group of 3 gives 15/5-2=1, so 2 rows are written.
            while(nTotal<nHeight)//行压缩数据处理
            {
                    int nYOver = 0;
                    int nYCount = m_byData[nRead++];
                    nTotal+=nYCount;//读取Y个数
                    nYTemp=0;
                    if(nDividendY != 0 && nDivisorY>0)//Y轴过滤收缩处理
                    {
                            if(nTotal >= nC*nDividendY)
                            {
                                    nYTemp = nTotal/nDividendY-nC;//间隔

                                    if(nDivisorY-nYTemp<0)nYTemp=nDivisorY;		//防止超过
                                    if(nOffY == 0)
                                    {
                                            nYCount-=nYTemp;//Y轴收缩滤镜
                                            nDivisorY-=nYTemp;
                                            nC+=nYTemp;
                                            // A group shrunk to no rows is not written. Its runs
                                            // are read past until they cover the width, then the
                                            // next group begins.
                                            if(nYCount<1)
                                            {
                                                    int nX1 = 0;
                                                    while (nX1<nWidth)
                                                    {
                                                            int nX2 = m_byData[nRead++];												
                                                            nRead++;
                                                            nX1 += nX2;
                                                    }
                                                    continue;
                                            }
                                    }
                                    else
                                    {
                                            nYCount+=nYTemp;
                                            // A grown group over 127 rows keeps 127 here, and the
                                            // excess is written after it as a second group with a
                                            // copy of this row's runs.
                                            if(nYCount>127)
                                            {
                                                    nYOver = nYCount - 127;
                                                    nYCount = 127;
                                            }
                                            nDivisorY-=nYTemp;
                                            nC+=nYTemp;
                                    }
                            }
                    }
                    byData[nWrite++] = (byte)(nYCount);

                    // Remembers where this row's runs start in the output so the overflow group
                    // can copy them.
                    int nRead2 = nWrite;
                    // The column budget resets for each row, since every row's runs cover the full
                    // width and need the same columns changed.
                    int nDivX = nDivisorX;//每行重新计算
                    if(nDividendX != 0 && nDivX>0)//X轴缩放处理
                    {
                        int nX1 = 0;
                        nX = 0;
                        while (nX1<nWidth)
                        {
                                Count = m_byData[nRead++];
                                nX1+=Count;
                                // Columns follow the row scheme: nX counts columns changed in this
                                // row, and nStep counts the spacing points this run has reached.
                                // On a shrink the run loses nStep and vanishes if nothing is left.
                                // On an expand it gains nStep, and past 127 it becomes a 127 run
                                // plus a remainder run of the same colour.
                                if(nX1>=nX*nDividendX)
                                {
                                        int nStep = nX1/nDividendX-nX;
                                        if(nDivX-nStep<0)nStep = nDivX;
                                        if(nOffX == 0)
                                        {
                                                nCount = Count - nStep;
                                                nX+=nStep;
                                                if(nCount > 0)
                                                {
                                                        byData[nWrite++] = (byte)(nCount);
                                                        byData[nWrite++] = m_byData[nRead];
                                                }
                                                nDivX-=nStep;
                                                nRead++;
                                                continue;
                                        }
                                        else
                                        {
                                                nCount = Count + nStep;

                                                if(nCount>127)
                                                {
                                                        byData[nWrite++] = 127;
                                                        byData[nWrite++] = m_byData[nRead];
                                                        byData[nWrite++] = (byte)(nCount-127);
                                                        byData[nWrite++] = m_byData[nRead];
                                                        nRead++;												
                                                }
                                                else
                                                {
                                                        byData[nWrite++] = (byte)(nCount);
                                                        byData[nWrite++] = m_byData[nRead++];
                                                }
                                                nDivX-=nStep;
                                                nX+=nStep;
                                                continue;
                                        }
                                }
                                // A run that reaches no new spacing point is copied unchanged.
                                byData[nWrite++] = Count;
                                byData[nWrite++] = m_byData[nRead++];
               
                        }
                    }
                    else//X全部一样处理
                    {
                        nX = 0;
                        while (nX<nWidth)
                        {
                            Count = m_byData[nRead++];
                            byData[nWrite++] = Count;
                            byData[nWrite++] = m_byData[nRead++];
                            nX+=Count;
                        }
                    }

                    // Copies runs from nRead2 until they cover m_nWidth, giving the overflow group
                    // its own copy of the row.
                    if(nYOver > 0)//超过127的行数重复写入本行数据
                    {
                            int n1 = 0;
                            byData[nWrite++] = (byte)(nYOver);
                            while (n1<m_nWidth)
                            {
                                Count = byData[nRead2++];
                                byData[nWrite++] = Count;
                                byData[nWrite++] = byData[nRead2++];
                                n1+=Count;
                            }
                    }
            }
             // The stored size becomes the rewritten length, so later reads match the new data.
             m_nSize = nWrite;
             m_byData = byData;
	}


	/**
	 * Fills, in the colour already set on g, the area paint covers at the same scale. A negative
	 * scale divides and rounds up, so width 100 at -3 gives (100+2)/3=34; a positive one
	 * multiplies and adds one pixel; zero uses the image size.
	 */
	public void Clear(Graphics g,int iX,int iY,int nScale)
	{
		if(nScale < 0)
		{
			int nDivisorX = -nScale;
			g.fillRect(iX,iY,(m_nWidth+nDivisorX-1)/nDivisorX,(m_nHeight+nDivisorX-1)/nDivisorX);		
		}
		else if(nScale > 0)
		{
			g.fillRect(iX,iY,m_nWidth*nScale+1,m_nHeight*nScale+1);
		}
		else
		{ 
			g.fillRect(iX,iY,m_nWidth,m_nHeight);
		}
	}

        /**
         * Draws each non-zero pixel as a filled rectangle in its palette colour, leaving index 0
         * uncovered. Style shifts every index before lookup. A positive scale draws each pixel as
         * an nScale square, a negative one draws every nScale-th pixel of every nScale-th row at
         * 1×1, and zero draws 1:1. Compressed images go to paintCompress, whose scale rules
         * differ.
         */
        public void paint(Graphics g,int iX,int iY,int nDelI,int nScale,int Style)
	{
		if(m_nCompress == 1)
		{
			paintCompress(g,iX,iY,nDelI,nScale,Style);
			return;
		}
		int nDrawX = 0;
		int iI = 0;

		byte clr;

		int nDrawY = iY;

               if(nScale > 0)
		{
			for(int iPosY = 0; iPosY < m_nHeight; iPosY++)
			{
				iI = iPosY*m_nWidth;
				nDrawX = iX;
				for(int iPosX = 0; iPosX < m_nWidth; iPosX++)
				{
					clr = m_byData[iPosX+iI];

					if(0 != clr)
					{
						// Index 2 with Style 0 reads red, green and blue from palette entries 6, 7
						// and 8.
						g.setColor(m_sClrTab[(clr+Style)*3],m_sClrTab[(clr+Style)*3+1],m_sClrTab[(clr+Style)*3+2]);
						g.fillRect(nDrawX,nDrawY,nScale,nScale);
					 }
					nDrawX+= nScale;
				}
				nDrawY+=nScale;
			  }
		}
		else if(nScale<0)
		{
			// Stepping by the scale samples columns 0, 3, ... 99 of a 100-wide image at -3, which
			// is 34 pixels and matches Clear.
			nScale = -nScale;
			for(int iPosY = 0; iPosY < m_nHeight; iPosY+= nScale)
			{
				iI = iPosY*m_nWidth;

				nDrawX = iX;
				for(int iPosX = 0; iPosX < m_nWidth; iPosX+=nScale)
				{
					clr = m_byData[iPosX+iI];

					 if(0 != clr)
					{
						g.setColor(m_sClrTab[(clr+Style)*3],m_sClrTab[(clr+Style)*3+1],m_sClrTab[(clr+Style)*3+2]);
						g.fillRect(nDrawX,nDrawY,1,1);
					}
					nDrawX++;
				}
				nDrawY++;
			 }
		}
		else
		{
			for(int iPosY = 0; iPosY < m_nHeight; iPosY++)
			{
				iI = iPosY*m_nWidth;
				nDrawX = iX;

				for(int iPosX = 0; iPosX < m_nWidth; iPosX++)
				{
					clr = m_byData[iPosX+iI];

					if(0 != clr)
					{
						g.setColor(m_sClrTab[(clr+Style)*3],m_sClrTab[(clr+Style)*3+1],m_sClrTab[(clr+Style)*3+2]);
						g.fillRect(nDrawX,nDrawY,1,1);
					}
					nDrawX++;
				}
				nDrawY++;
			}
		}
	}


	/**
	 * Walks the row groups of the run-length data, drawing each (run, index) pair as one rectangle
	 * run pixels wide and as tall as the group. Scales above 1 multiply both sides, scales below
	 * -1 shrink by an approximate division with carries, and -1, 0 and 1 all draw 1:1.
	 */
	public void paintCompress(Graphics g,int iX,int iY,int nDelI,int nScale,int Style)
	{
		int iCountY = 0;
		int nDrawX = 0;
		byte Count = 0;
		byte clr;
		int nDrawY = iY;

		if(nScale > 1)
		{
			int iTotal = 0;
			int j = 0;
                        int k = 0;
                        for (int i = 0; i<m_nHeight;)
                        {
                                nDrawX = iX;
                                iCountY = m_byData[j++];
                                iTotal = 0;

				while(iTotal<m_nWidth)
				{			
                                        // k keeps the position of the run length so it can be read
                                        // again for the rectangle width after j has moved past it.
                                        k = j;
                                        iTotal = iTotal + m_byData[j++];
									

					clr = m_byData[j++];

					if(0 != clr)
					{
						g.setColor(m_sClrTab[(clr+Style)*3],m_sClrTab[(clr+Style)*3+1],m_sClrTab[(clr+Style)*3+2]);
						g.fillRect(nDrawX,nDrawY,nScale*m_byData[k],nScale*iCountY);
					}
					nDrawX+= nScale*m_byData[k];
				 }

				i += iCountY;
				nDrawY+=nScale*iCountY;
			}
		}
		else if(nScale<-1)
		{
			int iNowCountY  = 0;
                        int iNowNowY  = 0;
                        int iNowCountX  = 0;
                        int nNowX = iX;
                        int j = 0;
			nScale = -nScale;

			for(int iPosY = 0; iPosY < m_nHeight;)
			{
				iCountY = m_byData[j++];
				iPosY += iCountY;
				// iNowNowY carries rows owed from the last drawn group and is taken off this one.
				// A group drawn at scale s gets count/s plus count%s rows: 10 rows at scale 3 give
				// 3+1=4, and 4%3=1 is carried.
				iNowCountY = iCountY - iNowNowY;
				if(iNowCountY>nScale)
				{
					int iNowH = iNowCountY/nScale+iNowCountY%nScale;
					iNowNowY = iNowH%nScale;

					nNowX = iX;
					iNowCountX = 0;
					
					for(int iPosX = 0 ; iPosX < m_nWidth;)
					{
						Count = m_byData[j++];
						clr = m_byData[j++];
						iPosX += Count;
						int iNowCount = Count - iNowCountX;
						// Runs follow the same rule across, using iNowCountX. A run no longer than
						// the scale is not drawn, does not move nNowX, and only uses up the carry.
						if(iNowCount>nScale)
						{
							int iNowW = iNowCount/nScale+iNowCount%nScale;
							iNowCountX = iNowW%nScale;

							if(0 != clr)
							 {
							g.setColor(m_sClrTab[(clr+Style)*3],m_sClrTab[(clr+Style)*3+1],m_sClrTab[(clr+Style)*3+2]);
							 g.fillRect(nNowX,nDrawY,iNowW,iNowH);
							}

							nNowX += iNowW;

						}
						else if(iNowCountX>0)
						{
							iNowCountX -= Count;
						}
					}
					nDrawY += iNowH;
				}
				else
				{
					// A group no taller than the scale draws nothing and uses up the carry. Its
					// runs are still read past so that j reaches the next group.
					if(iNowNowY>0)
					{
						iNowNowY -= iCountY;
					}

					//跳过本行数据
					int iNowTotal = 0;
					while(iNowTotal < m_nWidth)
					{
						iNowTotal+=m_byData[j++];
						j++;
					}
				}
			}

		}

		else 
		{
			// At 1:1 each pair becomes a rectangle Count pixels wide and iCountY rows tall.
			int iTotal = 0;
			int j = 0;
                        for (int i = 0; i<m_nHeight;)
			{
				nDrawX = iX;

				iCountY = m_byData[j++];

				i += iCountY;
				iTotal = 0;

				while(iTotal<m_nWidth)
				{
					Count = m_byData[j++];
					clr = m_byData[j++];

					iTotal+= Count;

					if(0 != clr)
					{
						g.setColor(m_sClrTab[(clr+Style)*3],m_sClrTab[(clr+Style)*3+1],m_sClrTab[(clr+Style)*3+2]);
						g.fillRect(nDrawX,nDrawY,Count,iCountY);
					}
					nDrawX+= Count;
				}
				nDrawY+=iCountY;
			}
		}
	}
}
