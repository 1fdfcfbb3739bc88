/**
 * Low and high bounds of a value set, as chart series ranges use.
 */
class ValueRange
{
	double low;
	double high;

	public ValueRange(double low, double high)
	{
		this.low = low;
		this.high = high;
	}
}
