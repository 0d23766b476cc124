/*
 * Holds one alarm's settings as plain ints for the command builders: the index is fixed when the
 * object is made, and every other field has a getter and a setter.
 */
package app.device;

/**
 * One of the clock's six alarms, numbered 1 to 6. The fields go into the 03-05 sync commands and
 * the "10" and "12" alarm commands. repeatDays holds Monday to Saturday in bits 0-5 and Sunday in
 * bit 6; enabled is 1 when the alarm is on.
 */
public class Alarm {
    private int index;
    private int hour;
    private int minute;
    /**
     * Example: Monday and Sunday on gives bit 0 plus bit 6, which is 0x41.
     */
    private int repeatDays;
    private int sound;
    private int volume;
    private int enabled;

    /**
     * Sound and volume default to 1, their lowest valid values; the alarm starts off.
     */
    public Alarm(int index) {
        // hour, minute, repeatDays and enabled keep Java's default of 0, so a new alarm reads
        // 00:00 with no repeat days and is off.
        this.index = index;
        this.sound = 0x1;
        this.volume = 0x1;
    }

    public int getIndex() {
        return index;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public int getSound() {
        return sound;
    }

    public int getVolume() {
        return volume;
    }

    public int getEnabled() {
        return enabled;
    }

    /**
     * The setters store values as given with no range check, so keeping hour, minute and the other
     * fields valid for the commands is up to the caller.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRepeatDays(int repeatDays) {
        this.repeatDays = repeatDays;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
}
