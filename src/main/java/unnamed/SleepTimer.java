/*
 * Tells callers whether something should be suppressed under a chosen mode: never, always, or for
 * a fixed time after each restartTimer call. The timed modes set the suppressed flag and schedule
 * a daemon timer task that clears it once the interval passes. The flag is volatile because that
 * task runs on the timer's thread.
 */
package unnamed;

import com.mimetec.stalkertv.users.User;

import java.util.Timer;
import java.util.TimerTask;

public class SleepTimer
{
    private User user;
    private int mode = 0;

    //0=off; 1=on; 2=15 min; 3=1hour; 4=2hours

    private Timer timer;
    private volatile boolean suppressed;

    public SleepTimer(User user)
    {
        this.user = user;
    }

    /**
     * One of the modes above; restartTimer starts its countdown.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }


    public boolean isSuppressed()
    {
        if(mode == 0)
        {
            return false;
        }

        if(mode == 1)
        {
            return true;
        }

        return suppressed;
    }


    public void restartTimer()
    {
        if(mode == 0 || mode == 1)
        {
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }

            return;
        }

        // Set before scheduling, so suppression starts now; each restart replaces the old timer,
        // so the interval counts from the latest call.
        suppressed = true;

        if (timer != null)
        {
            timer.cancel();
        }

        timer = new Timer(true);

        long timeoutMs = 0;

        switch (mode)
        {
            case 2:
                timeoutMs = 15 * 60000;
                break;
            case 3:
                timeoutMs = 60 * 60000;
                break;
            case 4:
                timeoutMs = 120 * 60000;
                break;
        }

        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                suppressed = false;
            }
        }, timeoutMs);
    }
}
