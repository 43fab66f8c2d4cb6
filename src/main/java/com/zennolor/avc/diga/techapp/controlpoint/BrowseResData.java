package com.zennolor.avc.diga.techapp.controlpoint;

import java.io.Serializable;

/**
 * Serializable resource description. Every field is kept as the String given, with no parsing or
 * checks.
 */
public class BrowseResData implements Serializable {
        /**
         * Changing this value breaks deserializing instances written under the old value.
         */
        private static final long serialVersionUID = 7749464065297064449L;

        /**
         * CP - POJO Class
         * 
         */
        /** Duration */
        private String duration;

        /** Protocol info */
        private String protocolInfo;

        /** Bitrate */
        private String mBitrate;

        /** Sample Frequency */
        private String mSampleFrequency;

        /** Bits Per Sample */
        private String mBitsPerSample;

        /** URL */
        private String url;

        /**
          * Constructor
          * 
          * @param resDataObject
          *            resource data to copy
          */
        public BrowseResData(BrowseResData resDataObject) {
                // resDataObject must be non-null. All six fields are copied through the getters,
                // and since Strings are immutable, sharing them is enough.
                this.duration = resDataObject.getDuration();
                this.protocolInfo = resDataObject.getProtocolInfo();
                this.mBitrate = resDataObject.getBitrate();
                this.mSampleFrequency = resDataObject.getSampleFrequency();
                this.mBitsPerSample = resDataObject.getBitsPerSample();
                this.url = resDataObject.getUrl();

        }

        /**
         * Constructor
         * 
         * @param duration
         *            The duration
         * @param protocolInfo
         *            The protocol info
         */
        public BrowseResData(String duration, String protocolInfo, String mBitrate, String mSampleFrequency,
                        String mBitsPerSample, String url) {
                // All six parameters are Strings, so passing them in the wrong order still
                // compiles. The order is duration, protocol info, bitrate, sample frequency, bits
                // per sample, URL.
                this.duration = duration;
                this.protocolInfo = protocolInfo;
                this.mBitrate = mBitrate;
                this.mSampleFrequency = mSampleFrequency;
                this.mBitsPerSample = mBitsPerSample;
                this.url = url;

        }

        /**
         * Returns Duration.
         * 
         * @return the Duration
         */
        public String getDuration() {
                return duration;
        }

        /**
         * Setter for duration
         * 
         * @param duration
         *            the duration
         * 
         */
        public void setDuration(String duration) {
                this.duration = duration;
        }

        /**
         * Returns Protocol Info.
         * 
         * @return the Protocol Info
         */
        public String getProtocolInfo() {
                return protocolInfo;
        }

        /**
         * Returns URL.
         * 
         * @return the URL
         */
        public String getUrl() {
                return url;
        }

        /**
         * Returns Bitrate.
         * 
         * @return the Bitrate
         */
        public String getBitrate() {
                return mBitrate;
        }

        /**
         * Returns Sample Frequency.
         * 
         * @return the Sample Frequency
         */
        public String getSampleFrequency() {
                return mSampleFrequency;
        }

        /**
         * Returns Bits Per Sample.
         * 
         * @return the Bits Per Sample
         */
        public String getBitsPerSample() {
                return mBitsPerSample;
        }

}
