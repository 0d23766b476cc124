/*
 * Checks the hex strings that DeviceManager builds for sync commands 01 to 09 from its alarm,
 * memorial-day and settings state. Each test resets the singleton first, so it starts from the
 * default alarms and days. It then changes a few fields and compares the whole command text. The
 * expected strings show the record layout and the default values of every untouched entry.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The sync commands 01 to 09 are built from the device state. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private DeviceManager dm;

    @Before
    public void fresh() {
        // Clearing the static instance makes getInstance build fresh defaults, so state set in one
        // test never carries into the next.
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        dm = DeviceManager.getInstance();
    }

    @Test
    public void timeCommandEndsWithCalendarTypeAndChimeLength() {
        dm.setCalendarType(1);
        dm.setChimeLength(2);
        String command = dm.buildTimeCommand();
        // Twenty hex characters make ten bytes: the command byte 01 comes first, and the calendar
        // type 01 and chime length 02 are the last two bytes.
        assertEquals(20, command.length());
        assertTrue(command.startsWith("01"));
        assertTrue(command.endsWith("0102"));
    }

    @Test
    public void alarmCommandsCarryTwoAlarmsEach() {
        Alarm alarm = dm.getAlarms()[1];
        alarm.setHour(7);
        alarm.setMinute(5);
        alarm.setRepeatDays(0x7f);
        alarm.setSound(3);
        alarm.setVolume(4);
        alarm.setEnabled(1);
        // The command byte 03 is followed by two seven-byte alarm records, for alarms 1 and 2.
        // Alarm 2 reads 02 07 05 7f 03 04 01: number, hour, minute, repeat days, sound, volume,
        // enabled. The untouched alarm 1 shows the defaults 01 00 00 00 01 01 00.
        assertEquals("03010000000101000207057f030401", dm.buildAlarmCommand03());
        assertEquals("040300000001010004000000010100", dm.buildAlarmCommand04());
        dm.getAlarms()[5].setRepeatDays(0xab);
        // Command 05 carries alarms 5 and 6. Index 5 in the array is alarm 6, so its repeat byte
        // becomes ab.
        assertEquals("0505000000010100060000ab010100", dm.buildAlarmCommand05());
    }

    @Test
    public void memDayCommandsCarryThreeDaysEach() {
        TorriMex day = dm.getMemDays()[0];
        day.setMonth(12);
        day.setDay(25);
        day.setWeekday(0x1c);
        // Each day record is five bytes. Month 12 and day 25 are written as the digits "12" and
        // "25", not as 0c and 19.
        assertEquals("06011225" + "1c01" + "0201010101" + "0301010101", dm.buildMemDayCommand06());
        assertEquals("07040101010105010101010601010101", dm.buildMemDayCommand07());
        assertEquals("36070101010108010101010901010101", dm.buildMemDayCommand08());
        dm.getMemDays()[11].setIndex(12);
        // The numbers 10 to 12 also appear as decimal digits. Setting the index of the twelfth day
        // changes only that record's last byte, from 01 to 12.
        assertEquals("37100101010111010101011201010112", dm.buildMemDayCommand09());
    }
}
