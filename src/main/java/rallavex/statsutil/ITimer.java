package rallavex.statsutil;

/**
 * What a Timer calls each interval.
 */
public interface ITimer
{
	/**
	 * Called by the Timer at once when it starts and then once each interval.
	 */
	public void getCurrentStat();
}
