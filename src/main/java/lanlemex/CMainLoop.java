/*
 * Runs a falling-pair gem game on a 7-by-11 byte grid, where each cell holds one colour bit, a
 * viral flag and a repaint flag. run() is the game thread. In play it steps the falling pair
 * through ProcessCtrl; when the pair lands, CheckDestroyLine or CheckDestroyRow clears runs of
 * four or more of one colour. FallStateBegin and RunFall then drop loosened gems, and CheckDestroy
 * chains further clears until nothing moves; clearing the last viral cell wins, and three seconds
 * later the next level loads. The input methods and ProcessCtrl change the grid under this
 * object's monitor, while paint redraws either the whole board or only flagged cells and the
 * moving pair. States go through setState, which keeps the one prior state that pause, resume and
 * the pre-full-paint frame return to.
 */
package lanlemex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Implements Runnable so run can drive the game on its own thread; the loop there ends only after
 * destroy sets m_bQuit.
 */
public class CMainLoop implements Runnable
{
	//random
	static Random random = new Random();
	//GAME RUN STATE
	private static final int RUNSTATE_PLAY = 0;
	private static final int RUNSTATE_FALL = 1;
	private static final int RUNSTATE_VICTROY = 2;
	private static final int RUNSTATE_OVER = 3;
	private static final int RUNSTATE_LOADING = 4;
	private static final int RUNSTATE_PREFULLPAINT = 5;
	/**
	 * A one-frame state: the next paint shows the wait message, sets m_bMustRepaint and puts the
	 * saved state back.
	 */
	private static final int RUNSTATE_PAUSE = 6;

	/**
	 * A cell (col, row) sits at index col + row * GRID_WIDTH in m_Scene, so column 3 of row 1 is
	 * index 10.
	 */
	static final int GRID_WIDTH = 7;
	static final int GRID_HEIGHT = 11;
    /**
     * Captured by paint on the loading, pre-full-paint and full-repaint frames; PaintMsg centres
     * its message using the width and height.
     */
    public int m_nClipX = 0;             
    public int m_nClipY = 0;
    public int m_nClipWidth = 0;
    public int m_nClipHeight = 0;
	//img res lib
	public   CImgLib m_ImgLib;
	//Screen info
	public int m_nScrWidth = 0;
	public int m_nScrHeight = 0;
	//game status; volatile, as run() spins on them while other threads pause, resume or end it
	public volatile boolean m_bQuit = false;
	public volatile boolean m_bPause = false;
	/**
	 * Gates the four move methods; a landing or a fall clears it, and CreateNewCtrl or startLevel
	 * sets it again.
	 */
	public boolean m_bCanInput = true;
	public boolean m_bShowAlert = false;
	/**
	 * Milliseconds slept per pass of run in play and in the waiting states; static, so every
	 * instance shares it.
	 */
	static int m_nDelay = 10;
	//screen info
	public int m_nTileWidth = 11;
	public int m_nTileHeight = 8;

	
	public MainUI m_UI;
	public GameCanvas m_Canvas;

	//sys color
	public int m_nBkColor = 0x1A594A;

	//game run state
	private int m_nOldState = RUNSTATE_PLAY;
	/**
	 * Written by the game thread and read by paint; m_nOldState keeps the one state that
	 * restoreState and the pre-full-paint frame return to.
	 */
	private volatile int m_nRunState= RUNSTATE_PLAY;
	//current game level
	private int m_nLevel = 0;
    //data scene for grid
	private byte[] m_Scene = null;
	//need repaint screen
	boolean m_bMustRepaint = true;
	//WIN GAME
	public int m_nVirualTotal = 0;
	
	//LEVEL DEFINE
	static final int LEVELCOUNT = 1;
	//level msg string
	private String m_Msg;
	//timer
	private long m_lTimer = 0;
	/**
	 * Tick counter shared by ProcessCtrl and RunFall: play steps once per m_nSpeedMax ticks, a
	 * fall once per m_nSpeedMax / 4.
	 */
	private int m_nSpeed = 0;
	private int m_nSpeedMax = 60;
	//control
	//display in Screen
	private int m_nX;	//current colum
	private int m_nY;	//current row
	/**
	 * Where the pair was last drawn; the partial repaint blanks the empty cells around it before
	 * drawing the pair at its new place.
	 */
	private int m_nOldX;
	private int m_nOldY;

	/**
	 * When false, the pair lies horizontal in (m_nX, m_nY) and (m_nX+1, m_nY). When true, it
	 * stands vertical with m_byCtrl[0] in (m_nX, m_nY) and m_byCtrl[1] above it in (m_nX, m_nY-1),
	 * so m_nY is then at least 1.
	 */
	private boolean m_bCtrlDir = false;
	private boolean m_bPaintCtrl = true; 
	private boolean m_bRePaint = true; 
	
	/**
	 * While set, the next ProcessCtrl step spawns a pair instead of moving one; ReBegin sets it
	 * after each landing.
	 */
	private boolean m_bCreateCtrl = true;	//first creat control
	private byte[] m_byCtrl = new byte[2]; //current control	
	private byte[] m_byToCtrl = new byte[2];	//for next control

	//=====destroy=====
	private int m_nDestroyXBeg = -1;
	/**
	 * Bounding box of the cells cleared by the latest landing or chain. X bounds of -1 and Y
	 * bounds below 1 count as unset, so the widening tests in the Check methods replace them
	 * instead of comparing. FallStateBegin reads XBeg, XEnd and YEnd, and RunFall resets all four
	 * when a fall settles.
	 */
	private int m_nDestroyXEnd = -1;
	private int m_nDestroyYBeg = -1;
	private int m_nDestroyYEnd = -1;
	/**
	 * For each column, the row RunFall starts scanning upward from; a value of 0 leaves the column
	 * idle. m_nFallCtrlY1 holds rows found by FallStateBegin's outward walk until they are copied
	 * in.
	 */
	private int m_nFallCtrlY[] = new int[GRID_WIDTH];   // Fall line for Fall scene
	private int m_nFallCtrlY1[] = new int[GRID_WIDTH];  // Fall line for Fall scene
	private int m_nClrBeg = 0;         //first image index of the gem colors
	/**
	 * Toggled by up() so the pair's colours swap on every second rotation; CreateNewCtrl resets
	 * it.
	 */
	private boolean m_bChgClr = false;
	/**
	 * Asks paint to redraw the preview of the upcoming pair; set whenever that pair changes.
	 */
	private boolean m_bPaintNext = true;
	private int m_nNextX;              //NEXT SCENE POS
	private int m_nNextY;
	private int m_nScrXOff = 2;        //SCREEN RECT IN PHONE
	private int m_nScrYOff = 4;
	private long m_lRunTimer = 0;
	//score
    int m_nScore = 0;
    /**
     * Scale passed to every image call. SetScreenRect makes it a multiple of the base size when
     * positive and a divisor when negative.
     */
    int m_nTimes = 1;
    
    //====color define====
    //scene point
    private static final byte SCENE_REPAIT = (byte)0x80;
    private static final byte SCENE_REPAITMASK = 0x7F;
    /**
     * Viral cells are counted in m_nVirualTotal when loaded, and RunFall never moves them.
     */
    private static final byte SCENE_VIRAL = (byte)0x40;
    /**
     * Each colour is one bit, and every colour test masks with SCENE_POINTMASK so the flag bits
     * never affect a match.
     */
    private static final byte SCENE_POINT01 = 0x01;
    private static final byte SCENE_POINT02 = 0x02;
    private static final byte SCENE_POINT03 = 0x04;
    private static final byte SCENE_POINTMASK = 0x07;

    
    /**
     * Only allocates the grid, the image library and the UI; board size and images are set later
     * by SetScreenRect and startFirst.
     */
    public CMainLoop( GameCanvas Canvas )
    {    
    	//display thread
    	m_Canvas = Canvas;

    	//scene and level init
    	m_ImgLib = new CImgLib();

    	//create ui info
    	m_UI = new MainUI( this );

		//scene
		m_Scene = new byte[GRID_WIDTH*GRID_HEIGHT];
		//
		m_nClrBeg = 0;
    }
    //load resources and start the first level
	void startFirst()
	{        	
        	//display loading state msg
        	Loading();        	
    		//load image 
    		m_ImgLib.load("sars.img", m_nTileWidth, m_nTileHeight);
    		m_ImgLib.load("killsars.img", m_nTileWidth, m_nTileHeight);

    		//load other ui info
    		m_UI.loadImage();
    		
    		//start game level 
    		startLevel(0);
		}


	/**
	 * Starts level lv over with the score at zero; startLevel does the grid reload and the state
	 * reset.
	 */
	void restart( int lv )
	{
		// A game quit or ended while paused must not start the new one paused.
		m_bPause = false;
		m_nScore = 0;
		startLevel(lv);
		repaint();
	}

	/**
	 * Resets per-level state, reloads the grid from the level data and deals the upcoming pair;
	 * ProcessCtrl spawns the falling pair itself when m_bCreateCtrl is set. Loading goes on screen
	 * first, and the run state becomes play only at the end.
	 */
	void startLevel(int lv)
	{
		//display loading state msg
		Loading();
 		//set display info 
 		m_bCanInput = true;
 		//load level
 		m_nLevel = lv;
 		m_bPaintNext = true;
        // X bounds go to -1 and Y bounds to 0, the unset values the Check methods test for; zeroed
        // fall markers leave every column idle.
        m_nDestroyXBeg = -1;
        m_nDestroyXEnd = -1;
        m_nDestroyYBeg = 0;
        m_nDestroyYEnd = 0;
        for( int i = 0 ; i < m_nFallCtrlY.length  ; i ++ )
        {
            m_nFallCtrlY[i] = 0;
        }
        // Without colour, a white background is used and gem images start at index 21. The index
        // pos*7 + m_nClrBeg then gives 21, 28 and 35 instead of 0, 7 and 14.
        if( !m_Canvas.m_bColor )
        {
        	m_nBkColor = 0xFFFFFF;
        	m_nClrBeg = 21;
        }
		FirstInitScene(m_nLevel);


    			// nextInt() >>> 1 clears the sign bit, so % 3 yields 0, 1 or 2 and one case always
    			// matches; a negative remainder from plain nextInt() would match none.
    			switch( ( (random.nextInt()>>>1) % 3) )
    			{
    			case 0:
    				m_byToCtrl[0] = SCENE_POINT01;
    				break;
    			case 1:
    				m_byToCtrl[0] = SCENE_POINT02;
    				break;
    			case 2:
    				m_byToCtrl[0] = SCENE_POINT03;
    				break;
    			}
    		

    			switch( ( (random.nextInt()>>>1) % 3) )
    			{
    			case 0:
    				m_byToCtrl[1] = SCENE_POINT01;
    				break;
    			case 1:
    				m_byToCtrl[1] = SCENE_POINT02;
    				break;
    			case 2:
    				m_byToCtrl[1] = SCENE_POINT03;
    				break;
    			}
	
		
	     //run state reset
             m_lRunTimer = System.currentTimeMillis();
    	 m_nRunState = RUNSTATE_PLAY;
	     m_nOldState = RUNSTATE_PLAY;
		//repaint 
        if( 0 == m_nLevel )
        {
            m_Canvas.RemoveCommand();
            m_bMustRepaint = true;
        }
        else
        {
            SetFullRepaint();
        }
	}
	
	//**************************************************
	//restore game state
	void restoreState()
	{
		// Returns to the state saved by the last setState. Only one level is kept, so two setState
		// calls in a row lose the earlier state.
		m_nRunState = m_nOldState;
	}
	//**************************************************
	//set game state
	void setState( int st )
	{
		m_nOldState = m_nRunState;
		m_nRunState = st;
	}

    void SetFullRepaint()
    {
    	// paint consumes this state on the next frame: it shows the message, sets m_bMustRepaint
    	// and returns to the state saved here, so play resumes only after a full redraw.
    	setState( RUNSTATE_PREFULLPAINT ) ;
        m_Msg = "Please wait...";
        m_Canvas.RemoveCommand();
    }

	//**************************************************
	//destroy game proc
	void destroy()
	{
		// run tests this flag at the top of each pass, so the thread ends after its current pass.
		m_bQuit = true;
	}
	
	//**************************************************
	//set game delay proc
	void SetGameDelay( int nDly )
	{       
        m_nDelay = nDly;
		
	}
	
	//**************************************************
 
	public void SetScreenRect( int width, int height )
	{
	    // Picks the limiting side against a 128-by-96 base and scales every layout value from it.
	    // For 176 by 208: 176/128 = 1 is not above 208/96 = 2, so nScreen is 176 and ndef is 128.
	    // That gives m_nTimes 1, a 115-by-121 board, 16-by-11 tiles, the preview at x 130 and y 1,
	    // and board offsets of 2 and 5.
	    int nScreen ;
	    int ndef;
	    if( ( width / 128 )  > ( height/96 ))
	    {
	        nScreen = height;
	        ndef    = 96;
	    }
	    else
	    {
	        nScreen = width;
	        ndef    = 128;
	    }
	    //set times
	    if( nScreen  > ndef )
	    {
	        m_nTimes = nScreen / ndef;
	    }
	    else
	    {
	       // Sizes at or below the base take this branch: a width of 120 against 128 gives
	       // -(128/120) = -1, and exactly 128 also gives -1.
	       m_nTimes =  -( ndef / nScreen ) ;     
	    }
	    //construct - 7 colums
	    m_nScrWidth =  nScreen * 84/ndef; 
	    //set size - 11 rows
	    m_nScrHeight = nScreen *88/ndef; 
		
		// Integer division can leave a few unused pixels: 115/7 = 16 uses 112 of 115 columns.
		m_nTileWidth = m_nScrWidth / GRID_WIDTH;	
		m_nTileHeight= m_nScrHeight/ GRID_HEIGHT;
		//next pos
		m_nNextX = nScreen * 95 / ndef ;
		m_nNextY = nScreen * 1/ndef;
		//start x y	
		m_nScrXOff = nScreen * 2 /ndef;
		m_nScrYOff = nScreen * 4 /ndef;
		//ui
		m_UI.SetScreenRect(nScreen, ndef);
	}
	//**************************************************
	//game  proc
    //**************************************************
    void FirstInitScene(int lv)
    {
        // Rebuilds m_Scene from a text resource, one grid row per line, and counts viral cells.
        // With LEVELCOUNT 1, lv % LEVELCOUNT + 1 is always 1, so every level reads /data/level.1.
        // A failed read is printed and leaves the grid as far as it was filled.
        boolean bLastLine = false;
        int nRow = 0;
        int nCol = 0;
        int nChar = 0;

        InputStream is = null;
        m_nVirualTotal = 0;
        try
        {
            //First reset data
        	for( int i = 0 ; i < GRID_WIDTH * GRID_HEIGHT ; i ++ )
        	{
        		m_Scene[i] = 0;
        	}
            
            is = getClass().getResourceAsStream( "/data/level." + (lv % LEVELCOUNT + 1) );
            //
            while( ((nChar = is.read()) != -1 )  &&  (! bLastLine ))
            {
                // '1' to '3' add a plain gem of one colour, and '4' to '6' set a viral gem of the
                // same colours and count it. Any other character just advances a column, and
                // characters past GRID_WIDTH are ignored.
                switch( nChar )
                {
                case '1':
                	if( nCol < GRID_WIDTH )
                	{
                		m_Scene[nCol + nRow * GRID_WIDTH ] |= SCENE_POINT01;
                	}
                    nCol ++;
                    break;
                case '2':
                	if( nCol < GRID_WIDTH )
                	{
                		m_Scene[nCol + nRow * GRID_WIDTH ] |= SCENE_POINT02;
                	}                	
               	 nCol ++;
                  break;
                case '3':
                	if( nCol < GRID_WIDTH )
                	{
                		m_Scene[nCol + nRow * GRID_WIDTH ] |= SCENE_POINT03;
                	}                	
             	 nCol ++;
                  break;
                case '4':
                	if( nCol < GRID_WIDTH )
                	{
                		// Viral codes assign instead of OR, so the cell holds only the flag and
                		// one colour.
                		m_Scene[nCol + nRow * GRID_WIDTH ] = SCENE_VIRAL | SCENE_POINT01;
                		m_nVirualTotal += 1;
                	}                	
               	 nCol ++;
                  break;
                case '5':
                	if( nCol < GRID_WIDTH )
                	{
                		m_Scene[nCol + nRow * GRID_WIDTH ] = SCENE_VIRAL | SCENE_POINT02;
                		m_nVirualTotal += 1;
                	}                	
               	//indicate virual position	
             	 nCol ++;
                  break;
                case '6':
                	if( nCol < GRID_WIDTH )
                	{
                		m_Scene[nCol + nRow * GRID_WIDTH ] = SCENE_VIRAL | SCENE_POINT03;
                		m_nVirualTotal += 1;
                	}                	
               	//indicate virual position		
             	 nCol ++;
                  break;
                // Reading stops after GRID_HEIGHT line ends or at the end of the stream, whichever
                // comes first.
                case '\n':
                    nCol = 0;
                    nRow++;
                    if(  nRow >= GRID_HEIGHT )
                    {
                       bLastLine = true;
                    }
                    break;
                default:
                        nCol ++;                
                }
            }
            is.close();
        }
        catch(IOException e)
        {
           e.printStackTrace();
        }        
    }

	//new control 2 gem for  play
	void CreateNewCtrl()
	{
		// Spawns the pair horizontally at row 0, in columns 3 and 4, or ends the game when either
		// cell below them in row 1 is taken.
		m_nY = 0;
		m_nX = GRID_WIDTH / 2;

		m_nOldX = m_nX;
		m_nOldY = m_nY;

		m_bCtrlDir = false;
		m_bChgClr = false;
		m_bCanInput = true;

		//check game over!
		int nPos = m_nX + (m_nY + 1)*GRID_WIDTH;
		//down slip one row ,if have gem ,then end game!
		if(  ((byte)(m_Scene[nPos] & SCENE_POINTMASK) != 0 ) || 
				( (byte)(m_Scene[nPos+1] & SCENE_POINTMASK) != 0  ) )
		{
			// The current and upcoming pairs are left as they were when the game ends.
			Fail("Game Over");
		}
		else
		{
		// The upcoming pair becomes the falling pair, and a new upcoming pair is dealt the same
		// way startLevel deals one.
		m_byCtrl[0] =	m_byToCtrl[0];
		m_byCtrl[1] =	m_byToCtrl[1];
		switch( ( (random.nextInt()>>>1) % 3) )
		{
		case 0:
			m_byToCtrl[0] = SCENE_POINT01;
			break;
		case 1:
			m_byToCtrl[0] = SCENE_POINT02;
			break;
		case 2:
			m_byToCtrl[0] = SCENE_POINT03;
			break;
			
		}

		switch( ( (random.nextInt()>>>1) % 3) )
		{
		case 0:
			m_byToCtrl[1] = SCENE_POINT01;
			break;
		case 1:
			m_byToCtrl[1] = SCENE_POINT02;
			break;
		case 2:
			m_byToCtrl[1] = SCENE_POINT03;
			break;
		}

		//put the new control into the scene
		nPos = m_nX + m_nY * GRID_WIDTH;
		// The spawn cells in row 0 are overwritten, whatever they held.
		m_Scene[nPos] = m_byCtrl[0];
		m_Scene[nPos+1] = m_byCtrl[1];
		//display changed flag
		m_bPaintCtrl = true;
		m_bPaintNext = true;		
		}
	}

	//victory proc
	void Victroy()
	{
		// run waits 3000 ms from this time before loading the next level.
		m_lTimer = System.currentTimeMillis();
		setState( RUNSTATE_VICTROY );
		m_Msg = "Victroy!";
		repaint();
	}

	void Loading()
	{
		// Shows the wait message; startLevel calls this first and sets the play state at its end.
		setState( RUNSTATE_LOADING );
		m_Msg = "Please wait...";
		repaint();
	}

	void Fail(String msg)
	{
		// This loop and the canvas both enter their over states, and paint then draws the message
		// over the final board.
		setState( RUNSTATE_OVER );
		m_Canvas.setState( GameCanvas.STATE_OVER );
		m_Msg = msg;
		repaint();

	}

	//**************************************************
	//set fall
	private void FallStateBegin()
	{
	     // Puts the game into the fall state and marks the columns RunFall must scan. Every column
	     // of the cleared box is marked from its lowest row, then neighbouring columns outward on
	     // each side while they have gems to drop. Input stays off until the next pair spawns.
	     int nPos = 0;
		 int nRowTmp = 0;
		 int k;
		 int l;
	     m_bCanInput = false;
	     setState(RUNSTATE_FALL);

		//get x pos
	     if( this.m_nDestroyXBeg >= 0 && this.m_nDestroyXEnd >= 0 )
	     {
	     // Each column of the box scans from the lowest cleared row, or from its existing marker
	     // if that row is lower.
	     for( int n = this.m_nDestroyXBeg; n <= this.m_nDestroyXEnd ; n ++ )
	     {
	    	 if( m_nFallCtrlY[n] < this.m_nDestroyYEnd )
	    	 {
	    	 this.m_nFallCtrlY[n] = this.m_nDestroyYEnd;
	    	 }
	     }
	     }
	     //from left
	     boolean bFindStop = false;
	     // k remembers the farthest column accepted so far, and l the row that column's checks
	     // start from; both begin at the box edge.
	     k = this.m_nDestroyXBeg;
	     l = this.m_nDestroyYEnd;
	     for( int n = this.m_nDestroyXBeg - 1 ; n >= 0 ; n -= 1)
	     {
	    	 // The column counts as supported when its cell at row l holds a gem that is on the
	    	 // bottom row or has a gem directly below; the outward walk then stops.
	    	 bFindStop = false;
		     //find stop point
	    	 for( int p = l, pt = n +( l*GRID_WIDTH) ;( p <= this.m_nDestroyYEnd) &&
	    			 ((byte)(m_Scene[pt] &  SCENE_POINTMASK) !=  0) ; p++, pt += GRID_WIDTH )
	    	 {
	    	 		//bottom row reached or next row has stop point
	    	 		if( ( p >=  (GRID_HEIGHT - 1 )) ||
	    	 			( (byte)(m_Scene[pt + GRID_WIDTH] &  SCENE_POINTMASK) !=  0) )
	    	 		{
	    	 			bFindStop = true;
		    	 		break;	    	 			
	    	 		}

	    	 }
	    	 //canot fall
	    	 if( bFindStop )
	    	 {
	    		 break;
	    	 }
		     //find fall count
	    	 nRowTmp = l;
	    	 // From row l, viral cells are skipped upward first and then empty cells, stopping at
	    	 // the next gem up. A result of row 0 or less means nothing can drop, and the walk
	    	 // stops.
	    	 nPos = n + (nRowTmp * GRID_WIDTH);
	    	 //jump the point has virual flag
	    	 while( ( nRowTmp >= 0 )&&
	    			 ( (byte)( m_Scene[nPos] &  SCENE_VIRAL ) == SCENE_VIRAL ))
	    	 {
	    		 nRowTmp--;
	    		 nPos-=GRID_WIDTH;
	    	 }
	    	 while( ( nRowTmp >= 0 )&&
	    			 ( (byte)( m_Scene[nPos] &  SCENE_POINTMASK ) == 0 ))
	    	 {
	    		 nRowTmp--;
	    		 nPos-=GRID_WIDTH;
	    	 }
	    	 //cannot fall
	    	 if( nRowTmp <= 0 )
	    	 {
	    		 break;
	    	 }
	   		 //set fall pos
	    	 k = n;
	    	 // The next column out starts its checks from this gem's row, so each step outward
	    	 // follows the previous column's stack.
	    	 m_nFallCtrlY1[n] = nRowTmp;
	    	 l = nRowTmp;
	     }
		//add fall column
	 	 for( int n = k; n< this.m_nDestroyXBeg   ; n ++ )
	 	 {
	 		// Only columns the walk accepted get markers: the left walk fills columns k up to XBeg
	 		// - 1.
	 		m_nFallCtrlY[n] = m_nFallCtrlY1[n];
	 	 }
	     
		 //from right
	     bFindStop = false;
	     k = this.m_nDestroyXEnd;
	     l = this.m_nDestroyYEnd;
	     // The same walk runs to the right of the box, from column XEnd + 1 onward.
	     for( int n = this.m_nDestroyXEnd + 1 ; n < GRID_WIDTH ; n += 1)
		 {
			 bFindStop = false;
		     //find stop point
			 for( int p = l, pt = n +( l*GRID_WIDTH) ;( p <= this.m_nDestroyYEnd) &&
					 ((byte)(m_Scene[pt] &  SCENE_POINTMASK) !=  0) ; p++, pt += GRID_WIDTH )
			 {
				 		//bottom row reached or next row has stop point
				 		if( ( p >=  (GRID_HEIGHT - 1 )) ||
				 			( (byte)(m_Scene[pt + GRID_WIDTH] &  SCENE_POINTMASK) !=  0) )
				 		{
				 			bFindStop = true;
					    	 break;	    	 			
				 		}
				 		
			 }
		 	 //canot fall
	    	 if( bFindStop )
	    	 {
	    		 break;
	    	 }
			 //find fall count
	    	 nRowTmp = l;
	    	 nPos = n + (nRowTmp * GRID_WIDTH);
	    	 
	    	 //jump the point has virual flag
	    	 while( ( nRowTmp >= 0 )&&
	    			 ( (byte)( m_Scene[nPos] &  SCENE_VIRAL ) == SCENE_VIRAL ))
	    	 {
	    		 nRowTmp--;
	    		 nPos-=GRID_WIDTH;
	    	 }
	    	 while( ( nRowTmp >= 0 )&&
	    			 ( (byte)( m_Scene[nPos] &  SCENE_POINTMASK ) == 0 ))
	    	 {
	    		 nRowTmp--;
	    		 nPos-=GRID_WIDTH;
	    	 }
	    	 //cannot fall
	    	 if( nRowTmp <= 0 )
	    	 {
	    		 break;
	    	 }
	   		 //set fall pos
	    	 k = n;
	    	 m_nFallCtrlY1[n] = nRowTmp;
	    	 l = nRowTmp;
		 }
		//add fall column
	 	 for( int n = this.m_nDestroyXEnd + 1; n <= k   ; n ++ )
	 	 {
	 		m_nFallCtrlY[n] = m_nFallCtrlY1[n];
	 	 }
         //repaint
	 	 m_bRePaint = true;
  }
	/**
	 * Counts down the viral cells left. At zero or below it starts the victory and returns true,
	 * and every caller then returns at once, without clearing the rest of its run or starting a
	 * fall.
	 */
	boolean subVirualCount() {
		m_nVirualTotal -= 1;
		if (m_nVirualTotal <= 0) {
			// Over Game
			Victroy();
			return true;
		}
		return false;
	}
	//**************************************************
    //check gem if for destroy
    boolean CheckDestroyLine()
    {
         //now check level constructs
 	    int nRows = 1;
	// Handles a horizontal pair that landed at (m_nX, m_nY) and (m_nX+1, m_nY). It clears a row
	// run of four or more through the pair, then a column run of four or more through either gem,
	// widening the destroy box for each. It starts a fall if a run was found, and the result is
	// always true.
	int nPos = 0;
	int n;
	int p;
 	    //row check, first control point to the left
 	    byte ctrlPoint = 0;
	nPos = m_nX +  GRID_WIDTH * this.m_nY;
	ctrlPoint = m_byCtrl[0];
	// Counts m_byCtrl[0] plus matching colours to its left; the count starts at 1 for the gem
	// itself.
	for (n = m_nX - 1, p = nPos - 1; (n >= 0); n--, p -= 1) {
		if ((byte) (m_Scene[p] & SCENE_POINTMASK) == ctrlPoint) {
			nRows += 1;
		} else {
			break;
		}
	}
	int nDelRowBeg = n + 1;
	if (nRows > 3) {
		m_nDestroyXBeg = nDelRowBeg;
		m_nDestroyXEnd = m_nX;
		setState(RUNSTATE_FALL);
		m_nDestroyYBeg = m_nY;
		m_nDestroyYEnd = m_nY;
	}
	//for another
	ctrlPoint = m_byCtrl[1];
	// Different colours start a fresh count at the right gem, while equal colours carry on, so
	// both gems join one run. Example: both gems colour 1, with two colour-1 gems to their left,
	// give 3 from the left scan and 4 after the right gem, for a run from m_nX-2 to m_nX+1.
	if (m_byCtrl[0] != m_byCtrl[1]) {
		nRows = 0;
		nDelRowBeg = m_nX + 1;
	}
	nRows += 1;
	for (n = m_nX + 2, p = nPos + 2; (n < GRID_WIDTH); n += 1, p += 1) {
		if (ctrlPoint == ((byte) (m_Scene[p] & SCENE_POINTMASK))) {
			nRows += 1;
		} else {
			break;
		}
	}
	int nDelRowEnd = n - 1;
	if (nRows > 3) {
		m_nDestroyXBeg = nDelRowBeg;
		m_nDestroyXEnd = nDelRowEnd;
		setState(RUNSTATE_FALL);
		m_nDestroyYBeg = m_nY;
		m_nDestroyYEnd = m_nY;
	}

	// Clears only when the recorded span holds four or more cells; unset bounds of -1 give a
	// difference of 0 and clear nothing.
	if ((m_nDestroyXEnd - m_nDestroyXBeg) >= 3) {
		p = m_nDestroyXBeg + m_nY * GRID_WIDTH;
		for (int m = m_nDestroyXBeg; m <= m_nDestroyXEnd; m += 1) {
			if ((byte) (m_Scene[p] & SCENE_VIRAL) == SCENE_VIRAL) {
				if (subVirualCount()) {
					return true;
				}
			}
			// Cleared cells become empty but flagged, so the partial repaint blanks them.
			m_Scene[p] = SCENE_REPAIT;
			p++;
		}
	}
	// Column check

	// first ctrl point
	nRows = 1;
	// Column run through the left gem: counts downward from the row below, then upward from the
	// row above.
	nPos = m_nX + GRID_WIDTH * this.m_nY;
	ctrlPoint = m_byCtrl[0];
	for (n = m_nY + 1, p = nPos + GRID_WIDTH; (n < GRID_HEIGHT); n += 1, p += GRID_WIDTH) {
		if (ctrlPoint == ((byte) (m_Scene[p] & SCENE_POINTMASK))) {
			nRows += 1;
		} else {
			break;
		}
	}
	nDelRowEnd = n - 1;

	for (n = m_nY - 1, p = nPos - GRID_WIDTH; (n >= 0); n -= 1, p -= GRID_WIDTH) {
		if (ctrlPoint == ((byte) (m_Scene[p] & SCENE_POINTMASK))) {
			nRows += 1;
		} else {
			break;
		}
	}
	nDelRowBeg = n + 1;

	if (nRows > 3) {
		setState(RUNSTATE_FALL);
		p = m_nX + (nDelRowBeg * GRID_WIDTH);
		for (int k = 0; k < nRows; k++) {
			if ((byte) (m_Scene[p] & SCENE_VIRAL) == SCENE_VIRAL) {
				if (subVirualCount()) {
					return true;
				}
			}
			m_Scene[p] = SCENE_REPAIT;
			p += GRID_WIDTH;
		}
		// The box widens to cover both pair columns and the cleared rows, replacing any bound
		// still unset.
		if (m_nDestroyXBeg > m_nX || m_nDestroyXBeg < 0) {
			m_nDestroyXBeg = m_nX;
		}
		if (m_nDestroyXEnd < (m_nX + 1) || m_nDestroyXEnd < 0) {
			m_nDestroyXEnd = (m_nX + 1);
		}
		if (m_nDestroyYBeg < 1 || m_nDestroyYBeg > nDelRowBeg) {
			m_nDestroyYBeg = nDelRowBeg;
		}
		if (m_nDestroyYEnd < 1 || m_nDestroyYEnd < nDelRowEnd) {
			m_nDestroyYEnd = nDelRowEnd;
		}
	}

	// second ctrl point
	nRows = 1;
	// The same column check for the right gem, one index further along.
	nPos = m_nX + GRID_WIDTH * this.m_nY + 1;
	ctrlPoint = m_byCtrl[1];
	for (n = m_nY + 1, p = nPos + GRID_WIDTH; (n < GRID_HEIGHT); n += 1, p += GRID_WIDTH) {
		if (ctrlPoint == ((byte) (m_Scene[p] & SCENE_POINTMASK))) {
			nRows += 1;
		} else {
			break;
		}
	}
	nDelRowEnd = n - 1;

	for (n = m_nY - 1, p = nPos - GRID_WIDTH; (n >= 0); n -= 1, p -= GRID_WIDTH) {
		if (ctrlPoint == ((byte) (m_Scene[p] & SCENE_POINTMASK))) {
			nRows += 1;
		} else {
			break;
		}
	}
	nDelRowBeg = n + 1;

	if (nRows > 3) {
		setState(RUNSTATE_FALL);
		p = m_nX + (nDelRowBeg * GRID_WIDTH) + 1;
		for (int k = 0; k < nRows; k++) {
			if ((byte) (m_Scene[p] & SCENE_VIRAL) == SCENE_VIRAL) {
				if (subVirualCount()) {
					return true;
				}
			}
			m_Scene[p] = SCENE_REPAIT;
			p += GRID_WIDTH;
		}

		if (m_nDestroyXBeg < 0 || m_nDestroyXBeg > m_nX) {
			m_nDestroyXBeg = m_nX;
		}
		if (m_nDestroyXEnd < 0 || m_nDestroyXEnd < (m_nX + 1)) {
			m_nDestroyXEnd = (m_nX + 1);
		}
		if (m_nDestroyYBeg < 1 || m_nDestroyYBeg > nDelRowBeg) {
			m_nDestroyYBeg = nDelRowBeg;
		}
		if (m_nDestroyYEnd < 1 || m_nDestroyYEnd < nDelRowEnd) {
			m_nDestroyYEnd = nDelRowEnd;
		}
	}
	
	// The fall state here means a run was found above, so only then does the fall start.
	if (m_nRunState == RUNSTATE_FALL) {
		FallStateBegin();
	}

	return true;
    }
  
    //**************************************************
    //check gem if for destroy
    
    boolean  CheckDestroyRow( )
    {
       	// Handles a vertical pair that landed with m_byCtrl[0] at (m_nX, m_nY) and m_byCtrl[1]
       	// above it. It clears a column run of four or more through the pair, then a row run of
       	// four or more through either gem. It starts a fall if any run was found, and the result
       	// is always true.
       	boolean bRet = false;
       	//check creat new
	   	    int nRows = 1;
	   	    int n;
	   	    int p;
		    int nPos = m_nX + (m_nY * GRID_WIDTH);
		   	//up
		   		byte ctrlPoint = 0;
		   		ctrlPoint = m_byCtrl[1];
			    // Scanning starts two rows up, above the upper gem, whose own place is already
			    // counted in nRows = 1.
			    nPos -= GRID_WIDTH * 2;			    

			    for( n = m_nY - 2; (n >= 0) ; n -= 1 , nPos -= GRID_WIDTH )
			    {
			    	if( ( byte)( m_Scene[nPos] & SCENE_POINTMASK )  == ctrlPoint )
			    	{
			    		nRows += 1;
			    	}
			    	else
			    	{			    		
			    		break;
			    	}
			    }
			    int nDelRowBeg = n + 1;
			    int nDelRowEnd = m_nY - 1;
		   	  	if( nRows > 3 )
		   	  	{
				   	//must destroy
		   	  		setState(RUNSTATE_FALL);	  
		   			m_nDestroyYBeg = nDelRowBeg;
		   			m_nDestroyYEnd = nDelRowEnd;
		   			m_nDestroyXBeg = m_nX;
		   			m_nDestroyXEnd = m_nX;
		   	  	}
			    ///middle and bottom
			   	ctrlPoint = m_byCtrl[0];
					 // Different colours start a fresh count at the lower gem. Its run begins at
					 // m_nY unless the upper gem's run of four has already set the start, which
					 // keeps the two adjacent runs as one span. Equal colours continue the count:
					 // both gems colour 1 with two colour-1 gems below give 4, covering rows
					 // m_nY-1 to m_nY+2.
					 if( m_byCtrl[0] != m_byCtrl[1] )
					 {
						 if( nRows < 4 )
						 {
							 nDelRowBeg = m_nY;
						 }
						 nRows = 0;
					 }
				    nRows +=  1;
				    nPos = m_nX + (m_nY * GRID_WIDTH ) + GRID_WIDTH;
				    for( n = m_nY + 1 ; (n < GRID_HEIGHT) ; n += 1 , nPos += GRID_WIDTH )
				    {
				    	if(  ((byte)(m_Scene[nPos] &  SCENE_POINTMASK) ) == ctrlPoint  )
				    	{
				    		nRows += 1;
				    	}
				    	else
				    	{
				    		break;
				    	}
				    }
				   	  nDelRowEnd = n - 1;
				   	  if( nRows > 3 )
				   	  {
				   	  	setState(RUNSTATE_FALL);
			   			m_nDestroyYBeg = nDelRowBeg;
			   			m_nDestroyYEnd = nDelRowEnd;
			   			m_nDestroyXBeg = m_nX;
			   			m_nDestroyXEnd = m_nX;
				   	  }
				
				// Clears only a span of four or more rows; unset Y bounds of 0 give a difference
				// of 0.
				if( (m_nDestroyYEnd - m_nDestroyYBeg) > 2   )
				{
					bRet = true;
				    nPos = m_nX + (m_nDestroyYBeg * GRID_WIDTH );
				    for( n = m_nDestroyYBeg ; (n <= m_nDestroyYEnd) ; n += 1 , nPos += GRID_WIDTH )
				    {		
				    	
				    	if(  ((byte)(m_Scene[nPos] &  SCENE_VIRAL) == SCENE_VIRAL )  &&
								this.subVirualCount() )
				    	{
				    		return true;
				    	}
				    	m_Scene[nPos] = SCENE_REPAIT;
				    }				    
				}

				/*column*/
				  for( int m = 0 ;
						   m < 2 && ((m_nY - m) >= 0) ; m += 1 )
				  {

			  		// first ctrl point
			  		nRows = 1;
			  		// middle line
			  		nPos = m_nX + ( (m_nY - m) * GRID_WIDTH);
			  		// Row runs: m = 0 checks the lower gem's row with m_byCtrl[0], and m = 1
			  		// checks the upper gem's row with m_byCtrl[1].
			  		ctrlPoint = m_byCtrl[m];

			  		////////left check////////////
			  		for( n = m_nX - 1, p = nPos - 1; (n >= 0); n -= 1, p -=1)
			  		{  			
			  			if( (byte)( m_Scene[p] & SCENE_POINTMASK ) == ctrlPoint )
			  			{
			  				nRows += 1;
			  			}
			  			else
			  			{
			  				break;
			  			}
			  		}
			  		nDelRowBeg = n + 1;
			  		// The run's right end moves only on a match, so it stays at m_nX when nothing
			  		// to the right matches.
			  		nDelRowEnd = m_nX ;

			  		//right
			  		for( n = m_nX+1 ,p = nPos + 1;  ( n < GRID_WIDTH ); n += 1, p += 1)
			  		{
			  			if( (byte)(  m_Scene[p] & SCENE_POINTMASK ) == ctrlPoint )
			  			{
			  				nRows += 1;
			  				nDelRowEnd = n ;
			  			}
			  			else
			  			{
			  				break;
			  			}
			  		}
			  		if( nRows > 3 )
			  		{
				   		setState(RUNSTATE_FALL);
			  			m_nDestroyXBeg = nDelRowBeg;
			  			m_nDestroyXEnd = nDelRowEnd;
			  			// The Y bounds widen to take in this row, and the bottom stays at least
			  			// m_nY, the lower gem's row.
			  			if( m_nDestroyYBeg < 1 ||
			  					m_nDestroyYBeg > (m_nY - m ) )
			  				m_nDestroyYBeg = m_nY - m;
			  			if( m_nDestroyYEnd < 1 ||
			  					m_nDestroyYEnd < m_nY  )
			  				m_nDestroyYEnd = m_nY  ;
		  				p = ( m_nY - m ) * GRID_WIDTH + nDelRowBeg ;
			  			for( n = nDelRowBeg ; n <= nDelRowEnd; n += 1)
			  			{
			  				if( (byte)( m_Scene[p] & SCENE_VIRAL ) == SCENE_VIRAL &&
			  						this.subVirualCount() )
			  				{
				    			return true;
			  				}
			  				m_Scene[p] = SCENE_REPAIT;
			  				p +=1;
			  			}
			  		}
				}
			    // A found run set the fall state, so the fall starts here.
			    if( m_nRunState == RUNSTATE_FALL )
			    {
		    		 FallStateBegin();
			    }
			    bRet = true;
		//CheckDestroyRow	
		return bRet ;
    }
    //**************************************************
   // ReBegin control
    void ReBegin()
    {
   		// m_bCreateCtrl makes the next step spawn a fresh pair instead of moving the landed one.
   		// The landed pair keeps its colours, as a frame may still draw it; the spawn copies in the
   		// next pair's.
   		m_bCreateCtrl = true;
    }

    //**************************************************
    //control down sub proc
    void ProcessCtrl()
    {
    	// Advances the falling pair one row every m_nSpeedMax calls. run calls it once per play
    	// pass while no full redraw is pending, so a step comes about every 60 passes unless down
    	// fills the counter.
    	m_nSpeed += 1;
    	if( m_nSpeed < m_nSpeedMax  )
    	{
    		return;
    	}
		//will slip one row
		m_nSpeed = 0;
		//will create 1 ot 2 gem
		if( m_bCreateCtrl )
		{
			//create new ctrl
			CreateNewCtrl();
			// Spawning uses up this step, and the new pair first moves on the next one.
			m_bCreateCtrl = false;
		}
		else
		{
			// A vertical pair is blocked only by the cell below its lower gem or by the bottom
			// row.
			if(  m_bCtrlDir )
			{
				//cannot slip down
				boolean bCantSlip = false;
				int nPos = m_nX + (m_nY*GRID_WIDTH);
				//next row
				if( m_nY < GRID_HEIGHT - 1 )
				{
					if( (byte)(m_Scene[nPos + GRID_WIDTH] & SCENE_POINTMASK) != 0 )
					{
						bCantSlip = true;
					}
				}
				else
				{
					bCantSlip = true;
				}
				//cannot slip down
				if( bCantSlip )
				{
					m_bCanInput = false;
				    // The landed pair is checked for runs before ReBegin, and a clear switches run
				    // to the fall state.
				    CheckDestroyRow(); 
					//reset ctrl
					ReBegin();
					
				}
				else
				{
				m_bPaintCtrl = true; 
				// After the row advance, the cell the upper gem leaves is emptied and both gems
				// are written one row lower.
				m_nY += 1;
				nPos = m_nX + (m_nY*GRID_WIDTH);
					//slip down
					m_Scene[nPos- GRID_WIDTH -GRID_WIDTH ]  = 0;
					m_Scene[nPos- GRID_WIDTH ] = m_byCtrl[1];
					m_Scene[nPos ]  = m_byCtrl[0];
				}

			}
			else
			{
				//cannot slip down
				boolean bCantSlip = false;
				// A horizontal pair is blocked when either cell below it is taken, or when it is
				// on the bottom row.
				int nPos = m_nX + (m_nY*GRID_WIDTH);
				//next row
				if( m_nY < GRID_HEIGHT - 1 )
				{
					if( (byte)(m_Scene[nPos + GRID_WIDTH] & SCENE_POINTMASK) != 0 )
					{

						bCantSlip = true;
					}
					nPos = m_nX + (m_nY*GRID_WIDTH)+1;				
					//horizal check
					if( (byte)(m_Scene[nPos + GRID_WIDTH] & SCENE_POINTMASK) != 0 )
					{
						bCantSlip = true;
					}
				}
				else
				{
					bCantSlip = true;
				}
				//cannot slip down
				if( bCantSlip )
				{
					m_bCanInput = false;
			        CheckDestroyLine();
					//reset ctrl
					ReBegin();
					
				}
				else
				{
				m_bPaintCtrl = true; 
				m_nY += 1;
				// After the row advance, both old cells are emptied and the gems are written one
				// row down.
				nPos = m_nX + (m_nY*GRID_WIDTH);
					//slip down
					m_Scene[nPos - GRID_WIDTH]   = 0;
					m_Scene[nPos + 1 -GRID_WIDTH]   = 0;
					
					m_Scene[nPos]   = m_byCtrl[0];
					m_Scene[nPos+1] = m_byCtrl[1];
				}
			}
		}

    }
    
    //**************************************************
    //check 1 gem if for destroy
    boolean  CheckDestroy( int x, int y )
    {
    	// Clears a row run and then a column run of four or more through the gem at (x, y),
    	// widening the destroy box. It then calls FallStateBegin whenever the state is FALL, which
    	// holds for every call from RunFall. Cells outside the grid return false, and the result
    	// is true only when a clear wins the level.
    	if(x < 0 || x >= GRID_WIDTH)
    	{
    		return false;
    	}
    	if(y < 0 || y >= GRID_HEIGHT)
    	{
    		return false;
    	}
	    int nRows = 1;
		int nPos = x + y * GRID_WIDTH;
		int n;
		int p;
		//row check
		byte ctrlPoint = 0;
        // The colour is read once, so the column scan still matches after the row clear has
        // emptied this cell.
        ctrlPoint = (byte)( m_Scene[nPos] & SCENE_POINTMASK);
		for( n = x - 1, p = nPos-1; (n >= 0); n -= 1 , p-=1 )
		{
			if( (byte)(m_Scene[p] & SCENE_POINTMASK )  == ctrlPoint )
			{
				nRows += 1;
			}
			else
			{
				break;
			}
		}
		int nDelRowBeg = n + 1; 
		    for( n = x + 1 ,p = nPos + 1;  ( n <  GRID_WIDTH ); n += 1,p+=1)
		    {
			 if(  (byte)( m_Scene[p] & SCENE_POINTMASK )  == ctrlPoint )
			 {
				 nRows += 1;
			 }
			 else
			 {
				 break;
			 }
	   	 }
		int nDelRowEnd = n - 1;
		// Here the box widens on both sides, since a chain can add runs beside earlier clears.
		if( nRows > 3 )
		{
		   if( m_nDestroyXBeg < 0 ||
				   m_nDestroyXBeg  > nDelRowBeg  )
		 			   m_nDestroyXBeg  = nDelRowBeg;
		   if( m_nDestroyXEnd < 0 ||
		   			   m_nDestroyXEnd < nDelRowEnd   )
			   m_nDestroyXEnd = nDelRowEnd ;
		 	    setState(RUNSTATE_FALL);
			   if( m_nDestroyYBeg < 1 ||
			   		   m_nDestroyYBeg > y  )
			   		   m_nDestroyYBeg = y;
			   if( m_nDestroyYEnd < 1 ||
			   		   m_nDestroyYEnd < y  )
			   		   m_nDestroyYEnd = y;  
		    p = nDelRowBeg + (y * GRID_WIDTH );
		    for( n = nDelRowBeg ; n <= nDelRowEnd; n += 1)
		    {
		    	if( (byte)( m_Scene[p] & SCENE_VIRAL ) == SCENE_VIRAL &&
		    			this.subVirualCount() )
		    	{
    		    return true;
		    	}
		    	m_Scene[p] = SCENE_REPAIT;
		    	p +=1;
		    }			
		}
		
   		 ///column vertical
		   	 nRows = 1;
		   	 // With no matches above or below, the span stays the single row y, counted as one.
		   	 nDelRowBeg = y;
		   	 nDelRowEnd = y;
		   	 nPos = x + ( GRID_WIDTH * y );
		   	 //down
		   	 if( y < GRID_HEIGHT - 1  )
		   	 {
			   	for( n = y + 1,p = nPos + GRID_WIDTH ;( n < GRID_HEIGHT ); n += 1,p+=GRID_WIDTH)
			   	{
				    if(  (byte)( m_Scene[p] &  SCENE_POINTMASK ) == ctrlPoint )
				    {
				    	nRows += 1;
				    }
				    else
				    {
				    	break;
				    }
			   	}
			   	nDelRowEnd = n - 1;
			 	nDelRowBeg = y;
		   	 }
			    // up
		   	 if( y > 0 )
		   	 {
			   	for( n = y - 1 ,p = nPos - GRID_WIDTH; ( n >= 0 ); n -= 1, p-=GRID_WIDTH)
			   	{
			  		  if(  (byte)( m_Scene[p] &  SCENE_POINTMASK )  == ctrlPoint  )
			  		  {
				     nRows += 1;
			  		  }
			  		  else
			  		  {
			  			  break;
			  		  }
			   	}	
			   	nDelRowBeg = n + 1;
		   	 }
		   	 // As in the other checks, the run is cleared before the box is widened.
		   	 if( nRows  > 3 )
		   	 {
		   		 setState(RUNSTATE_FALL);
			   //del the cols
				   	    p = x + (nDelRowBeg * GRID_WIDTH);
			    for( n = nDelRowBeg ; n <= nDelRowEnd ; n +=1 )
			    {
			    	if( (byte)( m_Scene[p] & SCENE_VIRAL ) == SCENE_VIRAL
			    			&&
			   				this.subVirualCount()  )
			   		{	    			    		
			   					return true;
			   		}
			   	    m_Scene[p] =  SCENE_REPAIT;
			    		p += GRID_WIDTH;
			    }
			   if( m_nDestroyYBeg < 1 ||
			   		   m_nDestroyYBeg > nDelRowBeg  )
			   		   m_nDestroyYBeg = nDelRowBeg;
			   if( m_nDestroyYEnd < 1 ||
			   		   m_nDestroyYEnd < nDelRowEnd  )
			   		   m_nDestroyYEnd = nDelRowEnd;  
			   if( m_nDestroyXBeg < 0 ||
			   		   m_nDestroyXBeg > x )
			   		   m_nDestroyXBeg = x;
			   if( m_nDestroyXEnd < 0 ||
			   		   m_nDestroyXEnd < x )
			   		   m_nDestroyXEnd = x;
		   	}
		   	   if( m_nRunState == RUNSTATE_FALL )
		   	   {
		    		 FallStateBegin();
		   	   }
		   		// Returns false once no clear has won, whether or not anything was cleared.
		   		return false;
    }

    //**************************************************
    //fall sub proc
    void RunFall()
    {
        //first check fall line(m_nFallCtrlY)
    	//down one line 
    	boolean bCheckDestroy = true;
    	// Each fall step moves every loose non-viral gem in the marked columns down one row. It
    	// scans each column from its marker up to row 0 and checks each gem that cannot move for
    	// new runs. The marker tracks the lowest gem: it moves down with a falling gem, and up
    	// past empty, viral or resting cells it points at.
    	m_nSpeed += 1;
        int nFallSpeed = 4 ;
    	// A fall step runs every m_nSpeedMax / 4 = 15 ticks.
    	if( m_nSpeed < ( m_nSpeedMax / nFallSpeed )  )
    	{
    		return;
    	}
    	m_nSpeed = 0;
      	for( int m = 0 ; m < GRID_WIDTH ; m += 1 )
      	{
      		//with error range
      		if( m_nFallCtrlY[m] > GRID_HEIGHT - 1  )
      		{
      			//reset
      			m_nFallCtrlY[m] = 0;
      		}

      		// Columns with a marker of 0 are idle.
      		if( m_nFallCtrlY[m]  <= 0 )
      		{
      			continue;
      		}
    	 int n = m_nFallCtrlY[m];
     	 int nPos = m + ( n * GRID_WIDTH );
      		// Scanning from the bottom up lets a whole stack drop in one pass, as each gem moves
      		// into the cell the gem below it has just left.
      		while( ( n >= 0 ) )
      		{
      			//skip empty points and points with virual flag
      			if(  ((byte)(m_Scene[nPos]&SCENE_POINTMASK) == 0) ||
      				 ((byte)(m_Scene[nPos]&SCENE_VIRAL) == SCENE_VIRAL) )
      			{
         		 if( m_nFallCtrlY[m] == n )
          		 {
         			 m_nFallCtrlY[m] -= 1;
          		 }
      			n -=1;
      			nPos-=GRID_WIDTH;
      			continue;
      			}
      			boolean bCanFall = true;
      			//can't fall for line destroy
  			 	  if( n < GRID_HEIGHT - 1 )
		  			{
		  			    // A gem rests on any gem or viral cell below it, or on the bottom row.
		  			    if((byte)(m_Scene[nPos + GRID_WIDTH]&SCENE_POINTMASK) != 0 ||
		  			    		((byte)(m_Scene[nPos + GRID_WIDTH]&SCENE_VIRAL) == SCENE_VIRAL))
		  			    {
			  				bCanFall = false;
		  			    } 
		   			}
		   			else
		   			{
		  				bCanFall = false;
		   			}
      			//will destroy
      			if( !bCanFall )
      			{
      				if( m_nFallCtrlY[m] == n )
      				{
      					m_nFallCtrlY[m] -=1 ;
      				}        		 
      				// A gem that has come to rest is checked for new runs, which can chain further
      				// clears. A chain that wins returns at once, as the other callers do.
      				if( CheckDestroy( m, n) )
      				{
      					return;
      				}
      				// A clear empties this cell, and the gems it loosens fall in the next passes.
      				if( (byte)(m_Scene[nPos]&SCENE_POINTMASK) == 0 )
      				{
      					bCheckDestroy = false;
      				}
      			}
      			else
      			{
      				if( m_nFallCtrlY[m] == n )
      				{
      					m_nFallCtrlY[m] += 1 ;
      				}
      				bCheckDestroy = false;
      				// Both cells are flagged, so the next partial repaint draws the gem in its new
      				// place and blanks the old one.
      				m_Scene[nPos + GRID_WIDTH] = (byte)(m_Scene[nPos] | SCENE_REPAIT);
      				m_Scene[nPos] = SCENE_REPAIT;
      			}
      			//next row
      			n -=1;
      			nPos-=GRID_WIDTH;
      		}  
      		
      	}
      	// A full pass with no gem moving or cleared ends the fall: bounds go back to unset and play
      	// resumes.
      	if( bCheckDestroy )
      	{
              
      		//state recover
      		m_nDestroyXBeg = -1;
      		m_nDestroyXEnd = -1;
      		m_nDestroyYBeg = 0;
      		m_nDestroyYEnd = 0;
      		this.setState(RUNSTATE_PLAY);
      	}

    }
    

    //**************************************************
	//main proc(thread)
	public void run()
	{
		// Loops until m_bQuit, choosing work by run state. Play steps the pair and repaints, a
		// fall advances RunFall, a finished victory loads the next level, and the waiting states
		// repaint at a steady pace.
		while( !m_bQuit )
		{
			long lCurTime = System.currentTimeMillis();
			//check expire; once, not again while the game is over or a new level loads, since Fail
			// changes the canvas's commands and races Start Game doing the same
			    if( m_nRunState != RUNSTATE_OVER && m_nRunState != RUNSTATE_LOADING &&
			    		(lCurTime - m_lRunTimer) > ( 1000 * 300) )
			    {
			           	Fail("Sorry ,This is a Demo!");
			    	    // Fail has set the state to OVER, so continue skips the rest of this pass
			    	    // and the check is not taken again.
			    	    continue;
			    }
		//for pause: paused, the state is RUNSTATE_PAUSE, or RUNSTATE_OVER when the paused game is
		// ended, and only the paced repaint below runs
		if( !m_bPause || RUNSTATE_PAUSE == m_nRunState || RUNSTATE_OVER == m_nRunState )
		{
			
		if (m_nRunState == RUNSTATE_PLAY)
		{
			//process ctrl move
			//obtain monitor
			synchronized( this )
			{
				// While a full redraw is pending the pair stays still, so it moves only once the
				// full frame has been drawn.
				if( !m_bMustRepaint )
				{
				ProcessCtrl();
				}
				if( m_bShowAlert )
				{
					ShowAlert(AlertType.WARNING);
					//set false
					m_bShowAlert = false;
				}
				//release monitor
			}
		    //sleep for a while!
			try
			{
				Thread.sleep(m_nDelay);
			}
			catch( java.lang.InterruptedException ne )
			{
			}
            
			// One repaint request per play pass, after the sleep.
			repaint();
		}
			else if( RUNSTATE_FALL == m_nRunState )
			{
				// This branch does not sleep, so each loop pass is one tick of RunFall's counter.
				RunFall();
			}
			else if( RUNSTATE_VICTROY == m_nRunState && lCurTime - m_lTimer > 3000 )
			{
				// The victory message stays for 3000 ms, then the next level loads; until then the
				// paced repaint below runs.
				setState(RUNSTATE_PLAY);
				m_nLevel ++ ;
				startLevel(m_nLevel);
				repaint();
			}
			else if( RUNSTATE_PREFULLPAINT == m_nRunState || RUNSTATE_PAUSE == m_nRunState ||
					RUNSTATE_OVER == m_nRunState || RUNSTATE_VICTROY == m_nRunState )
			{
				// Only paint leaves the wait screen, and GameCanvas drops a frame asked for within
				// 40 ms of the last one, so keep asking, at the pace of play; so too while paused,
				// over or showing the victory, so that their message is drawn and each frame asked
				// for is a pause apart.
				try
				{
					Thread.sleep(m_nDelay);
				}
				catch( java.lang.InterruptedException ne )
				{
				}
				repaint();
			}
	}	
	}
	}

	
	
	/**
	 * Plays the alert type's sound on the canvas's display; run calls it when m_bShowAlert is set.
	 */
	void ShowAlert( AlertType f )
	{
	      f.playSound( m_Canvas.getDisplay() );
	}

	/**
	 * setState saves the current state so resume can return to it.
	 */
	void pause()
	{
		m_bPause = true;
		setState(RUNSTATE_PAUSE);
		m_Msg = "Pause";
	}
	/**
	 * Returns to the saved state; SetFullRepaint then saves that state in turn and switches to the
	 * wait frame, and paint puts it back after a full redraw. Paused in play, the state goes
	 * PAUSE, then PLAY, then PREFULLPAINT with PLAY saved, then PLAY again.
	 */
	void resume()
	{
		restoreState();
		m_bPause = false;
		SetFullRepaint();
		repaint();		
	}

	//**************************************************
	//display proc sub
	public void repaint( int  x, int y, int width,  int height )
	{
		// Ignores requests whose origin lies left of or above the board, or past its width or
		// height.
		if( x < 0 || y < 0 ||
				( x  > m_nScrWidth ) || ( y  > m_nScrHeight   ))
		{
			return;
		}
		m_Canvas.repaint(x, y, width, height);
	}

	public void repaint()
	{
		m_Canvas.repaint();		
	}

	
    //**************************************************
	//display proc sub
	void PaintScene( Graphics g, boolean bFullRepaint )
	{
		// Draws the grid relative to the board origin. A full pass draws every gem over the
		// background that paint has filled, while a partial pass redraws the moving pair and any
		// flagged cells. Each pass that walks the grid clears the repaint flags it visits.
		int n = 0;
		int pos = 0;
		int type = 0;
		int nRow = 0;
		int nCol = 0;
		int p;
		//for full repaint
		if( bFullRepaint )
		{
			m_bRePaint = false;
            //n print row from top to down
	  		for( nRow = 0 ; nRow < GRID_HEIGHT ; nRow += 1 )
	  		{
	  			//col
	  			for( nCol = 0 ; nCol < GRID_WIDTH  ; nCol += 1 )
	  			{	  				
	      			// The colour bit picks pos 0 to 2, and the image index is pos*7 + m_nClrBeg;
	      			// viral cells use image set 0 and other gems set 1.
	      			type = ( byte ) ( m_Scene[n] & SCENE_POINTMASK );
	      			if( type != 0 )
	      			{
		      			switch( type )
		      			{
		      			case SCENE_POINT01:
		      				pos = 0;
		      				break;
		      			case SCENE_POINT02:
		      				pos = 1;
		      				break;
		      			case SCENE_POINT03:
		      				pos = 2;
		      				break;
		      			default:
		    				break;
		      			}
		      			if( (byte )(m_Scene[n] & SCENE_VIRAL) == SCENE_VIRAL )
		      			{
                			m_ImgLib.paint( g, 0, nCol * m_nTileWidth, nRow * m_nTileHeight,0,  
                					m_nTimes,(pos)*7+m_nClrBeg );	      				
		      			}
		      			else
		      			{
                			m_ImgLib.paint( g, 1, nCol * m_nTileWidth, nRow * m_nTileHeight,0, 
                					m_nTimes,(pos)*7+m_nClrBeg );	      				
		      			}		      				
	    			}
	    			//if not use ,clear the tag
	    			m_Scene[n] &= SCENE_REPAITMASK;
	    			n += 1;
	  			}
	  		}			
		}
		else
		{
			 //displays  modify layers
			 if( m_bPaintCtrl )
			 {
				 // Empty cells in the old pair's area, rows m_nOldY-2 to m_nOldY and columns
				 // m_nOldX-1 to m_nOldX+2, are blanked. This covers both layouts and a shift of
				 // one column.
				 m_bPaintCtrl = false;
				 //x old add this
				 for( int m = m_nOldY  ; m>= m_nOldY - 2; m--)
				 {
					 if( m < 0 )
					 {
						 continue;
					 }
					 //the old control clear
					 p = 0 + (m * GRID_WIDTH );
					 for( int t = m_nOldX - 1  ; t <=  m_nOldX + 2 ; t++ )
					 {
						 if( t >= GRID_WIDTH || t < 0 )
						 {
							 continue;
						 }
						 if(  (byte)( m_Scene[p + t]  & SCENE_POINTMASK ) == 0 )
						 {
             		        g.setColor( m_nBkColor );            			 
            		      	m_ImgLib.Clear(g,0,t*m_nTileWidth,m*m_nTileHeight,m_nTimes);					
						 }
					 }					 
				 }	 		
				 // The pair is drawn from m_byCtrl at its current place, not from m_Scene.
				 type = m_byCtrl[0];
				 if( type != 0  )
				 {
				  switch( type )
	      			{
	      			case SCENE_POINT01:
	      				pos = 0;
	      				break;
	      			case SCENE_POINT02:
	      				pos = 1;
	      				break;
	      			case SCENE_POINT03:
	      				pos = 2;
	      				break;
	    				default:
	    					break;
	    				}
	    	    	m_ImgLib.paint( g, 1, m_nX * m_nTileWidth, m_nY * m_nTileHeight,0, m_nTimes,pos*7+m_nClrBeg);
				 }
				 type = m_byCtrl[1] ;
				 if( type != 0  )
				 {
				  switch( type )
	      			{
	      			case SCENE_POINT01:
	      				pos = 0;
	      				break;
	      			case SCENE_POINT02:
	      				pos = 1;
	      				break;
	      			case SCENE_POINT03:
	      				pos = 2;
	      				break;
	      				default:
	      					break;
	    				}
		    	    if(  m_bCtrlDir )
		    	    {
	    	    	m_ImgLib.paint( g, 1, m_nX  * m_nTileWidth, (m_nY - 1) * m_nTileHeight,0, m_nTimes,pos*7+m_nClrBeg);	    	    	    	
		    	    }
		    	    else
		    	    {
			    	    m_ImgLib.paint( g, 1, (m_nX + 1) * m_nTileWidth, m_nY * m_nTileHeight,0, m_nTimes,pos*7+m_nClrBeg);
		    	    }
				 }
			     // The place drawn now becomes the area blanked next time.
			     m_nOldX = m_nX;
			     m_nOldY = m_nY;		
			 }
			 
			 if( m_bRePaint )
			 {
				 m_bRePaint = false;
		            //n print row from top to down
		     	  		for( nRow = 0 ; nRow < GRID_HEIGHT ; nRow += 1 )
		     	  		{
		     	  			//col
		     	  			for( nCol = 0 ; nCol < GRID_WIDTH  ; nCol += 1 )
		     	  			{
		     	      			// Every cell flagged since the last pass is redrawn, however many
		     	      			// moves set the flag; empty flagged cells are filled with the
		     	      			// background.
		     	      			if( (byte)( m_Scene[n] & ~SCENE_REPAITMASK ) == SCENE_REPAIT )
		     	      			{
		     	      				type = ( byte ) (m_Scene[n] & SCENE_POINTMASK );
		     		      			if( type != 0 )
		     		      			{
		     			      			switch( type )
		     			      			{
		     			      			case SCENE_POINT01:
		     			      				pos = 0;
		     			      				break;
		     			      			case SCENE_POINT02:
		     			      				pos = 1;
		     			      				break;
		     			      			case SCENE_POINT03:
		     			      				pos = 2;
		     			      				break;
		     			      			default:
		     			      				break;
		     			      			}
		     	      				if( (byte )(m_Scene[n] & SCENE_VIRAL) == SCENE_VIRAL )
		     	      				{
				                			m_ImgLib.paint( g, 0, nCol * m_nTileWidth, nRow * m_nTileHeight,0, m_nTimes, 
				                					(pos)*7+m_nClrBeg);			      				
		     	      				}
		     	      				else
		     	      				{
				                			m_ImgLib.paint( g, 1, nCol * m_nTileWidth, nRow * m_nTileHeight,0, m_nTimes, 
				                					(pos)*7+m_nClrBeg);			      				
		     	      				}		      				
		     	    			}
		     	      			else
		     	      			{
		     	      					g.setColor( m_nBkColor );
		     	            			m_ImgLib.Clear(g,0,nCol*m_nTileWidth,nRow*m_nTileHeight,m_nTimes);
		     	      			}
		     	      			//if not use ,clear the tag
		     	    			m_Scene[n] &= SCENE_REPAITMASK;
		     	      			}
		     	    			n += 1;
		     	  			}
		     	  		}			
			 }
		}
	}
	

    //**************************************************
	//display proc 
	void PaintMsg(Graphics g)
	{
	    // Centres m_Msg in the clip size last captured by paint, in red on a white box one pixel
	    // wider on each side. A 60-pixel message in a 176-pixel clip starts at x 58, with its box
	    // at x 57 and 62 pixels wide.
	    int nMsgHeight = 0;
		//center pos
		Font f = g.getFont();
		nMsgHeight = f.getHeight();
		int l = f.stringWidth( m_Msg );
		g.setColor( 0xFFFFFF );
		g.fillRect(( m_nClipWidth - l)/2 - 1 , ( m_nClipHeight - nMsgHeight ) / 2 , l + 2 , nMsgHeight );
		g.setColor( 0xFF0000 );
		g.setFont(f);
		g.drawString( m_Msg, (m_nClipWidth-l)/2, (m_nClipHeight-nMsgHeight )/2, 
				Graphics.TOP|Graphics.LEFT  );
	}

	
	
    //**************************************************
	//main display proc
	public void paint( Graphics g )
	{
		// Draws by run state. Loading fills the clip grey and shows the message; pause shows only
		// the message; a pre-full-paint frame shows the message and schedules a full redraw. Every
		// other state draws the board, fully or in part, with a message over victory or game over.
		if( RUNSTATE_LOADING == m_nRunState )
		{
            m_nClipX = g.getClipX();             
            m_nClipY = g.getClipY();
            m_nClipWidth = g.getClipWidth();
            m_nClipHeight = g.getClipHeight();		
	    	g.setColor( 0x7F7F7F );
	    	g.fillRect(m_nClipX, m_nClipY, m_nClipWidth, m_nClipHeight );
			PaintMsg(g);	
		}
		else if( RUNSTATE_PAUSE == m_nRunState )
		{
			PaintMsg(g);	
			return ;
		}
		else if( RUNSTATE_PREFULLPAINT == m_nRunState )
		{
        	// The saved state is put back directly, and m_bMustRepaint makes the next frame a full
        	// one.
        	m_bMustRepaint = true;			
        	m_nRunState = m_nOldState;
            m_nClipX = g.getClipX();             
            m_nClipY = g.getClipY();
            m_nClipWidth = g.getClipWidth();
            m_nClipHeight = g.getClipHeight();		
	    	g.setColor( 0x7F7F7F );
	    	g.fillRect(m_nClipX, m_nClipY, m_nClipWidth, m_nClipHeight );
			PaintMsg(g);	
			return ;
		}
		else 
		{
			//UI paint
			if( m_bMustRepaint )
			{
			   m_nClipX = g.getClipX();             
			   m_nClipY = g.getClipY();
			   m_nClipWidth = g.getClipWidth();
			   m_nClipHeight = g.getClipHeight();		
			   g.setColor( 0x7F7F7F );
			   g.fillRect(m_nClipX, m_nClipY, m_nClipWidth, m_nClipHeight );
			   //fill the background
			   g.setColor( m_nBkColor );
			   g.fillRect( m_nScrXOff, m_nScrYOff, m_nScrWidth, m_nScrHeight );
		    	
			}
			// The UI is told whether this is a full redraw.
			m_UI.paint(g,m_bMustRepaint,m_nTimes );
			//for next
			int nPos  = 0;
			// The preview draws both upcoming gems side by side from m_nNextX, one tile apart.
			if( m_bPaintNext || m_bMustRepaint )
			{
		     	for( int m = 0 ; m < 2 ; m += 1)
		     	{
		    		switch( m_byToCtrl[m] )
		    		{
		    		case SCENE_POINT01:
		    			nPos = 0;
		    			break;
		    		case SCENE_POINT02:
		    			nPos = 1;
		    			break;
		    		case SCENE_POINT03:
		    			nPos = 2;
		    			break;
		    		default:
		    			break;
		    		}
	    			m_ImgLib.paint( g, 1, 
		      					m_nNextX+( m  *m_nTileWidth), m_nNextY, 0, m_nTimes,	(nPos)*7+m_nClrBeg );
		        }
		     	//
        		m_bPaintNext = false;
    		}
 			// The grid is drawn relative to the board offset, and the translation is then undone
 			// for the message.
 			g.translate( m_nScrXOff, m_nScrYOff );
			PaintScene( g, m_bMustRepaint );
			g.translate( -m_nScrXOff, -m_nScrYOff );	
			if( m_nRunState == RUNSTATE_VICTROY )
			{
				PaintMsg(g);					
			}
			else if( m_nRunState == RUNSTATE_OVER )
			{
				PaintMsg(g);				
			}
			// A full frame ends the pending redraw, lets ProcessCtrl run again and restores the
			// canvas commands.
			if( m_bMustRepaint  )
			{
				m_bMustRepaint = false;
				m_Canvas.RestoreCommand();
			}
		}
	}
	
	//**************************************************
	//control proc
	void left()
	{
		//obtain monitor
		synchronized( this )
		{
			// Moves the pair one column left if the cells it would enter are empty; otherwise m_nX
			// is put back. At column 0 the pair stays where it is.
			if( !m_bCanInput )
				return;
         m_nX -= 1;
		 m_bPaintCtrl = true; 
		 if( m_nX < 0 )
		 {
			 m_nX = 0;
		 }
		 else
		 {
			 int nPos = m_nX + (m_nY*GRID_WIDTH);
			 if( m_bCtrlDir )
			 {
				 if( (byte)(m_Scene[nPos] & SCENE_POINTMASK) != 0 ||
						 (byte)(m_Scene[nPos - GRID_WIDTH] & SCENE_POINTMASK) != 0 )
				 {
					 //can't slip left one gem!
					 m_nX += 1;
					 return;
				 }
		
				 // The vacated cells are emptied before the gems are written in their new places.
				 m_Scene[nPos + 1] = 0;
				 m_Scene[nPos + 1 - GRID_WIDTH] = 0;
				 m_Scene[nPos ] = m_byCtrl[0];
				 m_Scene[nPos - GRID_WIDTH ] = m_byCtrl[1];					 
			 }
			 else
			 {
				 if((byte)( m_Scene[nPos] & SCENE_POINTMASK) != 0 )
				 {
					 //can't slip left one gem!
					 m_nX += 1;
					 return;
				 }
		
				 m_Scene[nPos+2] = 0;
				 m_Scene[nPos] = m_byCtrl[0];
				 m_Scene[nPos + 1] = m_byCtrl[1];
			 }

		 }
        //release monitor
		}
		//display thread
		repaint();
	}
	//**************************************************
	void right()
	{
		//obtain monitor
		synchronized( this )
		{
			if( !m_bCanInput )
				return;
		 // For a horizontal pair the right gem must stay inside the grid, so a press at m_nX 5
		 // gives 6, which fails the test and is set back to 5.
		 m_nX += 1;
		 m_bPaintCtrl = true; 
		 if( m_bCtrlDir )
		 {		 
		 if( m_nX >= GRID_WIDTH )
		 {
			 m_nX = GRID_WIDTH - 1;
		 }
		 else
		 {
			 int nPos = m_nX + (m_nY*GRID_WIDTH);
			 if( (byte)(m_Scene[nPos] & SCENE_POINTMASK) != 0 ||
					 (byte)(m_Scene[nPos - GRID_WIDTH] & SCENE_POINTMASK) != 0 )
			 {
				 //can't slip right one gem!
				 m_nX -= 1;
				 return;
			 }
	
			 m_Scene[nPos - 1] = 0;
			 m_Scene[nPos - 1 - GRID_WIDTH] = 0;

			 m_Scene[nPos] = m_byCtrl[0];
			 m_Scene[nPos - GRID_WIDTH] = m_byCtrl[1];
		 }			 					 
		 }
		 else
		 {
			 if( (m_nX+1) >= GRID_WIDTH )
			 {
				 m_nX = GRID_WIDTH - 2;
			 }
			 else
			 {
				 int nPos = m_nX + (m_nY*GRID_WIDTH);
				 if((byte)( m_Scene[nPos + 1] & SCENE_POINTMASK ) != 0 )
				 {
					 //can't slip right one gem!
					 m_nX -= 1;
					 return;
				 }
				 // Only the old left cell is vacated, since the old right cell is rewritten with
				 // the left gem.
				 m_Scene[nPos-1] = 0;

				 m_Scene[nPos] = m_byCtrl[0];
				 m_Scene[nPos+1] = m_byCtrl[1];
			 }
		  }
        //release monitor
		}
		//display thread
		repaint();
	}
	//**************************************************
	void up()
	{
		//obtain monitor
		synchronized( this )
		{
			// Rotates the pair about m_byCtrl[0]'s cell when the needed cells are free. Horizontal
			// A|B becomes B above A, then B|A with the colours swapped, then A above B, then A|B
			// again, so four presses restore the start.
			if( !m_bCanInput )
				return;
			int nPos = m_nX + (m_nY*GRID_WIDTH);
			if( m_bCtrlDir )
			 {
				 // Lying down needs a free column to the right and an empty cell there.
				 if( m_nX >= GRID_WIDTH -1 )
				 {
					 return;
				 }
				 else
				 {
					 if( (byte)(m_Scene[nPos+1] & SCENE_POINTMASK) != 0 )
						 return;
				 }
			 }
			else 
			{
				 // Standing up needs a row above and both cells above the pair to be empty.
				 if( m_nY < 1 )
				 {
					 return;
				 }
				 else
				 {
					 if( (byte)(m_Scene[nPos - GRID_WIDTH] & SCENE_POINTMASK) != 0 )
						 return;
					 if( (byte)(m_Scene[nPos + 1 - GRID_WIDTH] & SCENE_POINTMASK) != 0 )
						 return;
				 }
			}
			// The old cells are emptied first, so the rewrite below leaves no stale gem.
			if( m_bCtrlDir )
			{
			 m_Scene[nPos] = 0;
			 m_Scene[nPos - GRID_WIDTH] = 0;
			}
			else
			{
			 m_Scene[nPos] = 0;
			 m_Scene[nPos +1] = 0;				
			}
			//swap the colors on every second turn
		  if( m_bChgClr )
		  {
			  byte byTmp = m_byCtrl[0];
			   m_byCtrl[0] = m_byCtrl[1];
			   m_byCtrl[1] = byTmp;
			   m_bPaintCtrl = true;
			   m_bChgClr = false;
			 m_bCtrlDir = !m_bCtrlDir;			  
		  }
		  else
		  {
			  //up down
			 m_bPaintCtrl = true; 
			 m_bCtrlDir = !m_bCtrlDir;
			 m_bChgClr = true;
		  }	
			if( m_bCtrlDir )
			{
			 m_Scene[nPos] = m_byCtrl[0];
			 m_Scene[nPos - GRID_WIDTH] = m_byCtrl[1];
			}
			else
			{
			 m_Scene[nPos] = m_byCtrl[0];
			 m_Scene[nPos +1] = m_byCtrl[1];				
			}
        //release monitor
		}
		repaint();
	}
	//**************************************************
	void down()
	{
		//obtain monitor
		synchronized( this )
		{
			if( !m_bCanInput )
				return;
	 	    // Fills the step counter so the next ProcessCtrl call moves the pair at once; each
	 	    // press speeds up one step, not a drop to the bottom.
	 	    m_nSpeed = m_nSpeedMax;
        //release monitor
		}
	}
	//**************************************************

}
