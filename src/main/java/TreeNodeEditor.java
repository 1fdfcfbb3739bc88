/*
 * Edits a node's label in a text field: the field starts from the node's label rather than the
 * node object, and once Swing accepts the stop, the typed text and the node's id go to the tree's
 * editCell.
 */
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;

// Text editor of a tree node's label; the new label goes to the server
class TreeNodeEditor extends DefaultCellEditor
{
	ControlTree tree;
	TreeEntryNode node;

	public TreeNodeEditor(ControlTree tree)
	{
		super(new JTextField());
		this.tree = tree;
		getComponent().setFont(tree.getFont());
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row)
	{
		node = (TreeEntryNode)value;
		return super.getTreeCellEditorComponent(tree, node.label, selected, expanded, leaf, row);
	}

	@Override
	public boolean stopCellEditing()
	{
		String text = (String)getCellEditorValue();
		if(!super.stopCellEditing())
			return false;
		tree.editCell(node, text, node.id, 0);
		return true;
	}
}
