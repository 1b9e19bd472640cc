/*
 * Holds one trick tip entry and converts it to and from a single "£"-joined string. toCodedString
 * writes seven fields in a fixed order (uri, title, tags, type, desc, id, check), and the coded
 * constructor reads them back by that same index order, so both must change together.
 */
package com.drademex.letricktip;

import android.graphics.Bitmap;
import android.util.Log;

public class TrickTip {
    String id;
    public Bitmap thumb;
    public String title;
    public String uri;
    public String desc = null;
    public String type = null;
    public String tags = null;
    boolean check = false;

    public TrickTip(String title, String uri, String tags, String type, String desc, String id) {
        this.uri = uri;
        this.title = title;
        this.tags = tags;
        this.type = type;
        this.desc = desc;
        this.id = id;
        this.check = false;
    }

    // Parses the "£"-separated form produced by toCodedString().
    public TrickTip(String coded) {
        // A field containing "£" shifts every later index, and fewer than seven parts makes the
        // index reads throw.
        String[] tricktip = coded.split("£");
        this.uri = tricktip[0];
        this.title = tricktip[1];
        this.tags = tricktip[2];
        this.type = tricktip[3];
        this.desc = tricktip[4];
        this.id = tricktip[5];
        this.check = true;
        // Only the exact text "false" clears check; any other seventh field leaves it true.
        if (tricktip[6].equals("false")) {
            this.check = false;
        }
    }

    String toCodedString() {
        Log.i("testsparning", String.valueOf(this.uri) + "£" + this.title + "£" + this.tags + "£" + this.type + "£" + this.desc + "£" + this.id + "£" + this.check);
        // The thumbnail is not encoded, so a decoded tip has no bitmap, and null fields become the
        // text "null".
        return String.valueOf(this.uri) + "£" + this.title + "£" + this.tags + "£" + this.type + "£" + this.desc + "£" + this.id + "£" + this.check;
    }
}
