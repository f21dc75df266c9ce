/*
 * Holds small, medium and large media strings and defines value equality over all three. Two
 * instances with equal strings therefore act as the same key in hash-based maps and sets.
 */
package com.mibedor.feecha.android.data.clientserver;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Media {

    private String smallMedia;
    private String mediumMedia;
    private String largeMedia;

    @Override
    public int hashCode() {
        // Combines the three fields, large then medium then small, with the usual multiplier of
        // 31, and a null field adds 0. With all three null the result is ((1*31)*31)*31 = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((largeMedia == null) ? 0 : largeMedia.hashCode());
        result = prime * result + ((mediumMedia == null) ? 0 : mediumMedia.hashCode());
        result = prime * result + ((smallMedia == null) ? 0 : smallMedia.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass means a subclass instance never equals a plain Media, which keeps
        // equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        Media other = (Media) obj;
        // Each field is checked without risking a null dereference: two nulls match, while a null
        // and a non-null differ.
        if (largeMedia == null) {
            if (other.largeMedia != null)
                return false;
        } else if (!largeMedia.equals(other.largeMedia))
            return false;
        if (mediumMedia == null) {
            if (other.mediumMedia != null)
                return false;
        } else if (!mediumMedia.equals(other.mediumMedia))
            return false;
        if (smallMedia == null) {
            if (other.smallMedia != null)
                return false;
        } else if (!smallMedia.equals(other.smallMedia))
            return false;
        return true;
    }

    public String getSmallMedia() {
        return smallMedia;
    }

    public void setSmallMedia(String smallMedia) {
        this.smallMedia = smallMedia;
    }

    public String getMediumMedia() {
        return mediumMedia;
    }

    public void setMediumMedia(String mediumMedia) {
        this.mediumMedia = mediumMedia;
    }

    public String getLargeMedia() {
        return largeMedia;
    }

    public void setLargeMedia(String largeMedia) {
        this.largeMedia = largeMedia;
    }

}
