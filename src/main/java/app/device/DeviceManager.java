package app.device;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide holder of the device state: six alarms, twelve memorial days and the tell-time
 * settings.
 * The build methods turn this state into numbered command strings made of fixed-width fields.
 */
public class DeviceManager {

    private int calendarType;
    private int state;
    private int chimeLength;



    private Date lastSendTestAlarmDateTime;
    private String lastSendTestAlarmCommand;
    private Date lastSendReadAlarmDateTime;
    private String lastSendReadAlarmCommand;

    private Date lastSendMemDayDateTime;
    private String lastSendMemDayCommand;

    private boolean operationRunning;

    private Alarm[] alarms;

    private static DeviceManager instance;

    //Memorial days
    private TorriMex[] memDays;

    //Tell-time settings
    private ZendaVikSettings zendaVikSettings;

    private Date lastSendTellTimeDateTime;
    private String lastSendTellTimeCommand;

    public int getChimeLength() {
        return chimeLength;
    }



    // Singleton
    public static DeviceManager getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance == null)
            instance = new DeviceManager();
        return instance;
    }

    // Constructor
    private DeviceManager() {

        if (alarms == null) {

            // Six alarms, because buildAlarmCommand03 to 05 read indexes 0 to 5, two per command.
            alarms = new Alarm[6];

            for (int i = 0; i < 6; i++) {

                Alarm a = new Alarm(i + 1);

                // Add
                alarms[i] = a;
            }

        }


        if (memDays == null){
            // Twelve days, because buildMemDayCommand06 to 09 read indexes 0 to 11, three per
            // command.
            memDays = new TorriMex[12];

            for(int i=0; i<12; i++){
                TorriMex mem = new TorriMex();
                memDays[i] = mem;
            }


       }

        zendaVikSettings = new ZendaVikSettings();

        this.operationRunning = false;

    }

    public Alarm[] getAlarms() {
        return alarms;
    }

    /**
     * Fields in order: year minus 2000, month, day, hour, minute, second, weekday, calendarType,
     * chimeLength. Each is %02d, and a value over 99 widens its field. Calendar months count from
     * 0, hence the +1. DAY_OF_WEEK runs from Sunday = 1, so after -1 Sunday is 0. For example,
     * 14:07:09 on a Tuesday with both values 0 ends in "140709020000". The time comes from the
     * device's default time zone.
     */
    public String buildTimeCommand() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK)-1;

        //시간받아오기
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        String str = String.format(Locale.US, "01%02d%02d%02d%02d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second, week, getCalendarType(), getChimeLength());

        Log.i("fun", "command01 " + str);

        return str;
    }

    //Tell-time settings

    public String buildTellTimeCommand(){
        // The field order here is start hour, end hour, volume, switch state, as in the 0B command.
        // With the default settings the result is "0201010101".
        String str = String.format(Locale.US, "02%02d%02d%02d%02d",zendaVikSettings.getStartHour(),zendaVikSettings.getEndHour()
                ,zendaVikSettings.getVolume(), zendaVikSettings.getSwitchState());

        Log.i("fun", "command02 " + str);

        return str;
    }



  /**
   * Prefix 03, then one block per alarm: a two-digit alarm number, hour, minute, repeat mask,
   * ringtone, volume and on/off state. Only the mask is hex (%02x), so a mask up to 0xFF keeps two
   * characters. Example length: 2 + 2 × 14 = 30 characters.
   */
  public String buildAlarmCommand03(){
//      알람 정보 받아오기
      Alarm alarm1 = getAlarms()[0];
      Alarm alarm2 = getAlarms()[1];


//      알람 정보에 대해서 작성하기
      String str = String.format(Locale.US,"0301%02d%02d%02x%02d%02d%02d" +
                      "02%02d%02d%02x%02d%02d%02d",

              alarm1.getHour(), alarm1.getMinute(), alarm1.getRepeatDays(), alarm1.getSound(), alarm1.getVolume(), alarm1.getEnabled(),
              alarm2.getHour(), alarm2.getMinute(), alarm2.getRepeatDays(), alarm2.getSound(), alarm2.getVolume(), alarm2.getEnabled());

      Log.i("fun", "command03 " + str);

      return str;
  }

    public String buildAlarmCommand04(){
//      알람 정보 받아오기
        Alarm alarm3 = getAlarms()[2];
        Alarm alarm4 = getAlarms()[3];


//      알람 정보에 대해서 작성하기
        String str = String.format(Locale.US,"0403%02d%02d%02x%02d%02d%02d" +
                        "04%02d%02d%02x%02d%02d%02d",
                alarm3.getHour(), alarm3.getMinute(), alarm3.getRepeatDays(), alarm3.getSound(), alarm3.getVolume(), alarm3.getEnabled(),
                alarm4.getHour(), alarm4.getMinute(), alarm4.getRepeatDays(), alarm4.getSound(), alarm4.getVolume(), alarm4.getEnabled());

        Log.i("fun", "command04 " + str);

        return str;
    }

    public String buildAlarmCommand05(){
//      알람 정보 받아오기
        Alarm alarm5 = getAlarms()[4];
        Alarm alarm6 = getAlarms()[5];


//      알람 정보에 대해서 작성하기
        String str = String.format(Locale.US,"0505%02d%02d%02x%02d%02d%02d" +
                        "06%02d%02d%02x%02d%02d%02d",
                alarm5.getHour(), alarm5.getMinute(), alarm5.getRepeatDays(), alarm5.getSound(), alarm5.getVolume(), alarm5.getEnabled(),
                alarm6.getHour(), alarm6.getMinute(), alarm6.getRepeatDays(), alarm6.getSound(), alarm6.getVolume(), alarm6.getEnabled());

        Log.i("fun", "command05 " + str);

        return str;
    }

    /**
     * Prefix 06, then blocks for days 01 to 03: day number, month, day, hex weekday, index. Each
     * block is 10 characters, so the command is 32 characters.
     */
    public String buildMemDayCommand06(){
        TorriMex  memDay1 = memDays[0];
        TorriMex  memDay2 = memDays[1];
        TorriMex  memDay3 = memDays[2];

        String str = String.format(Locale.US, "0601%02d%02d%02x%02d02%02d%02d%02x%02d" +
                        "03%02d%02d%02x%02d",
                memDay1.getMonth(),memDay1.getDay(),memDay1.getWeekday(), memDay1.getIndex(),
                memDay2.getMonth(),memDay2.getDay(),memDay2.getWeekday(), memDay2.getIndex(),
                memDay3.getMonth(),memDay3.getDay(),memDay3.getWeekday(), memDay3.getIndex());

        Log.i("fun", "command06 " + str);

        return str;
    }

    public String buildMemDayCommand07(){
        TorriMex  memDay4 = memDays[3];
        TorriMex  memDay5 = memDays[4];
        TorriMex  memDay6 = memDays[5];

        String str = String.format(Locale.US, "0704%02d%02d%02x%02d05%02d%02d%02x%02d" +
                        "06%02d%02d%02x%02d",
                memDay4.getMonth(),memDay4.getDay(),memDay4.getWeekday(), memDay4.getIndex(),
                memDay5.getMonth(),memDay5.getDay(),memDay5.getWeekday(), memDay5.getIndex(),
                memDay6.getMonth(),memDay6.getDay(),memDay6.getWeekday(), memDay6.getIndex());

        Log.i("fun", "command07 " + str);

        return str;
    }

    public String buildMemDayCommand08(){
        TorriMex  memDay7 = memDays[6];
        TorriMex  memDay8 = memDays[7];
        TorriMex  memDay9 = memDays[8];

        String str = String.format(Locale.US, "3607%02d%02d%02x%02d08%02d%02d%02x%02d" +
                        "09%02d%02d%02x%02d",
                memDay7.getMonth(),memDay7.getDay(),memDay7.getWeekday(), memDay7.getIndex(),
                memDay8.getMonth(),memDay8.getDay(),memDay8.getWeekday(), memDay8.getIndex(),
                memDay9.getMonth(),memDay9.getDay(),memDay9.getWeekday(), memDay9.getIndex());

        Log.i("fun", "command08 " + str);

        return str;
    }

    public String buildMemDayCommand09(){
        TorriMex  memDay10 = memDays[9];
        TorriMex  memDay11 = memDays[10];
        TorriMex  memDay12 = memDays[11];

        String str = String.format(Locale.US, "3710%02d%02d%02x%02d11%02d%02d%02x%02d" +
                        "12%02d%02d%02x%02d",
                memDay10.getMonth(),memDay10.getDay(),memDay10.getWeekday(), memDay10.getIndex(),
                memDay11.getMonth(),memDay11.getDay(),memDay11.getWeekday(), memDay11.getIndex(),
                memDay12.getMonth(),memDay12.getDay(),memDay12.getWeekday(), memDay12.getIndex());

        Log.i("fun", "command09 " + str);

        return str;
    }


    public int getCalendarType() {
        return calendarType;
    }

    public int getState() {
        return state;
    }

    public String getLastSendTestAlarmCommand() {
        return lastSendTestAlarmCommand;
    }

    public Date getLastSendTestAlarmDateTime() {
        return lastSendTestAlarmDateTime;
    }

    public String getLastSendReadAlarmCommand() {
        return lastSendReadAlarmCommand;
    }

    public Date getLastSendReadAlarmDateTime() {
        return lastSendReadAlarmDateTime;
    }

    public String getLastSendMemDayCommand() {
        return lastSendMemDayCommand;
    }

    public Date getLastSendMemDayDateTime() {
        return lastSendMemDayDateTime;
    }

    public String getLastSendTellTimeCommand() {
        return lastSendTellTimeCommand;
    }

    public Date getLastSendTellTimeDateTime() {
        return lastSendTellTimeDateTime;
    }

    /**
     * Returns the live array. Changes made through it show up in the next build call.
     */
    public TorriMex[] getMemDays() {
        return memDays;
    }

    public ZendaVikSettings getZendaVikSettings() {
        return zendaVikSettings;
    }

    public boolean isOperationRunning() {
        return operationRunning;
    }



    public void setChimeLength(int chimeLength) {
        this.chimeLength = chimeLength;
    }

    /**
     * The replacement needs at least six entries, or buildAlarmCommand05 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setAlarms(Alarm[] alarms) {
        this.alarms = alarms;
    }



    public void setCalendarType(int calendarType) {
        this.calendarType = calendarType;
    }

    public void setState(int state) {
        this.state = state;
    }



    public void finishOperation() {
        this.operationRunning = false;
    }


    public void setLastSendTestAlarmCommand(String lastSendTestAlarmCommand) {
        this.lastSendTestAlarmCommand = lastSendTestAlarmCommand;
    }

    public void setLastSendTestAlarmDateTime(Date lastSendTestAlarmDateTime) {
        this.lastSendTestAlarmDateTime = lastSendTestAlarmDateTime;
    }

    public void setLastSendReadAlarmCommand(String lastSendReadAlarmCommand) {
        this.lastSendReadAlarmCommand = lastSendReadAlarmCommand;
    }

    public void setLastSendReadAlarmDateTime(Date lastSendReadAlarmDateTime) {
        this.lastSendReadAlarmDateTime = lastSendReadAlarmDateTime;
    }

    public void setLastSendMemDayCommand(String lastSendMemDayCommand) {
        this.lastSendMemDayCommand = lastSendMemDayCommand;
    }

    public void setLastSendMemDayDateTime(Date lastSendMemDayDateTime) {
        this.lastSendMemDayDateTime = lastSendMemDayDateTime;
    }

    public void setLastSendTellTimeCommand(String lastSendTellTimeCommand) {
        this.lastSendTellTimeCommand = lastSendTellTimeCommand;
    }

    public void setLastSendTellTimeDateTime(Date lastSendTellTimeDateTime) {
        this.lastSendTellTimeDateTime = lastSendTellTimeDateTime;
    }

    /**
     * The replacement needs at least twelve entries, or buildMemDayCommand09 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setMemDays(TorriMex[] memDays) {
        this.memDays = memDays;
    }

    public void startOperation() {
        this.operationRunning = true;
    }


    public void setZendaVikSettings(ZendaVikSettings zendaVikSettings){
        this.zendaVikSettings = zendaVikSettings;

    }


}
