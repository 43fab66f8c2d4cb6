/*
 * Filled field by field through setters, each field null until set. getMimeType is the only member
 * that computes anything, splitting protocolInfo anew on each call.
 */
package com.zennolor.avc.diga.techapp.controlpoint;

/**
 * One <res> element of a DIDL-Lite item as BrowseResultsXmlPaser reads it: its attributes and the
 * content URI. Every value is kept as the String given.
 */
public class ContentsItemResData {

        /**
         * Stored exactly as the setters receive them; no number parsing happens here, so a
         * duration such as "0:03:25.000" passes through unchanged.
         */
        private String mDuration;
        private String mContentSize;
        private String mBitrate;
        private String mSampleFrequency;
        private String mBitsPerSample;
        private String mResolution;
        private String mProtocolInfo;
        private String mContentUri;

        public String getDuration() {
                return mDuration;
        }

        public void setDuration(String duration) {
                mDuration = duration;
        }

        public String getContentSize() {
                return mContentSize;
        }

        public void setContentSize(String contentSize) {
                mContentSize = contentSize;
        }

        public String getBitrate() {
                return mBitrate;
        }

        public void setBitrate(String bitrate) {
                mBitrate = bitrate;
        }

        public String getSampleFrequency() {
                return mSampleFrequency;
        }

        public void setSampleFrequency(String sampleFrequency) {
                mSampleFrequency = sampleFrequency;
        }

        public String getBitsPerSample() {
                return mBitsPerSample;
        }

        public void setBitsPerSample(String bitsPerSample) {
                mBitsPerSample = bitsPerSample;
        }

        public void setResolution(String resolution) {
                mResolution = resolution;
        }

        public String getProtocolInfo() {
                return mProtocolInfo;
        }

        public void setProtocolInfo(String protocolInfo) {
                mProtocolInfo = protocolInfo;
        }

        public String getContentUri() {
                return mContentUri;
        }

        public void setContentUri(String contentUri) {
                mContentUri = contentUri;
        }

        /**
         * The third field of protocolInfo ("http-get:*:audio/mpeg:*" gives "audio/mpeg"); null
         * when there is none.
         */
        public String getMimeType() {
                // A protocolInfo that was never set gives null instead of throwing.
                if (mProtocolInfo == null) {
                        return null;
                }
                // split drops trailing empty strings, so "http-get:*" and "a:b:" both give two
                // fields and a null result.
                String[] fields = mProtocolInfo.split(":");
                if (fields.length < 3) {
                        return null;
                }
                // Leading empty fields are kept and later fields are ignored, so "::audio/mpeg"
                // and "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3" both give "audio/mpeg".
                return fields[2];
        }
}
