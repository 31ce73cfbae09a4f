/*
 * Stand-in for entagged-audioformats (entagged.audioformats), which no registry here serves.
 * Reading and writing the tag is handed on to jaudiotagger.
 */
package entagged.audioformats;

import java.io.File;

public class AudioFileIO {

    public static AudioFile read(File f) throws Exception {
        return new AudioFile(org.jaudiotagger.audio.AudioFileIO.read(f));
    }
}
