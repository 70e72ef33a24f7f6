/*
 * Renders a throwable's full stack trace as a string and defines a checked exception that carries
 * a separate detail text.
 */
package com.netease.bugo.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {
    public static String getStackTraceString(Throwable tr) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        try {
            tr.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    /**
     * The detail is not passed to Exception, so getMessage() returns null; read the text with
     * getDetail().
     */
    public static class DetailedException extends Exception {
        private String detail;

        public DetailedException(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }
}
