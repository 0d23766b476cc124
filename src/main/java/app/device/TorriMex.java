package app.device;

/**
 * One memorial day as formatted by the DeviceManager memorial-day commands. Type can only be set
 * through the full constructor.
 */
public class TorriMex {
    private int type;
    private int index;
    private int month;
    private int day;
    private int weekday;
    private String label;
    private int status;

    /**
     * Every numeric field defaults to 1 and the label to a single space, so a fresh day still
     * formats as valid two-digit fields.
     */
    public TorriMex() {

        this.type = 0x1;
        this.index = 0x1;
        this.month = 0x1;
        this.day = 0x1;
        this.weekday = 0x1;
        this.label = " ";
    }

    public TorriMex(int type, int index, int month, int day, int weekday, String label) {
        super();
        this.type = type;
        this.index = index;
        this.month = month;
        this.day = day;
        this.weekday = weekday;
        this.label = label;
    }

    public int getDay() {
        return day;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }


    public int getWeekday() {
        return weekday;
    }

    public String getLabel() {
        return label;
    }

    public int getMonth() {
        return month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public void setWeekday(int weekday) {
        this.weekday = weekday;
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

    public void setStatus(int status) {
        this.status = status;
    }

}
