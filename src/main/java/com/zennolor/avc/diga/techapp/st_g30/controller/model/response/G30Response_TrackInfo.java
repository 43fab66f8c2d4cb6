/*
 * Holds one track's metadata for a reply, starting from placeholder values: "Unknown" for the tag
 * texts, "0" for the year, 0 for the numeric audio fields and the duration, an empty file format
 * and a null ID. The six text setters keep the current value when given null or whitespace-only
 * input, so a track with missing tags still reads "Unknown". The twelve-argument constructor
 * instead assigns straight to the fields, and the numeric and format setters store whatever they
 * get.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

public class G30Response_TrackInfo extends G30Res_Base
{

    private static final long serialVersionUID = -1265582112163047887L;

    private String mTitle        = "Unknown";
    private String mArtist       = "Unknown";
    private String mAlbumTitle   = "Unknown";
    private String mAlbumArtist  = "Unknown";
    private String mGenre        = "Unknown";
    private String mYear         = "0";
    private Integer mSamplesNo    = 0;
    private Integer mBitrate      = 0;
    private Integer mSampleBit    = 0;
    private Integer mSampleRate   = 0;
    private String mFileFormat   = "";
    /**
     * mDuration is not a constructor argument, so it stays 0 unless setDuration is called.
     */
    private Integer mDuration     = 0;
    /**
     * mID starts null, unlike the zero defaults of the other Integer fields.
     */
    private Integer mID           = null;

    public G30Response_TrackInfo()
    {
    }

    /**
     * Assigns straight to the fields and skips the blank checks in the setters, so passing null
     * for title makes getTitle return null rather than "Unknown".
     */
    public G30Response_TrackInfo(Integer id, String title, String artist, String albumTitle,
            String albumArtist, String genre, String year, String fileFormat, Integer samplesNo,
            Integer bitrate, Integer sampleBit, Integer sampleRate)
    {
        mID = id;
        mTitle = title;
        mArtist = artist;
        mAlbumTitle = albumTitle;
        mAlbumArtist = albumArtist;
        mGenre = genre;
        mYear = year;
        mFileFormat = fileFormat;
        mSamplesNo = samplesNo;
        mBitrate = bitrate;
        mSampleBit = sampleBit;
        mSampleRate = sampleRate;
    }

    public Integer getID()
    {
        return this.mID;
    }

    public void setID(Integer mID)
    {
        this.mID = mID;
    }

    public String getTitle()
    {
        return mTitle;
    }

    /**
     * setTitle("  ") trims to an empty string and is ignored, which keeps "Unknown" or an earlier
     * title. setTitle(" A ") stores " A " untrimmed, because the trim is only used for the test.
     */
    public void setTitle(String title)
    {
        if (title != null && !title.trim().isEmpty())
            this.mTitle = title;
    }

    public String getArtist()
    {
        return mArtist;
    }

    public void setArtist(String artist)
    {
        if (artist != null && !artist.trim().isEmpty())
            this.mArtist = artist;
    }

    public String getAlbumTitle()
    {
        return mAlbumTitle;
    }

    public void setAlbumTitle(String albumTitle)
    {
        if (albumTitle != null && !albumTitle.trim().isEmpty())
            this.mAlbumTitle = albumTitle;
    }

    public String getAlbumArtist()
    {
        return mAlbumArtist;
    }

    public void setAlbumArtist(String albumArtist)
    {
        if (albumArtist != null && !albumArtist.trim().isEmpty())
            this.mAlbumArtist = albumArtist;
    }

    public String getGenre()
    {
        return mGenre;
    }

    public void setGenre(String genre)
    {
        if (genre != null && !genre.trim().isEmpty())
            this.mGenre = genre;
    }

    public String getYear()
    {
        return mYear;
    }

    /**
     * Follows the same rule as the other text setters, so a blank year leaves "0" or the previous
     * year in place.
     */
    public void setYear(String year)
    {
        if (year != null && !year.trim().isEmpty())
            this.mYear = year;
    }

    public Integer getSamplesNo()
    {
        return mSamplesNo;
    }

    public void setSamplesNo(Integer samplesNo)
    {
        this.mSamplesNo = samplesNo;
    }

    public Integer getBitrate()
    {
        return mBitrate;
    }

    public void setBitrate(Integer bitrate)
    {
        this.mBitrate = bitrate;
    }

    public Integer getSampleBit()
    {
        return mSampleBit;
    }

    public void setSampleBit(Integer sampleBit)
    {
        this.mSampleBit = sampleBit;
    }

    public Integer getSampleRate()
    {
        return this.mSampleRate;
    }

    public void setSampleRate(Integer sampleRate)
    {
        this.mSampleRate = sampleRate;
    }

    public String getFileFormat()
    {
        return this.mFileFormat;
    }

    public void setFileFormat(String fileFormat)
    {
        // Unlike the text setters, this stores null or blank input as given, replacing the ""
        // default.
        this.mFileFormat = fileFormat;
    }

    public Integer getDuration()
    {
        return this.mDuration;
    }

    public void setDuration(Integer duration)
    {
        this.mDuration = duration;
    }

}
