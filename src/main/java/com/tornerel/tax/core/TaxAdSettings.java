/*
 * Holds ad display settings (banner size, mute, a rewarded-ad integer, custom data and ad type)
 * built through the nested Builder, whose setters each return the same Builder so calls can chain
 * before build() copies its current values into a new TaxAdSettings.
 */
package com.tornerel.tax.core;

public final class TaxAdSettings {
    public int adWidth;
    public int adHeight;
    public boolean mute;
    public int rewardedAd;
    public String customData;
    public String adType;

    /**
     * Copies each builder field once, so later changes to the builder do not alter this instance.
     */
    public TaxAdSettings(Builder builder) {
        adWidth = builder.adWidth;
        adHeight = builder.adHeight;
        mute = builder.mute;
        rewardedAd = builder.rewardedAd;
        customData = builder.customData;
        adType = builder.adType;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public boolean isMute() {
        return mute;
    }

    public int getRewardedAd() {
        return rewardedAd;
    }

    public String getCustomData() {
        return customData;
    }

    public String getAdType() {
        return adType;
    }

    public final static class Builder {
        /**
         * Unset sizes and rewardedAd stay 0 and mute stays false, while customData and adType stay
         * null unless set.
         */
        public int adWidth = 0;
        public int adHeight = 0;
        public boolean mute = false;
        public int rewardedAd = 0;
        public String customData;
        public String adType;

        /**
         * Width and height are set together and not range-checked, so zero or negative values pass
         * through unchanged.
         */
        public Builder setBannerSize(int adWidth, int adHeight) {
            this.adWidth = adWidth;
            this.adHeight = adHeight;
            return this;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder setRewardedAd(int rewardedAd) {
            this.rewardedAd = rewardedAd;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        /**
         * Each call makes a fresh instance from the builder's current values, so one builder can
         * yield several settings objects.
         */
        public TaxAdSettings build() {
            return new TaxAdSettings(this);
        }
    }
}
