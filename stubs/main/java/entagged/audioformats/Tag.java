/*
 * Stand-in for entagged-audioformats (entagged.audioformats), which no registry here serves.
 * The file's tag; the title goes into jaudiotagger's TITLE field.
 */
package entagged.audioformats;

import org.jaudiotagger.tag.FieldKey;

public class Tag {

    private final org.jaudiotagger.tag.Tag tag;

    Tag(org.jaudiotagger.tag.Tag tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        try {
            tag.setField(FieldKey.TITLE, title);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
