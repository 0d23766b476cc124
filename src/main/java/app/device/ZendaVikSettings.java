package app.device;

/**
 * Date fields for buildDateCommand, and the tell-time settings. Nothing checks the date ranges,
 * and each date field is printed with %02d, so values above 99 widen the command.
 */
public class ZendaVikSettings {
    private int year;
    private int month;
    private int day;
    private int weekday;
    // Tell-time (整点报时): switch 1 on / 0 off, hours 0-23, volume 1-4.
    private int switchState;
    private int startHour;
    private int endHour;
    private int volume;
    public ZendaVikSettings(){
        // All defaults are 1, which gives "0201010101" from buildDateCommand.
        this.year = 0x1;
        this.month = 0x1;
        this.day = 0x1;
        this.weekday = 0x1;
        // The tell-time volume starts at its lowest level, 1.
        this.volume = 0x1;
    }
    public ZendaVikSettings(int year, int month, int day, int weekday){
        this.year = year;
        this.month = month;
        this.day = day;
        this.weekday = weekday;

    }
    public int getYear(){return year;}
    public int getDay(){return day;}
    public int getMonth(){return month;}
    public int getWeekday(){return weekday;}

    public void setYear(int year){this.year = year;}
    public void setDay(int day){this.day = day;}
    public void setMonth(int month){this.month = month;}
    public void setWeekday(int weekday){this.weekday = weekday;}

    public int getSwitchState(){return switchState;}
    public int getStartHour(){return startHour;}
    public int getEndHour(){return endHour;}
    public int getVolume(){return volume;}

    public void setSwitchState(int switchState){this.switchState = switchState;}
    public void setStartHour(int startHour){this.startHour = startHour;}
    public void setEndHour(int endHour){this.endHour = endHour;}
    public void setVolume(int volume){this.volume = volume;}
}
