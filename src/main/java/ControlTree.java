/*
 * Shows a Swing tree whose nodes are created, changed and removed by text commands, and reports
 * user actions back to its owning dialog as command strings. handleCommand reads a string array
 * whose first entry picks the action, and it finds nodes by id through findNode's scan of
 * nodeList. Mouse presses and popup menu choices become CLICK, DCLICK or TBLED strings that carry
 * controlId and a node id, and they are passed to owner.sendCommand. selectedId records the node
 * last chosen, and popupNode holds the node between showing its popup menu and actionPerformed
 * handling the chosen entry.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class ControlTree extends JTree implements ComponentListener,ActionListener {

/**
 * Root of the model, read back in the constructor; sortChildren uses it as the parent when sorting
 * the top level.
 */
DefaultMutableTreeNode rootNode;
/**
 * Flat list of nodes that findNode scans; treeDelNode with id 0 empties it entry by entry.
 */
Vector nodeList = new Vector(10,5);
/**
 * Order of the top-level nodes that sortChildren keeps in step with the model when it is given a
 * null parent.
 */
Vector rootNodes = new Vector(10,5);
/**
 * Id of the selected node, or -1 when none is selected.
 */
int selectedId = -1;
int background;
JScrollPane scrollPane;
/**
 * Set to true once any node gets a popup menu and never set back here; while true, mouse enter and
 * exit switch DialogWindow.popupVisible.
 */
boolean hasPopup = false;
/**
 * Set when a right click shows a node's menu and cleared after actionPerformed sends the chosen
 * entry.
 */
TreeEntryNode popupNode = null;

int controlId;
DialogWindow owner;

public ControlTree(int id, DialogWindow owner,int backgroundColor)
{
    super(new DefaultMutableTreeNode(""));
    this.owner = owner;

     controlId = id;
    background = backgroundColor;
    rootNode = (DefaultMutableTreeNode) ((DefaultTreeModel) getModel()).getRoot();
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        scrollPane = new JScrollPane(this);
        setBackground(new Color(background));
        scrollPane.setBackground(new Color(background));
        setLargeModel(true);

        setFont(devwin.labelFont);
        setToggleClickCount(100);// prevent expand on double click
        setCellRenderer(new TreeNodeRenderer());

        ToolTipManager.sharedInstance().registerComponent(this);
ToolTipManager.sharedInstance().setInitialDelay(100);

        // If the dialog already has a control with this id, the tree takes that component's width
        // and height and hides it.
        int index = owner.indexOfControl(controlId);
        if(index != -1) {
	        Component comp = owner.getControl(index);
				if(comp != null) {
					setBounds(0,0,comp.getWidth(),comp.getHeight());
					comp.setVisible(false);
				}
			}

		setEditable(true);
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) this.getCellRenderer();

        TreeNodeEditor tne = new TreeNodeEditor(this);
        TreeCellEditor editor = new TreeNodeCellEditor(this,renderer,tne);
        setCellEditor(editor);
        // If editing is interrupted, for example by a selection change, the edit is stopped and
        // kept rather than cancelled.
        setInvokesStopCellEditing(true);

       this.addMouseListener(new MouseAdapter() {
       TreeEntryNode currentNode = null;

            public void mouseEntered(MouseEvent event) {
            	if(hasPopup)
            		DialogWindow.popupVisible = true;
            }
            public void mouseExited(MouseEvent event) {
            	if(hasPopup)
            		DialogWindow.popupVisible = false;
            }


        // Rows count from 0 and a miss gives -1, so with rootCount 1 only rows from 1 up are
        // handled; a press on row 0 gives 0 > 0, which is false, and nothing is sent.
        public void mousePressed(MouseEvent event) {
							int rootCount = 1;
							String command = null;
							int row =  getRowForLocation(event.getX(),event.getY());
							TreePath path = getPathForLocation(event.getX(),event.getY());
							if(row > rootCount-1) {
							TreeEntryNode node = (TreeEntryNode)path.getLastPathComponent();
							// Only the left button changes selectedId; middle and right presses
							// report a node without selecting it.
							if(event.getButton() == MouseEvent.BUTTON1) {
								selectedId = node.id;
							}

                             // On a single press, left sends SCR=-1, middle SCR=9999 and right
                             // SCR=9998; a right press on a node with a menu shows the menu and
                             // returns without sending anything.
                             if(event.getClickCount() <= 1) {
									String clickString = ":SCR=-1";
									if(event.getButton() == MouseEvent.BUTTON2)
	                                	clickString = ":SCR=9999";
	                                else
	                                	if(event.getButton() == MouseEvent.BUTTON3) {
											if(node.popupMenu != null) {
						                       	popupNode = node;
		                                        node.popupMenu.show(node.tree,event.getX(),event.getY());
		                                        return;
											}
											clickString = ":SCR=9998";
							            }

	                                 command = "CLICK:IDN=" + controlId + ":LND=" + node.id + clickString;
								} else {
									// A double left press on a level 1 node starts editing its
									// text in place, and on any other level it sends DCLICK;
									// double presses with other buttons send nothing.
									if(event.getButton() == MouseEvent.BUTTON1) {
									if(node.level == 1) {
										node.tree.scrollPathToVisible(path);
										node.tree.setSelectionPath(path);
										node.tree.startEditingAtPath(path);
									} else {
										command = "DCLICK:IDN=" + controlId + ":LND=" + node.id;
									}
								    }
                                }

							}
							if(command != null)
								owner.sendCommand(command,0,true);

            }

       });


    };

    /**
     * Each menu item's action command is its zero-based position, so choosing the third entry of
     * popupNode's menu sends SCR=2; events that arrive while popupNode is null are ignored.
     */
    public void actionPerformed(ActionEvent event) {
    	Object o = event.getSource();
    	if((o instanceof JMenuItem) && (popupNode != null)) {
    	JMenuItem mi = (JMenuItem)o;
    	int index = Integer.parseInt(mi.getActionCommand());
    	String command = "CLICK:IDN=" + controlId + ":LND=" + popupNode.id + ":SCR=" + index;

		owner.sendCommand(command,0,true);


       	popupNode = null;
    	}
    }

	public void componentHidden(ComponentEvent p1)
	{
	    }
    public void componentMoved(ComponentEvent p1)
    {}
    /**
     * Copies the position and size of the component that was resized onto this tree.
     */
    public void componentResized(ComponentEvent p1)
    {
        Component c = p1.getComponent();
        reshape(c.getX(),c.getY(),c.getWidth(),c.getHeight());
    }
    public void componentShown(ComponentEvent p1)
    {
    }

    void setNodeText(int id, String nodeText)
    {
        TreeEntryNode node = findNode(id);
        if(node != null) {
            node.label = nodeText;
            ((DefaultTreeModel)this.getModel()).nodeChanged(node);
        }
    }

    /**
     * Always returns "No"; treeCreate does nothing, and unknown actions fall through to the same
     * result.
     */
    String handleCommand(String cmd[])
    {
    String result = "No";

    if(cmd[0].equals("treeCreate"))
    {
    }
    else if(cmd[0].equals("treeSetNode"))
    {
        // treeSetNode layout: cmd[2] node id, cmd[3] parent id, cmd[4] and cmd[5] passed on to the
        // node, cmd[6] index, cmd[7] level, cmd[8] menu count, then the menu labels and an
        // optional flags value.
        int id = Integer.parseInt(cmd[2]);
        Object parent = null;
        String parentName = "root";
        int parentId = Integer.parseInt(cmd[3]);
        int index = Integer.parseInt(cmd[6]);
        int level = Integer.parseInt(cmd[7]);

       // A parent id of 0 or less puts the node at the top, with the tree as its parent; a
       // positive id must name a node that findNode can find, because its label is read at once.
       if(parentId <= 0)
            parent = this;
       else {
       parent = findNode(parentId);
       parentName = ((TreeEntryNode)parent).label;
       }

       int menuEntriesCount = Integer.parseInt(cmd[8]);
       JPopupMenu menu = null;
       // With cmd[8] = 2 the labels are cmd[9] and cmd[10], with action commands "0" and "1", and
       // the flags value is looked for at cmd[11].
       if (menuEntriesCount != 0) {
            int entryNumber = 9;
            menu = new JPopupMenu();
            hasPopup  = true;
            for(int i = 0; i < menuEntriesCount; i++) {
                 JMenuItem menuItem = new JMenuItem(cmd[entryNumber+i]);
                 menuItem.addActionListener(this);
                 menuItem.setActionCommand(String.valueOf(i));
                 menu.add(menuItem);
             }

       }

       // optional flags follow the menu items
       int flags = 0;
       // Flags that are absent, null or blank leave the value at 0.
       if(cmd.length > (9 + menuEntriesCount)) {
       if((cmd[9+menuEntriesCount] != null) &&
        (!(cmd[9+menuEntriesCount].trim()).equals("")))
       flags = Integer.parseInt(cmd[9+menuEntriesCount]);
       }

       new TreeEntryNode(id, this, parent,cmd[4],cmd[5],index,menu,level,flags);
    }
    else if(cmd[0].equals("treeDelNode"))
    {
       int id = Integer.parseInt(cmd[2]);
       TreeEntryNode node;
       // Id 0 deletes every node; after each removal i is decremented, so the loop always reads
       // index 0 until nodeList is empty.
       if(id == 0) {
           for(int i = 0; i < nodeList.size(); i++) {
              node = (TreeEntryNode)nodeList.elementAt(i);
              nodeList.remove(i);
              i -= 1;
              ((DefaultTreeModel)this.getModel()).removeNodeFromParent(node);
              node.removeWithChildren();
           }
           return result;

        }

       node = findNode(id);
       if(node != null) {
        ((DefaultTreeModel) this.getModel()).removeNodeFromParent(node);
        TreeEntryNode parentNode = null;
        if(node.parent instanceof TreeEntryNode)
            parentNode = (TreeEntryNode)node.parent;

       // If the removed node was selected, the selection moves to its parent when that parent is a
       // tree node; otherwise selectedId stays -1.
       if(selectedId == node.id) {
       selectedId = -1;
       if(parentNode != null) {
       TreePath path = new TreePath(parentNode.getPath());
       setSelectionPath(path);
           scrollPathToVisible(path);
       selectedId = parentNode.id;
       }
       }
       node.removeWithChildren();
       }
    }
    else if(cmd[0].equals("treeSelectNode"))
    {
       TreeEntryNode node = null;
       int id = Integer.parseInt(cmd[2]);

       // Id -1 clears the selection and leaves node null, so cmd[3] is not read.
       if(id == -1) {
           clearSelection();
           selectedId = -1;
       }
       else
       node = findNode(id);

       if(node != null) {
           TreePath path = new TreePath(node.getPath());
           setSelectionPath(path);
           scrollPathToVisible(path);
           selectedId = node.id;
           // cmd[3] is compared without regard to case; EXPAND, COLLAPSE and TOGGLE change the
           // node after selecting it, and any other word only selects it and scrolls it into view.
           if(cmd[3].equalsIgnoreCase("EXPAND"))
               expandPath(path);
           else if(cmd[3].equalsIgnoreCase("COLLAPSE"))
               collapsePath(path);
           else if(cmd[3].equalsIgnoreCase("TOGGLE")) {
               if(this.isCollapsed(path))
                  expandPath(path);
               else
                  collapsePath(path);
           }
       }

    }
    else if(cmd[0].equals("treeReplaceNode"))
    {
       // treeReplaceNode layout: cmd[3] label, cmd[4] key, cmd[5] level, cmd[6] menu count, labels
       // from cmd[7]; with a count of 3 the labels are cmd[7] to cmd[9] and the flags are at
       // cmd[10].
       TreeEntryNode node = null;
       int id = Integer.parseInt(cmd[2]);
       node = findNode(id);
       if(node != null) {
           node.label = cmd[3];
           node.key = cmd[4];
           node.level = Integer.parseInt(cmd[5]);

           int numMenuEntries = Integer.parseInt(cmd[6]);
           int flagsIndex = 7 + numMenuEntries;
           // A single menu entry reading DELETEMENU removes the node's menu; the flags follow that
           // word.
           if(numMenuEntries == 1) {
                int entryNumber = 7;
                if(cmd[entryNumber].equals("DELETEMENU"))
                    numMenuEntries = 0;
           }
           JPopupMenu menu = null;
           if (numMenuEntries != 0) {
                int entryNumber = 7;
                menu = new JPopupMenu();
                hasPopup  = true;
                for(int i = 0; i < numMenuEntries; i++) {
                     JMenuItem menuItem = new JMenuItem(cmd[entryNumber+i]);
                     menuItem.addActionListener(this);
                     menuItem.setActionCommand(String.valueOf(i));
                     menu.add(menuItem);
                 }
           }

           // The menu is replaced every time, so a count of 0 removes the node's menu as
           // DELETEMENU does.
           node.popupMenu  = menu;

           if(cmd.length > flagsIndex) {
           if((cmd[flagsIndex] != null) &&
            (!(cmd[flagsIndex].trim()).equals("")))
           node.flags = Integer.parseInt(cmd[flagsIndex]);
           }

           // An empty key means the node has no picture.
           if(node.key.equals(""))
               node.imageIndex = -1;
           else
           bindNodeImage(node,node.key);

          ((DefaultTreeModel)this.getModel()).nodeChanged(node);
       }
    }

    return result;
    }


    /**
     * Linear scan by id over nodeList; the first match wins and null means no match.
     */
    TreeEntryNode findNode(int id)
    {
        TreeEntryNode node;
        for(int j = 0; j < nodeList.size(); j++) {
	     node = (TreeEntryNode)nodeList.elementAt(j);
		 if(node.id == id)
            return node;
	     }

        return null;
    }

    /**
     * If the picture is already loaded its index is used at once. Otherwise a load task is queued
     * with mode 7 and the helper is woken so the task can bind the node later.
     */
    public void bindNodeImage(TreeEntryNode node,String key)
    {
    	node.key = key;
        int imageIndex = owner.host.appletHelper.findImage(key,owner.dialogName);
		if(imageIndex != -1)
            node.imageIndex = imageIndex;
        else {
            owner.host.appletHelper.taskQueue.add(new ImageLoadTask(key,controlId,owner,null,null,0,7,
                                                        owner.dialogName,null,node,
                                                        null,null));
            owner.host.appletHelper.resume();
        }
    }


/**
 * This is a pairwise exchange sort on label (sortBy 0) or key (any other value), ignoring case.
 * Each swap moves the nodes both in the mirror vector and in the model, so the two keep the same
 * order. A null parentNode sorts the top level.
 */
public void sortChildren(DefaultMutableTreeNode parentNode,int sortBy) {
		TreeEntryNode node,node1,tmpNode;
        Vector children;
        String tmp = "";
        int i,k;
        String val1 = "";
        String val2 = "";
        DefaultTreeModel dt = (DefaultTreeModel)this.getModel();

		if(parentNode == null) {
        	children = rootNodes;
        	parentNode = rootNode;
        } else
        	children = ((TreeEntryNode)parentNode).children;
	    // For each position i, every later child k is compared with it; on a swap, node goes to k
	    // and node1 to i, and the locals are swapped so later comparisons use the smaller value
	    // now at i. With labels "b", "a": i=0, k=1, "b" compared with "a" is above 0, so the order
	    // becomes "a", "b".
	    for(i = 0; i < parentNode.getChildCount()-1; i++) {
            node = (TreeEntryNode )parentNode.getChildAt(i);
        	if(sortBy == 0)
            	val1 = node.label;
            else
            	val1 = node.key;

            for(k = i+1; k < parentNode.getChildCount(); k++) {
        		node1 = (TreeEntryNode )parentNode.getChildAt(k);
				if(sortBy == 0)
                	val2 = node1.label;
                else
                	val2 = node1.key;

	        	if(val1.compareToIgnoreCase(val2) > 0) {
					children.remove(node);
                	dt.removeNodeFromParent(node);
                	children.insertElementAt(node,k);
                	dt.insertNodeInto(node,parentNode,k);
					children.remove(node1);
                	dt.removeNodeFromParent(node1);
                	children.insertElementAt(node1,i);
                	dt.insertNodeInto(node1,parentNode,i);
                	tmp = val1;
                	val1 = val2;
                	val2 = tmp;
                	tmpNode = node;
                	node = node1;
                	node1 = tmpNode;
  					        	}
        	}
    	}
}


	 /**
	  * Stores the edited text as the node's label, redraws the node and sends TBLED with the row,
	  * column and text.
	  */
	 void editCell(TreeEntryNode node,String str,int rowIndex,int columnIndex) {
	 String command;
	 node.label = str;
	 node.refresh();

	  command = "TBLED:IDN=" + controlId + ":YCO=" + rowIndex + ":XCO=" + columnIndex + ":DSC=" + str;
       owner.sendCommand(command,0,false);
    }

}
