package rallavex.pristatus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Drives PRIStatus as its host does, against the card's stand-in from stubs/ run as a process.
 */
class PRIStatusTest
{
	static final String[] TWO_SLOTS = {"slot1.channels=23", "slot1.max=16", "slot1.mask=10101010101010101010101",
		"slot2.channels=24", "slot2.max=12", "slot2.mask=111111111111000000000000"};
	static final String[] SLOT1_ABSENT = {"slot1.channels=00", "slot1.max=5",
		"slot2.channels=24", "slot2.max=12", "slot2.mask=111111111111000000000000"};

	// the card's stand-in, its codebase address and the applet started against it
	Process m_card;
	URL m_base;
	PRIStatus m_started;

	@AfterEach
	void tearDown()
	{
		if(m_started != null)
			m_started.stop();
		if(m_card != null)
			m_card.destroy();
	}

	// Starts the card's stand-in on a free port with the given settings.
	void startCard(String... settings) throws Exception
	{
		if(m_card != null)
			m_card.destroy();
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"stubs/PriCard.java", "port=" + port));
		command.addAll(Arrays.asList(settings));
		m_card = new ProcessBuilder(command).redirectErrorStream(true).start();
		// the stand-in prints one line once it listens
		new BufferedReader(new InputStreamReader(m_card.getInputStream())).readLine();
		m_base = new URL("http://localhost:" + port + "/pristatus/");
	}

	// Asks the card for a CGI address, posting form when it is not null.
	String card(String cgi, String form) throws Exception
	{
		URLConnection conn = new URL(m_base, cgi).openConnection();
		if(form != null)
		{
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes());
		}
		return new String(conn.getInputStream().readAllBytes());
	}

	// Creates the applet as its host does: a stub for codebase, parameters and images, a Frame
	// that makes it displayable, then init. It stays hidden, so that its repaint posts nothing
	// and only the test paints it.
	PRIStatus applet(Map<String, String> params)
	{
		PRIStatus applet = new PRIStatus();
		Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) ->
			{
				switch(method.getName())
				{
					case "getCodeBase": case "getDocumentBase": return m_base;
					case "getParameter": return params.get(args[0]);
					case "getAppletContext": return proxy;
					case "getImage": return Toolkit.getDefaultToolkit().getImage((URL)args[0]);
					case "isActive": return true;
					default: return null;
				}
			});
		applet.setStub((AppletStub)host);
		Frame frame = new Frame();
		frame.add(applet);
		frame.addNotify();
		applet.setVisible(false);
		applet.init();
		return applet;
	}

	// Starts the card and the applet, and waits for the first masks and both images.
	PRIStatus started(String... settings) throws Exception
	{
		startCard(settings);
		if(m_started != null)
			m_started.stop();
		m_started = applet(Map.of("POLLTIME", "60000"));
		m_started.start();
		PRIStatus applet = m_started;
		waitFor(() -> (!applet.m_bSlot1 || applet.m_szChannel1.length() > 0) && (!applet.m_bSlot2 || applet.m_szChannel2.length() > 0));
		imagesLoad(applet);
		return applet;
	}

	// Waits for both images from the codebase; false when one fails to load.
	static boolean imagesLoad(PRIStatus applet) throws Exception
	{
		MediaTracker tracker = new MediaTracker(applet);
		tracker.addImage(applet.m_imgActive, 0);
		tracker.addImage(applet.m_imgInActive, 1);
		tracker.waitForAll();
		return !tracker.isErrorAny();
	}

	static void waitFor(BooleanSupplier condition) throws Exception
	{
		for(int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	// What paint shows on the screen.
	static BufferedImage painted(PRIStatus applet)
	{
		BufferedImage shot = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
		applet.paint(shot.getGraphics());
		return shot;
	}

	static int[] pixels(BufferedImage image)
	{
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	// The colour at the middle of a channel image.
	static int colour(Image image)
	{
		BufferedImage middle = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		middle.getGraphics().drawImage(image, -image.getWidth(null) / 2, -image.getHeight(null) / 2, null);
		return middle.getRGB(0, 0);
	}

	// A press and release on image n of a line, as a user's click.
	static void click(PRIStatus applet, Vector line, int n)
	{
		Point p = (Point)line.get(n);
		applet.mousePressed(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, p.x + 1, p.y + 1, 1, false));
		applet.mouseReleased(new MouseEvent(applet, MouseEvent.MOUSE_RELEASED, 0, 0, p.x + 1, p.y + 1, 1, false));
	}

	@Test
	void startAsksTheCardForChannelsAndMaximaAndSplitsEachSlotOverTwoLines() throws Exception
	{
		PRIStatus applet = started(TWO_SLOTS);
		assertEquals(23, applet.max_slot1_channels);
		assertEquals(16, applet.mn_max_S1Active_channels);
		assertEquals(12, applet.max_img_per_S1L1);
		assertEquals(11, applet.max_img_per_S1L2);
		assertEquals(12, applet.mn_max_S2Active_channels);
		assertEquals(12, applet.max_img_per_S2L1);
		assertEquals(12, applet.max_img_per_S2L2);

		// a slot that answers 00 is absent, and its maximum is not asked for
		applet = started(SLOT1_ABSENT);
		assertFalse(applet.m_bSlot1);
		assertTrue(applet.m_bSlot2);
		assertEquals(0, applet.mn_max_S1Active_channels);
		assertEquals(0, applet.max_img_per_S1L1);
	}

	@Test
	void pollingBringsInTheMasksKeepsThemOn00AndEndsOnStop() throws Exception
	{
		startCard(TWO_SLOTS);
		PRIStatus applet = applet(Map.of("POLLTIME", "100"));
		applet.start();
		waitFor(() -> applet.m_szChannel2.equals("111111111111000000000000"));
		card("writechannelmask.cgi", "channelmask=11111111111111111111111&slot=1");
		waitFor(() -> applet.m_szChannel1.equals("11111111111111111111111"));

		card("writechannelmask.cgi", "channelmask=00&slot=1");
		Thread.sleep(500);
		assertEquals("11111111111111111111111", applet.m_szChannel1);

		applet.stop();
		Thread.sleep(300);
		card("writechannelmask.cgi", "channelmask=00000000000000000000000&slot=1");
		Thread.sleep(500);
		assertEquals("11111111111111111111111", applet.m_szChannel1);
	}

	@Test
	void paintPlacesOneImageAChannelAndCountsTheActiveOnes() throws Exception
	{
		PRIStatus applet = started(TWO_SLOTS);
		BufferedImage shot = painted(applet);
		assertEquals(12, applet.m_vec_S1_L1.stream().filter(p -> p != null).count());
		assertEquals(11, applet.m_vec_S1_L2.stream().filter(p -> p != null).count());
		assertEquals(12, applet.m_vec_S2_L1.stream().filter(p -> p != null).count());
		assertEquals(12, applet.m_vec_S2_L2.stream().filter(p -> p != null).count());
		assertEquals(12, applet.mn_no_S1Active_channels);
		assertEquals(12, applet.mn_no_S2Active_channels);

		// slot 1's mask 1010... is active on the odd channels, which line 1 shows
		for(Object p : applet.m_vec_S1_L1)
			assertEquals(colour(applet.m_imgActive), shot.getRGB(((Point)p).x + 12, ((Point)p).y + 12));
		for(Object p : applet.m_vec_S1_L2)
			assertEquals(colour(applet.m_imgInActive), shot.getRGB(((Point)p).x + 12, ((Point)p).y + 12));
	}

	@Test
	void paintWithSlot1AbsentShowsSlot2() throws Exception
	{
		PRIStatus applet = started(SLOT1_ABSENT);
		painted(applet);
		assertEquals(12, applet.m_vec_S2_L1.stream().filter(p -> p != null).count());
		assertEquals(12, applet.mn_no_S2Active_channels);
	}

	@Test
	void paintWithBothSlotsAbsentPlacesNoImageAndDrawsTheAlert() throws Exception
	{
		PRIStatus applet = started("slot1.channels=00", "slot2.channels=00");
		BufferedImage shot = painted(applet);
		assertTrue(applet.m_vec_S1_L1.isEmpty() && applet.m_vec_S1_L2.isEmpty());
		assertTrue(applet.m_vec_S2_L1.isEmpty() && applet.m_vec_S2_L2.isEmpty());
		// the alert's black letters stand at 125,200
		boolean black = false;
		for(int x = 125; x < 300; x++)
			black |= shot.getRGB(x, 192) == Color.black.getRGB();
		assertTrue(black);
	}

	@Test
	void clickOnAnUnfocusedChannelMovesTheFocusThere() throws Exception
	{
		PRIStatus applet = started(TWO_SLOTS);
		painted(applet);
		click(applet, applet.m_vec_S1_L2, 1);
		assertEquals(3, applet.mn_current_S1L2_Focus);
		assertEquals(-1, applet.mn_current_S1L1_Focus);

		click(applet, applet.m_vec_S2_L1, 1);
		assertEquals(2, applet.mn_current_S2L1_Focus);
		assertEquals(-1, applet.mn_current_S1L2_Focus);
		assertEquals("10101010101010101010101", applet.m_szChannel1);
	}

	@Test
	void clickOnTheFocusedChannelTogglesItAndPostsTheMask() throws Exception
	{
		PRIStatus applet = started(TWO_SLOTS);
		painted(applet);
		// channel 1 of slot 1 has the focus from the start
		click(applet, applet.m_vec_S1_L1, 0);
		assertEquals("<HTML><BODY >00101010101010101010101</BODY></HTML>", card("getPriChannelMask.cgi?slot=1", null));
		click(applet, applet.m_vec_S1_L1, 0);
		assertEquals("<HTML><BODY >10101010101010101010101</BODY></HTML>", card("getPriChannelMask.cgi?slot=1", null));

		// slot 2 has its 12 active already, so channel 24 is posted as 0
		card("writechannelmask.cgi", "channelmask=000000000000000000000000&slot=2");
		click(applet, applet.m_vec_S2_L2, 11);
		click(applet, applet.m_vec_S2_L2, 11);
		assertEquals("<HTML><BODY >111111111111000000000000</BODY></HTML>", card("getPriChannelMask.cgi?slot=2", null));
	}

	@Test
	void translationsReplaceTheBuiltInLabels()
	{
		PRIStatus applet = applet(Map.of());
		int[] builtIn = pixels(painted(applet));
		applet.setTagItem("ACTIVECHAN", "Aktive Kanäle :");
		assertFalse(Arrays.equals(builtIn, pixels(painted(applet))));

		applet.setTagItem(null, "Slot");
		applet.setTagItem("SLOT1", null);
		assertEquals(1, applet.m_tagLst.size());
	}

	@Test
	void parametersGiveColoursAndPollTime() throws Exception
	{
		startCard(TWO_SLOTS);
		PRIStatus applet = applet(Map.of("BGCOLOR", "FF0000", "FGCOLOR", "00FF00", "POLLTIME", "250"));
		assertEquals(new Color(0xFF0000), applet.getBackground());
		assertEquals(new Color(0x00FF00), applet.getForeground());
		assertEquals(250, applet.m_nPollTime);
		assertEquals("FF0000", applet.getParameter("BGCOLOR", "000000"));
		assertEquals("000000", applet.getParameter("SLOTCOLOR", "000000"));

		applet = applet(Map.of());
		assertEquals(new Color(210, 201, 191), applet.getBackground());
		assertEquals(Color.black, applet.getForeground());
		assertEquals(1000, applet.m_nPollTime);

		// a POLLTIME that is no number is printed, and init goes on
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(printed));
		try
		{
			applet = applet(Map.of("POLLTIME", "often"));
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("NumberFormatException"));
		assertTrue(imagesLoad(applet));
		assertTrue(Arrays.asList(applet.getMouseListeners()).contains(applet));
	}
}
