// Stand-in for the carrier one-pass login SDK (the maker's, not here): the SIM's carrier, read from its operator code (MCC+MNC).
package com.netease.urs.android.sfl;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SdkHelper {
    public enum OperatorType {
        UNKNOWN, CT, CM, CU, NO_PERMISSION
    }

    public static OperatorType getOperatorType(Context context) {
        String operator;
        try {
            operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        } catch (SecurityException e) {
            return OperatorType.NO_PERMISSION;
        }
        if (operator == null) {
            return OperatorType.UNKNOWN;
        }
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return OperatorType.CM;
            case "46001": case "46006": case "46009":
                return OperatorType.CU;
            case "46003": case "46005": case "46011":
                return OperatorType.CT;
            default:
                return OperatorType.UNKNOWN;
        }
    }
}
