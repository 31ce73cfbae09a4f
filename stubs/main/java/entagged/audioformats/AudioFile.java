/*
 * Stand-in for entagged-audioformats (entagged.audioformats), which no registry here serves.
 * An audio file whose tag is read and written through jaudiotagger.
 */
package entagged.audioformats;

public class AudioFile {

    private final org.jaudiotagger.audio.AudioFile audioFile;
    private final Tag tag;

    AudioFile(org.jaudiotagger.audio.AudioFile audioFile) {
        this.audioFile = audioFile;
        this.tag = new Tag(audioFile.getTagOrCreateAndSetDefault());
    }

    public Tag getTag() {
        return tag;
    }

    public void commit() throws Exception {
        audioFile.commit();
    }
}
