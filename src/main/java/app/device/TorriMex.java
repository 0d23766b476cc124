package app.device;

/**
 * One repeat slot as formatted by the DeviceManager repeat commands. Type can only be set through
 * the full constructor.
 */
public class TorriMex {
    private int type;
    private int index;
    private int hour;
    private int minute;
    private int repeatMask;
    private String label;
    private int status;

    /**
     * Every numeric field defaults to 1 and the label to a single space, so a fresh slot still
     * formats as valid two-digit fields.
     */
    public TorriMex() {

        this.type = 0x1;
        this.index = 0x1;
        this.hour = 0x1;
        this.minute = 0x1;
        this.repeatMask = 0x1;
        this.label = " ";
    }

    public TorriMex(int type, int index, int hour, int minute, int repeatMask, String label) {
        super();
        this.type = type;
        this.index = index;
        this.hour = hour;
        this.minute = minute;
        this.repeatMask = repeatMask;
        this.label = label;
    }

    public int getMinute() {
        return minute;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }


    public int getRepeatMask() {
        return repeatMask;
    }

    public String getLabel() {
        return label;
    }

    public int getHour() {
        return hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public void setRepeatMask(int repeatMask) {
        this.repeatMask = repeatMask;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 1 when the memorial day is switched on, 0 when off.
     */
    public int getStatus() {
        return status;
    }

    public void setState(int status) {
        this.status = status;
    }

}
