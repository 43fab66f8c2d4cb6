/*
 * Holds one track's metadata in a CD ripping reply: an id, tag texts (title, artists, album,
 * genre, year), a format, audio figures (sample count, bitrate, sample bit depth, sample rate), a
 * state code and a playback time. The fourteen-argument constructor fills every field except
 * mPlaybackTime, which only setPlaybackTime sets. All other members are plain getters and setters
 * that store and return values without checks, and their names drop the m prefix of the fields, so
 * getID reads mID.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

public class G30Response_RipingCD_TrackInfo extends G30Res_Base
{

    private static final long serialVersionUID = -1265582112163047887L;

    private Integer mID;
    private String mTitle;
    /**
     * mBitPerfect is kept as text, and this class puts no limit on its values.
     */
    private String mBitPerfect;
    private String mArtist;
    private String mAlbumTitle;
    private String mAlbumArtist;
    private String mGenre;
    /**
     * mYear is text, not a number, and no parsing or range check happens here.
     */
    private String mYear;
    private String mFormat;
    /**
     * These audio figures are boxed Integers, so each may be null when unset, and a caller that
     * unboxes one to int needs a null check first.
     */
    private Integer mSamplesNo;
    private Integer mBitrate;
    private Integer mSampleBit;
    private Integer mSampleRate;
    /**
     * mState is a bare Integer code, with no constants or checks for it in this class.
     */
    private Integer mState;
    /**
     * mPlaybackTime is a Long, wider than the other numeric fields, and stays null after either
     * constructor until setPlaybackTime is called.
     */
    private Long mPlaybackTime;

    public G30Response_RipingCD_TrackInfo()
    {
    }

    /**
     * Parameters map one to one onto the fields in order, and mid and mstate differ from their
     * fields only in case. Null arguments are stored as null.
     */
    public G30Response_RipingCD_TrackInfo(Integer mid, String mTitle, String mBitPerfect,
            String mArtist,
            String mAlbumTitle, String mAlbumArtist, String mGenre, String mYear, String mFormat,
            Integer mSamplesNo,
            Integer mBitrate, Integer mSampleBit, Integer mSampleRate, Integer mstate)
    {
        this.mID = mid;
        this.mTitle = mTitle;
        this.mBitPerfect = mBitPerfect;
        this.mArtist = mArtist;
        this.mAlbumTitle = mAlbumTitle;
        this.mAlbumArtist = mAlbumArtist;
        this.mGenre = mGenre;
        this.mYear = mYear;
        this.mFormat = mFormat;
        this.mSamplesNo = mSamplesNo;
        this.mBitrate = mBitrate;
        this.mSampleBit = mSampleBit;
        this.mSampleRate = mSampleRate;
        this.mState = mstate;
    }

    public Integer getID()
    {
        return mID;
    }

    public void setID(Integer mID)
    {
        this.mID = mID;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }

    public String getBitPerfect()
    {
        return mBitPerfect;
    }

    public void setBitPerfect(String mBitPerfect)
    {
        this.mBitPerfect = mBitPerfect;
    }

    public String getArtist()
    {
        return mArtist;
    }

    public void setArtist(String mArtist)
    {
        this.mArtist = mArtist;
    }

    public String getAlbumTitle()
    {
        return mAlbumTitle;
    }

    public void setAlbumTitle(String mAlbumTitle)
    {
        this.mAlbumTitle = mAlbumTitle;
    }

    public String getAlbumArtist()
    {
        return mAlbumArtist;
    }

    public void setAlbumArtist(String mAlbumArtist)
    {
        this.mAlbumArtist = mAlbumArtist;
    }

    public String getGenre()
    {
        return mGenre;
    }

    public void setGenre(String mGenre)
    {
        this.mGenre = mGenre;
    }

    public String getYear()
    {
        return mYear;
    }

    public void setYear(String mYear)
    {
        this.mYear = mYear;
    }

    public String getFormat()
    {
        return mFormat;
    }

    public void setFormat(String mFormat)
    {
        this.mFormat = mFormat;
    }

    public Integer getSamplesNo()
    {
        return mSamplesNo;
    }

    public void setSamplesNo(Integer mSamplesNo)
    {
        this.mSamplesNo = mSamplesNo;
    }

    public Integer getBitrate()
    {
        return mBitrate;
    }

    public void setBitrate(Integer mBitrate)
    {
        this.mBitrate = mBitrate;
    }

    public Integer getSampleBit()
    {
        return mSampleBit;
    }

    public void setSampleBit(Integer mSampleBit)
    {
        this.mSampleBit = mSampleBit;
    }

    public Integer getSampleRate()
    {
        return mSampleRate;
    }

    public void setSampleRate(Integer mSampleRate)
    {
        this.mSampleRate = mSampleRate;
    }

    public Integer getState()
    {
        return mState;
    }

    public void setState(Integer mState)
    {
        this.mState = mState;
    }

    public Long getPlaybackTime()
    {
        return mPlaybackTime;
    }

    public void setPlaybackTime(Long mPlaybackTime)
    {
        this.mPlaybackTime = mPlaybackTime;
    }
}
