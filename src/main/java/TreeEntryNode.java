import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

// Tree node class used by the ControlTree class to display a tree view.
// Each node keeps its key, its siblings and its child nodes.

class TreeEntryNode extends DefaultMutableTreeNode
{
	ControlTree     tree;					// The tree this node is assigned to
	int     		id;
	Object      	parent;			// parent can be either a ControlTree or a TreeEntryNode
	String      	label;			// label displayed in the row
	String      	key;			// key for the node
	String          detail;         // description for the node
	Vector      	children;		// child nodes
	int     		imageIndex = -1;	// index of the node's picture in devwin.images
	Vector          siblings;		// nodes at same level in tree (includes this node)
	JPopupMenu      popupMenu = null;		// popup menu of the tree node
	ActionList      actions = null;
	int             level;
	int             flags;

	// Constructor

	public TreeEntryNode(int id, ControlTree tree, Object parent, String label, String key, int index, JPopupMenu popupMenu, int nodeLevel, int flags)
	{
		super(label);
		children = null;
		this.tree = tree;
		this.parent = parent;
		this.id = id;
		this.label = label;
		this.key = key;
		this.popupMenu = popupMenu;
		this.level = nodeLevel;
		this.flags = flags;
		detail = null;
		// Every node is registered in the tree's flat node list before it is linked to a parent,
		// so removeWithChildren can find it by scanning that list.
		tree.nodeList.add(this);
		DefaultMutableTreeNode parentNode;

		// Add the new node as a child of the given parent node

		if (parent instanceof ControlTree){
			siblings = tree.rootNodes;
			parentNode = tree.rootNode;}
		else{
			parentNode = (DefaultMutableTreeNode)parent;
			if(((TreeEntryNode)parent).children == null)
				((TreeEntryNode)parent).children = new Vector(10, 10);
			siblings = ((TreeEntryNode)parent).children;}
		
		// An index that is negative or past the end appends the node, both in the Swing model and
		// in the siblings vector below.
		if (index < 0 || index >= parentNode.getChildCount())
			((DefaultTreeModel)tree.getModel()).insertNodeInto(this, parentNode, parentNode.getChildCount());
		else ((DefaultTreeModel)tree.getModel()).insertNodeInto(this, parentNode, index);

		// The siblings vector is checked against its own size, which can differ from the model's
		// child count, so the two positions may not match.
		if (index < 0  || index >= siblings.size())
			siblings.add(this);
		else siblings.insertElementAt(this, index);

		// An empty key leaves the node unbound with imageIndex -1; a null key throws here.
		if(key.equals(""))
			imageIndex = -1;
		else tree.bindNodeImage(this, key);

		// The first node at this level expands row 0 so the top of the tree is shown open.
		if(siblings.size() <= 1){
			tree.expandRow(0);}
	}

	// Refresh tree display
	void refresh() {
		// Notify the tree model that the node label has changed. This causes the tree display to be invalidated
		((DefaultTreeModel)tree.getModel()).nodeChanged(this);
		tree.repaint();
	}
	// Remove tree node

	void removeWithChildren() {
		TreeEntryNode node;
		// Remove this node from its siblings
		for (int i = 0; i < siblings.size(); i++){
			TreeEntryNode child = (TreeEntryNode)siblings.elementAt(i);
			if (child == this){
				siblings.remove(i);
				break;}}
		
		// The node list changes on each removal, so the scan restarts from the start after every
		// hit until a full pass finds nothing.
		boolean found = true;
		// Loop through all nodes and remove any that are children of this node
		while (found) {
			found = false;
			for (int i = 0; i < tree.nodeList.size(); i++) {
				node = (TreeEntryNode)tree.nodeList.elementAt(i);
				if (node == this){
					tree.nodeList.remove(i);
					found = true;
					break;}
				else if (node.parent == this){
					tree.nodeList.remove(i);
					// remove this child and all of its children
					node.removeWithChildren();
					found = true;
					break;}}}
	}
}
