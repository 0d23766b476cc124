package app.device;

/**
 * Tell-time (整点报时) settings, sent by buildTellTimeCommand. Nothing checks their ranges, and each is
 * printed with %02d, so values above 99 widen the command.
 */
public class ZendaVikSettings {
    private int switchState;
    private int startHour;
    private int endHour;
    private int volume;
    public ZendaVikSettings(){
        // All defaults are 1, which gives "0201010101" from buildTellTimeCommand.
        this.switchState = 0x1;
        this.startHour = 0x1;
        this.endHour = 0x1;
        this.volume = 0x1;
    }
    public ZendaVikSettings(int switchState, int startHour, int endHour, int volume){
        this.switchState = switchState;
        this.startHour = startHour;
        this.endHour = endHour;
        this.volume = volume;

    }
    public int getSwitchState(){return switchState;}
    public int getEndHour(){return endHour;}
    public int getStartHour(){return startHour;}
    public int getVolume(){return volume;}

    public void setSwitchState(int switchState){this.switchState = switchState;}
    public void setEndHour(int endHour){this.endHour = endHour;}
    public void setStartHour(int startHour){this.startHour = startHour;}
    public void setVolume(int volume){this.volume = volume;}
}
