package com.xinmei.adsdk.nativeads;

/**
 * Stand-in for the ad SDK's request factory: describes which ad to load. The request is handed to
 * com.kika.pluto.ad.AdManager, which loads nothing here.
 */
public final class NativeAdLoader {

    private NativeAdLoader() {
    }

    public static NativeAdBuilder newBuilder() {
        return new NativeAdBuilder(null);
    }

    /** A request for the ad slot of this name. */
    public static NativeAdBuilder newBuilder(String slotName) {
        return new NativeAdBuilder(slotName);
    }

    /** An ad request. */
    public static class NativeAdBuilder {
        private String slotName;
        private String admobId;
        private String requestKeyword;
        private String keyword;
        private String imageStyle;
        private String imageSize;
        private String extra;
        private String platform;

        NativeAdBuilder(String slotName) {
            this.slotName = slotName;
        }

        public NativeAdBuilder setSlotName(String slotName) {
            this.slotName = slotName;
            return this;
        }

        public NativeAdBuilder setAdmobId(String admobId) {
            this.admobId = admobId;
            return this;
        }

        public NativeAdBuilder setRequestKeyword(String requestKeyword) {
            this.requestKeyword = requestKeyword;
            return this;
        }

        public NativeAdBuilder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public NativeAdBuilder setImageStyle(String imageStyle) {
            this.imageStyle = imageStyle;
            return this;
        }

        public NativeAdBuilder setImageSize(String imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public NativeAdBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /** The ad network to ask, e.g. "XM". */
        public NativeAdBuilder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public String getSlotName() {
            return slotName;
        }
    }
}
