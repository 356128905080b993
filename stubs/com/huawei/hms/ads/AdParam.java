package com.huawei.hms.ads;

/**
 * Stand-in for the Huawei HMS Ads SDK's ad request (not served on Maven Central). A plain
 * stand-in: it carries nothing, since no ad is ever filled.
 */
public class AdParam {

    private AdParam() {
    }

    public static class Builder {

        public AdParam build() {
            return new AdParam();
        }
    }
}
