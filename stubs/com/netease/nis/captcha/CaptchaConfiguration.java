// Stand-in for the NetEase captcha SDK's configuration: only the timeout the tree sets.
package com.netease.nis.captcha;

public class CaptchaConfiguration {
    public final long timeout;

    private CaptchaConfiguration(long timeout) {
        this.timeout = timeout;
    }

    public static class Builder {
        private long timeout;

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public CaptchaConfiguration build() {
            return new CaptchaConfiguration(timeout);
        }
    }
}
