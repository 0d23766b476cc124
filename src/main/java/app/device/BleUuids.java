/*
 * Holds public UUID strings for a Bluetooth service, its write and notify characteristics, a
 * client configuration descriptor and a serial profile. A private map pairs some UUIDs with
 * readable names and is filled once when the class loads.
 */
package app.device;

import java.util.HashMap;

public class BleUuids {

    private static HashMap<String, String> serviceNames = new HashMap<>();
    public static String heartRateMeasurementUuid = "00002a37-0000-1000-8000-00805f9b34fb";
    public static String clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";

    public static String writeCharacteristicUuid = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static String notifyCharacteristicUuid = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static String serviceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String sppUuid = "00001101-0000-1000-8000-00805f9b34fb";



    /**
     * The map keys are copied from the public fields at class load, so assigning those fields
     * later does not change the keys.
     */
    static
    {
        serviceNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        serviceNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        serviceNames.put(heartRateMeasurementUuid, "Heart Rate Measurement");
        serviceNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        serviceNames.put(serviceUuid, "iWallClock");

    }
}
