/*
 * Stand-in for an NFC tag, a device that is not here. It plays the NFC service's side of one tag
 * (android.nfc.INfcTag) and makes the android.nfc.Tag that Android hands an app when the tag is
 * tapped. It keeps the NDEF message written to it for later taps. Robolectric's connect() only marks
 * the tag technology connected, so the tag comes already connected to its NDEF technology.
 */
package nfcdevice;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

public class NfcTagStandIn extends INfcTag.Default {
    private static final int SUCCESS = 0;
    private static final int ERROR_IO = -1;

    private final byte[] id;
    public NdefMessage message;
    /** False for a tag without NDEF: formatable or not. */
    public boolean ndef = true;
    public boolean formatable;
    public boolean readOnly;
    public int maxSize = 137;
    /** False once the tag has left the field. */
    public boolean present = true;

    public NfcTagStandIn(byte[] id) {
        this.id = id;
    }

    /** The tag as Android hands it over on a tap, with what it holds now. */
    public Tag tag() {
        if (ndef) {
            Bundle extras = new Bundle();
            extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
            extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
            extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, readOnly ? Ndef.NDEF_MODE_READ_ONLY : Ndef.NDEF_MODE_READ_WRITE);
            extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            return connected(TagTechnology.NDEF, extras);
        }
        return connected(formatable ? TagTechnology.NDEF_FORMATABLE : TagTechnology.NFC_A, new Bundle());
    }

    private Tag connected(int technology, Bundle extras) {
        Tag tag = new Tag(id, new int[]{technology}, new Bundle[]{extras}, 1, 1, this);
        tag.setConnectedTechnology(technology);
        return tag;
    }

    @Override
    public boolean isNdef(int handle) {
        return ndef;
    }

    /**
     * This keeps any message and ignores readOnly and maxSize, whereas a real read-only tag, or
     * one too small, refuses the write.
     */
    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        if (!present) {
            return ERROR_IO;
        }
        message = msg;
        return SUCCESS;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        if (!present) {
            return ERROR_IO;
        }
        ndef = true;
        return SUCCESS;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }
}
