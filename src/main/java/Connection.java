/*
 * Executes one command from the server on its window and returns the reply text. execute splits
 * the line at '|' and, except for loadBitmap, runs it on the Swing event thread, blocking the
 * caller until it finishes. run, runControl and runService are tried in that order, each passing
 * any command it does not know to the next. A failure is logged and gives the reply "No".
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.PrintStream;
import java.io.Writer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

// Runs the server's commands on its window; the reply is "No" when there is none
class Connection
{
	DialogWindow window;
	int port;
	PrintStream out;

	public Connection(DialogWindow window, int port, PrintStream out)
	{
		this.window = window;
		this.port = port;
		this.out = out;
	}

	String execute(String cmd)
	{
		// At most 200 fields; f[0] is the command name.
		String f[] = StringTools.split('|', cmd, 200);
		// A one-element array, so the lambda can set the reply.
		String reply[] = {"No"};
		try
		{
			// Handled on the calling thread outside invokeAndWait; the picture it waits for is
			// applied by AppletHelper through invokeLater on the event thread.
			if(f[0].equals("loadBitmap"))
				return loadBitmap(f);
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					reply[0] = run(f);
				}
				catch(Exception e)
				{
					System.out.println("command failed: " + cmd + " " + e);
				}
			});
		}
		catch(Exception e)
		{
			System.out.println("command failed: " + cmd + " " + e);
		}
		return reply[0];
	}

	static int num(String s)
	{
		// Surrounding blanks are allowed; other text throws, which execute catches.
		return Integer.parseInt(s.trim());
	}

	Component slot(String id)
	{
		return SlotLayout.getSlotComponent(window, num(id));
	}

	GridView grid(String id)
	{
		return DialogWindow.gridOf(slot(id));
	}

	SceneCanvas canvas(String id)
	{
		return DialogWindow.canvasOf(slot(id));
	}

	ControlTree tree(String id)
	{
		// A tree slot holds a scroll pane whose view is the tree.
		return (ControlTree)((JScrollPane)slot(id)).getViewport().getView();
	}

	BaseWindow frame(int id)
	{
		// Matching both id and window keeps equal ids in different windows apart; null when none
		// matches.
		for(Frame f : Frame.getFrames())
			if(f instanceof BaseWindow && ((BaseWindow)f).id == id && ((BaseWindow)f).dialogWindow == window)
				return (BaseWindow)f;
		return null;
	}

	String loadBitmap(String f[])
	{
		// f[1] is the page id, f[2] the picture name and f[3] the focus state; an unknown page
		// replies "0".
		PageView page = window.findLedGroup(num(f[1]));
		if(page == null)
			return "0";
		page.focusState = num(f[3]);
		devwin.appletHelper.taskQueue.add(new ImageLoadTask(f[2], page.pageId, window, page, null, 0, 1, window.dialogName, null, null, null, null));
		devwin.appletHelper.resume();
		return "" + page.waitFor(5000);
	}

	String run(String f[]) throws Exception
	{
		DialogWindow w = window;
		String c = f[0];
		// A parent id of 0 means the new window has no parent.
		if(c.equals("createWindow"))
			new DialogWindow(w.host, w.hostAddress, num(f[1]), out, f[4], f[5], f[6], num(f[2]) == 0 ? null : DialogWindow.findWindowById(num(f[2])), num(f[3]), f[7].equals("1"));
		else if(c.equals("closeWindow"))
			w.closeWindow();
		else if(c.equals("placeWindow"))
			SlotLayout.placeWindow(w, num(f[1]), num(f[2]), num(f[3]), num(f[4]));
		else if(c.equals("setWindowSize"))
			SlotLayout.setWindowSizeFromSlots(w, num(f[1]), num(f[2]));
		else if(c.equals("addSlot"))
			SlotLayout.addSlot(w, num(f[1]), num(f[2]), num(f[3]), num(f[4]), num(f[5]), num(f[6]), num(f[7]), f[8]);
		else if(c.equals("addGridSlots"))
			SlotLayout.addGridSlots(w, num(f[1]), num(f[2]), num(f[3]), num(f[4]), num(f[5]), num(f[6]), num(f[7]), num(f[8]));
		else if(c.equals("removeSlot"))
			SlotLayout.removeSlot(w, num(f[1]));
		else if(c.equals("setText"))
			SlotLayout.setText2(w, num(f[1]), f[2]);
		else if(c.equals("getText"))
			return SlotLayout.getText2(w, num(f[1]));
		else if(c.equals("getSlotPos"))
		{
			// One-element arrays receive the bounds, and the reply is "x|y|width|height".
			int x[] = new int[1], y[] = new int[1], width[] = new int[1], height[] = new int[1];
			SlotLayout.getSlotBounds(w, num(f[1]), x, y, width, height);
			return x[0] + "|" + y[0] + "|" + width[0] + "|" + height[0];
		}
		else if(c.equals("setSlotPos"))
			SlotLayout.setSlotBounds(w, num(f[1]), num(f[2]), num(f[3]), num(f[4]), num(f[5]));
		else if(c.equals("addItem"))
		{
			Component s = slot(f[1]);
			if(s instanceof ChoiceSlot)
			{
				((ChoiceSlot)s).suppressEvents = true;
				((ChoiceSlot)s).addItem(f[2]);
				((ChoiceSlot)s).suppressEvents = false;
			}
			else ((ListSlot)s).items.addElement(f[2]);
		}
		else if(c.equals("setLayout"))
			SlotLayout.applyLayoutCommand(w, f);
		else if(c.equals("setLayoutParams"))
			SlotLayout.setLayoutParams(w, num(f[1]), num(f[2]), num(f[3]), f[4]);
		else if(c.equals("setChildVisible"))
			SlotLayout.setChildVisible(w, num(f[1]), num(f[2]));
		else if(c.equals("setTabImage"))
			w.scrollPane.setTabImage(f[1], w.pageIndex);
		else return runControl(w, c, f);
		return "No";
	}

	String runControl(DialogWindow w, String c, String f[]) throws Exception
	{
		if(c.equals("treeCreate"))
		{
			ControlTree tree = new ControlTree(num(f[1]), w, num(f[2]));
			w.replaceControl(w.indexOfControl(num(f[1])), tree.scrollPane);
		}
		else if(c.equals("treeSetText"))
			tree(f[1]).setNodeText(num(f[2]), f[3]);
		else if(c.equals("treeSort"))
		{
			ControlTree tree = tree(f[1]);
			// Parent 0 means the top of the tree.
			tree.sortChildren(num(f[2]) == 0 ? null : tree.findNode(num(f[2])), num(f[3]));
		}
		else if(c.startsWith("tree"))
			return tree(f[1]).handleCommand(f);
		else if(c.equals("tableCreate"))
		{
			Component s = slot(f[1]);
			GridView grid = new GridView(num(f[1]), w, (JComponent)s);
			// A table, page or canvas is drawn into an existing StyledButton or LinkLabel slot.
			if(s instanceof StyledButton)
				((StyledButton)s).grid = grid;
			else ((LinkLabel)s).grid = grid;
			s.repaint();
		}
		else if(c.equals("tableAddRow"))
			grid(f[1]).addRow(f[15], num(f[4]), f[2].charAt(0), num(f[3]), num(f[5]), num(f[6]), num(f[7]), num(f[8]), num(f[9]), num(f[10]), num(f[11]), num(f[12]), num(f[13]), num(f[14]));
		else if(c.equals("tableSetCell"))
			grid(f[1]).updateCell(num(f[2]), num(f[3]), num(f[4]), num(f[5]), num(f[6]), num(f[7]), num(f[8]), num(f[9]), f[10], f[11], num(f[12]), num(f[13]), num(f[14]), num(f[15]));
		else if(c.equals("tableDelRow"))
			grid(f[1]).removeRow(num(f[2]));
		else if(c.equals("tableClear"))
			grid(f[1]).clearRows();
		else if(c.equals("tableSort"))
			grid(f[1]).sortByColumn(num(f[2]), num(f[3]));
		else if(c.equals("tableSelect"))
			grid(f[1]).selectRow(num(f[2]), num(f[3]));
		else if(c.equals("tableEdit"))
		{
			String items[] = null;
			// Fields after f[3] become the editor's choice list; with none, items stays null.
			if(f.length > 4)
			{
				items = new String[f.length - 4];
				System.arraycopy(f, 4, items, 0, items.length);
			}
			grid(f[1]).startEdit(num(f[2]), num(f[3]), items);
		}
		else if(c.equals("tableSave"))
			return grid(f[1]).saveToFile(f[2], f[3].equals("1"), f[4].equals("1")) ? "1" : "0";
		else if(c.equals("tableSaveAs"))
			grid(f[1]).showDialog(w, f[2]);
		else if(c.equals("pageCreate"))
		{
			Component s = slot(f[1]);
			PageView page = new PageView(num(f[1]), w, (JComponent)s, num(f[2]), f[3]);
			if(s instanceof StyledButton)
				((StyledButton)s).page = page;
			else ((LinkLabel)s).page = page;
			// Registered so findLedGroup can find the page by id later.
			w.ledGroups[w.ledGroupCount++] = page;
			page.repaintAll();
		}
		else if(c.equals("pageSetItems") || c.equals("pageSetItem"))
		{
			PageView page = w.findLedGroup(num(f[1]));
			if(c.equals("pageSetItems"))
				page.readItems(f[3], num(f[2]));
			else page.readItemData(f[3], num(f[2]));
			page.repaintAll();
		}
		else if(c.equals("pageSelect"))
			w.findLedGroup(num(f[1])).selectItem(num(f[2]));
		else if(c.equals("canvasCreate"))
		{
			SceneCanvas canvas = new SceneCanvas(num(f[1]), w, (JComponent)slot(f[1]));
			canvas.backgroundRgb = num(f[2]);
			canvas.borderColorMode = num(f[3]);
			canvas.scrollEnabled = num(f[4]);
			canvas.refresh();
		}
		else if(c.equals("canvasAddItem"))
		{
			SceneCanvas canvas = canvas(f[1]);
			CellTip item = new CellTip((byte)num(f[2]), num(f[3]), num(f[4]), num(f[5]), num(f[6]), num(f[7]), num(f[8]), num(f[9]), num(f[10]), num(f[11]), num(f[12]), num(f[13]), num(f[14]));
			// A picture item's f[15] goes to setItemLabel, any other kind's is its text.
			if(item.kind == SceneCanvas.KIND_IMAGE)
				canvas.setItemLabel(item, f[15]);
			else item.text = f[15];
			canvas.items.add(item);
			canvas.refresh();
		}
		else if(c.equals("canvasImage"))
			canvas(f[1]).setItemLabel(null, f[2]);
		else if(c.equals("canvasClear"))
		{
			SceneCanvas canvas = canvas(f[1]);
			canvas.items.clear();
			// -1 also clears the canvas background picture.
			canvas.imageIndex = -1;
			canvas.refresh();
		}
		else if(c.equals("graph3dCreate"))
		{
			Component s = slot(f[1]);
			// The 3D view takes the slot's current size, then replaces the slot.
			ControlHelper viewer = new ControlHelper(w, num(f[1]), s.getWidth(), s.getHeight(), num(f[2]));
			Graph3DPanel view = new Graph3DPanel(viewer);
			w.replaceControl(w.indexOfControl(num(f[1])), view);
			view.requestImage(0, 0, 0, false, null);
		}
		else if(c.equals("chartCreate"))
			new Chart(w, num(f[1]));
		else if(c.equals("chartAddValue"))
			((Chart)frame(num(f[1]))).addValue(f[2], f[3]);
		else if(c.equals("graphCreate"))
			new GraphWindow(w, num(f[1]), num(f[2]), f[3], f[4], num(f[5])).valuesSlotId = f.length > 6 ? num(f[6]) : 0;
		else if(c.equals("graphSeries"))
			((GraphWindow)frame(num(f[1]))).setSeries(num(f[2]), f[3], num(f[4]));
		else if(c.equals("graphAddSample"))
			((GraphWindow)frame(num(f[1]))).addSample(f);
		else if(c.equals("addSplitter"))
		{
			int index = w.indexOfControl(num(f[1]));
			new DragHandle(w, (StyledButton)w.getControl(index), index, f[2].charAt(0), f[3].charAt(0), (Widget)w.controlModel.cells.elementAt(index), num(f[4]));
		}
		else return runService(f);
		return "No";
	}

	String runService(String f[]) throws Exception
	{
		String c = f[0];
		// Commands that set no flag, such as touch, reply "1" unless they throw.
		boolean done = true;
		if(c.equals("touch"))
			FileUtils.touch(f[1]);
		else if(c.equals("copyFile"))
			done = FileUtils.copyFile(f[1], f[2], f[3].equals("1"), f[4].equals("1"));
		else if(c.equals("copyFiles"))
			done = FileUtils.copyFiles(f[1], f[2], f[3].equals("1"), f.length > 4 && !f[4].equals("") ? f[4] : null);
		else if(c.equals("readFile"))
		{
			String text;
			try
			{
				// Each line break (\r\n, \n or \r) becomes a backquote, so "a\r\nb" replies "a`b"
				// on one line.
				text = FileUtils.readFile(f[1]).replaceAll("\r?\n|\r", "`");
			}
			catch(java.io.IOException e)
			{
				return "";
			}
			// A read error replies "", and an empty file replies devwin.emptyMarker instead, so
			// the two can be told apart.
			return text.equals("") ? devwin.emptyMarker : text;
		}
		else if(c.equals("deleteFiles"))
			done = FileUtils.deleteRecursive(new File(f[1]));
		else if(c.equals("writeFile"))
		{
			// openOutput gives a Writer, an OutputStream or null; null replies "0".
			Object file = FileUtils.openOutput(f[1], f[2], f[3].equals("1"));
			if(file instanceof Writer)
			{
				((Writer)file).write(f[4]);
				((Writer)file).close();
			}
			else if(file != null)
			{
				((java.io.OutputStream)file).write(f[4].getBytes());
				((java.io.OutputStream)file).close();
			}
			done = file != null;
		}
		else if(c.equals("confirm"))
			done = JOptionPane.showConfirmDialog(window, f[1], "Confirm", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
		else if(c.equals("yesNo"))
			done = JOptionPane.showConfirmDialog(window, f[1], "Question", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		else if(c.equals("showColorDialog"))
		{
			Color color = JColorChooser.showDialog(window, "Colour", new Color(num(f[1])));
			// Cancel gives -1; otherwise the alpha bits are dropped, so pure red replies 16711680.
			return "" + (color == null ? -1 : color.getRGB() & 0xffffff);
		}
		else return "No";
		return done ? "1" : "0";
	}
}
