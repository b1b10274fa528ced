/*
 * Runs an Executable repeatedly on a java.util.Timer at a fixed rate, with the first run one
 * period after start. reschedule changes the period and restarts only when the scheduler is
 * started. pause and resume leave the timer running and only make run skip the call. resume has no
 * effect unless the scheduler is started.
 */
package net.meldaro.android.vlchd.httpinterface.util;

import java.util.Timer;
import java.util.TimerTask;

import net.meldaro.android.vlchd.util.Util;

public class Scheduler {

    private static final long shortPeriod = 1 * 1000;
    private static final long defaultPeriod = 1 * 1000;
    private static final long longPeriod = 5 * 1000;
    private static final long longestPeriod = 10 * 1000;

	private boolean started;
    private boolean paused;
	private long period;
	private Timer timer;
	private Executable executable;

	public Scheduler(Executable executable) {
        this(executable, defaultPeriod);
	}

    public Scheduler(Executable executable, long period)
    {
        this.executable = executable;
        this.period = period;
        this.started = false;
        this.paused = false;
    }
	
	public boolean isStarted() {
		return started;
	}

	public void start() {
		// Cancels any earlier timer first; without this, a second start would leave the old timer
		// firing alongside the new one.
		stop();
		
		started = true;
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Scheduler.this.run();
			}
		};
		// The task runs on the Timer's own background thread, not on the thread that called start.
		timer.scheduleAtFixedRate(task, period, period);
	}
	
	public void stop() {
		if(timer != null)
			timer.cancel();
		started = false;
	}
	
	public void reschedule(long period) {
		this.period = period;
		if(started) {
			stop();
			start();
		}
	}
	
	public void fast() {
        reschedule(shortPeriod);
	}
	
	public void slow() {
		reschedule(longPeriod);
	}

    public void slowest() {
        reschedule(longestPeriod);
    }

	public void run() {
        if(!paused)
        {
            Util.v("Scheduled execution");
            executable.execute();
        }
	}

    public void pause() {
        paused = true;
    }

    public void resume() {
        if(started)
        {
            paused = false;
        }
    }

    public boolean isActive() {
        return started && !paused;
    }
	
	public interface Executable {
		public void execute();
	}

}
