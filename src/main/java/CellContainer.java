/*
 * Holds one table row's cells in column order, with its own height, top and font.
 */
import java.awt.Font;
import java.util.Vector;

// One row of a table
class CellContainer
{
	GridView owner;
	Vector cells = new Vector(10, 10);
	int height;
	int top;
	Font font = null;
	int fontKind;
	int fontSize;

	public CellContainer(GridView owner)
	{
		this.owner = owner;
		// A new row starts at the grid's minimum cell height.
		height = owner.minCellHeight;
	}

	Cell cellAt(int index)
	{
		// Out of range gives null, not an exception.
		if(index < 0 || index >= cells.size())
			return null;
		return (Cell)cells.elementAt(index);
	}

	int indexOf(Cell cell)
	{
		return cells.indexOf(cell);
	}
}
