/*
 * Holds an HTTP status code and a response body that is either text or bytes, depending on which
 * constructor runs; isError reports whether the code differs from 200.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

public class HifiResponse
{
    private int    mHttpCode;
    private String sBody;
    private byte[] bBody;
    
    public HifiResponse(int httpCode, String body)
    {
        mHttpCode = httpCode;
        sBody     = body;
    }
    
    /**
     * Sets only bBody, so getBody returns null until setBody is called, and the text constructor
     * likewise leaves getByteBody returning null.
     */
    public HifiResponse(int httpCode, byte[] body)
    {
        mHttpCode = httpCode;
        bBody     = body;
    }
    
    public boolean isError()
    {
        // ステータスコードは200以外はエラー
        if(mHttpCode != 200)
        {
            // Every other success code counts too: 201 or 204 returns true.
            return true;
        }
        return false;
    }
    
    public void setHttpCode(int httpCode)
    {
        this.mHttpCode = httpCode;
    }
    
    public int getHttpCode()
    {
        return this.mHttpCode;
    }
    
    public void setBody(String body)
    {
        this.sBody = body;
    }
    
    public String getBody()
    {
        return this.sBody;
    }
    
    public byte[] getByteBody()
    {
        return this.bBody;
    }
}
