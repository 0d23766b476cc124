package app.device;

/**
 * Date fields for buildDateCommand. Nothing checks their ranges, and each is printed with %02d, so
 * values above 99 widen the command.
 */
public class ZendaVikSettings {
    private int year;
    private int month;
    private int day;
    private int weekday;
    public ZendaVikSettings(){
        // All defaults are 1, which gives "0201010101" from buildDateCommand.
        this.year = 0x1;
        this.month = 0x1;
        this.day = 0x1;
        this.weekday = 0x1;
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
}
