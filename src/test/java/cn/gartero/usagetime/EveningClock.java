package cn.gartero.usagetime;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * Puts the device's clock in the evening for the whole run (by its time zone), so that the usage
 * the tests feed at fixed hours of today lies in the past, whenever the run starts.
 */
public class EveningClock extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        int offset = 22 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        if (offset > 14) offset -= 24;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }
}
