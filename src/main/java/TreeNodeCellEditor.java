/*
 * Lets the tree edit a node only when asked with a null event, as a programmatic start does, so
 * clicks and keys never begin editing.
 */
import java.util.EventObject;

import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

// Edits a node's label when the tree starts it
class TreeNodeCellEditor extends DefaultTreeCellEditor
{
	public TreeNodeCellEditor(ControlTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor editor)
	{
		super(tree, renderer, editor);
	}

	@Override
	public boolean isCellEditable(EventObject event)
	{
		return event == null;
	}
}
