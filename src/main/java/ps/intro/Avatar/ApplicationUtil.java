/*
 * Static helpers for app preferences, network hardware addresses, simple dialogs and a persistent
 * device identifier. getDeviceSerial reads the "SP" preferences first and, on a miss, derives an
 * id from ANDROID_ID, Build.SERIAL or the Build fields, then stores it so later calls return the
 * same value. getMacAddress picks eth0 or wlan0 and formats that interface's address through
 * readMacAddress.
 */
package ps.intro.Avatar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class ApplicationUtil {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SP", Context.MODE_APPEND);
    }

    /**
     * Uses eth0 only when it reports a non-empty address that differs from the fixed value below;
     * otherwise it falls back to wlan0. eth0 is read twice for the check.
     */
    public static String getMacAddress() {
        String interfaceName = "wlan0";
        if( (!readMacAddress("eth0").isEmpty()) && (!readMacAddress("eth0").equals("02:03:05:07:34:2A"))) {
            interfaceName = "eth0";
        }
        return readMacAddress(interfaceName);
    }

    /**
     * Returns the first interface whose name matches case-insensitively, or the first interface at
     * all when interfaceName is null. Bytes are written as two-digit uppercase hex joined by
     * colons, e.g. {0x0A, 0x1B} becomes "0A:1B". It returns "" when no interface matches, when the
     * match has no hardware address, or when enumeration throws.
     */
    public static String readMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if(mac == null){
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // Removes the trailing colon left by the "%02X:" pattern.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception e) {
            // interfaces not readable, fall through to empty address
        }
        return "";
    }

    /**
     * Shows a dialog with one button labelled "Cancel" that only dismisses it; any failure to
     * build or show the dialog is logged and swallowed.
     */
    public static void showAlert(Context mContext, String title, String message) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
            alertBuilder
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            AlertDialog dialog = alertBuilder.create();
            dialog.show();
        } catch (Exception e) {
            Log.e("APPLICATION_UTIL", e.getMessage());
        }
    }

    /**
     * The OK button runs yesListener and the cancel button runs cancelListener; errors are logged
     * instead of thrown.
     */
    public static void showConfirm(Context mContext, String title, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener cancelListener) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
            alertBuilder
                    .setTitle(title).setMessage(message)
                    .setNegativeButton(R.string.txt_cancel, cancelListener)
                    .setPositiveButton(R.string.txt_ok, yesListener);
            AlertDialog dialog = alertBuilder.create();
            dialog.show();
        } catch (Exception e) {
            Log.e("APPLICATION_UTIL", e.getMessage());
        }
    }

    /**
     * Builds "35" followed by the last digit of the length of each listed Build string, e.g. a
     * BOARD of length 12 adds 2, so the id is always 15 characters.
     */
    private static String buildDeviceId(){
        String m_szDevIDShort = "35" +
                Build.BOARD.length()%10 +
                Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 +
                Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 +
                Build.HOST.length()%10 +
                Build.ID.length()%10 +
                Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 +
                Build.TYPE.length()%10 +
                Build.USER.length()%10; //13 digits
        return m_szDevIDShort;
    }

    /**
     * The context argument is not used; the address comes from getMacAddress.
     */
    public static String getMac(Context mContext) {
        return ApplicationUtil.getMacAddress();
    }

    /**
     * The first successful lookup is saved under SP_VAR_DEVICE_SN, so the id stays the same across
     * calls and restarts. fromSource names the path taken and is used as the log tag.
     */
    public static String getDeviceSerial(Context mContext) {
        String serial = null;
        String fromSource = null;
        serial = ApplicationUtil.getPreferences(mContext).getString("SP_VAR_DEVICE_SN", null);
        if(serial != null) {
            fromSource = "SN From SP";
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            serial = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(serial != null) {
                fromSource = "SN frm secure";
                ApplicationUtil.getPreferences(mContext).edit().putString("SP_VAR_DEVICE_SN", serial).apply();
            } else {
                serial = buildDeviceId();
                fromSource = "SN frm getDeviceIDshort";
                ApplicationUtil.getPreferences(mContext).edit().putString("SP_VAR_DEVICE_SN", serial).apply();
            }
        } else {
            // Before Android O, Build.SERIAL is used unless it reads "unknown", in which case
            // buildDeviceId is used.
            serial =  android.os.Build.SERIAL;
            if(!serial.equals("unknown")) {
                fromSource = "SN frm Build.SERIAL";
                if(serial == null) {
                    serial = "NULL00000";
                    return serial; //empty_serial_case
                }
                ApplicationUtil.getPreferences(mContext).edit().putString("SP_VAR_DEVICE_SN", serial).apply();
            } else {
                serial = buildDeviceId();
                fromSource = "SN frm getDeviceIDshort";
                ApplicationUtil.getPreferences(mContext).edit().putString("SP_VAR_DEVICE_SN", serial).apply();
            }
        }
        Log.i(fromSource, serial);
        return serial;
    }
}
