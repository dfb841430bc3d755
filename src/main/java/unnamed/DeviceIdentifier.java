package unnamed;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's id for the activation service: the hardware address of its first network
 * interface that has one, as "AA:BB:CC:DD:EE:FF"; empty when none does.
 */
public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    public static String getDeviceId() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder id = new StringBuilder();
                for (byte b : address) {
                    if (id.length() > 0) {
                        id.append(':');
                    }
                    id.append(String.format("%02X", b));
                }
                return id.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
