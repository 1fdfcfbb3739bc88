// A picture to load from the server and the place that shows it
class ImageLoadTask
{
	String name;
	int id;
	DialogWindow owner;
	PageView page;
	ImageSprite item;
	int index;
	int mode;
	String dialogName;
	Cell cell;
	TreeEntryNode node;
	CellTip canvasItem;
	SceneCanvas canvas;

	/**
	 * Stores each argument as given; the several target fields let one task type describe any of
	 * the places a picture can be shown.
	 */
	public ImageLoadTask(String name, int id, DialogWindow owner, PageView page, ImageSprite item, int index, int mode, String dialogName, Cell cell, TreeEntryNode node, CellTip canvasItem, SceneCanvas canvas)
	{
		this.name = name;
		this.id = id;
		this.owner = owner;
		this.page = page;
		this.item = item;
		this.index = index;
		this.mode = mode;
		this.dialogName = dialogName;
		this.cell = cell;
		this.node = node;
		this.canvasItem = canvasItem;
		this.canvas = canvas;
	}
}
