/*
 * Holds a current and a total playback position in whole seconds. The values come from an "m:ss /
 * m:ss" status string, from a number string, or are set directly. Every setter and the
 * two-argument constructor call makeConsistent, which raises the total to the current position
 * whenever it falls below it. secondsToString formats values for display, and toString shows
 * current, total and remaining time.
 */
package net.meldaro.android.vlchd.httpinterface.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayTime {
	private static final long MICROSECONDS_PER_SECOND = 1000000;
	private int currentSeconds;
	private int totalSeconds;

    public PlayTime() { }

    public PlayTime(String statusTimeString)
    {
        // The hour groups are optional single digits and default to "0" in the loop below. For
        // example, "1:02:03 / 1:30:00" gives a current of 3723 and a total of 5400.
        Pattern p = Pattern.compile(".*?(\\d)?:?(\\d\\d):(\\d\\d) / (\\d)?:?(\\d\\d):(\\d\\d).*");
        Matcher m = p.matcher(statusTimeString);
        // If nothing matches, find returns false and the first group call throws inside the try,
        // so both fields end as -1.
        m.find();

        try
        {
            String[] a = new String[9];
            // groupCount is 6 here, so only a[0] to a[5] are filled and read.
            for(int i=0; i<m.groupCount();i++)
                a[i] = m.group(i+1)==null? "0" : m.group(i+1);

            int curHours = Integer.parseInt(a[0]);
            int curMinutes = Integer.parseInt(a[1]);
            int curSeconds = Integer.parseInt(a[2]);

            int totalHours = Integer.parseInt(a[3]);
            int totMinutes = Integer.parseInt(a[4]);
            int totSeconds = Integer.parseInt(a[5]);
            // After the first call, makeConsistent may briefly raise the total to the current
            // value, but the second call then overwrites it with the parsed total.
            setCurrentSeconds(curMinutes*60 + curSeconds + curHours*60*60);
            setTotalSeconds(totMinutes*60 + totSeconds + totalHours*60*60);
        } catch (Exception e) {
            this.currentSeconds = -1;
            this.totalSeconds = -1;
        }
    }

    /**
     * Keeps total at or above current, so getRemainingSeconds does not go below zero.
     */
    void makeConsistent() {
		if(currentSeconds > totalSeconds) {
			totalSeconds = currentSeconds;
		}
	}
	
	public PlayTime(int currentSeconds, int totalSeconds){
		this.currentSeconds = currentSeconds;
		this.totalSeconds = totalSeconds;
		makeConsistent();
	}
	
	public void setCurrentSeconds(int currentSeconds) {
		this.currentSeconds = currentSeconds;
		makeConsistent();
	}
	
	public int getCurrentSeconds() {
		return currentSeconds;
	}
	
	public void setTotalSeconds(int totalSeconds) {
		this.totalSeconds = totalSeconds;
		makeConsistent();
	}
	
	public int getTotalSeconds() {
		return totalSeconds;
	}
	
	public int getRemainingSeconds() {
		return getTotalSeconds() - getCurrentSeconds();
	}

    @Override
    public String toString() {
        return secondsToString(getCurrentSeconds()) + " / " + secondsToString(getTotalSeconds()) + " / -" + secondsToString(getRemainingSeconds());
    }

    /**
     * 3725 gives minutes 62 and seconds 5, then hours 1 and minutes 2, which yields "1:02:05".
     * When hours is zero it is left out, so 65 gives "01:05".
     */
    public static String secondsToString(int seconds)
    {

        int minutes = seconds / 60;
        seconds %= 60;
        int hours = (minutes / 60);
        minutes -= hours*60;

        return (hours>0? hours+":" : "") + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Divides by one million, dropping the fraction, and sets only the current position, so
     * makeConsistent raises the total to match. "90500000" gives 90. Returns null when the string
     * does not parse.
     */
    public static PlayTime fromMicroSecondString(String microSecondString)
    {
        PlayTime time = null;
        try
        {
            int seconds = (int)(Long.parseLong(microSecondString) / MICROSECONDS_PER_SECOND);
            time = new PlayTime();
            time.setCurrentSeconds(seconds);
        } catch (Exception e) {}
        return time;
    }

    public static PlayTime fromSecondString(String secondString)
    {
        PlayTime time = null;
        try
        {
            int seconds = (int)(Long.parseLong(secondString));
            time = new PlayTime();
            time.setCurrentSeconds(seconds);
        } catch (Exception e) {}
        return time;
    }

    /**
     * Values above one million are taken as microseconds and divided, and all others as seconds.
     * "5000000" gives 5 and "300" gives 300, while exactly 1000000 stays 1000000 seconds. Returns
     * null when the string does not parse.
     */
    public static PlayTime inferTimeString(String string)
    {
        PlayTime time = null;
        try
        {
            long longVal = Long.parseLong(string);
            if(longVal > MICROSECONDS_PER_SECOND) {
                longVal= longVal / MICROSECONDS_PER_SECOND;
            }
            int seconds = (int)longVal;
            time = new PlayTime();
            time.setCurrentSeconds(seconds);
        } catch (Exception e) {}
        return time;
    }
}
