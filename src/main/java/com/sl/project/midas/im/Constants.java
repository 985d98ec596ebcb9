/*
 * Paths under the local storage root for audio, camera pictures and a .nomedia file, plus a file
 * server address read from the "merchant.file.server" system property with a default, and its
 * upload URL.
 */
package com.sl.project.midas.im;

public class Constants {
    public static final String LOCAL_PATH = "/sdcard/sollavo/crazyad_courier";
    public static final String AUDIO_PATH = LOCAL_PATH + "/audios";
    public static final String TAKE_PIC_PATH = LOCAL_PATH + "/send_files";
    public static final String FILE_SERVER_ADDR = System.getProperty("merchant.file.server", "http://203.0.113.10:8080");
    public static final String UPLOAD_FILE_URL = FILE_SERVER_ADDR + "/upload.do";
    public static final String NO_MEDIA_FILE = LOCAL_PATH + "/.nomedia";
}
