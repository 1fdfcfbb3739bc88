/*
 * Builds a tree in slot 7 from treeSetNode commands and checks how the client shows, sorts, prunes
 * and edits it and what clicks and edits send back. build makes three top-level nodes, Zeta (1),
 * Alpha (2) and Mid (5), with Child (3) under Zeta and Grandchild (4) under Child; Alpha also
 * carries a two-item popup menu. press dispatches a synthetic press five pixels inside a row with
 * the button's matching down mask, and labels lists the top-level labels in order.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class TreeTest
{
	static ControlTree build(Harness h) throws Exception
	{
		h.send("placeWindow|10|10|300|300", "addSlot|4|7|10|10|250|250|0|", "treeCreate|7|16777215",
			"treeSetNode|7|1|0|Zeta|z|-1|1|0|", "treeSetNode|7|2|0|Alpha|a|-1|1|2|Open|Delete|5",
			"treeSetNode|7|3|1|Child|c|-1|2|0|", "treeSetNode|7|4|3|Grandchild|g|-1|3|0|", "treeSetNode|7|5|0|Mid|m|-1|1|0|");
		h.sync();
		// The slot holds a scroll pane whose view is the tree.
		return (ControlTree)((JScrollPane)Harness.slot(devwin.mainWindow, 7)).getViewport().getView();
	}

	static void press(ControlTree tree, int row, int button, int clicks) throws Exception
	{
		Rectangle r = Harness.edt(() -> tree.getRowBounds(row));
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : button == MouseEvent.BUTTON2 ? InputEvent.BUTTON2_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		MouseEvent e = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, mask, r.x + 5, r.y + 5, clicks, false, button);
		Harness.edt(() -> { tree.dispatchEvent(e); return null; });
	}

	static String labels(ControlTree tree) throws Exception
	{
		return Harness.edt(() -> {
			String s = "";
			for(int i = 0; i < tree.rootNode.getChildCount(); i++)
				s += ((TreeEntryNode)tree.rootNode.getChildAt(i)).label + " ";
			return s.trim();
		});
	}

	@Test
	void theServerBuildsSortsAndPrunesTheTree() throws Exception
	{
		try(Harness h = new Harness("z"))
		{
			ControlTree tree = build(h);
			// Node 1 names image z, the name handed to the Harness, and is expected to get an
			// image index once the background load ends; node 2, naming a, stays at -1.
			PageTest.waitFor(() -> tree.findNode(1).imageIndex != -1);
			TreeNodeRenderer renderer = (TreeNodeRenderer)tree.getCellRenderer();
			// Rendering node 1 must show its label and the very image held in devwin.images.
			Harness.edt(() -> renderer.getTreeCellRendererComponent(tree, tree.findNode(1), false, false, true, 1, false));
			assertSame(devwin.images[tree.findNode(1).imageIndex], ((javax.swing.ImageIcon)renderer.getIcon()).getImage());
			assertEquals("Zeta", renderer.getText());
			assertEquals(-1, tree.findNode(2).imageIndex);
			assertSame(tree.scrollPane, Harness.slot(devwin.mainWindow, 7));
			assertEquals(new Rectangle(10, 10, 250, 250), tree.scrollPane.getBounds());
			assertEquals("Zeta Alpha Mid", labels(tree));
			assertEquals(5, tree.findNode(2).flags);
			assertEquals(2, tree.findNode(2).popupMenu.getComponentCount());

			// Sorting reorders both the tree model and the rootNodes list.
			h.send("treeSort|7|0|0");
			h.sync();
			assertEquals("Alpha Mid Zeta", labels(tree));
			assertEquals("Alpha", ((TreeEntryNode)tree.rootNodes.elementAt(0)).label);
			h.send("treeSetText|7|5|Beta", "treeSort|7|0|1");
			h.sync();
			assertEquals("Alpha Beta Zeta", labels(tree));

			// EXPAND selects node 3 and opens it; TOGGLE then closes it.
			h.send("treeSelectNode|7|3|EXPAND");
			h.sync();
			assertEquals(3, tree.selectedId);
			assertTrue(tree.isExpanded(new TreePath(tree.findNode(3).getPath())));
			h.send("treeSelectNode|7|3|TOGGLE");
			h.sync();
			assertFalse(tree.isExpanded(new TreePath(tree.findNode(3).getPath())));

			// DELETEMENU drops Alpha's popup menu while the label and flags are replaced.
			h.send("treeReplaceNode|7|2|Alpha2|a|1|1|DELETEMENU|9");
			h.sync();
			assertNull(tree.findNode(2).popupMenu);
			assertEquals(9, tree.findNode(2).flags);
			assertEquals("Alpha2", tree.findNode(2).label);

			// Deleting node 1 removes its whole subtree, so nodes 3 and 4 go too; id 0 then clears
			// every node.
			h.send("treeDelNode|7|1");
			h.sync();
			assertNull(tree.findNode(1));
			assertNull(tree.findNode(3));
			assertNull(tree.findNode(4));
			assertEquals("Alpha2 Beta", labels(tree));
			h.send("treeDelNode|7|0");
			h.sync();
			assertEquals("", labels(tree));
		}
	}

	@Test
	void clicksMenusAndEditsReachTheServer() throws Exception
	{
		try(Harness h = new Harness())
		{
			ControlTree tree = build(h);
			h.send("treeSelectNode|7|3|EXPAND");
			h.sync();
			// With node 3 expanded, rows 1 and 3 hold nodes 1 and 4, as the LND values show; each
			// button gives its own SCR value.
			press(tree, 1, MouseEvent.BUTTON1, 1);
			assertEquals("CLICK:IDN=7:LND=1:SCR=-1", h.next());
			press(tree, 1, MouseEvent.BUTTON2, 1);
			assertEquals("CLICK:IDN=7:LND=1:SCR=9999", h.next());
			press(tree, 1, MouseEvent.BUTTON3, 1);
			assertEquals("CLICK:IDN=7:LND=1:SCR=9998", h.next());
			press(tree, 3, MouseEvent.BUTTON1, 2);
			assertEquals("DCLICK:IDN=7:LND=4", h.next());

			int alpha = Harness.edt(() -> tree.getRowForPath(new TreePath(tree.findNode(2).getPath())));
			// A right press on Alpha opens its popup, and choosing the second item reports that
			// item's index, 1, as SCR.
			press(tree, alpha, MouseEvent.BUTTON3, 1);
			assertTrue(tree.findNode(2).popupMenu.isVisible());
			Harness.edt(() -> { ((JMenuItem)tree.findNode(2).popupMenu.getComponent(1)).doClick(); return null; });
			assertEquals("CLICK:IDN=7:LND=2:SCR=1", h.next());

			// A double press on Alpha starts an in-place edit; stopping it reports the node id as
			// YCO and column 0.
			press(tree, alpha, MouseEvent.BUTTON1, 2);
			assertTrue(tree.isEditing());
			Harness.edt(() -> {
				Harness.find(tree, JTextField.class).setText("Renamed");
				tree.stopEditing();
				return null;
			});
			assertEquals("TBLED:IDN=7:YCO=2:XCO=0:DSC=Renamed", h.next());
			assertEquals("Renamed", tree.findNode(2).label);
		}
	}

	@Test
	void returnCommitsAnEditStartedFromTheCurrentLabel() throws Exception
	{
		try(Harness h = new Harness())
		{
			ControlTree tree = build(h);
			// The edit must start from the label set by treeSetText, not the one from build.
			h.send("treeSetText|7|5|Greens");
			h.sync();
			press(tree, Harness.edt(() -> tree.getRowForPath(new TreePath(tree.findNode(5).getPath()))), MouseEvent.BUTTON1, 2);
			JTextField field = Harness.edt(() -> Harness.find(tree, JTextField.class));
			assertEquals("Greens", field.getText());
			// Return commits the edit and reports it once; the empty queue after sync shows no
			// second report follows.
			Harness.edt(() -> { field.setText("Herbs"); field.postActionEvent(); return null; });
			assertEquals("TBLED:IDN=7:YCO=5:XCO=0:DSC=Herbs", h.next());
			assertFalse(tree.isEditing());
			assertEquals("Herbs", tree.findNode(5).label);
			h.sync();
			assertTrue(h.lines.isEmpty());
		}
	}
}
