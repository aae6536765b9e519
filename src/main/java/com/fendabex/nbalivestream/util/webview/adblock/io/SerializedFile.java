package com.fendabex.nbalivestream.util.webview.adblock.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

/**
 * File decorator class that serializes/deserializes as object to a File.<br/>
 * Type of object and all its attributes should be serializable.
 *
 * @param <K> The type of the object that will be deserialized from.
 *
 */
public class SerializedFile<K> extends File{

    public SerializedFile(String filename) {
        super(filename);
    }

    /**
     * type is a Calendar field such as Calendar.DAY_OF_MONTH. A missing file has lastModified 0,
     * so it counts as older.
     */
    public boolean isOlder(int type, int elapsed){
        try{
            Calendar date = Calendar.getInstance();
            date.add(type, -1 * elapsed);
            return lastModified() < date.getTimeInMillis();
        }
        catch (Exception e){
        }
        // Reached only when the date arithmetic throws; any failure is treated as older.
        return true;
    }

    @SuppressWarnings("unchecked")
    public K load() throws IOException, ClassNotFoundException {
        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(this));
             ObjectInputStream objectInputStream = new ObjectInputStream(bufferedInputStream)) {
            // Unchecked cast: an object of another type fails only where the caller uses it as K.
            return (K) objectInputStream.readObject();
        }
    }

    public void save(K object) throws IOException {
        // Replaces any existing file content.
        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(this));
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(bufferedOutputStream)) {
            objectOutputStream.writeObject(object);
        }
    }
}
