/*
 * Plain data holder for a media file's JSON fields, covering ids, sizes, name, location values,
 * part count and part size, format, MIME type, extension and dimensions. Gson fills it by its
 * @SerializedName keys, and Android can pass it in a Parcel. The Parcel constructor and
 * writeToParcel handle all thirteen fields in one shared order, so the two must change together.
 * There is no Realm involvement, and the getters and setters read and write the fields directly.
 */
package com.garnoren.rex.api.models.upload.part;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaFile implements Parcelable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("matching_id")
    private String matchingId;

    @Expose
    @SerializedName("file_size")
    private long fileSize;

    @Expose
    @SerializedName("file_name")
    private String fileName;

    @Expose
    @SerializedName("location_id")
    private long locationId;

    @Expose
    @SerializedName("location")
    private int location;

    @Expose
    @SerializedName("total_parts")
    private int totalParts;

    @Expose
    @SerializedName("format")
    private int format;

    @Expose
    @SerializedName("mime")
    private String mime;

    @Expose
    @SerializedName("extension")
    private String extension;

    @Expose
    @SerializedName("part_size")
    private long partSize;

    /**
     * Width and height are doubles written with writeDouble, so fractional values survive a Parcel
     * round trip.
     */
    @Expose
    @SerializedName("width")
    private double width;

    @Expose
    @SerializedName("height")
    private double height;

    /**
     * The no-argument constructor leaves every field at its default (0, 0.0 or null) for Gson or a
     * caller to fill.
     */
    public MediaFile() {
    }

    /**
     * Reads longs, strings, ints and doubles in exactly the sequence writeToParcel writes them.
     * Reading a long where an int was written, for example, would shift every later field.
     */
    public MediaFile(Parcel in) {
        setId(in.readLong());
        setMatchingId(in.readString());
        setFileSize(in.readLong());
        setFileName(in.readString());
        setLocationId(in.readLong());
        setLocation(in.readInt());
        setTotalParts(in.readInt());
        setFormat(in.readInt());
        setMime(in.readString());
        setExtension(in.readString());
        setPartSize(in.readLong());
        setWidth(in.readDouble());
        setHeight(in.readDouble());
    }

    /**
     * Writes thirteen values in field order: id, matchingId, fileSize, fileName, locationId,
     * location, totalParts, format, mime, extension, partSize, width, height. Null strings come
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getId());
        out.writeString(getMatchingId());
        out.writeLong(getFileSize());
        out.writeString(getFileName());
        out.writeLong(getLocationId());
        out.writeInt(getLocation());
        out.writeInt(getTotalParts());
        out.writeInt(getFormat());
        out.writeString(getMime());
        out.writeString(getExtension());
        out.writeLong(getPartSize());
        out.writeDouble(getWidth());
        out.writeDouble(getHeight());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMatchingId() {
        return matchingId;
    }

    public void setMatchingId(String matchingId) {
        this.matchingId = matchingId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getTotalParts() {
        return totalParts;
    }

    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getPartSize() {
        return partSize;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static factory to recreate a MediaFile from a Parcel. newArray returns an
     * array of nulls.
     */
    public static final Parcelable.Creator<MediaFile> CREATOR
            = new Parcelable.Creator<MediaFile>() {
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
