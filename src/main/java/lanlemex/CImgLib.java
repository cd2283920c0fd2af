/*
 * Keeps loaded CImage objects in a Vector and hands out their positions as resource IDs. The size,
 * Clear and paint calls forward an ID to the matching image. Loading a file name already held
 * returns its existing ID without reading again.
 */
package lanlemex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class CImgLib {
	//Image管理库
	Vector m_ImgLib;
	public CImgLib()
	{
		m_ImgLib = new Vector(5,1);
	}
	//导入图片
	int load(String filename,int Width,int Height)
	{
		int nIndex = findSame(filename);
		if( nIndex != -1 ){
			return nIndex;
		}
		CImage pImage = new CImage();
		if( false == pImage.load(filename,Width,Height)) 
		{ 
			return -1; 
		}
		m_ImgLib.addElement(pImage);
		return m_ImgLib.indexOf(pImage);
	} 
	int findSame( String filename ) 
	{      
		CImage pImage = null; 
		int nSize = m_ImgLib.size(); 
		for(int i=0; i<nSize; i++) 
		{ 
			pImage = (CImage) m_ImgLib.elementAt(i); 
			if(pImage != null && pImage.m_strFileName != null && pImage.m_strFileName.equals(filename) ) 
			{ 
				return i; 
		     	} 
		} 
		return -1; 
	}     

	int getWidth( int ResourceID ) 
	{ 
		CImage pImage = null; 
		if( ResourceID >= m_ImgLib.size() ){ return 0; }
		pImage = (CImage) m_ImgLib.elementAt(ResourceID); 
		if( pImage != null ) 
		{
		     	return pImage.getWidth(); 
		}
		return 0; 
	}
	int getHeight( int ResourceID ) 
	{ 
		CImage pImage = null; 
		if( ResourceID >= m_ImgLib.size() ){ return 0; }
		pImage = (CImage) m_ImgLib.elementAt(ResourceID); 
		if( pImage != null )
		 	{ 
		     return pImage.getHeight(); 
		}
		return 0; 
	}

	/**
	 * Removing shifts every later image down one place, so a held ID above nIndex then names the
	 * image that followed it.
	 */
	void removeAt(int nIndex)
	{
		m_ImgLib.removeElementAt( nIndex );
	}
	void Clear( Graphics g,int ResourceID,int iX, int iY,int nScale )
	{      
		CImage pImage = null; 
		if( ResourceID >= m_ImgLib.size() ){ return; }
		pImage = (CImage) m_ImgLib.elementAt(ResourceID); 
		if(pImage != null)
		{ 
		     pImage.Clear(g,iX,iY,nScale); 
		}
	}

	void paint( Graphics g,int ResourceID,int iX, int iY,int nDelI,int nScale,int Style )
	{ 
        	CImage pImage = null; 
         	if( ResourceID >= m_ImgLib.size() ){ return; }
         	pImage = (CImage) m_ImgLib.elementAt(ResourceID); 
        	if(pImage != null) 
      	{ 
            pImage.paint(g,iX,iY,nDelI,nScale,Style); 
            } 
	}
}
