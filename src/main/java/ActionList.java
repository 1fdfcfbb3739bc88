import java.awt.Color;
import java.awt.Font;

// Drawing style of a widget
class ActionList
{
	Color fillColor;
	Color textColor;
	Color backgroundColor;
	Font font;
	int offset;
}
