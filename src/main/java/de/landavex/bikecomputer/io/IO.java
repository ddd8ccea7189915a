/*
 * Saves and loads the app's Settings and Data objects as JSON files in a given directory using
 * Jackson, and moves Data between external streams for import and export. The read methods start
 * from a freshly constructed object and keep it when the file is missing or its JSON cannot be
 * parsed, so a first launch yields default values. The private write and read helpers do all file
 * text handling. importData parses a stream, stores the result, then passes it to the activity,
 * while exportData reads the stored file and writes it back out as JSON.
 */
package de.landavex.bikecomputer.io;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.landavex.bikecomputer.MainActivity;
import de.landavex.bikecomputer.obj.Data;
import de.landavex.bikecomputer.obj.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class IO {

    private static final String settingsFileName = "settings.json";
    public static final String dataFileName = "data.json";



    public static void writeSettings(Settings settings, File filesDir){
        ObjectMapper mapper = new ObjectMapper();

        File f = new File(filesDir, settingsFileName);

        try {
            String jsonString = mapper.writeValueAsString(settings);
            write(jsonString, f);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static Settings readSettings(File filesDir){
        ObjectMapper mapper = new ObjectMapper();

        File f = new File(filesDir, settingsFileName);
        BufferedReader br;

        // This default is what gets returned on a missing file or bad JSON; an empty file reads as
        // "" and fails parsing, so it also falls back here.
        Settings settings = new Settings();
        try {
            br = new BufferedReader(new FileReader(f));
            String jsonString = read(br);
            settings = mapper.readValue(jsonString, Settings.class);

        } catch (JsonProcessingException je) {
            je.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return settings;
    }

    public static void writeData(Data data, File filesDir){
        ObjectMapper mapper = new ObjectMapper();

        File f = new File(filesDir, dataFileName);

        try {
            String jsonString = mapper.writeValueAsString(data);
            write(jsonString, f);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static Data readData(File filesDir){
        ObjectMapper mapper = new ObjectMapper();

        File f = new File(filesDir, dataFileName);
        BufferedReader br;

        Data data = new Data();
        try {
            br = new BufferedReader(new FileReader(f));
            String jsonString = read(br);
            data = mapper.readValue(jsonString, Data.class);

        } catch (JsonProcessingException je) {
            je.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * PrintWriter on a File creates or truncates it, so every call replaces the whole previous
     * JSON rather than appending. Only failure to open the file is reported here, since
     * PrintWriter does not throw on write errors.
     */
    private static void write(String jsonString, File f){
        PrintWriter writer;

        try {
            writer = new PrintWriter(f);
            writer.write(jsonString);
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads to end of stream and closes the reader. Each line gets a trailing newline, so a
     * one-line file {"distance":1.0} comes back as that text plus '\n', which Jackson accepts. On
     * an IOException the text gathered so far is returned.
     */
    private static String read(BufferedReader br){
        String line;
        StringBuilder text = new StringBuilder();
        try {
            while ((line = br.readLine()) != null)
                text.append(line).append('\n');
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    public static void importData(File filesDir, MainActivity context, InputStream in){
        String jsonString = read(new BufferedReader(new InputStreamReader(in)));
        ObjectMapper mapper = new ObjectMapper();
        // An empty stream is ignored, leaving both the stored file and the activity's data
        // unchanged.
        if(!jsonString.isEmpty()){
            try {
                Data data = mapper.readValue(jsonString, Data.class);
                // The data is written to disk before the activity gets it, so the file and the
                // in-memory copy agree once this returns.
                IO.writeData(data, context.getFilesDir());
                context.setData(data);
            } catch (JsonProcessingException je) {
                je.printStackTrace();
            }
        }
    }

    public static void exportData(File filesDir, FileOutputStream out) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Exports whatever readData yields, so with no stored file the output is a default
            // Data object serialized as JSON.
            Data data = IO.readData(filesDir);
            PrintWriter writer = new PrintWriter(out);
            writer.write(mapper.writeValueAsString(data));
            writer.close();
        } catch(IOException e){
            e.printStackTrace();
        }
    }
}
