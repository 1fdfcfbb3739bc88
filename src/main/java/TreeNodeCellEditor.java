import java.util.EventObject;

import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

// Edits a node's label when the tree starts it; the new label goes to the server
class TreeNodeCellEditor extends DefaultTreeCellEditor
{
	ControlTree owner;

	public TreeNodeCellEditor(ControlTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor editor)
	{
		super(tree, renderer, editor);
		owner = tree;
	}

	@Override
	public boolean isCellEditable(EventObject event)
	{
		return event == null;
	}

	@Override
	public boolean stopCellEditing()
	{
		TreeEntryNode node = (TreeEntryNode)lastPath.getLastPathComponent();
		String text = (String)getCellEditorValue();
		if(!super.stopCellEditing())
			return false;
		owner.editCell(node, text, node.kind, 0);
		return true;
	}
}
