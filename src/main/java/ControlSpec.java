// Type, id, place and text of one control of a BaseDialog
class ControlSpec
{
	int type;
	int id;
	int x;
	int y;
	int width;
	int height;
	String text;
	int flags;

	public ControlSpec(int type, int id, int x, int y, int width, int height, String text, int flags)
	{
		this.type = type;
		this.id = id;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.text = text;
		this.flags = flags;
	}
}
