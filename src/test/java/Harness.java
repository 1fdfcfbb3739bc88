import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

// Plays the server: starts devwin against a local socket, sends commands and reads what it sends.
class Harness implements AutoCloseable
{
	ServerSocket server;
	Socket socket;
	PrintStream out;
	BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	Thread client;
	int webPort;

	Harness() throws Exception
	{
		this(0);
	}

	Harness(int webPort) throws Exception
	{
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		this.webPort = webPort == 0 ? server.getLocalPort() + 1 : webPort;
		client = new Thread(() -> {
			try
			{
				devwin.main(new String[] {"127.0.0.1", "" + server.getLocalPort(), "" + this.webPort});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		});
		client.start();
		socket = server.accept();
		out = new PrintStream(socket.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				String line;
				while((line = in.readLine()) != null)
					if(!line.isEmpty())
						lines.add(line);
			}
			catch(Exception e)
			{
			}
		});
		reader.setDaemon(true);
		reader.start();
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
		ask("getSlotPos|-1");
		SwingUtilities.invokeAndWait(() -> {});
	}

	static <T> T edt(Callable<T> task) throws Exception
	{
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

	static Component slot(DialogWindow window, int id) throws Exception
	{
		return edt(() -> SlotLayout.getSlotComponent(window, id));
	}

	static <T> T find(Container container, Class<T> type)
	{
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
		socket.close();
		client.join(10000);
		server.close();
		devwin.mainWindow = null;
	}
}
