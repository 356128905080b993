package angry.developer.kino.model.entity;

import angry.developer.kino.model.QualityLevel;

import d.a.d.v.c_2;

public class VideoSource {

    /**
     * quality uses the same QualityLevel type that VideoPlayer.getQuality returns.
     */
    @c_2("quality")
    public QualityLevel quality;

    @c_2("url")
    public String url;

}
