/*
 * Starts devwin.main on its own thread against a loopback ServerSocket and an HttpServer, both on
 * free ports, so tests can send command lines and read the replies. A daemon reader thread copies
 * every line the client sends into lines, which next() polls. The web handler logs each request
 * path into requests and answers by the BMP= name in it. The constructor returns only after the
 * main window shows, and close() must run so that the client ends and devwin.mainWindow is reset
 * for the next Harness. The static helpers run their work on the event thread and wait for it.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

// Plays the server: starts devwin against a local socket, sends commands and reads what it sends.
class Harness implements AutoCloseable
{
	ServerSocket server;
	Socket socket;
	PrintStream out;
	/**
	 * Filled by the reader thread and drained by next() and ask().
	 */
	BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	Thread client;
	int webPort;
	HttpServer web;
	/**
	 * Written on the HTTP handler thread while tests read it.
	 */
	List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * volatile because it is set by the test thread and read on the HTTP handler thread.
	 */
	volatile boolean plainText;

	// serves a picture under each of the names on the web port: 200 x 100 for bg*, else 20 x 10;
	// with plainText, text under every name
	Harness(String... pictures) throws Exception
	{
		// Port 0 picks a free port; a backlog of 1 is enough for the single client.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			// Takes the text between "BMP=" and the next ':' after it; for example,
			// "/LOADGIF:BMP=pic.png:PRT=..." gives "pic.png".
			String name = path.substring(path.indexOf("BMP=") + 4, path.indexOf(':', path.indexOf("BMP=")));
			if(plainText)
			{
				// Four bytes of plain text with status 200, which is no image.
				exchange.sendResponseHeaders(200, 4);
				exchange.getResponseBody().write("text".getBytes());
			}
			else if(!Arrays.asList(pictures).contains(name))
				exchange.sendResponseHeaders(404, -1);
			else
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Encodes a blank PNG, 200 x 100 for names starting with "bg" and 20 x 10
				// otherwise; tests use these sizes in their checks.
				ImageIO.write(new BufferedImage(name.startsWith("bg") ? 200 : 20, name.startsWith("bg") ? 100 : 10, BufferedImage.TYPE_INT_RGB), "png", bytes);
				exchange.sendResponseHeaders(200, bytes.size());
				exchange.getResponseBody().write(bytes.toByteArray());
			}
			exchange.close();
		});
		web.start();
		this.webPort = web.getAddress().getPort();
		client = new Thread(() -> {
			try
			{
				// Arguments are the host, the socket port and the web port.
				devwin.main(new String[] {"127.0.0.1", "" + server.getLocalPort(), "" + this.webPort});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		});
		client.start();
		// Blocks until the client connects; out and the reader need this socket.
		socket = server.accept();
		out = new PrintStream(socket.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				String line;
				while((line = in.readLine()) != null)
					lines.add(line);
			}
			catch(Exception e)
			{
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Waits for the main window to show, so tests can look up slots at once.
		while(devwin.mainWindow == null || !devwin.mainWindow.isShowing())
			Thread.sleep(20);
	}

	void send(String... commands)
	{
		for(String command : commands)
			out.print(command + "\r\n");
		out.flush();
	}

	// the next line the client sends
	String next() throws Exception
	{
		// Waits at most 10 s, and fails the test instead of hanging.
		String line = lines.poll(10, TimeUnit.SECONDS);
		if(line == null)
			throw new AssertionError("the client sent nothing");
		return line;
	}

	String ask(String command) throws Exception
	{
		send(command);
		return next();
	}

	// waits until the commands sent so far have run
	void sync() throws Exception
	{
		// Replies come in order, so this answer follows every earlier command; the empty
		// invokeAndWait then lets the event work those commands queued finish. Any unread earlier
		// line is taken in place of this answer and leaves that answer queued.
		ask("getSlotPos|-1");
		SwingUtilities.invokeAndWait(() -> {});
	}

	static <T> T edt(Callable<T> task) throws Exception
	{
		// The one-element array carries the result out of the Runnable; a checked exception from
		// the task is wrapped in a RuntimeException, which invokeAndWait reports as an
		// InvocationTargetException.
		Object result[] = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = task.call();
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		return (T)result[0];
	}

	static BufferedImage paint(Component c, int width, int height) throws Exception
	{
		return edt(() -> {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			// Paints straight into an offscreen image of the given size rather than on screen.
			c.paint(image.getGraphics());
			return image;
		});
	}

	static void mouse(Component c, int id, int x, int y, int clicks, int button) throws Exception
	{
		// dispatchEvent delivers the event at once, so listeners have run when edt returns; the
		// modifiers are 0.
		edt(() -> { c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, clicks, false, button)); return null; });
	}

	static void wheel(Component c, int notches) throws Exception
	{
		// A unit scroll of 3 units per notch at (5, 5).
		edt(() -> { c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, notches)); return null; });
	}

	static Component slot(DialogWindow window, int id) throws Exception
	{
		return edt(() -> SlotLayout.getSlotComponent(window, id));
	}

	static <T> T find(Container container, Class<T> type)
	{
		// Depth first: returns the first component of the type, searching a nested container again
		// once a match is found inside it.
		for(Component c : container.getComponents())
		{
			if(type.isInstance(c))
				return (T)c;
			if(c instanceof Container && find((Container)c, type) != null)
				return find((Container)c, type);
		}
		return null;
	}

	public void close() throws Exception
	{
		// The socket is closed first, then the client thread gets 10 s to return from devwin.main.
		socket.close();
		client.join(10000);
		if(client.isAlive())
			throw new AssertionError("the client did not end");
		server.close();
		web.stop(0);
		// Cleared so that the next constructor waits for a new main window.
		devwin.mainWindow = null;
	}
}
