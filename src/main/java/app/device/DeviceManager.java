package app.device;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide holder of the device state: six alarms, twelve repeat slots and the date fields.
 * The build methods turn this state into numbered command strings made of fixed-width fields.
 */
public class DeviceManager {

    private int firstValue;
    private int secondValue;
    private int thirdValue;



    // Start Date and Period
    private Date startDate;
    private String startText;
    private Date endDate;
    private String endText;

    private Date snoozeDate;
    private String snoozeText;

    private boolean ready;

    private Alarm[] alarms;

    private static DeviceManager instance;

    //repeat
    private TorriMex[] repeatSlots;

    //Tell-time settings
    private ZendaVikSettings timeFields;

    private Date wakeDate;
    private String wakeText;

    public int getThirdValue() {
        return thirdValue;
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


        if (repeatSlots == null){
            // Twelve slots, because buildRepeatCommand06 to 09 read indexes 0 to 11, three per
            // command.
            repeatSlots = new TorriMex[12];

            for(int i=0; i<12; i++){
                TorriMex mem = new TorriMex();
                repeatSlots[i] = mem;
            }


       }

        timeFields = new ZendaVikSettings();

        this.ready = false;

    }

    public Alarm[] getAlarms() {
        return alarms;
    }

    /**
     * Fields in order: year minus 2000, month, day, hour, minute, second, weekday, firstValue,
     * thirdValue. Each is %02d, and a value over 99 widens its field. Calendar months count from
     * 0, hence the +1. DAY_OF_WEEK runs from Sunday = 1, so after -1 Sunday is 0. For example,
     * 14:07:09 on a Tuesday with both values 0 ends in "140709020000". The time comes from the
     * device's default time zone.
     */
    public String buildTimeCommand() {
        Calendar unityCalendar = Calendar.getInstance();

        int year = unityCalendar.get(Calendar.YEAR) - 2000;
        int month = unityCalendar.get(Calendar.MONTH)+1;
        int day = unityCalendar.get(Calendar.DAY_OF_MONTH);
        int week = unityCalendar.get(Calendar.DAY_OF_WEEK)-1;

        //시간받아오기
        int hour = unityCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = unityCalendar.get(Calendar.MINUTE);
        int second = unityCalendar.get(Calendar.SECOND);

        String str = String.format(Locale.US, "01%02d%02d%02d%02d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second, week, getFirstValue(), getThirdValue());

        Log.i("fun", "command01 " + str);

        return str;
    }

    //Tell-time settings

    public String buildDateCommand(){
        // The field order here is start hour, end hour, volume, switch state, as in the 0B command.
        // With the default settings the result is "0201010101".
        String str = String.format(Locale.US, "02%02d%02d%02d%02d",timeFields.getStartHour(),timeFields.getEndHour()
                ,timeFields.getVolume(), timeFields.getSwitchState());

        Log.i("fun", "command02 " + str);

        return str;
    }



  /**
   * Prefix 03, then one block per alarm: a two-digit alarm number, hour, minute, repeat mask,
   * ringtone, volume and snooze. Only the mask is hex (%02x), so a mask up to 0xFF keeps two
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
     * Prefix 06, then blocks for slots 01 to 03: slot number, hour, minute, hex mask, index. Each
     * block is 10 characters, so the command is 32 characters.
     */
    public String buildRepeatCommand06(){
        TorriMex  repeat1 = repeatSlots[0];
        TorriMex  repeat2 = repeatSlots[1];
        TorriMex  repeat3 = repeatSlots[2];

        String str = String.format(Locale.US, "0601%02d%02d%02x%02d02%02d%02d%02x%02d" +
                        "03%02d%02d%02x%02d",
                repeat1.getHour(),repeat1.getMinute(),repeat1.getRepeatMask(), repeat1.getIndex(),
                repeat2.getHour(),repeat2.getMinute(),repeat2.getRepeatMask(), repeat2.getIndex(),
                repeat3.getHour(),repeat3.getMinute(),repeat3.getRepeatMask(), repeat3.getIndex());

        Log.i("fun", "command06 " + str);

        return str;
    }

    public String buildRepeatCommand07(){
        TorriMex  repeat4 = repeatSlots[3];
        TorriMex  repeat5 = repeatSlots[4];
        TorriMex  repeat6 = repeatSlots[5];

        String str = String.format(Locale.US, "0704%02d%02d%02x%02d05%02d%02d%02x%02d" +
                        "06%02d%02d%02x%02d",
                repeat4.getHour(),repeat4.getMinute(),repeat4.getRepeatMask(), repeat4.getIndex(),
                repeat5.getHour(),repeat5.getMinute(),repeat5.getRepeatMask(), repeat5.getIndex(),
                repeat6.getHour(),repeat6.getMinute(),repeat6.getRepeatMask(), repeat6.getIndex());

        Log.i("fun", "command07 " + str);

        return str;
    }

    public String buildRepeatCommand08(){
        TorriMex  repeat7 = repeatSlots[6];
        TorriMex  repeat8 = repeatSlots[7];
        TorriMex  repeat9 = repeatSlots[8];

        String str = String.format(Locale.US, "3607%02d%02d%02x%02d08%02d%02d%02x%02d" +
                        "09%02d%02d%02x%02d",
                repeat7.getHour(),repeat7.getMinute(),repeat7.getRepeatMask(), repeat7.getIndex(),
                repeat8.getHour(),repeat8.getMinute(),repeat8.getRepeatMask(), repeat8.getIndex(),
                repeat9.getHour(),repeat9.getMinute(),repeat9.getRepeatMask(), repeat9.getIndex());

        Log.i("fun", "command08 " + str);

        return str;
    }

    public String buildRepeatCommand09(){
        TorriMex  repeat10 = repeatSlots[9];
        TorriMex  repeat11 = repeatSlots[10];
        TorriMex  repeat12 = repeatSlots[11];

        String str = String.format(Locale.US, "3710%02d%02d%02x%02d11%02d%02d%02x%02d" +
                        "12%02d%02d%02x%02d",
                repeat10.getHour(),repeat10.getMinute(),repeat10.getRepeatMask(), repeat10.getIndex(),
                repeat11.getHour(),repeat11.getMinute(),repeat11.getRepeatMask(), repeat11.getIndex(),
                repeat12.getHour(),repeat12.getMinute(),repeat12.getRepeatMask(), repeat12.getIndex());

        Log.i("fun", "command09 " + str);

        return str;
    }


    public int getFirstValue() {
        return firstValue;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public String getStartText() {
        return startText;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getEndText() {
        return endText;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getSnoozeText() {
        return snoozeText;
    }

    public Date getSnoozeDate() {
        return snoozeDate;
    }

    public String getWakeText() {
        return wakeText;
    }

    public Date getWakeDate() {
        return wakeDate;
    }

    /**
     * Returns the live array. Changes made through it show up in the next build call.
     */
    public TorriMex[] getRepeatSlots() {
        return repeatSlots;
    }

    public ZendaVikSettings getTimeFields() {
        return timeFields;
    }

    public boolean isReady() {
        return ready;
    }



    public void setThirdValue(int thirdValue) {
        this.thirdValue = thirdValue;
    }

    /**
     * The replacement needs at least six entries, or buildAlarmCommand05 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setAlarms(Alarm[] alarms) {
        this.alarms = alarms;
    }



    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }



    public void clearReady() {
        this.ready = false;
    }


    public void setStartText(String startText) {
        this.startText = startText;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setSnoozeText(String snoozeText) {
        this.snoozeText = snoozeText;
    }

    public void setSnoozeDate(Date snoozeDate) {
        this.snoozeDate = snoozeDate;
    }

    public void setWakeText(String wakeText) {
        this.wakeText = wakeText;
    }

    public void setWakeDate(Date wakeDate) {
        this.wakeDate = wakeDate;
    }

    /**
     * The replacement needs at least twelve entries, or buildRepeatCommand09 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setRepeatSlots(TorriMex[] repeatSlots) {
        this.repeatSlots = repeatSlots;
    }

    public void markReady() {
        this.ready = true;
    }


    public void setTimeFields(ZendaVikSettings timeFields){
        this.timeFields = timeFields;

    }


}
