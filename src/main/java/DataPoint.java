/**
 * Holds one numeric value of a series.
 */
class DataPoint
{
	double value;

	public DataPoint(double value)
	{
		this.value = value;
	}
}
