/*
 * Starts the client: reads host, port and an optional web port that otherwise defaults to port +
 * 1, builds the shared fonts from base size times scale, and shows a splash while connecting. It
 * then creates the main window on the Swing thread and hands each line read from the socket to a
 * new CommandRunner until the server closes the stream, when all windows are disposed. It also
 * holds the static state every window shares, such as the image table, fonts, colours and cursors,
 * plus small drawing helpers.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import javax.swing.SwingUtilities;

// Main class: connects to the application server and runs the commands it sends.
// Arguments: host port [webPort]
class devwin
{
	static Image images[] = new Image[500];
	static AppletHelper appletHelper;
	static DialogWindow mainWindow;
	static Color backgroundColor = new Color(212, 208, 200);
	static double fontScale = 1.0;
	static int fontBaseSize = 12;
	static String defaultFontFamily = "SansSerif";
	static Font labelFont, titleFont, buttonFont, dialogFont, boldFont, italicFont, obliqueFont;
	static Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	static Cursor defaultCursor = Cursor.getDefaultCursor();
	static Cell pressedCell = null;
	static boolean isWindows = System.getProperty("os.name").startsWith("Windows");
	static String appRootDir = System.getProperty("user.dir");
	static String protocol = "http";
	static int webPort;
	static String emptyMarker = "~";

	public static void main(String[] args) throws Exception
	{
		String host = args[0];
		int port = Integer.parseInt(args[1]);
		webPort = port + 1;
		if(args.length > 2)
			webPort = Integer.parseInt(args[2]);

		int size = (int)(fontBaseSize * fontScale);
		labelFont = new Font(defaultFontFamily, Font.PLAIN, size);
		titleFont = new Font(defaultFontFamily, Font.BOLD, size);
		buttonFont = new Font(defaultFontFamily, Font.PLAIN, size);
		dialogFont = new Font(defaultFontFamily, Font.PLAIN, size);
		boldFont = new Font(defaultFontFamily, Font.BOLD, size);
		italicFont = new Font(defaultFontFamily, Font.ITALIC, size);
		obliqueFont = new Font(defaultFontFamily, Font.BOLD | Font.ITALIC, size);

		// invokeAndWait makes the splash exist before the blocking connect below.
		SwingUtilities.invokeAndWait(() -> new SplashWindow("Connecting to " + host + ":" + port));
		Socket socket = new Socket(host, port);
		PrintStream out = new PrintStream(socket.getOutputStream(), true);
		devwin app = new devwin();
		appletHelper = new AppletHelper();
		appletHelper.start();
		// The main window takes the socket's remote port as its id and, being mainWindow, sends
		// without the CHILDWND prefix.
		SwingUtilities.invokeAndWait(() -> mainWindow = new DialogWindow(app, host, socket.getPort(), out, "main", "", "", null, 0, false));
		SwingUtilities.invokeAndWait(() -> hideWaitDialog());

		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		String line;
		// Runs on the main thread and blocks until the server ends the stream.
		while((line = in.readLine()) != null)
			new CommandRunner(mainWindow, line, out);
		socket.close();
		SwingUtilities.invokeAndWait(() -> {
			for(Window w : Window.getWindows())
				w.dispose();
			// Cleared with the windows so no disposed window stays findable.
			DialogWindow.windows.clear();
		});
	}

	static void fillGradient(Graphics2D g, Color color, int x, int y, int w, int h, boolean vertical)
	{
		// Goes from the brighter colour at x, y to the colour itself at the bottom or right edge;
		// the paint is reset to the plain colour afterwards.
		g.setPaint(new GradientPaint(x, y, color.brighter(), vertical ? x : x + w, vertical ? y + h : y, color));
		g.fillRect(x, y, w, h);
		g.setPaint(color);
	}

	static void hideWaitDialog()
	{
		for(Window w : Window.getWindows())
			if(w instanceof SplashWindow)
				w.dispose();
	}

	static void drawBevel(Graphics g, Rectangle r, boolean pressed)
	{
		// Shifted so the border helpers draw at the origin, then shifted back so the caller's
		// coordinates are unchanged.
		g.translate(r.x, r.y);
		if(pressed)
			Widget.drawSunkenBorder(g, r, Color.white, Color.gray);
		else Widget.drawRaisedBorder(g, r, Color.white, Color.gray);
		g.translate(-r.x, -r.y);
	}
}
