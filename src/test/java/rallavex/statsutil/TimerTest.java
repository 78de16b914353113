/*
 * Tests Timer on its own thread with a counting ITimer. One test checks that the number of calls
 * over about a second stays within bounds set by the elapsed time; the other checks that stop
 * wakes a long sleep so the thread ends.
 */
package rallavex.statsutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TimerTest
{
	@Test
	void callsItsITimerAtOnceAndThenEachInterval() throws Exception
	{
		AtomicInteger calls = new AtomicInteger();
		Timer timer = new Timer(calls::incrementAndGet, 100);
		long begin = System.nanoTime();
		new Thread(timer).start();
		Thread.sleep(1000);
		timer.stop();
		long elapsed = (System.nanoTime() - begin) / 1000000;

		assertTrue(calls.get() >= 3, calls + " calls");
		// With 1000 ms elapsed the bound is 1000/100 + 2 = 12: one call at once, one after each
		// sleep, and one to spare for timing.
		assertTrue(calls.get() <= elapsed / 100 + 2, calls + " calls in " + elapsed + " ms");
	}

	@Test
	void stopEndsTheThreadAlsoWhenItSleeps() throws Exception
	{
		AtomicInteger calls = new AtomicInteger();
		Timer timer = new Timer(calls::incrementAndGet, 60000);
		Thread thread = new Thread(timer);
		thread.start();
		Thread.sleep(500);
		timer.stop();
		// A 60000 ms sleep cannot end within this 2000 ms join unless stop interrupts it.
		thread.join(2000);

		assertFalse(thread.isAlive());
		assertEquals(1, calls.get());
	}
}
