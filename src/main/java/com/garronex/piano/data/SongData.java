/*
 * Wraps a LeanCloud "SongDatas" object describing a song together with its cover image and song
 * file. Setters write into the wrapped AVObject and return this for chaining, and save uploads it
 * in the background. File getters return the attached file's URL or name and fall back to an empty
 * string when nothing is attached. Parceling flattens the object to JSON, and the Parcel
 * constructor parses it back.
 */
package com.garronex.piano.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.leancloud.AVFile;
import cn.leancloud.AVObject;

import com.garronex.piano.leancloud.LCObserver;

import java.util.List;

/**
 * Description : Song API
 */
public class SongData implements Parcelable {
    private AVObject song;

    public SongData()
    {
        song = new AVObject("SongDatas");
    }

    public SongData(AVObject avSong)
    {
        song = avSong;
    }

    protected SongData(Parcel in) {
        // Expects the single JSON string written by writeToParcel.
        song = AVObject.parseAVObject(in.readString());
    }

    public static final Creator<SongData> CREATOR = new Creator<SongData>() {
        @Override
        public SongData createFromParcel(Parcel in) {
            return new SongData(in);
        }

        @Override
        public SongData[] newArray(int size) {
            return new SongData[size];
        }
    };

    public AVObject getPackage(){
        return song;
    }

    public String getObjectId()
    {
        return song.getObjectId();
    }
    public String getSongName() {
        return song.getString("songName");
    }
    public SongData setSongName(String songName) {
        song.put("songName", songName);
        return this;
    }
    public String getAuthor() {
        // The author is stored under the "songSinger" key.
        return song.getString("songSinger");
    }

    public SongData setAuthor(String author) {
        song.put("songSinger", author);
        return this;
    }

    public boolean getLock() {
        return song.getBoolean("locked");
    }

    public SongData setLock(boolean lock) {
        song.put("locked", lock);
        return this;
    }

    public boolean getRecommend() {
        return song.getBoolean("recommend");
    }

    public SongData setRecommend(boolean isRecommend) {
        song.put("recommend", isRecommend);
        return this;
    }

    public String getDifficulty() {
        return song.getString("difficulty");
    }

    public SongData setDifficulty(String difficulty) {
        song.put("difficulty", difficulty);
        return this;
    }

    public SongData setTags(List<String> tags) {
        song.put("tags", tags);
        return this;
    }

    public String getCoverUrl() {
        return song.getAVFile("cover") == null ? "" : song.getAVFile("cover").getUrl();
    }

    public String getCoverThumbUrl()
    {
        // Appends a fixed image-processing query to the cover URL. With no cover it returns ""
        // without the query.
        return song.getAVFile("cover") == null ? "" : song.getAVFile("cover").getUrl() + "?imageView/2/w/300/h/300/q/80/format/jpg";
    }


    public SongData setSongFile(AVFile file)
    {
        song.put("songFile",file);
        return this;
    }
    public String getSongFile()
    {
        // Returns the file's URL, while getSongFileName returns its name instead. Both give ""
        // when no song file is set.
        return song.getAVFile("songFile") == null ? "" : song.getAVFile("songFile").getUrl();
    }

    public String getSongFileName()
    {
        return song.getAVFile("songFile") == null ? "" : song.getAVFile("songFile").getName();
    }

    public SongData setCoverFile(AVFile file)
    {
        song.put("cover",file);
        return this;
    }

    public void save(LCObserver<AVObject> observer)
    {
        // The observer receives the saved object or the error when the background save ends.
        song.saveInBackground().subscribe(observer);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Includes unsaved local edits, since the whole object is serialized.
        parcel.writeString(song.toJSONString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
