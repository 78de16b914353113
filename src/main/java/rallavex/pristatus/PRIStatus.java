/*
 * Shows the channels of up to two slots as rows of images and lets the user switch single channels
 * on or off. On start, doGet asks CGI scripts at the code base how many channels each slot has and
 * how many may be active, and splits each slot's channels over two lines; a Timer is then started
 * with this applet and the poll interval. getCurrentStat fetches each slot's channel mask, a
 * string with one character per channel where "1" means active, and repaints. paint draws from the
 * masks and records where each image landed in four position vectors, which mousePressed and
 * mouseReleased hit-test; a second matching click on the focused image flips that channel and
 * doPost sends the whole mask back.
 */
package rallavex.pristatus;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import rallavex.statsutil.ITimer;
import rallavex.statsutil.Timer;

/**
 * Acts as its own mouse listener and as the ITimer handed to the Timer; the slot, mask and focus
 * fields below are read by paint and changed by the network and mouse methods.
 */
public class PRIStatus extends Applet implements ITimer,MouseListener{

	/**
	 * True only once doGet has read a channel count other than "00" for the slot; paint and the
	 * mouse handlers skip a slot while it is false.
	 */
	boolean m_bSlot1 =false;
	boolean m_bSlot2 = false;
	
	/**
	 * Channel mask per slot: character n stands for channel n+1, "1" is active and anything else
	 * inactive. Empty until getCurrentStat reads a mask other than "00"; a "00" reply keeps the
	 * previous mask.
	 */
	String m_szChannel1 = "";
	String m_szChannel2 = "";

	/**
	 * Channel counts per slot from doGet; 0 means the slot reported "00" or the request failed
	 * before it was read.
	 */
	int max_slot1_channels = 0;
	int max_slot2_channels = 0;

	/**
	 * Applet size set by initComponents; the status text is drawn near the bottom, at y 315 and
	 * 335.
	 */
	int m_nWidth = 625;
	int m_nHeight = 350;	
	/**
	 * Translations keyed by label tag, such as SLOT1 or ACTIVE; paint uses the stored text in
	 * place of its default for each tag present.
	 */
	Hashtable  m_tagLst = new Hashtable();
	boolean m_bInitTranslations = false;

	// Number of channel images on each line of a slot,
	// e.g. 5 channels give 3 images on line 1 and 2 on line 2
	int max_img_per_S1L1 = 0;
	int max_img_per_S1L2 = 0;
	int max_img_per_S2L1 = 0;
	int max_img_per_S2L2 = 0;

	/**
	 * Connection state shared by doGet and getCurrentStat, so each request replaces the one
	 * before; doPost uses locals of its own.
	 */
	URL url;
	URLConnection urlConn;
	DataOutputStream printout;
	DataInputStream input;

	/**
	 * Active channels counted by the last paint, and the most that may be active as read by doGet;
	 * mouseReleased lets a channel be switched on only while the count is below the maximum.
	 */
	int mn_no_S1Active_channels = 0;
	int mn_max_S1Active_channels = 0;
	int mn_no_S2Active_channels = 0;
	int mn_max_S2Active_channels = 0;

	// images are pri line used to indicate the status of channels in slots
	Image m_imgActive;
	Image m_imgInActive;

	/**
	 * Top-left point of each drawn image, by position on the line; entry j of a line-1 vector is
	 * mask index 2j and of a line-2 vector index 2j+1. Entries stay null until paint places the
	 * image, and the hit tests skip null entries.
	 */
	Vector m_vec_S1_L1;
	Vector m_vec_S1_L2;
	Vector m_vec_S2_L1;
	Vector m_vec_S2_L2;

	// channel index that has the focus on each line, -1 if none
	int mn_current_S1L1_Focus=-1;
	int mn_current_S1L2_Focus=-1;
	int mn_current_S2L1_Focus=-1;
	int mn_current_S2L2_Focus=-1;
	int mn_CurrentlyPressed = 0;
	// Position vector of the line the last press landed on, null when it hit no image; a release
	// matches mn_CurrentlyPressed only on that line.
	Vector m_vecPressed;

	/**
	 * Off-screen buffer that paint draws into before copying it to the screen.
	 */
	Image m_imgBuffer;
	// Check if the Program is running as Standalone or not.
	// if it is then parameters come from the system properties
	boolean m_boolIsStandalone= false;
	
	/**
	 * Poll interval handed to the Timer, 1000 unless POLLTIME is set.
	 */
	Timer m_classTimer;
	int m_nPollTime = 1000; 
	
	// Returns a parameter from the applet tag or,
	// when running standalone, from the system properties

	 public String getParameter(String key, String def) 
	 {
	     // When standalone, every lookup goes to the system properties and the applet tag is never
	     // read; otherwise a missing tag gives def.
	     return  m_boolIsStandalone 
	                       ? System.getProperty(key, def) :
	                         (getParameter(key) != null ? 
	                                 getParameter(key) : def);
	 }

	 /**
	  * Get Parameter Info.
	  */
	 public String[][] getParameterInfo() {
	     // Names, types and meanings of the applet tags; the two colors are hex strings parsed
	     // with radix 16, so "FFFFFF" gives white.
	     String[][] info = {
	         {"TYPE", "String", "PRIStatus"},
	         {"POLLTIME", "int", "Polling time"},
			 // The background color
			 {"BGCOLOR", "hexadecimal RGB number", "Background color."},
			 // The foreground color
			 {"FGCOLOR", "hexadecimal RGB number", "Foreground color."}
	     };
	     return info;     
	 }

	
    public String getAppletInfo() 
	{
        return "Applet Information";
    }

	/**
	 * initComponents runs first, then the tags. One bad value, such as a POLLTIME that is not a
	 * number, throws out of the try and skips the color tags after it, but the images below still
	 * load because they sit outside the try.
	 */
	public void init() 
	{
        try 
		{
			initComponents();	
			if(getParameter("POLLTIME")!=null)
				m_nPollTime = Integer.parseInt(getParameter("POLLTIME"));			
			// Without BGCOLOR a built-in RGB default is used; with it, the hex text is parsed into
			// one packed RGB int.
			if (getParameter("BGCOLOR") == null)			
				setBackground(new Color(210, 201, 191));
			else				
				setBackground(new Color(Integer.parseInt(getParameter("BGCOLOR"), 16)));					
			if (getParameter("FGCOLOR") == null)
				setForeground(Color.black);				
			else			
				setForeground(new Color(Integer.parseInt(getParameter("FGCOLOR"), 16)));
			
            
        } 
		catch (Exception e) 
		{ 
			e.printStackTrace();				
		}	
		// getImage returns at once and loads in the background, so widths read in paint may be -1
		// until loading ends and this applet, as the ImageObserver, is told to repaint.
		m_imgActive= getImage(getCodeBase(),"cpfill_sm0_gr.gif");
		m_imgInActive = getImage(getCodeBase(),"cpfill_sm0.gif");
		// Presses and releases are handled by this applet itself.
		this.addMouseListener(this);			
	}

	/**
	 * Sets the fixed size and absolute layout and creates the four position vectors. The
	 * max_img_per counts are still 0 here, since doGet runs later from start, so the vectors start
	 * empty until getCurrentStat sizes them.
	 */
	public void initComponents() throws Exception
	{				
		setLocation(new Point(0, 0));
		setSize(new Dimension(m_nWidth, m_nHeight)); 
		setLayout(null);
		m_vec_S1_L1 = new Vector();
		m_vec_S1_L1.setSize(max_img_per_S1L1);
		m_vec_S1_L2 = new Vector();
		m_vec_S1_L2.setSize(max_img_per_S2L2);
		m_vec_S2_L1 = new Vector();
		m_vec_S2_L1.setSize(max_img_per_S2L1);
		m_vec_S2_L2 = new Vector();
		m_vec_S2_L2.setSize(max_img_per_S2L2);
		// Mask index 0 of slot 1 starts focused, so the first channel is outlined once slot 1 has
		// a mask.
		mn_current_S1L1_Focus=0;
	}

	/**
	 * Paints straight over the old frame instead of letting Component.update clear the background
	 * first; the whole frame comes from the buffer, so nothing stale remains and the screen does
	 * not flicker.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	
	public void paint(Graphics gReal)
	{		
		int i,j,k;
		int x,y,nx,ny,w,h;
		String lblStr;
		mn_no_S1Active_channels = 0;
		mn_no_S2Active_channels = 0;

		// The buffer keeps the size the applet had at the first paint; it is not rebuilt if the
		// applet is resized later.
		if (m_imgBuffer == null)
			m_imgBuffer = createImage(getSize().width,getSize().height);

		x=10;
		y=25;		
		// Drawing goes to the buffer's Graphics, which is disposed after the copy at the end.
		Graphics g = m_imgBuffer.getGraphics();		
		g.setClip(0,0,getSize().width,getSize().height);
		g.clearRect(0,0,getSize().width,getSize().height);		
				
		Color origClr = g.getColor();
		
		Color clrFocus = Color.yellow;
		// set The title

		Font oldFont = g.getFont();
		// Title, slot-label and alert fonts keep the current font's family and change only style
		// and size.
		Font titleFont = new Font(oldFont.getName(), Font.BOLD,16);
		Font stitleFont = new Font(oldFont.getName(), Font.BOLD,14);
		Font alertMsgFont = new Font(oldFont.getName(), Font.BOLD,24);

		g.setFont(titleFont);

		lblStr = "Active Channels :";
		// Each label keeps its English default unless m_tagLst holds a translation for its tag.
		if(m_tagLst.get("ACTIVECHAN")!=null)
			lblStr = (String)m_tagLst.get("ACTIVECHAN");

		g.drawString(lblStr, x, y);						
		g.setFont(oldFont);				

		if(m_bSlot1)
		{
			x=95;
			y=50;
			if(max_img_per_S1L1 >0 && m_szChannel1.length()>0)
			{		
				//****************** SLOT 1 LINE 1						
				for(i=0, j=0; j < max_img_per_S1L1; j++,i+=2)
				{
					if(m_szChannel1.substring(i,i+1).equalsIgnoreCase("1"))
					{
						// The focused channel gets a yellow raised box 5 pixels wider than the
						// image on each side and 3 taller above and below, drawn before the image
						// so the image sits on top.
						if(mn_current_S1L1_Focus == i)
						{
							nx = x - 5;
							ny = y -18;
							w = m_imgActive.getWidth(this)+10;
							h = m_imgActive.getHeight(this)+6;
							
							g.setColor(clrFocus);
							g.fill3DRect(nx,ny,w,h,true);
							g.setColor(origClr);
							g.draw3DRect(nx,ny,w,h,true);
						}

						// Image at y-15 with its channel number, index+1, 25 pixels below the
						// line's baseline; the point stored at position j is what the mouse
						// handlers test against.
						g.drawImage(m_imgActive,x,y-15,this);	
						g.drawString(String.valueOf(i+1),x+m_imgActive.getWidth(this)/2-5,y+25);					

						m_vec_S1_L1.setElementAt(new Point(x,y - 15),j);
						// Both branches advance by the active image's width plus a 10-pixel gap,
						// so images keep even spacing whichever state they show.
						x+=m_imgActive.getWidth(this) + 10;
						// Counted only for "1"; mouseReleased checks this count against the
						// maximum.
						mn_no_S1Active_channels++;
					}					
					else
					{
						if(mn_current_S1L1_Focus == i)
						{
							nx = x-5;
							ny = y -18;
							w = m_imgActive.getWidth(this)+10;
							h = m_imgActive.getHeight(this)+6;
							
							g.setColor(clrFocus);
							g.fill3DRect(nx,ny,w,h,true);
							g.setColor(origClr);
							g.draw3DRect(nx,ny,w,h,true);
						}

						g.drawImage(m_imgInActive,x,y-15,this);
						g.drawString(String.valueOf(i+1),x+m_imgInActive.getWidth(this)/2-5,y+25);	
						m_vec_S1_L1.setElementAt(new Point(x,y - 15),j);						
						x+=m_imgActive.getWidth(this) + 10;								
					}															
				}		
				y+=40;
							
				g.setFont(stitleFont);

				lblStr = "SLOT 1 :";
			
				if(m_tagLst.get("SLOT1")!=null)
					lblStr = (String)m_tagLst.get("SLOT1");
				g.drawString(lblStr,15,y);				
				g.setFont(oldFont);

				x=95;										
				y+=25;

				for(j=0, k=1; j < max_img_per_S1L2; j++,k+=2)
				{
					if(m_szChannel1.substring(k,k+1).equalsIgnoreCase("1"))
					{
						if(mn_current_S1L2_Focus == k)
						{
							nx = x-5;
							ny = y -18;
							w = m_imgActive.getWidth(this)+10;
							h = m_imgActive.getHeight(this)+6;
							
							g.setColor(clrFocus);
							g.fill3DRect(nx,ny,w,h,true);
							g.setColor(origClr);
							g.draw3DRect(nx,ny,w,h,true);
						}

						g.drawImage(m_imgActive,x,y-15,this);							
						g.drawString(String.valueOf(k+1),x+m_imgActive.getWidth(this)/2-5,y+25);	
						m_vec_S1_L2.setElementAt(new Point(x,y - 15),j);									
						x+=m_imgActive.getWidth(this) + 10;
						mn_no_S1Active_channels++;
												
					}					
					else
					{
						if(mn_current_S1L2_Focus == k)
						{
							nx = x-5;
							ny = y -18;
							w = m_imgActive.getWidth(this)+10;
							h = m_imgActive.getHeight(this)+6;
							
							g.setColor(clrFocus);
							g.fill3DRect(nx,ny,w,h,true);
							g.setColor(origClr);
							g.draw3DRect(nx,ny,w,h,true);
						}

						g.drawImage(m_imgInActive,x,y-15,this);																	
						g.drawString(String.valueOf(k+1),x+m_imgInActive.getWidth(this)/2-5,y+25);
						m_vec_S1_L2.setElementAt(new Point(x,y - 15),j);
						x+=m_imgActive.getWidth(this) + 10;								
					}															
				}		
			}
		}
		
		if(m_bSlot2)
		{
			x=95;		
			// Slot 2 is placed 75 below the last y: 190 after a drawn slot 1, 125 when slot 1 has
			// no mask yet, and 100 when slot 1 is absent.
			y+=75;
			
			// Same layout as slot 1, reading m_szChannel2; its label sits at x 25.
			if(max_img_per_S2L1 >0 && m_szChannel2.length()>0)
			{		
				//****************** SLOT 2 LINE 1						
				for(i=0, j=0; j < max_img_per_S2L1; j++,i+=2)
				{
					if(m_szChannel2.substring(i,i+1).equalsIgnoreCase("1"))
					{	
						if(mn_current_S2L1_Focus == i)
						{
							nx = x -5;
							ny = y -18;
							w = m_imgActive.getWidth(this)+10;
							h = m_imgActive.getHeight(this)+6;
							
							g.setColor(clrFocus);
							g.fill3DRect(nx,ny,w,h,true);
							g.setColor(origClr);
							g.draw3DRect(nx,ny,w,h,true);
						}

						g.drawImage(m_imgActive,x,y-15,this);
						g.drawString(String.valueOf(i+1),x+m_imgActive.getWidth(this)/2-5,y+25);						
						m_vec_S2_L1.setElementAt(new Point(x,y - 15),j);						
						x+=m_imgActive.getWidth(this) + 10;
						mn_no_S2Active_channels++;
					}
					else
					{
						if(mn_current_S2L1_Focus == i)
						{
							nx = x -5;
							ny = y -18;
							w = m_imgActive.getWidth(this)+10;
							h = m_imgActive.getHeight(this)+6;
							
							g.setColor(clrFocus);
							g.fill3DRect(nx,ny,w,h,true);
							g.setColor(origClr);
							g.draw3DRect(nx,ny,w,h,true);
						}

						g.drawImage(m_imgInActive,x,y-15,this);				
						g.drawString(String.valueOf(i+1),x+m_imgInActive.getWidth(this)/2-5,y+25);	
						m_vec_S2_L1.setElementAt(new Point(x,y - 15),j);
						x+=m_imgActive.getWidth(this) + 10;
					}															
				}		
				y+=40;
				
				g.setFont(stitleFont);

				lblStr = "SLOT 2 :";
				if(m_tagLst.get("SLOT2")!=null)
					lblStr = (String)	m_tagLst.get("SLOT2");
				g.drawString(lblStr,25,y);
				g.setFont(oldFont);

				x=95;
				y+=25;

				for(j=0, k=1; j < max_img_per_S2L2; j++,k+=2)
				{
					if(m_szChannel2.substring(k,k+1).equalsIgnoreCase("1"))
					{
						if(mn_current_S2L2_Focus == k)
						{
							nx = x -5;
							ny = y -18;
							w = m_imgActive.getWidth(this)+10;
							h = m_imgActive.getHeight(this)+6;
							
							g.setColor(clrFocus);
							g.fill3DRect(nx,ny,w,h,true);
							g.setColor(origClr);
							g.draw3DRect(nx,ny,w,h,true);
						}

						g.drawImage(m_imgActive,x,y-15,this);						
						g.drawString(String.valueOf(k+1),x+m_imgActive.getWidth(this)/2-5,y+25);	
						m_vec_S2_L2.setElementAt(new Point(x,y - 15),j);
						x+=m_imgActive.getWidth(this) + 10;
						mn_no_S2Active_channels++;
					}					
					else
					{
						if(mn_current_S2L2_Focus == k)
						{
							nx = x -5;
							ny = y -18;
							w = m_imgActive.getWidth(this)+10;
							h = m_imgActive.getHeight(this)+6;
							
							g.setColor(clrFocus);
							g.fill3DRect(nx,ny,w,h,true);
							g.setColor(origClr);
							g.draw3DRect(nx,ny,w,h,true);
						}

						g.drawImage(m_imgInActive,x,y-15,this);							
						g.drawString(String.valueOf(k+1),x+m_imgInActive.getWidth(this)/2-5,y+25);	
						m_vec_S2_L2.setElementAt(new Point(x,y - 15),j);
						x+=m_imgActive.getWidth(this) + 10;
					}
					
				}		
			}
		}		
				
		g.setFont(stitleFont);
	
		// With neither slot reported, only the title and a message are drawn.
		if(!m_bSlot1 && !m_bSlot2)
		{	
			g.setFont(alertMsgFont);
			g.drawString("Please Contact Customer Service",125,200);
			g.setFont(oldFont);
		}
		
		else
		{
			// The status area needs a mask in at least one slot; values go at x 325, beside the
			// labels at 175.
			if(m_szChannel1.length()>0 || m_szChannel2.length()>0)
			{
				lblStr = "Channel Number : ";				
				if(m_tagLst.get("CHANNEL_NUMBER")!=null)
					lblStr = (String)	m_tagLst.get("CHANNEL_NUMBER");				
				g.drawString(lblStr,175,315);
				
				lblStr = "Status : ";
	
				if(m_tagLst.get("CHANNEL_STATUS")!=null)
					lblStr = (String)m_tagLst.get("CHANNEL_STATUS");
	
				g.drawString(lblStr,175,335);
	
	
				// State words default to English and come from the ACTIVE and INACTIVE tags when
				// set.
				String lblAct = "Active";
				String lblInAct = "InActive";
				
				if(m_tagLst.get("ACTIVE")!=null)
					lblAct = (String)m_tagLst.get("ACTIVE");
	
				if(m_tagLst.get("INACTIVE")!=null)
					lblInAct = (String)m_tagLst.get("INACTIVE");
	
				
				// Only one focus is expected to be non-negative; they are checked in slot 1 line
				// 1, slot 1 line 2, slot 2 line 1, slot 2 line 2 order, and the first match fills
				// the status area. Slot 1's starting focus is passed over while slot 1 has no
				// mask, as when the slot is absent.
				if(mn_current_S1L1_Focus >=0 && m_szChannel1.length()>0)
				{					
					// The focus holds a mask index, so the channel number shown is index+1 and the
					// state comes from that character.
					g.drawString(String.valueOf(mn_current_S1L1_Focus+1),325,315);
					
					if(m_szChannel1.substring(mn_current_S1L1_Focus,mn_current_S1L1_Focus+1).equalsIgnoreCase("1"))
					{
						g.drawString(lblAct,325,335);
					}
					else
					{
						g.drawString(lblInAct,325,335);
					}
				}	
				else if(mn_current_S1L2_Focus >=0)
				{
					g.drawString(String.valueOf(mn_current_S1L2_Focus+1),325,315);

					if(m_szChannel1.substring(mn_current_S1L2_Focus,mn_current_S1L2_Focus+1).equalsIgnoreCase("1"))
					{
						g.drawString(lblAct,325,335);
					}
					else
					{
						g.drawString(lblInAct,325,335);
					}
				}
				else if(mn_current_S2L1_Focus >=0)
				{
					g.drawString(String.valueOf(mn_current_S2L1_Focus+1),325,315);

					if(m_szChannel2.substring(mn_current_S2L1_Focus,mn_current_S2L1_Focus+1).equalsIgnoreCase("1"))
					{
						g.drawString(lblAct,325,335);
					}
					else
					{
						g.drawString(lblInAct,325,335);
					}
				}
				else if(mn_current_S2L2_Focus >=0)
				{
					g.drawString(String.valueOf(mn_current_S2L2_Focus+1),325,315);

					if(m_szChannel2.substring(mn_current_S2L2_Focus,mn_current_S2L2_Focus+1).equalsIgnoreCase("1"))
					{
						g.drawString(lblAct,325,335);
					}
					else
					{
						g.drawString(lblInAct,325,335);
					}
				}
			}
			g.setFont(oldFont);				 
		}		

		// Draws any child components into the buffer, then the whole buffer is copied to the
		// screen in one step.
		super.paint(g);
		gReal.drawImage(m_imgBuffer,0,0,this);
		g.dispose();
	}
	
	
	/**
	 * Called just after initialization or restarting.
	 */
	public void start() 
	{
	
		// Counts are read before the Timer starts, since getCurrentStat sizes the position vectors
		// from the per-line counts doGet derives.
		doGet();
		// Each start makes a new Timer and thread; stop halts the latest one.
		m_classTimer = new Timer(this,m_nPollTime);
		new Thread(m_classTimer).start();
	}
	
	/**
	 * Stops the polling timer.
	 */
	public void stop() 
	{
		m_classTimer.stop();
	}
	
	/**
	 * Releases the listener, images, positions and translations; the Timer is halted by stop, not
	 * here.
	 */
	public void destroy() 
	{	
	   this.removeMouseListener(this);
	   m_imgActive.flush();
	   m_imgInActive.flush();
	   m_vec_S1_L1.removeAllElements();
	   m_vec_S1_L2.removeAllElements();
	   m_vec_S2_L1.removeAllElements();
	   m_vec_S2_L2.removeAllElements();
	   m_tagLst.clear();
	}

	/**
	 * Reads the slot sizes in a fixed order: the channel count of slot 1, then slot 2, then the
	 * active maximum for each slot that reported channels. Each number is taken between the first
	 * " >" and "</BODY>", so "<BODY >24</BODY>" gives 24. Any failure ends the remaining requests,
	 * but the line split below still runs on what was read.
	 */
	public void doGet()
	{	
		try 
		{			
			String urlStr = new StringBuffer().append(getCodeBase()).append("/getSlotChannels.cgi?slot=1").toString();
			url = new URL(urlStr);
			urlConn = url.openConnection();
			urlConn.setDoInput(true);
			input = new DataInputStream(urlConn.getInputStream());
			String str = "";
			String parseStr = "";

			// readLine drops line ends, so the reply is joined into one string before the number
			// is searched for.
			while (null != ((parseStr = input.readLine()))) 
			{				
				str+=parseStr;
			}

			// now find the <BODY> ' number' </BODY> tag and
			// get the value inbetween.
			if(str.length()>0)
			{
				int startPos = str.indexOf(" >");
				int endPos = str.indexOf("</BODY>");
							
				// With no "</BODY>" endPos is -1 and the reply is skipped; with no " >" startPos
				// is -1, and the value is taken from the second character on.
				if(endPos > startPos)
				{
					String subStr = str.substring(startPos+2,endPos);
					subStr = subStr.trim();
					if(!subStr.equalsIgnoreCase("00"))
					{
						// A body that is not a number throws NumberFormatException, which ends
						// doGet's requests in the catch below.
						max_slot1_channels = Integer.parseInt(subStr);
						m_bSlot1 = true;
					}
				}
			}
			input.close();
			
			// use the getSlotChannels.cgi with slot=2
			urlStr = new StringBuffer().append(getCodeBase()).append("/getSlotChannels.cgi?slot=2").toString();
			url = new URL(urlStr);
			urlConn = url.openConnection();
			input = new DataInputStream(urlConn.getInputStream());
			str = "";
			parseStr = "";

			while (null != ((parseStr = input.readLine()))) 
			{				
				str+=parseStr;
			}
			// now find the <BODY> ' number' </BODY> tag and
			// get the value inbetween.
			if(str.length()>0)
			{
				int startPos = str.indexOf(" >");
				int endPos = str.indexOf("</BODY>");
							
				if(endPos > startPos)
				{
					String subStr = str.substring(startPos+2,endPos);
					subStr = subStr.trim();
					if(!subStr.equalsIgnoreCase("00"))
					{
						max_slot2_channels = Integer.parseInt(subStr);
						m_bSlot2 = true;
					}
				}
			}
			input.close();

			// The active maximum is read only for a slot with channels; otherwise it stays 0 and
			// no channel there can be switched on.
			if(m_bSlot1)
			{
				//use the getMaxActivePrichannels.cgi to get the max. no. of active PRI.
				urlStr = new StringBuffer().append(getCodeBase()).append("/getMaxActivePriChannels.cgi?slot=1").toString();
				url = new URL(urlStr);
				urlConn = url.openConnection();
				input = new DataInputStream(urlConn.getInputStream());
				str = "";
				parseStr = "";

				while (null != ((parseStr = input.readLine()))) 
				{				
					str+=parseStr;
				}

				// now find the <BODY> ' number' </BODY> tag and
				// get the value inbetween.
				if(str.length()>0)
				{
					int startPos = str.indexOf(" >");
					int endPos = str.indexOf("</BODY>");
								
					if(endPos > startPos)
					{
						String subStr = str.substring(startPos+2,endPos);
						subStr = subStr.trim();
						// Unlike the counts, a "00" here changes no flag; the maximum just stays
						// 0.
						if(!subStr.equalsIgnoreCase("00"))
							mn_max_S1Active_channels = Integer.parseInt(subStr);					
					}
				}
				input.close();					
			}
		
			if(m_bSlot2)
			{
				
				//use the getMaxActivePrichannels.cgi to get the max. no. of active PRI.
				urlStr = new StringBuffer().append(getCodeBase()).append("/getMaxActivePriChannels.cgi?slot=2").toString();
				url = new URL(urlStr);
				urlConn = url.openConnection();
				input = new DataInputStream(urlConn.getInputStream());
				str = "";
				parseStr = "";

				while (null != ((parseStr = input.readLine()))) 
				{				
					str+=parseStr;
				}

				// now find the <BODY> ' number' </BODY> tag and
				// get the value inbetween.
				if(str.length()>0)
				{
					int startPos = str.indexOf(" >");
					int endPos = str.indexOf("</BODY>");
								
					if(endPos > startPos)
					{
						String subStr = str.substring(startPos+2,endPos);
						subStr = subStr.trim();
						if(!subStr.equalsIgnoreCase("00"))
							mn_max_S2Active_channels = Integer.parseInt(subStr);					
					}
				}
				input.close();					
			}				 
		} 

		catch (Exception e) 
		{							
			e.printStackTrace();				
			// A failed request skips its close above, so its stream is closed here.
			try
			{
				if(input != null)
					input.close();
			}
			catch (Exception ex)
			{
			}
		}

		if(max_slot1_channels>0)
		{
			if(max_slot1_channels % 2 > 0)
			{
				max_img_per_S1L1 = max_slot1_channels / 2 + 1;
				max_img_per_S1L2 = max_slot1_channels / 2;		
			}
			else
			{
				max_img_per_S1L1 = max_slot1_channels / 2;
				max_img_per_S1L2 = max_slot1_channels / 2;		
			}
		}

		// Same split for slot 2.
		if(max_slot2_channels>0)
		{
			if(max_slot2_channels % 2 > 0)
			{
				max_img_per_S2L1 = max_slot2_channels / 2 + 1;
				max_img_per_S2L2 = max_slot2_channels / 2;
			}
			else
			{
				max_img_per_S2L1 = max_slot2_channels / 2;
				max_img_per_S2L2 = max_slot2_channels / 2;
			}
		}
	}

	/**
	 * Polls the current channel masks and repaints. The position vectors are emptied first so
	 * clicks hit nothing until paint has placed the images again; each is emptied and resized
	 * under its own lock, so paint on the event thread never finds it shorter than its line.
	 */
	public void getCurrentStat()
	{
		synchronized(m_vec_S1_L1)
		{
			m_vec_S1_L1.removeAllElements();
			m_vec_S1_L1.setSize(max_img_per_S1L1);
		}
		synchronized(m_vec_S1_L2)
		{
			m_vec_S1_L2.removeAllElements();
			m_vec_S1_L2.setSize(max_img_per_S1L2);
		}
		synchronized(m_vec_S2_L1)
		{
			m_vec_S2_L1.removeAllElements();
			m_vec_S2_L1.setSize(max_img_per_S2L1);
		}
		synchronized(m_vec_S2_L2)
		{
			m_vec_S2_L2.removeAllElements();
			m_vec_S2_L2.setSize(max_img_per_S2L2);
		}
		try
		{			
			// use the getPriChannelMask.cgi to get the channel mask of each slot
			if(m_bSlot1)
			{
				// Masks are parsed like doGet's replies; a "00" or unmatched reply keeps the last
				// mask, so the display keeps showing the old state.
				String urlStr = new StringBuffer().append(getCodeBase()).append("/getPriChannelMask.cgi?slot=1").toString();
				url = new URL(urlStr);
				urlConn = url.openConnection();
				urlConn.setDoInput(true);				
				input = new DataInputStream(urlConn.getInputStream());
				String str = "";
				String parseStr = "";

				while (null != ((parseStr = input.readLine()))) 
				{				
					str+=parseStr;
				}

				// now find the <BODY> ' number' </BODY> tag and
				// get the value inbetween.
				if(str.length()>0)
				{					
					int startPos = str.indexOf(" >");
					int endPos = str.indexOf("</BODY>");
								
					if(endPos > startPos)
					{
						String subStr = str.substring(startPos+2,endPos);
						subStr = subStr.trim();
						if(!subStr.equalsIgnoreCase("00"))
							m_szChannel1 = subStr;
					}
				}
				input.close();		
			}
			
			if(m_bSlot2)
			{
				String urlStr = new StringBuffer().append(getCodeBase()).append("/getPriChannelMask.cgi?slot=2").toString();
				url = new URL(urlStr);
				urlConn = url.openConnection();
				input = new DataInputStream(urlConn.getInputStream());
				String str = "";
				String parseStr = "";
				
				while (null != ((parseStr = input.readLine()))) 
				{				
					str+=parseStr;
				}
				// now find the <BODY> ' number' </BODY> tag and
				// get the value inbetween.
				if(str.length()>0)
				{
					
					int startPos = str.indexOf(" >");
					int endPos = str.indexOf("</BODY>");
								
					if(endPos > startPos)
					{
						String subStr = str.substring(startPos+2,endPos);
						subStr = subStr.trim();
						if(!subStr.equalsIgnoreCase("00"))
							m_szChannel2 = subStr;
					}
				}
				input.close();		
			}

		} 		
		catch (Exception e) 
		{							
			e.printStackTrace();				
			// A failed request skips its close above, so its stream is closed here.
			try
			{
				if(input != null)
					input.close();
			}
			catch (Exception ex)
			{
			}
		}
		// Repaints even after a failure, so the emptied position vectors are filled again from the
		// current masks.
		repaint();
	}	

	/**
	 * Records which image the press landed on, so mouseReleased acts only when press and release
	 * hit the same one. Each hit box starts at the stored point and is the image width plus the
	 * 10-pixel gap wide and the image height tall.
	 */
	public void mousePressed(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		int i,j;
		int X,Y,W,H;

		X=Y=W=H=0;
		// Cleared first so a press off every image cancels any earlier press, and then no release
		// matches.
		m_vecPressed = null;

		if(m_bSlot1)
		{
			for(i=0, j=0; i < m_vec_S1_L1.size(); i++,j+=2)
			{
				Point vecElement = (Point)m_vec_S1_L1.elementAt(i);

				if(vecElement!=null)
				{
					X = vecElement.x;
					Y = vecElement.y;
					W = m_imgActive.getWidth(this) + 10;
					H = m_imgActive.getHeight(this);
					if(x >= X && x < X+W && y >= Y && y < Y+H)
					{
						m_vecPressed = m_vec_S1_L1;
						mn_CurrentlyPressed = j;
						break;
					}
				}
			}

			for(i=0, j=1; i < m_vec_S1_L2.size(); i++,j+=2)
			{
				Point vecElement = (Point)m_vec_S1_L2.elementAt(i);

				if(vecElement!=null)
				{
					X = vecElement.x;
					Y = vecElement.y;
					W = m_imgActive.getWidth(this) + 10;
					H = m_imgActive.getHeight(this);
					if(x >= X && x < X+W && y >= Y && y < Y+H)
					{
						m_vecPressed = m_vec_S1_L2;
						mn_CurrentlyPressed = i;
						break;
					}
				}
			}
		}
		
		
		if(m_bSlot2)
		{
			for(i=0, j=0; i < m_vec_S2_L1.size(); i++,j+=2)
			{
				Point vecElement = (Point)m_vec_S2_L1.elementAt(i);

				if(vecElement!=null)
				{
					X = vecElement.x;
					Y = vecElement.y;
					W = m_imgActive.getWidth(this) + 10;
					H = m_imgActive.getHeight(this);
					if(x >= X && x < X+W && y >= Y && y < Y+H)
					{
						m_vecPressed = m_vec_S2_L1;
						mn_CurrentlyPressed = j;
						break;
					}
				}
			}

			for(i=0, j=1; i < m_vec_S2_L2.size(); i++,j+=2)
			{
				Point vecElement = (Point)m_vec_S2_L2.elementAt(i);

				if(vecElement!=null)
				{
					X = vecElement.x;
					Y = vecElement.y;
					W = m_imgActive.getWidth(this) + 10;
					H = m_imgActive.getHeight(this);
					if(x >= X && x < X+W && y >= Y && y < Y+H)
					{
						m_vecPressed = m_vec_S2_L2;
						mn_CurrentlyPressed = i;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Acts on a release over an image whose line and recorded value match the last press. A first
	 * such click moves the focus to that channel; a click on the focused channel flips it in the
	 * mask and posts the full mask for its slot. A line that holds focus after the click clears
	 * the other three, so one channel is focused across both slots.
	 */
	public void mouseReleased(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		int i,j;
		int X,Y,W,H;
		String tmpStr="";

		X=Y=W=H=0;

		if(m_bSlot1)
		{
			for(i=0, j=0; i < m_vec_S1_L1.size(); i++,j+=2)
			{
				Point vecElement = (Point)m_vec_S1_L1.elementAt(i);

				if(vecElement!=null)
				{
					X = vecElement.x;
					Y = vecElement.y;
					W = m_imgActive.getWidth(this) + 10;
					H = m_imgActive.getHeight(this);
					if(x >= X && x < X+W && y >= Y && y < Y+H)
					{
						// Both tests need the press on this same line and value, so dragging from
						// one image to another does nothing.
						if(mn_current_S1L1_Focus != j && m_vecPressed == m_vec_S1_L1 && mn_CurrentlyPressed == j)
						{
							mn_current_S1L1_Focus=j;
						}
						else if(mn_current_S1L1_Focus == j && m_vecPressed == m_vec_S1_L1 && mn_CurrentlyPressed == j)
						{
							// toggle the state of the focused channel in the mask string
							tmpStr = m_szChannel1;
							// The mask is rebuilt as the text before the focused index, one new
							// character, and the rest. With mask "1010", maximum 2 and 2 counted
							// active, flipping index 0 gives "0010", while flipping index 1 leaves
							// "1010" because the count is not below the maximum.
							m_szChannel1 = tmpStr.substring(0,mn_current_S1L1_Focus);							
							if(tmpStr.substring(mn_current_S1L1_Focus,mn_current_S1L1_Focus+1).equalsIgnoreCase("1"))
							{
								// The count from the last paint is adjusted here so that flips
								// before the next paint still respect the maximum.
								mn_no_S1Active_channels--;
								m_szChannel1 += "0";
							}
							else
							{
								if(mn_no_S1Active_channels < mn_max_S1Active_channels)
								{
									mn_no_S1Active_channels++;
									m_szChannel1 += "1";
								}
								else
								{
									m_szChannel1 += "0";
								}
							}
							m_szChannel1 += tmpStr.substring(mn_current_S1L1_Focus+1,tmpStr.length());							
							// The local mask already holds the change; getCurrentStat later
							// replaces it with what the server returns, unless the reply is "00".
							doPost(m_szChannel1,"1");
						}

						if(mn_current_S1L1_Focus > -1)
						{
							mn_current_S1L2_Focus = -1;
							mn_current_S2L1_Focus = -1;
							mn_current_S2L2_Focus = -1;
						}
						repaint();
						// break ends only this line's loop; the loops of the other lines still
						// run.
						break;
					}
				}
			}

			for(i=0, j=1; i < m_vec_S1_L2.size(); i++,j+=2)
			{
				Point vecElement = (Point)m_vec_S1_L2.elementAt(i);

				if(vecElement!=null)
				{
					X = vecElement.x;
					Y = vecElement.y;
					W = m_imgActive.getWidth(this) + 10;
					H = m_imgActive.getHeight(this);
					if(x >= X && x < X+W && y >= Y && y < Y+H)
					{
						if(mn_current_S1L2_Focus != j && m_vecPressed == m_vec_S1_L2 && mn_CurrentlyPressed == i)
						{
							mn_current_S1L2_Focus=j;
						}
						else if(mn_current_S1L2_Focus == j && m_vecPressed == m_vec_S1_L2 && mn_CurrentlyPressed == i)
						{
							// toggle the state of the focused channel in the mask string
							tmpStr = m_szChannel1;
							m_szChannel1 = tmpStr.substring(0,mn_current_S1L2_Focus);
							if(tmpStr.substring(mn_current_S1L2_Focus,mn_current_S1L2_Focus+1).equalsIgnoreCase("1"))
							{
								mn_no_S1Active_channels--;
								m_szChannel1 += "0";
							}
							else
							{
								if(mn_no_S1Active_channels < mn_max_S1Active_channels)
								{
									mn_no_S1Active_channels++;
									m_szChannel1 += "1";
								}
								else
								{
									m_szChannel1 += "0";
								}
							
							}
							m_szChannel1 += tmpStr.substring(mn_current_S1L2_Focus+1,tmpStr.length());
							doPost(m_szChannel1,"1");
						}
						if(mn_current_S1L2_Focus > -1)
						{
							mn_current_S1L1_Focus = -1;
							mn_current_S2L1_Focus = -1;				
							mn_current_S2L2_Focus = -1;
						}

						repaint();
						break;
					}
				}
			}
		}
		
		if(m_bSlot2)
		{
			for(i=0, j=0; i < m_vec_S2_L1.size(); i++,j+=2)
			{
				Point vecElement = (Point)m_vec_S2_L1.elementAt(i);

				if(vecElement!=null)
				{
					X = vecElement.x;
					Y = vecElement.y;
					W = m_imgActive.getWidth(this) + 10;
					H = m_imgActive.getHeight(this);
					if(x >= X && x < X+W && y >= Y && y < Y+H)
					{
						if(mn_current_S2L1_Focus != j && m_vecPressed == m_vec_S2_L1 && mn_CurrentlyPressed == j)
						{
							mn_current_S2L1_Focus=j;
						}
						else if(mn_current_S2L1_Focus == j && m_vecPressed == m_vec_S2_L1 && mn_CurrentlyPressed == j)
						{
							// toggle the state of the focused channel in the mask string
							tmpStr = m_szChannel2;
							m_szChannel2 = tmpStr.substring(0,mn_current_S2L1_Focus);							
							if(tmpStr.substring(mn_current_S2L1_Focus,mn_current_S2L1_Focus+1).equalsIgnoreCase("1"))
							{
								mn_no_S2Active_channels--;
								m_szChannel2 += "0";
							}
							else
							{
								if(mn_no_S2Active_channels < mn_max_S2Active_channels)
								{
									mn_no_S2Active_channels++;
									m_szChannel2 += "1";
								}
								else
								{
									m_szChannel2 += "0";
								}
							}
							m_szChannel2 += tmpStr.substring(mn_current_S2L1_Focus+1,tmpStr.length());
							// Slot 2 changes are posted with slot number "2".
							doPost(m_szChannel2,"2");
						}

						if(mn_current_S2L1_Focus > -1)
						{
							mn_current_S2L2_Focus = -1;
							mn_current_S1L1_Focus = -1;
							mn_current_S1L2_Focus = -1;
						}
						repaint();
						break;
					}
				}
			}

			for(i=0, j=1; i < m_vec_S2_L2.size(); i++,j+=2)
			{
				Point vecElement = (Point)m_vec_S2_L2.elementAt(i);

				if(vecElement!=null)
				{
					X = vecElement.x;
					Y = vecElement.y;
					W = m_imgActive.getWidth(this) + 10;
					H = m_imgActive.getHeight(this);
					if(x >= X && x < X+W && y >= Y && y < Y+H)
					{
						if(mn_current_S2L2_Focus != j && m_vecPressed == m_vec_S2_L2 && mn_CurrentlyPressed==i)
						{
							mn_current_S2L2_Focus=j;
						}
						else if(mn_current_S2L2_Focus == j && m_vecPressed == m_vec_S2_L2 && mn_CurrentlyPressed==i)
						{
							// toggle the state of the focused channel in the mask string
							tmpStr = m_szChannel2;
							m_szChannel2 = tmpStr.substring(0,mn_current_S2L2_Focus);							
							if(tmpStr.substring(mn_current_S2L2_Focus,mn_current_S2L2_Focus+1).equalsIgnoreCase("1"))
							{
								mn_no_S2Active_channels--;
								m_szChannel2 += "0";
							}
							else
							{
								if(mn_no_S2Active_channels < mn_max_S2Active_channels)
								{
									mn_no_S2Active_channels++;
									 m_szChannel2 += "1";
								}
								else
								{
									m_szChannel2 += "0";
								}
							
							}
							m_szChannel2 += tmpStr.substring(mn_current_S2L2_Focus+1,tmpStr.length());
							doPost(m_szChannel2,"2");
						}

						if(mn_current_S2L2_Focus > -1)
						{
							mn_current_S2L1_Focus = -1;
							mn_current_S1L1_Focus = -1;
							mn_current_S1L2_Focus = -1;
						}
						repaint();
						break;
					}
				}
			}
		}				
	}
	
	/**
	 * Only press and release are used; clicks, enters and exits are ignored.
	 */
	public void mouseEntered(MouseEvent e){}
	public void mouseClicked(MouseEvent e){}
	public void mouseExited(MouseEvent e){}	
	
	// Stores a translation for a tag in the m_tagLst list
	public void setTagItem(String tag_str,String trans_str)
	{
		// Null tags or texts are ignored, and a repeated tag replaces its earlier text. paint
		// looks labels up on every repaint, so a new translation shows at the next paint.
		if(tag_str!=null && trans_str!=null)
			m_tagLst.put(tag_str,trans_str);
	}

	/**
	 * Sends the mask as a form-encoded POST, such as channelmask=1010&slot=1, to
	 * writechannelmask.cgi at the code base, with caching off. Any failure is only printed, and
	 * the local mask keeps the change either way.
	 */
	public void doPost(String channelMask,String slotNo)
	{
		try 
		{
			String urlStr = new StringBuffer().append(getCodeBase()).append("/writechannelmask.cgi").toString();
			URL url = new URL(urlStr);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
			DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());	
			// URLEncoder escapes characters outside the form-safe set; a mask of 0s and 1s passes
			// unchanged.
			String content = new StringBuffer().append("channelmask=").append(URLEncoder.encode(channelMask)).toString();									
			content = new StringBuffer().append(content).append("&slot=").append(URLEncoder.encode(slotNo)).toString();
			out.writeBytes(content);
			out.flush();
			out.close();
			// The response is read to the end and discarded, through a stream of its own so that
			// a poll running on the timer thread keeps its stream.
			DataInputStream input = new DataInputStream(urlConn.getInputStream());
			String str ;
			while (null != ((str = input.readLine()))) 
			{
			}
			input.close();
		 } 
		 catch (Exception ex) 
		 {								
			ex.printStackTrace();				
		  }
	}
/**
 * Sets m_bInitTranslations to true; paint uses labels from setTagItem whether or not this has been
 * called.
 */
public void lastTagItem()
	{
		m_bInitTranslations = true;
	}
}
