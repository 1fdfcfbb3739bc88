// Stand-in for the application server, not a rebuild of it: it sends a script of commands to
// the client, then every line typed on standard input, and prints every line the client sends.
// Its web port serves the pictures of a folder for the client's LOADGIF requests.
// Run: java stubs/StubServer.java <port> <webPort> <script> <imagesDir>
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class StubServer
{
	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		File images = new File(args[3]);
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		web.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			System.out.println("GET " + path);
			int start = path.indexOf("BMP=");
			File file = start == -1 ? null : new File(images, path.substring(start + 4, path.indexOf(':', start)));
			if(file == null || !file.isFile())
				exchange.sendResponseHeaders(404, -1);
			else
			{
				byte[] bytes = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, bytes.length);
				try(OutputStream out = exchange.getResponseBody())
				{
					out.write(bytes);
				}
			}
			exchange.close();
		});
		web.start();

		ServerSocket server = new ServerSocket(port, 1, java.net.InetAddress.getByName("127.0.0.1"));
		System.out.println("waiting for the client on port " + port);
		Socket client = server.accept();
		PrintStream out = new PrintStream(client.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				String line;
				while((line = in.readLine()) != null)
					System.out.println("client: " + line);
			}
			catch(Exception e)
			{
			}
			System.out.println("client gone");
			System.exit(0);
		});
		reader.start();
		for(String line : Files.readAllLines(new File(args[2]).toPath()))
			if(!line.isEmpty() && !line.startsWith("#"))
				out.print(line + "\r\n");
		out.flush();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = console.readLine()) != null)
		{
			out.print(line + "\r\n");
			out.flush();
		}
		client.close();
		web.stop(0);
	}
}
