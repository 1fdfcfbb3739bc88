// Drawing style of one set of a chart series
class SeriesStyle
{
	int color;
}
