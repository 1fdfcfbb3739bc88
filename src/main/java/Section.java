/*
 * Holds a named, titled region's size, its selection flag, two ratios, and its cells, a Vector of
 * Widget objects. The cells can be searched by widget id or reordered in place by area.
 */
import java.util.Vector;

class Section {
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;
	public static final int TYPE_10 = 10;
	public static final int TYPE_11 = 11;
	public static final int TYPE_12 = 12;
	public static final int TYPE_13 = 13;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public String name;
	public String label;
	int type;
	int startX;
	int originX;
	int originY;
	int width;
	int height;
	String title;
	public Vector cells;
	public boolean selected;
	public float ratioX;
	public float ratioY;

	public Section(String title, String name, String label, int type, int startX, int width, int height, boolean selected, float ratioY, float ratioX) {
		// These -1 values are overwritten by the constructor arguments below, so the stored ratios
		// are always the ones passed in.
		this.ratioX = -1.0F;
		this.ratioY = -1.0F;
		this.name = name;
		this.label = label;
		this.type = type;
		this.startX = startX;
		this.width = width;
		this.height = height;
		this.title = title;
		// The Vector starts with capacity 12 and grows by 10 elements at a time.
		cells = new Vector(12, 10);
		this.selected = selected;
		this.ratioY = ratioY;
		this.ratioX = ratioX;
	}

	/**
	 * Returns the position in cells of the first Widget whose id matches, or -1 when none does
	 * or cells is empty.
	 */
	int indexOfCell(int id) {
		int i1;
		i1 = 0;
		while ((i1 < cells.size())) {
			if ((((Widget) cells.elementAt(i1)).id == id)) {
				return i1;
			}
			i1 += 1;
		}
		return -1;
	}

	public void setTitle(String title) {
	}

	/**
	 * Sorts the cells by ascending area (selection sort).
	 */
	public void sortCellsByArea() {
		int outer;
		int inner;
		int minArea;
		int area;
		outer = 0;
		inner = 0;
		minArea = 0;
		Widget first = null;
		Widget candidate = null;
		Widget swapped = null;
		outer = 0;
		// The loop runs up to size-1, so an empty list or a single cell is left unchanged. For
		// example, areas 6,2,4 become 2,6,4 when outer is 0, then 2,4,6 when outer is 1.
		while ((outer < (cells.size() - 1))) {
			first = ((Widget) cells.elementAt(outer));
			minArea = (first.width * first.height);
			inner = (outer + 1);
			while ((inner < cells.size())) {
				candidate = ((Widget) cells.elementAt(inner));
				area = (candidate.width * candidate.height);

				// The strict less-than test means cells with equal areas are never swapped with
				// each other.
				if ((area < minArea)) {
					// The current holder of the outer slot moves to the candidate's slot, and the
					// smaller candidate takes the outer slot.
					swapped = ((Widget) cells.elementAt(outer));

					cells.setElementAt(candidate, outer);
					cells.setElementAt(swapped, inner);
					minArea = area;
				}
				inner += 1;
			}
			outer += 1;
		}
	}
}
