package calbevo.wordsearchandroidr2;

/**
 * Represents an item in a pie chart
 */
public class PieItem {
	public String Label;
	/**
	 * Slice size relative to the total given to the chart. The page view uses shares of 100.
	 */
	public int Count;
	public int Color;
	public float Percent;
}
