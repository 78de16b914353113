package rallavex.statsutil;

/**
 * Runs on its own thread: calls getCurrentStat on its ITimer at once, then once each interval,
 * until stop is called.
 */
public class Timer implements Runnable
{
	ITimer m_iTimer;
	// interval between two calls, in milliseconds
	int m_nInterval;
	volatile boolean m_bRunning = true;
	// the thread that runs this timer, so stop can wake it from its sleep
	volatile Thread m_thread;

	public Timer(ITimer iTimer, int nInterval)
	{
		m_iTimer = iTimer;
		m_nInterval = nInterval;
	}

	public void run()
	{
		m_thread = Thread.currentThread();
		while(m_bRunning)
		{
			m_iTimer.getCurrentStat();
			try
			{
				Thread.sleep(m_nInterval);
			}
			catch (InterruptedException e)
			{
				// stop woke the thread; the loop ends on its next check
			}
		}
	}

	/**
	 * Ends the loop, waking the thread when it sleeps, so the thread exits.
	 */
	public void stop()
	{
		m_bRunning = false;
		if(m_thread != null)
			m_thread.interrupt();
	}
}
