/*
 * Downloads the pictures that widgets ask for on a background daemon thread and hands each result
 * to the widget that asked. Callers add an ImageLoadTask to taskQueue and call resume. run takes
 * tasks in queue order, reuses a picture already loaded under the same name, and otherwise fetches
 * it with store. It then applies the picture index on the Swing event thread. devwin.images and
 * names share one index space, counted by imageCount.
 */
import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

// Loads the pictures that the windows ask for from the server's web port, one task at a time
class AppletHelper implements Runnable
{
	Random random = new Random();
	/**
	 * Shared with the threads that add tasks; the Vector's own locking covers their add, and the
	 * worker removes tasks while holding this object's lock.
	 */
	Vector taskQueue = new Vector(10, 10);
	/**
	 * names[i] is the name of the picture in devwin.images[i]; both are filled at imageCount in
	 * the same locked step.
	 */
	String names[] = new String[500];
	int imageCount = 0;

	void start()
	{
		Thread thread = new Thread(this, "image helper");
		// Daemon, so a worker waiting for tasks does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	synchronized int findImage(String name, String dialogName)
	{
		for(int i = 0; i < imageCount; i++)
			if(names[i].equals(name))
				return i;
		return -1;
	}

	Image loadImage(URL url) throws Exception
	{
		Image image = ImageIO.read(url);
		if(image == null)
			throw new IOException("not a picture");
		return image;
	}

	synchronized void resume()
	{
		// The worker checks the queue and waits while holding this lock, so this notify cannot
		// fall between its empty check and its wait.
		notify();
	}

	@Override
	public void run()
	{
		while(true)
		{
			ImageLoadTask task;
			synchronized(this)
			{
				if(taskQueue.isEmpty())
				{
					try
					{
						wait();
					}
					catch(InterruptedException e)
					{
						return;
					}
					// After any wake-up the queue is checked again, so a wake-up with nothing
					// queued just waits again.
					continue;
				}
				task = (ImageLoadTask)taskQueue.remove(0);
			}
			// The lookup and the download run outside the lock, so resume does not block while a
			// picture is fetched.
			int index = findImage(task.name, task.dialogName);
			if(index == -1)
				index = store(task);
			if(index != -1)
			{
				final int loaded = index;
				// apply changes Swing components, so it runs on the event thread; a failed load
				// (-1) is not applied.
				SwingUtilities.invokeLater(() -> apply(task, loaded));
			}
		}
	}

	int store(ImageLoadTask task)
	{
		String base = devwin.protocol + "://" + task.owner.hostAddress;
		// A host containing ':' is an IPv6 literal and must be bracketed in a URL; that case
		// always uses http rather than devwin.protocol.
		if(task.owner.hostAddress.indexOf(':') != -1)
			base = "http://[" + task.owner.hostAddress + "]";
		// The random number appears twice in the address, so two requests for the same picture
		// never share one address.
		int n = random.nextInt(1000000);
		String address = base + ":" + devwin.webPort + "/" + n + "LOADGIF:BMP=" + task.name + ":PRT=" + task.owner.connection.port
			+ ":MPR=" + devwin.mainWindow.connection.port + ":IDN=" + task.id + ":#" + n + ":";
		try
		{
			Image image = loadImage(new URL(address));
			synchronized(this)
			{
				devwin.images[imageCount] = image;
				names[imageCount] = task.name;
				return imageCount++;
			}
		}
		catch(Exception e)
		{
			// -1 tells run to skip apply for this task.
			System.out.println("Could not load image " + task.name + "," + e.getMessage());
			return -1;
		}
	}

	void apply(ImageLoadTask task, int index)
	{
		// The mode selects the target: an item, one entry of an item's imageIds, a table cell, a
		// tree node, a tab icon, or a canvas item or background; any other mode makes the picture
		// the page's bitmap.
		if(task.mode == 2)
		{
			task.item.imageIndex = index;
			task.item.visible = true;
			task.page.repaintAll();
		}
		else if(task.mode == 3)
		{
			task.item.imageIds[task.index] = index;
			task.page.repaintAll();
		}
		else if(task.mode == 5)
		{
			task.cell.imageIndex = index;
			task.cell.parent.owner.repaintArea(null);
		}
		else if(task.mode == 7)
		{
			task.node.imageIndex = index;
			task.node.refresh();
		}
		else if(task.mode == 8)
			task.owner.scrollPane.setTabIcon(task.index, index);
		else if(task.mode == 9)
		{
			if(task.canvasItem != null)
				task.canvasItem.imageIndex = index;
			else task.canvas.imageIndex = index;
			task.owner.panel.repaint();
		}
		else
		{
			task.page.bitmap = devwin.images[index];
			task.page.tag = task.name;
			task.page.resizeToImage();
			task.page.repaintAll();
		}
	}
}
